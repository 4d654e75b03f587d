/*
 * Registers itself for three screen actions in its constructor and forwards each one to a single
 * ScreenStateListener. release unregisters it from the same context it registered with.
 */
package com.garririx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener of the screen on, screen off and user present broadcasts, from construction
 * until release.
 */
final class ScreenMonitor extends BroadcastReceiver {
	private final Context context;
	/**
	 * Null until setListener is called. onReceive uses it without a check, so it must be set
	 * before any screen broadcast can arrive.
	 */
	private ScreenStateListener listener = null;

	ScreenMonitor(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(this, filter);
	}

	void setListener(ScreenStateListener listener) {
		this.listener = listener;
	}

	void release() {
		// Pairs with the constructor's registration. A second release throws
		// IllegalArgumentException, because the receiver is no longer registered.
		this.context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			this.listener.onScreenOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			this.listener.onScreenOff();
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			this.listener.onUserPresent();
		}
	}
}
