/*
 * On each broadcast it saves the receiving context and the sender's processName extra onto the
 * service before starting the timer, so the later crash report finds both fields set.
 */
package com.garririx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the Crash broadcast: records where it came from and starts the service's status checks.
 */
final class CrashReceiver extends BroadcastReceiver {
	final MQCrashService service;

	CrashReceiver(MQCrashService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.service.context = context;
		this.service.processName = intent.getStringExtra("processName");
		this.service.startTimer();
	}
}
