/*
 * Sets the handler's statusView text to the line given at construction. Like any view change, it
 * must run on the thread that owns the view.
 */
package com.garririx.sdk;

/**
 * Shows the memory status line on the status overlay.
 */
final class MemoryStatusRunnable implements Runnable {
	final MQHandler handler;
	final String text;

	MemoryStatusRunnable(MQHandler handler, String text) {
		this.handler = handler;
		this.text = text;
	}

	@Override
	public void run() {
		this.handler.statusView.setText(this.text);
	}
}
