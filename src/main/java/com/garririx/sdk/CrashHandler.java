/*
 * Bound to the main looper, so the crash report always runs on the main thread. Only what == 1
 * acts, and it passes a fixed reason text along with the context and process name that
 * CrashReceiver stored on the service.
 */
package com.garririx.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1, posted by the status check while the game is not running, reports the crash that
 * CrashReceiver recorded.
 */
final class CrashHandler extends Handler {
	final MQCrashService service;

	CrashHandler(MQCrashService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			this.service.onCrashReport(this.service.context, this.service.processName, "JniStatus < 0");
		}
	}
}
