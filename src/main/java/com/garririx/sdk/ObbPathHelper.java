/*
 * Builds both expansion file paths from one folder and one suffix, fixed in the constructor from
 * the package name and versionCode. getInstance keeps the first object for the whole process, so a
 * Context passed in later calls is ignored.
 */
package com.garririx.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Paths of the APK expansion files: main.<versionCode>.<package>.obb and patch.… in
 * Android/obb/<package> on external storage.
 */
final class ObbPathHelper {
	private static ObbPathHelper instance = null;
	private final String folder;
	private final String suffix;

	private ObbPathHelper(Context context) {
		// Stays 0 if the package lookup fails, and the paths then carry 0 as the version.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			MQUtils.dumpE(e.toString());
		}
		this.folder = MQUtils.getExtStorage("/Android/obb/" + context.getPackageName());
		// E.g. versionCode 1 in com.garririx.sdk gives ".1.com.garririx.sdk.obb", so getMainPath
		// ends in "/main.1.com.garririx.sdk.obb".
		this.suffix = "." + versionCode + "." + context.getPackageName() + ".obb";
	}

	static synchronized ObbPathHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ObbPathHelper(context);
		}
		return instance;
	}

	String getMainPath() {
		return this.folder + "/main" + this.suffix;
	}

	String getPatchPath() {
		return this.folder + "/patch" + this.suffix;
	}
}
