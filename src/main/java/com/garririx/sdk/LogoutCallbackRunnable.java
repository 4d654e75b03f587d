/*
 * When run, calls MQHelper.NativeLogoutEnd, always passing the constant MQHelper.SUCCESS.
 */
package com.garririx.sdk;

/**
 * Tells native code that logout has ended.
 */
final class LogoutCallbackRunnable implements Runnable {
	final MQHandler handler;

	LogoutCallbackRunnable(MQHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		MQHelper.NativeLogoutEnd(MQHelper.SUCCESS);
	}
}
