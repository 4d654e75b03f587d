/*
 * Wraps an Activity's runtime permission flow and reports each outcome to that same Activity
 * through OnPermissionCallback. request() is the entry point: below API 23 it reports that no
 * permission is needed, a single String goes through handleSinglePermission, and a String[] goes
 * through requestMissingPermissions. Results arrive later, and the Activity must pass them in:
 * dialog results to onRequestPermissionsResult and overlay settings results to
 * onOverlayPermissionResult. SYSTEM_ALERT_WINDOW never goes into the runtime dialog and is handled
 * through the overlay settings screen.
 */
package com.garririx.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
  /**
   * Request code shared by every runtime dialog started here; onRequestPermissionsResult ignores
   * any other code.
   */
  private static final int PERMISSION_ALL_CODE = 1;
  /**
   * Request code for the overlay settings screen, matched in onOverlayPermissionResult.
   */
  private static final int PERMISSION_OVERLAY_CODE = 2;
  @NonNull
  private final Activity activity;
  /**
   * Chooses, in onRequestPermissionsResult, between asking again for still-denied permissions and
   * reporting them declined; starts false.
   */
  private boolean rerequestOnDenied;
  @NonNull
  private final OnPermissionCallback callback;

  private PermissionRequester(@NonNull Activity activity) {
    this.rerequestOnDenied = false;
    this.activity = activity;
    // The Activity must itself implement OnPermissionCallback, because the same object serves as
    // the callback; otherwise construction fails here.
    if (!(activity instanceof OnPermissionCallback)) {
      throw new IllegalArgumentException("Activity must implement (OnPermissionCallback)");
    }
    callback = (OnPermissionCallback) activity;
  }

  @NonNull
  public static PermissionRequester from(@NonNull Activity activity) {
    return new PermissionRequester(activity);
  }

  /**
   * Static form of isNotGranted that works with any Context.
   */
  public static boolean isPermissionDenied(@NonNull Context context, @NonNull String permission) {
    return ActivityCompat.checkSelfPermission(context, permission)
        != PackageManager.PERMISSION_GRANTED;
  }

  /**
   * True only when the array is non-empty and every entry is PERMISSION_GRANTED; an empty array,
   * which the platform delivers when a request is cancelled, counts as not granted. For example
   * [0, 0] gives true and [0, -1] gives false.
   */
  private boolean allGranted(@NonNull int[] grantResults) {
    boolean isPermissionGranted;
    if (grantResults.length >= 1) {
      isPermissionGranted = true;
      for (int grantResult : grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
          isPermissionGranted = false;
          break;
        } else {
          isPermissionGranted = true;
        }
      }
    } else {
      isPermissionGranted = false;
    }
    return isPermissionGranted;
  }

  /**
   * Keeps, in input order, the permissions that are both not granted and declared in the manifest;
   * an undeclared permission is dropped even when denied.
   */
  public static String[] getRequestablePermissions(@NonNull Context context,
      @NonNull String[] permissions) {
    List<String> list = new ArrayList<>();

    for (String permission : permissions) {
      if (isPermissionDenied(context, permission) && isDeclaredInManifest(context, permission)) {
        list.add(permission);
      }
    }

    return list.toArray(new String[list.size()]);
  }

  /**
   * Same filter as getRequestablePermissions, returned as a mutable ArrayList so the caller can
   * remove entries.
   */
  public static List<String> getRequestablePermissionList(@NonNull Context context,
      @NonNull String[] permissions) {
    ArrayList<String> list = new ArrayList<>();

    for (String permission : permissions) {
      if (isPermissionDenied(context, permission) && isDeclaredInManifest(context, permission)) {
        list.add(permission);
      }
    }

    return list;
  }

  /**
   * Handles the String[] form of request(). When nothing is requestable, onPermissionGranted
   * receives the full original array, including any undeclared entries.
   */
  private void requestMissingPermissions(@NonNull String[] permissions) {
    List<String> requestablePermissions =
        getRequestablePermissionList(activity, permissions);
    if (requestablePermissions.isEmpty()) {
      callback.onPermissionGranted(permissions);
    } else {
      // The overlay permission cannot be granted from the runtime dialog; it goes through
      // requestOverlayPermission instead. The dialog refuses an empty list, so with the overlay
      // permission alone nothing is asked here.
      if (requestablePermissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
        requestablePermissions.remove(
            requestablePermissions.indexOf(Manifest.permission.SYSTEM_ALERT_WINDOW));
      }

      if (!requestablePermissions.isEmpty()) {
        ActivityCompat.requestPermissions(activity,
            requestablePermissions.toArray(new String[requestablePermissions.size()]),
            PERMISSION_ALL_CODE);
      }
    }
  }

  /**
   * Looks up the app's own package with GET_PERMISSIONS and matches the exact name in
   * requestedPermissions, which is null when the manifest requests none. Any exception from the
   * lookup is printed and the result is false.
   */
  public static boolean isDeclaredInManifest(@NonNull Context context, @NonNull String permission) {
    boolean declared = false;

    try {
      PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
      if (packageInfo.requestedPermissions != null) {
        for (String p : packageInfo.requestedPermissions) {
          if (p.equals(permission)) {
            declared = true;
            break;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return declared;
  }

  /**
   * Checks in order: an undeclared permission is reported declined, SYSTEM_ALERT_WINDOW (matched
   * ignoring case) goes to the overlay settings screen, a granted one is reported pre-granted, one
   * needing a rationale goes to onPermissionNeedExplanation without a dialog, and only the rest
   * open the system dialog.
   */
  private void handleSinglePermission(@NonNull String permission) {
    if (!this.isDeclared(permission)) {
      callback.onPermissionDeclined(new String[]{permission});
    } else if (!permission.equalsIgnoreCase(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
      if (this.isNotGranted(permission)) {
        if (shouldShowRationale(permission)) {
          callback.onPermissionNeedExplanation(permission);
        } else {
          ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_ALL_CODE);
        }
      } else {
        callback.onPermissionPreGranted(permission);
      }
    } else {
      requestOverlayPermission();
    }
  }

  /**
   * Accepts a String or a String[]; any other type throws IllegalArgumentException, and null
   * throws NullPointerException from getClass. Returns this so calls can be chained.
   */
  @NonNull
  public PermissionRequester request(@NonNull Object permissions) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (permissions instanceof String) {
        handleSinglePermission((String) permissions);
      } else {
        if (!(permissions instanceof String[])) {
          throw new IllegalArgumentException(
              "Permissions can only be one of these types (String) or (String[]). given type is " + permissions.getClass()
                  .getSimpleName());
        }

        requestMissingPermissions((String[]) permissions);
      }
    } else {
      callback.onNoPermissionNeeded();
    }

    return this;
  }

  /**
   * Below API 23 overlay drawing needs no grant, so it is reported pre-granted. On API 23+ the
   * settings screen for this package is opened, and its outcome arrives only when the Activity
   * passes the result code to onOverlayPermissionResult.
   */
  public void requestOverlayPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        if (!hasOverlayPermission()) {
          Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
              Uri.parse("package:" + activity.getPackageName()));
          activity.startActivityForResult(intent, PERMISSION_OVERLAY_CODE);
        } else {
          callback.onPermissionPreGranted(Manifest.permission.SYSTEM_ALERT_WINDOW);
        }
      } catch (Exception e) {
      }
    } else {
      callback.onPermissionPreGranted(Manifest.permission.SYSTEM_ALERT_WINDOW);
    }
  }

  /**
   * On API 23+ rechecks canDrawOverlays after the settings screen closes, since that screen
   * returns no grant result; request codes other than the overlay code are ignored.
   */
  public void onOverlayPermissionResult(int requestCode) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (requestCode == PERMISSION_OVERLAY_CODE) {
        if (hasOverlayPermission()) {
          callback.onPermissionGranted(new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW});
        } else {
          callback.onPermissionDeclined(new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW});
        }
      }
    } else {
      callback.onPermissionPreGranted(Manifest.permission.SYSTEM_ALERT_WINDOW);
    }
  }

  /**
   * On a partial denial, the still-denied list is recomputed from the current grant state, not
   * from grantResults. Each permission for which no rationale would be shown is reported through
   * onPermissionReallyDeclined. Only when none was reported that way does the method re-request or
   * call onPermissionDeclined with the whole list; e.g. CAMERA granted and LOCATION denied with a
   * rationale due gives onPermissionDeclined([LOCATION]).
   */
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    if (requestCode == PERMISSION_ALL_CODE) {
      if (allGranted(grantResults)) {
        callback.onPermissionGranted(permissions);
      } else {
        final String[] declined = getRequestablePermissions(activity, permissions);
        ArrayList<Boolean> wantToExplain = new ArrayList<>();

        for (String permission : declined) {
          if (permission != null && !shouldShowRationale(permission)) {
            callback.onPermissionReallyDeclined(permission);
            wantToExplain.add(false);
          }
        }

        if (wantToExplain.size() == 0) {

          if (rerequestOnDenied) {
            requestPermissions(declined);
          } else {
            callback.onPermissionDeclined(declined);
          }
        }
      }
    }

  }

  /**
   * Unlike request(), skips the manifest and overlay checks and asks the system directly when the
   * permission is not granted.
   */
  public void requestPermission(@NonNull String permission) {
    if (isNotGranted(permission)) {
      ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_ALL_CODE);
    } else {
      callback.onPermissionPreGranted(permission);
    }
  }

  /**
   * Reports each already granted permission through onPermissionPreGranted at once, then asks for
   * all remaining ones in a single dialog; no dialog opens when every one is granted.
   */
  public void requestPermissions(@NonNull String[] permissions) {
    ArrayList<String> permissionsToRequest = new ArrayList<>();

    for (String permission : permissions) {
      if (isNotGranted(permission)) {
        permissionsToRequest.add(permission);
      } else {
        callback.onPermissionPreGranted(permission);
      }
    }

    if (!permissionsToRequest.isEmpty()) {
      String[] toRequest = permissionsToRequest
          .toArray(new String[permissionsToRequest.size()]);
      ActivityCompat.requestPermissions(activity, toRequest, PERMISSION_ALL_CODE);
    }

  }

  /**
   * Always true below API 23, where overlay drawing is not a runtime grant.
   */
  public boolean hasOverlayPermission() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(activity) : true;
  }

  public boolean isNotGranted(@NonNull String permission) {
    return ActivityCompat.checkSelfPermission(activity, permission)
        != PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Opens the system app details screen for this package, where permissions denied for good can
   * still be changed by the user.
   */
  public void openAppSettings() {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.parse("package:" + activity.getPackageName());
    intent.setData(uri);
    activity.startActivity(intent);
  }

  /**
   * True after an earlier denial without "don't ask again"; false before the first request and
   * after a permanent denial, which is how onRequestPermissionsResult tells the two kinds of
   * denial apart.
   */
  public boolean shouldShowRationale(@NonNull String permission) {
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
  }

  /**
   * Same manifest lookup as isDeclaredInManifest, using the wrapped Activity.
   */
  public boolean isDeclared(@NonNull String permission) {
    boolean declared = false;

    try {
      PackageInfo packageInfo = activity.getPackageManager()
          .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
      if (packageInfo.requestedPermissions != null) {
        for (String p : packageInfo.requestedPermissions) {
          if (p.equals(permission)) {
            declared = true;
            break;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return declared;
  }
}
