/*
 * Stand-in for the game's native library: a Robolectric shadow of MQHelper's native methods. It
 * keeps the config items ("key=value|" pairs) and answers from them, keeps what each callback
 * receives, and answers JniStatus with the stand-in game's state (0 running, negative not
 * running, positive debug).
 */
package org.cocos2dx.cpp;

import com.garririx.sdk.MQHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MQHelper.class)
public class ShadowMQHelper {
	public static final Map<String, String> items = new HashMap<String, String>();
	/** Each native callback as "Name(value)", in the order received. */
	public static final List<String> calls = new ArrayList<String>();
	public static volatile int status = 0;

	public static void reset() {
		items.clear();
		calls.clear();
		status = 0;
	}

	@Implementation
	protected static void NativeSetConfigItems(String text) {
		for (String pair : text.split("\\|")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				items.put(pair.substring(0, at), pair.substring(at + 1));
			}
		}
	}

	@Implementation
	protected static String NativeGetConfigItem(String key) {
		String value = items.get(key);
		return value == null ? "" : value;
	}

	@Implementation
	protected static void NativeDump(String text) {
		calls.add("NativeDump(" + text + ")");
	}

	@Implementation
	protected static void NativeDestroy() {
		calls.add("NativeDestroy()");
	}

	@Implementation
	protected static void NativeSetPlatformID(String text) {
		calls.add("NativeSetPlatformID(" + text + ")");
	}

	@Implementation
	protected static void NativeLoginEnd(String text) {
		calls.add("NativeLoginEnd(" + text + ")");
	}

	@Implementation
	protected static void NativeLogoutEnd(String text) {
		calls.add("NativeLogoutEnd(" + text + ")");
	}

	@Implementation
	protected static void NativeShareEnd(String text) {
		calls.add("NativeShareEnd(" + text + ")");
	}

	@Implementation
	protected static void NativeRechargeEnd(String text) {
		calls.add("NativeRechargeEnd(" + text + ")");
	}

	@Implementation
	protected static void NativeOnLowMemory() {
		calls.add("NativeOnLowMemory()");
	}

	@Implementation
	protected static void NativeInvokeEnd(String method, String value) {
		calls.add("NativeInvokeEnd(" + method + "," + value + ")");
	}

	@Implementation
	protected static int JniStatus() {
		return status;
	}
}
