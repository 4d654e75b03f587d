/*
 * Carries one permission name through a Parcel. writeToParcel writes that single string and the
 * Parcel constructor reads it back, so the two must keep the same order if fields are added.
 */
package com.garririx.permission;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One permission by name, able to travel in a Parcel.
 */
public class PermissionModel implements Parcelable {
  public static final Parcelable.Creator<PermissionModel> CREATOR = new PermissionModelCreator();
  public final String permissionName;

  PermissionModel(Parcel in) {
    this.permissionName = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.permissionName);
  }
}
