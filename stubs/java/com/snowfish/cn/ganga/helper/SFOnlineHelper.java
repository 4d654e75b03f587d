/*
 * Stand-in for the channel SDK, a sign-in and billing service that is not rebuilt here. Init
 * reports "success"; login signs in the user that the run handed to `user`, else fails; exit has
 * no channel exit screen unless `exitProvided` is set; pay answers unpaid unless a test's own call
 * sets `paid`. Every call is kept in `calls`, with its arguments.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SFOnlineHelper {
	public static SFOnlineUser user = null;
	public static boolean paid = false;
	public static boolean exitProvided = false;
	public static final List<String> calls = new ArrayList<String>();
	private static SFOnlineLoginListener loginListener = null;

	private static void keep(String name, Object... args) {
		calls.add(name + Arrays.toString(args));
	}

	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		keep("onCreate");
		listener.onResponse("success", "init");
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Activity activity, Object customParams) {
		keep("login", customParams);
		if (user != null) {
			loginListener.onLoginSuccess(user, customParams);
		} else {
			loginListener.onLoginFailed("not signed in", customParams);
		}
	}

	public static void logout(Activity activity, Object customParams) {
		keep("logout", customParams);
		loginListener.onLogout(customParams);
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		keep("exit");
		if (exitProvided) {
			listener.onSDKExit(true);
		} else {
			listener.onNoExiterProvide();
		}
	}

	public static void pay(Activity activity, int unitPrice, String itemName, int count, String callBackInfo,
			String callBackUrl, SFOnlinePayResultListener listener) {
		keep("pay", unitPrice, itemName, count, callBackInfo, callBackUrl);
		if (paid) {
			listener.onSuccess(callBackInfo);
		} else {
			listener.onFailed("unpaid");
		}
	}

	public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {
		keep("setRoleData", roleId, roleName, roleLevel, zoneId, zoneName);
	}

	public static void setData(Activity activity, String key, String value) {
		keep("setData", key, value);
	}

	public static void onPause(Activity activity) {
		keep("onPause");
	}

	public static void onResume(Activity activity) {
		keep("onResume");
	}

	public static void onRestart(Activity activity) {
		keep("onRestart");
	}

	public static void onStop(Activity activity) {
		keep("onStop");
	}

	public static void onDestroy(Activity activity) {
		keep("onDestroy");
	}
}
