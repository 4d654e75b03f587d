/*
 * The three screen events ScreenMonitor forwards, one method per broadcast action.
 */
package com.garririx.sdk;

interface ScreenStateListener {
	void onScreenOn();

	void onScreenOff();

	void onUserPresent();
}
