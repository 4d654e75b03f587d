/*
 * Each run adds one to the shared MQHandler.releaseCount, so the count matches the number of runs,
 * then calls the native low-memory hook.
 */
package com.garririx.sdk;

/**
 * Counts one memory release and tells native code to free what it can.
 */
final class LowMemoryRunnable implements Runnable {
	final MQHandler handler;

	LowMemoryRunnable(MQHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		this.handler.releaseCount++;
		MQHelper.NativeOnLowMemory();
	}
}
