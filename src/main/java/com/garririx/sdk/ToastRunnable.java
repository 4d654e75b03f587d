/*
 * Shows a long toast with the stored context and text when run, letting other threads post it to
 * the UI thread.
 */
package com.garririx.sdk;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
	final Context context;
	final String message;
	
	ToastRunnable(Context context, String message) {
		this.context = context;
		this.message = message;
	}
	
	@Override
	public void run() {
		Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
	}
}
