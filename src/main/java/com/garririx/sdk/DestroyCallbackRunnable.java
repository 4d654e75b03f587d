/*
 * A Runnable whose run takes no input and only calls MQHelper.NativeDestroy.
 */
package com.garririx.sdk;

/**
 * Ends the game on the native side.
 */
final class DestroyCallbackRunnable implements Runnable {
	final MQHandler handler;

	DestroyCallbackRunnable(MQHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		MQHelper.NativeDestroy();
	}
}
