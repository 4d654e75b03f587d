/*
 * Passes the view's current orientation to MQHandler.onEventAsync and returns true, consuming the
 * long press so no click follows it.
 */
package com.garririx.sdk;

import android.view.View;

/**
 * A long press on the status overlay builds the memory status line.
 */
final class StatusLongClickListener implements View.OnLongClickListener {
	final MQHandler handler;

	StatusLongClickListener(MQHandler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onLongClick(View v) {
		this.handler.onEventAsync(v.getResources().getConfiguration().orientation);
		return true;
	}
}
