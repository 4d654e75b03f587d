/*
 * When run, calls MQHelper.NativeRechargeEnd with the constant MQHelper.SUCCESS.
 */
package com.garririx.sdk;

/**
 * Tells native code that the recharge has ended.
 */
final class RechargeCallbackRunnable implements Runnable {
	final MQHandler handler;

	RechargeCallbackRunnable(MQHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		MQHelper.NativeRechargeEnd(MQHelper.SUCCESS);
	}
}
