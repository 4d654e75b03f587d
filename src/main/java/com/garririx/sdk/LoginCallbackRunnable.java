/*
 * Keeps the result string given at construction and passes it unchanged to MQHelper.NativeLoginEnd
 * when run.
 */
package com.garririx.sdk;

/**
 * Hands the login result to native code.
 */
final class LoginCallbackRunnable implements Runnable {
	final MQHandler handler;
	final String result;

	LoginCallbackRunnable(MQHandler handler, String result) {
		this.handler = handler;
		this.result = result;
	}

	@Override
	public void run() {
		MQHelper.NativeLoginEnd(this.result);
	}
}
