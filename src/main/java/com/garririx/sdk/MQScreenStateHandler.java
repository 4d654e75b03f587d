package com.garririx.sdk;

/**
 * The activity's screen listener: screen off pauses the engine and sends the game to the
 * background.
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
		this.activity.pause();
		MQHelper.JniBackground();
	}

	@Override
	public void onUserPresent() {
	}
}
