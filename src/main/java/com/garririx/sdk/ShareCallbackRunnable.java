/*
 * Keeps the share result given at construction and passes it unchanged to MQHelper.NativeShareEnd
 * when run.
 */
package com.garririx.sdk;

/**
 * Hands the share result to native code.
 */
final class ShareCallbackRunnable implements Runnable {
	final MQHandler handler;
	final String result;

	ShareCallbackRunnable(MQHandler handler, String result) {
		this.handler = handler;
		this.result = result;
	}

	@Override
	public void run() {
		MQHelper.NativeShareEnd(this.result);
	}
}
