/*
 * Parcelable creator for PermissionModel: createFromParcel and newArray delegate to readModel and
 * newModelArray, which build one model from a Parcel or a sized array of nulls.
 */
package com.garririx.permission;

import android.os.Parcel;
import android.os.Parcelable;

final class PermissionModelCreator implements Parcelable.Creator<PermissionModel> {
  public PermissionModel readModel(Parcel in) {
    return new PermissionModel(in);
  }

  public PermissionModel[] newModelArray(int size) {
    return new PermissionModel[size];
  }

  @Override
  public PermissionModel createFromParcel(Parcel in) {
    return readModel(in);
  }

  @Override
  public PermissionModel[] newArray(int size) {
    return newModelArray(size);
  }
}
