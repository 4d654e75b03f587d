/*
 * Stand-in for the Cocos2d-x engine's helper: keeps whether the engine is paused, and ends the
 * process the Android way.
 */
package org.cocos2dx.lib;

import android.os.Process;

public class Cocos2dxHelper {
	public static volatile boolean paused = false;

	public static void onPause() {
		paused = true;
	}

	public static void onResume() {
		paused = false;
	}

	public static void terminateProcess() {
		Process.killProcess(Process.myPid());
	}
}
