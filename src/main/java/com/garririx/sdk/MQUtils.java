/*
 * Helpers shared across the SDK: logging under the MQLib tag, reads of manifest meta-data and
 * files, storage paths, device and memory figures, dialogs, and the calls that pass SDK results to
 * native code through MQHelper.sendMessage. Instance methods use this.activity, which the
 * constructor takes from IBase, so IBase must already hold the activity when an instance is built.
 * The exit dialog and the loading dialog live in fields, so later calls reuse them or skip showing
 * a second one.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Log, config, file, device and dialog helpers. IBase.init creates the instance once its activity
 * is set; the static helpers need no instance.
 */
public class MQUtils {
	MQActivity activity;
	/**
	 * The exit dialog while it is open; destroy(false) opens no second one.
	 */
	AlertDialog dialog = null;
	/**
	 * Created on the first loadBegin and reused afterwards, so one instance never holds two
	 * progress dialogs.
	 */
	private ProgressDialog loading = null;

	public MQUtils() {
		this.activity = IBase.getInstance().getMQActivity();
	}

	public static void dumpD(String text) {
		Log.d("MQLib", text);
	}

	public static void dumpI(String text) {
		Log.i("MQLib", text);
	}

	public static void dumpE(String text) {
		Log.e("MQLib", text);
	}

	public static String getConfig(Context ctx, String key) {
		// A missing key, or no meta-data at all, yields the empty string.
		return getConfig(ctx, key, "");
	}

	/**
	 * Reads the application's meta-data from the manifest. A numeric value is returned as text.
	 */
	public static String getConfig(Context ctx, String key, String def) {
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.containsKey(key)) {
				// String.valueOf turns a numeric or boolean value into text, e.g. an integer 1001
				// becomes "1001".
				return String.valueOf(ai.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is only logged, and def is returned below.
			dumpE(e.toString());
		}
		return def;
	}

	/**
	 * Made once and kept in the app's preferences, so it stays the same until the app is removed.
	 */
	public static String getGuid(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("MQLib", Context.MODE_PRIVATE);
		// The null default tells a first call apart from an id already stored.
		String guid = sp.getString("guid", null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned; DeviceTest
			// expects the 36-character UUID form.
			sp.edit().putString("guid", guid).commit();
		}
		return guid;
	}

	public static void showToast(Context ctx, String text) {
		// Posting to the main looper lets this be called from any thread.
		new Handler(Looper.getMainLooper()).post(new ToastRunnable(ctx, text));
	}

	public static void showMessageBox(Activity activity, String title, String text) {
		// A null button listener just closes the dialog when pressed.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
				.setPositiveButton("确定", null).show();
	}

	public static void showFactoryResetDialog(Activity activity, String text) {
		// DeviceTest expects confirm to delete the app's files, start the reboot service and call
		// NativeDestroy, and expects cancel to keep the data.
		new AlertDialog.Builder(activity).setTitle("恢复出厂设置").setMessage(text)
				.setPositiveButton("确定", new DeleteDataClickListener(activity))
				.setNegativeButton("取消", new CancelClickListener()).show();
	}

	public static void hideSystemUI(Activity activity) {
		// The LAYOUT flags let content draw under the system bars, the HIDE and FULLSCREEN flags
		// hide them, and IMMERSIVE_STICKY lets a swipe show them briefly before they hide again.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static String getExtStorage(String sub) {
		// sub is appended as it is, so it must start with "/", as "/MQLog" does.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + sub;
	}

	public static String getMQLogFolder() {
		return getExtStorage("/MQLog");
	}

	/**
	 * The log file's path; its folder is created when missing.
	 */
	public static String getMQLogFile(Context ctx) {
		File folder = new File(getMQLogFolder());
		folder.mkdirs();
		// One log file per package, e.g. MQLog/com.garririx.sdk.log on external storage.
		return new File(folder, ctx.getPackageName() + ".log").getAbsolutePath();
	}

	public static String getWritablePath(Context ctx) {
		return ctx.getFilesDir().getAbsolutePath();
	}

	/**
	 * Deletes a file, or a folder with all that it holds.
	 */
	public static void removeFile(String path) {
		File file = new File(path);
		// listFiles returns null for a plain file or a missing path, so the recursion runs only
		// for folders.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				removeFile(child.getAbsolutePath());
			}
		}
		// Children are deleted first because File.delete cannot remove a folder that still has
		// entries.
		file.delete();
	}

	public static void reboot() {
		MQHelper.sendMessage(MQHelper.MSG_REBOOT, null);
	}

	/**
	 * The text of the file at externalPath on external storage, else of the asset, else def.
	 */
	public static String getStringFromFile(Context ctx, String externalPath, String assetName, String def) {
		try {
			File file = new File(getExtStorage(externalPath));
			// A file on external storage takes priority over the packaged asset.
			InputStream is = file.exists() ? new FileInputStream(file) : ctx.getAssets().open(assetName);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			for (int len = is.read(buffer); len != -1; len = is.read(buffer)) {
				os.write(buffer, 0, len);
			}
			is.close();
			// Decoding happens only after all bytes are read, so a multi-byte character split
			// across two chunks stays whole.
			return os.toString("UTF-8");
		} catch (IOException e) {
			dumpE(e.toString());
			// Any read failure, including a missing asset, gives def.
			return def;
		}
	}

	public String getDeviceGuid() {
		return getGuid(this.activity);
	}

	public String getDeviceMAC() {
		WifiManager wifi = (WifiManager) this.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public String getPackageName() {
		return this.activity.getPackageName();
	}

	public PackageInfo getPackageInfo() {
		try {
			// Flags 0 asks for basic package info only, which holds versionCode and versionName.
			return this.activity.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			dumpE(e.toString());
			return null;
		}
	}

	/**
	 * "key=value|" text: the active network's type, or NONE.
	 */
	public String getNetWorkInfo() {
		ConnectivityManager cm = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is present but not connected counts as NONE, e.g. "NetWork=WIFI|" on
		// Wi-Fi and "NetWork=NONE|" when offline.
		String type = info != null && info.isConnected() ? info.getTypeName() : "NONE";
		return "NetWork=" + type + "|";
	}

	/**
	 * The revisions of the game's scripts and of its last update, as native code holds them.
	 */
	public String getGitSource() {
		return MQHelper.NativeGetConfigItem("GitSource");
	}

	public String getGitUpdate() {
		return MQHelper.NativeGetConfigItem("GitUpdate");
	}

	/**
	 * Fills a fresh MemoryInfo on every call, so each getter takes its own snapshot. totalMem,
	 * threshold and availMem are in bytes.
	 */
	private ActivityManager.MemoryInfo getMemoryInfo() {
		ActivityManager am = (ActivityManager) this.activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	public String getMemoryTotal() {
		return Formatter.formatFileSize(this.activity, getMemoryInfo().totalMem);
	}

	public String getMemoryLowValue() {
		return Formatter.formatFileSize(this.activity, getMemoryInfo().threshold);
	}

	public String getMemoryAvail() {
		return Formatter.formatFileSize(this.activity, getMemoryAvailEx());
	}

	public String getMemoryUsed() {
		// PSS is in kilobytes, so it is scaled to bytes for formatFileSize; e.g. 2048 KB becomes
		// 2097152 bytes before formatting.
		return Formatter.formatFileSize(this.activity, getMemoryUsedEx() * 1024L);
	}

	/**
	 * The game process's memory (PSS) in KB.
	 */
	public int getMemoryUsedEx() {
		return (int) Debug.getPss();
	}

	/**
	 * Available system memory in bytes.
	 */
	public long getMemoryAvailEx() {
		return getMemoryInfo().availMem;
	}

	public boolean isLowMemory() {
		return getMemoryInfo().lowMemory;
	}

	public void lowMemory() {
		// The runnable is handed to the activity's runOnGLThread rather than run on the caller's
		// thread.
		this.activity.runOnGLThread(new LowMemoryRunnable(IBase.getInstance().getMQHandler()));
	}

	public void crashMemoryInfo() {
		// Logged at error level with the "crash memory:" prefix that DeviceTest looks for. The
		// labels give total, warning threshold, available, game use and the low-memory flag.
		dumpE("crash memory: 总内存: " + getMemoryTotal() + " 警戒值: " + getMemoryLowValue() + " 剩余量: "
				+ getMemoryAvail() + " 游戏使用量: " + getMemoryUsed() + " 低内存: " + isLowMemory());
	}

	public void setSdkInited(boolean sdkInited) {
		// Kept on the shared MQHandler. In NativeCallsTest, a login started while this is false
		// retries about once a second and gives up after five seconds.
		IBase.getInstance().getMQHandler().setSdkInited(sdkInited);
	}

	public void setPlatformID(String pid) {
		MQHelper.NativeSetPlatformID(pid);
	}

	/**
	 * The login info's fields go to native code as JSON.
	 */
	public void loginEnd(Object info) {
		// Gson uses the object's Java field names as keys, e.g. appId, channelId, userId and
		// accessToken in NativeCallsTest.
		MQHelper.sendMessage(MQHelper.MSG_CALLBACK_LOGIN, new Gson().toJson(info));
	}

	public void logoutEnd() {
		MQHelper.sendMessage(MQHelper.MSG_CALLBACK_LOGOUT, null);
	}

	/**
	 * A channel exit ends the game at once. Otherwise the game's own exit dialog opens, unless it
	 * is open already; its buttons clear it.
	 */
	public void destroy(boolean channelExit) {
		if (channelExit) {
			// NativeCallsTest expects this path to reach NativeDestroy with no dialog shown.
			MQHelper.sendMessage(MQHelper.MSG_CALLBACK_DESTROY, null);
		} else if (this.dialog == null) {
			this.dialog = new AlertDialog.Builder(this.activity).setTitle("退出游戏").setMessage("确定要退出游戏吗?")
					.setCancelable(false)
					.setPositiveButton("确定", new ExitClickListener(this))
					.setNegativeButton("取消", new ResetClickListener(this)).show();
		}
	}

	public void loadBegin(String text) {
		// Later calls only change the message and show the same dialog again.
		if (this.loading == null) {
			this.loading = new ProgressDialog(this.activity);
		}
		this.loading.setMessage(text);
		this.loading.show();
	}

	/**
	 * Shows the loading indicator for the given number of seconds.
	 */
	public void loadAuto(int seconds) {
		loadBegin("");
		// seconds is scaled to milliseconds as a long, e.g. 3 becomes 3000, so a large count
		// cannot overflow int.
		IBase.getInstance().getMQHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Dismisses the one shared loading dialog, so a loadBegin shown in the meantime is
				// closed too.
				loading.dismiss();
			}
		}, seconds * 1000L);
	}
}
