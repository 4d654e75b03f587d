/*
 * When run, reads the "name" extra from the intent kept at construction and has
 * MQRebootService.launchApp start that package.
 */
package com.garririx.sdk;

import android.content.Intent;

/**
 * Relaunches the package named by the "name" extra.
 */
final class RebootRunnable implements Runnable {
	final MQRebootService service;
	final Intent intent;

	RebootRunnable(MQRebootService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public void run() {
		this.service.launchApp(this.intent.getStringExtra("name"));
	}
}
