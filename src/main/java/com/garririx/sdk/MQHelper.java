/*
 * Bridges native game code and the Android SDK layer. The constructor creates the shared static
 * MQHandler, then sends native code one pipe-separated key=value string of device and config data
 * through NativeSetConfigItems. The static send and Jni* methods turn requests into handler
 * messages so the work runs on the handler's thread, while the native methods carry results and
 * commands the other way. An MQHelper must be constructed before those static methods run, since
 * they use the static handler.
 */
package com.garririx.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MQHelper {
	/**
	 * STATUSINFO turns on MQHandler's memory status overlay and SHOWERROR lets JniSendError post
	 * dialogs.
	 */
	public static boolean STATUSINFO = false;
	public static boolean TESTSERVER = false;
	public static boolean DEBUG = false;
	public static boolean SHOWERROR = false;

	public static final String SUCCESS = "success";
	public static final String ERROR = "error";
	public static final String RESULT = "result";
	public static final String MESSAGE = "message";

	/**
	 * Ids dispatched by MQHandler.handleMessage; 100-104 are result callbacks that it forwards to
	 * the GL thread, and ids with no case there, such as MSG_CPINFO, are only logged.
	 */
	public static final int MSG_ONENTER = 1;
	public static final int MSG_ONEXIT = 2;
	public static final int MSG_CPINFO = 3;

	public static final int MSG_CHECKUPDATE = 6;
	public static final int MSG_SDKMODULEOPT = 7;

	public static final int MSG_LOGIN = 8;
	public static final int MSG_LOGOUT = 9;
	public static final int MSG_DESTROY = 10;
	public static final int MSG_RECHARGEBEGIN = 11;
	public static final int MSG_RECHARGE = 12;
	public static final int MSG_RECHARGEEND = 13;

	public static final int MSG_OPENURL = 15;
	public static final int MSG_OPENWEBVIEW = 16;
	public static final int MSG_BACKGROUND = 17;
	public static final int MSG_FOREGROUND = 18;

	public static final int MSG_SCALING = 20;

	public static final int MSG_REBOOT = 21;
	public static final int MSG_CLOSEWEBVIEW = 22;
	public static final int MSG_SENDERROR = 23;
	public static final int MSG_MEMORYCHECK = 24;
	public static final int MSG_HIDESYSTEMUI = 25;
	public static final int MSG_STEPINFO = 26;

	public static final int MSG_INVOKE = 27;

	public static final int MSG_MEMORYINFO = 201;
	public static final int MSG_BATTERYCHANGED = 200;

	public static final int MSG_CALLBACK_LOGIN = 100;
	public static final int MSG_CALLBACK_LOGOUT = 101;
	public static final int MSG_CALLBACK_SHARE = 102;
	public static final int MSG_CALLBACK_RECHARGE = 103;
	public static final int MSG_CALLBACK_DESTROY = 104;

	private MQActivity activity;
	private MQUtils utils;
	/**
	 * Set by each MQHelper constructor, so a later helper replaces the handler that every static
	 * method posts to.
	 */
	static MQHandler handler;

	public MQHandler getMQHandler() {
		return handler;
	}

	public MQHelper() {
		this.activity = IBase.getInstance().getMQActivity();
		this.utils = IBase.getInstance().getMQUtils();
		handler = new MQHandler();

		StringBuffer sb = new StringBuffer();
		Map<String, String> initCfg = new HashMap<String, String>();
		initCfg.put("Product", Build.MANUFACTURER);
		initCfg.put("Model", Build.MODEL);
		initCfg.put("OSType", Build.DEVICE);
		initCfg.put("OSVersion", Build.VERSION.RELEASE);
		initCfg.put("DeviceMAC", this.utils.getDeviceMAC());
		initCfg.put("DeviceUUID", this.utils.getDeviceGuid());
		initCfg.put("PartnerID", MQUtils.getConfig(this.activity, "PartnerID"));
		initCfg.put("PackageName", this.utils.getPackageName());
		initCfg.put("DeviceIMEI", this.utils.getDeviceGuid());
		initCfg.put("ClientVersion", this.utils.getPackageInfo().versionName);
		initCfg.put("MQLog", MQUtils.getMQLogFolder());
		initCfg.put("MQCfg", MQUtils.getExtStorage("") + "/.mqcfg");
		initCfg.put("MQLogFile", MQUtils.getMQLogFile(this.activity));
		initCfg.put("ObbPatch", ObbPathHelper.getInstance(this.activity).getPatchPath());
		initCfg.put("ObbMain", ObbPathHelper.getInstance(this.activity).getMainPath());
		initCfg.put("PackageCode", this.activity.getPackageCodePath());
		initCfg.put("PackageResource", this.activity.getPackageResourcePath());
		initCfg.put("Version", MQUtils.getConfig(this.activity, "Version"));
		initCfg.put("KeyBack",MQUtils.getConfig(this.activity, "KeyBack", "0"));

		// More than 300*1024*1024 available gives MemoryAvail 200 and OldDevice 0; anything less,
		// including exactly that amount, gives 0 and 1.
		if (utils.getMemoryAvailEx() > 300 * 1024 * 1024) {
			initCfg.put("MemoryAvail", "200");
			initCfg.put("OldDevice", "0");
		} else {
			initCfg.put("MemoryAvail", "0");
			initCfg.put("OldDevice", "1");
		}

		// Each entry becomes key=value followed by a pipe; HashMap order is unspecified, so key
		// order varies. The network info string is appended after the last separator.
		Set<Map.Entry<String, String>> sets = initCfg.entrySet();
		for (Map.Entry<String, String> entry : sets) {
			sb.append(entry.getKey()).append("=").append(entry.getValue())
					.append("|");
		}
		sb.append(this.utils.getNetWorkInfo());
		NativeSetConfigItems(sb.toString());

		// Channel is read back after the bulk push and set only if native code has none, falling
		// back to ThirdParty when the config lacks it.
		String channel = NativeGetConfigItem("Channel");
		if (TextUtils.isEmpty(channel)) {
			NativeSetConfigItems("Channel="
					+ MQUtils.getConfig(this.activity, "Channel", "ThirdParty"));
		}
	}

	/**
	 * Native counterparts: NativeSetConfigItems takes the pipe-separated string built in the
	 * constructor, and NativeGetConfigItem reads one value back by key.
	 */
	public static native void NativeDump(final String text);

	public static native String NativeGetConfigItem(final String text);

	public static native void NativeSetConfigItems(final String text);

	public static native void NativeDestroy();

	public static native void NativeSetPlatformID(final String text);

	public static native void NativeLoginEnd(final String text);

	public static native void NativeLogoutEnd(final String text);

	public static native void NativeShareEnd(final String text);

	public static native void NativeRechargeEnd(final String text);

	public static native void NativeOnLowMemory();

	public static native void NativeInvokeEnd(final String method, final String value);

	// The game's status: 0 running, negative not running, positive debug.
	public static native int JniStatus();

	/**
	 * obj travels in msg.obj; the delay is in milliseconds, as Handler.sendMessageDelayed uses.
	 */
	public static void sendMessageDelayed(int msgID, Object obj, long delayTime) {
		handler.sendMessageDelayed(handler.obtainMessage(msgID, obj), delayTime);
	}

	public static void sendMessage(int msgID, Object obj) {
		handler.sendMessage(handler.obtainMessage(msgID, obj));
	}

	/**
	 * Method and value go in a Bundle because obj holds only one object; MQHandler reads them back
	 * under the same keys.
	 */
	public static void JniInvoke(final String method, final String value) {
		Message msg = handler.obtainMessage();
		msg.what = MQHelper.MSG_INVOKE;
		Bundle bundle = new Bundle();
		bundle.putString("method", method);
		bundle.putString("value", value);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Step and result ride in arg1 and arg2, and reason in obj; MQHandler accepts this id without
	 * acting on it.
	 */
	public static void JniStepInfo(final int step, final int result, final String reason) {
		handler.sendMessage(handler.obtainMessage(MQHelper.MSG_STEPINFO, step, result, reason));
	}

	public static void JniOnEnter(final String levelName) {
		handler.sendMessage(handler.obtainMessage(MQHelper.MSG_ONENTER, levelName));
	}

	public static void JniOnExit() {
		handler.sendEmptyMessage(MQHelper.MSG_ONEXIT);
	}

	public static void JniLogin() {
		handler.sendEmptyMessage(MQHelper.MSG_LOGIN);
	}

	public static void JniLogout() {
		handler.sendEmptyMessage(MQHelper.MSG_LOGOUT);
	}

	public static void JniDestroy() {
		handler.sendEmptyMessage(MQHelper.MSG_DESTROY);
	}

	/**
	 * jsonStr is parsed later by MQRecharge.fromJson on the handler thread.
	 */
	public static void JniRecharge(final String jsonStr) {
		handler.sendMessage(handler.obtainMessage(MQHelper.MSG_RECHARGE, jsonStr));
	}

	public static void JniRecharegeEnd() {
		handler.sendEmptyMessage(MQHelper.MSG_RECHARGEEND);
	}

	public static void JniRechargeBegin() {
		handler.sendEmptyMessage(MQHelper.MSG_RECHARGEBEGIN);
	}

	public static void JniOpenUrl(final String openUrl) {
		handler.sendMessage(handler.obtainMessage(MQHelper.MSG_OPENURL, openUrl));
	}

	/**
	 * The bundle keys must match those read in MQHandler's MSG_OPENWEBVIEW case.
	 */
	public static void JniOpenWebView(final int x, final int y, final int width, final int height, final String url) {
		Message msg = handler.obtainMessage(MQHelper.MSG_OPENWEBVIEW);
		Bundle bundle = new Bundle();
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		bundle.putString("url", url);
		msg.setData(bundle);

		handler.sendMessage(msg);
	}

	public static void JniForeground() {
		handler.sendEmptyMessage(MSG_FOREGROUND);
	}

	public static void JniBackground() {
		handler.sendEmptyMessage(MSG_BACKGROUND);
	}

	/**
	 * Errors are dropped unless SHOWERROR is on.
	 */
	public static void JniSendError(final String error) {
		if (MQHelper.SHOWERROR) {
			handler.sendMessage(handler.obtainMessage(MSG_SENDERROR, error));
		}
	}

	/**
	 * Goes straight to the UI thread rather than through MSG_CLOSEWEBVIEW; runOnUiThread runs it
	 * at once when already on that thread. remove_cocos2d is passed on, but closeWebView ignores
	 * it.
	 */
	public static void JniCloseWebView(final int remove_cocos2d) {
		Activity activity = IBase.getInstance().getMQActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handler.closeWebView(remove_cocos2d);
			}
		});
	}

	/**
	 * Records memory info through MQUtils and then ends the process; the log text is not used.
	 */
	public static void JniCrash(final String log) {
		MQUtils utils = IBase.getInstance().getMQUtils();
		utils.crashMemoryInfo();
		Cocos2dxHelper.terminateProcess();
	}

	/**
	 * Copies text to the system clipboard on the UI thread; below API 11 (Honeycomb) it does
	 * nothing.
	 */
	@SuppressLint("NewApi")
	public static void JniCopyWords(final String text) {
		final Activity activity = IBase.getInstance().getMQActivity();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Gets a handle to the clipboard service.
					ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					// Creates a new text clip to put on the clipboard
					ClipData clip = ClipData.newPlainText("simple text", text);
					clipboard.setPrimaryClip(clip);
				}
			});

		}
	}

	/**
	 * Answers directly instead of posting a message; MQHandler.onEventAsync calls it to decide
	 * whether to post a LowMemoryRunnable.
	 */
	public static boolean JniIsLowMemory() {
		return IBase.getInstance().getMQUtils().isLowMemory();
	}

}
