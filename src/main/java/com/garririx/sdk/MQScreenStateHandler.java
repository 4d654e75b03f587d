/*
 * Only onScreenOff acts, calling MQHelper.JniBackground; screen on and user present do nothing
 * here.
 */
package com.garririx.sdk;

/**
 * The activity's screen listener: screen off sends the game to the background.
 */
final class MQScreenStateHandler implements ScreenStateListener {
	final MQActivity activity;

	MQScreenStateHandler(MQActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScreenOn() {
	}

	@Override
	public void onScreenOff() {
		MQHelper.JniBackground();
	}

	@Override
	public void onUserPresent() {
	}
}
