/*
 * Callbacks that report how a permission request ended. Each names one outcome and takes the
 * permissions concerned as an array, as one permission, or as nothing.
 */
package com.garririx.permission;

/**
 * Every outcome of a PermissionRequester request.
 */
public interface OnPermissionCallback {
  void onPermissionGranted(String[] permissions);

  void onPermissionDeclined(String[] permissions);

  void onPermissionPreGranted(String permission);

  void onPermissionNeedExplanation(String permission);

  void onPermissionReallyDeclined(String permission);

  void onNoPermissionNeeded();
}
