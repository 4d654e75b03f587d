/*
 * Acts only on ACTION_CLOSE_SYSTEM_DIALOGS whose reason extra is exactly "homekey". Other reasons,
 * such as "recentapps" in DeviceTest, are ignored, so opening recent apps does not background the
 * game.
 */
package com.garririx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The home key sends the game to the background.
 */
final class MQHomeReceiver extends BroadcastReceiver {
	final MQActivity activity;

	MQHomeReceiver(MQActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& "homekey".equals(intent.getStringExtra("reason"))) {
			MQHelper.JniBackground();
		}
	}
}
