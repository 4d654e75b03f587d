package com.garririx.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

public class MQApplication extends Application {
	public static void installDexClassLoader(Context context) {
		
		final File dexDir = new File(context.getFilesDir(), "dexLib");
		dexDir.mkdir();
		final File dexFile = new File(dexDir, "dexClass");
		final File dexOutputDir = context.getCacheDir();

		try (InputStream dexIs = context.getAssets().open("dexClass")) {
			
			if (dexIs == null) return;
			
			// The cached copy is rewritten only when its length differs from available() on the
			// asset stream. A same-length change is not detected.
			if (dexFile.length() != dexIs.available())
			{
				try (FileOutputStream dexOs = new FileOutputStream(dexFile)) {
					byte[] buffer = new byte[4096];
					while (true) {
						int len = dexIs.read(buffer);
						if (len == -1) break;
						dexOs.write(buffer, 0, len);
					}
				}
			}

		} catch (Exception e) {
			// No loader is built over a missing or partly written dex.
			MQUtils.dumpE(e.getMessage());
			return;
		} 

		String libPath = "";
		ApplicationInfo ai = context.getApplicationInfo();
		// nativeLibraryDir exists from API 9 on. Older systems fall back to the package's fixed
		// lib path.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		{
			libPath = ai.nativeLibraryDir;

		} else {
			libPath = "/data/data/" + ai.packageName + "/lib/";
		}

		try {
			// Its parent is the app loader's old parent, so after the swap the chain runs app
			// loader, then dex loader, then the former parent.
			final DexClassLoader dexLoader = new DexClassLoader(
					dexFile.getAbsolutePath(), dexOutputDir.getAbsolutePath(),
					libPath, context.getClassLoader().getParent());

			// Insert the dex loader as parent of the app's class loader
			Field parentField = ClassLoader.class.getDeclaredField("parent");
			parentField.setAccessible(true);
			parentField.set(context.getClassLoader(), dexLoader);

		} catch (Exception e) {
			MQUtils.dumpE(e.getMessage());
			Log.e("MQLib", e.getMessage());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		String msg = "mq: " + MQUtils.getGuid(this);
		
		BuglyLog.d("MQLib", msg);
		Log.d("MQLib", msg);
	
		
		// The dex loader is installed before MQCrash. Any class that must come from the dex must
		// not be loaded before this line.
		MQApplication.installDexClassLoader(this);
        MQCrash.getInstance().init(this);
	}
	
}
