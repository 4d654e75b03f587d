/*
 * Acts only on a back key down. It closes the web view through closeWebView(0) and consumes the
 * event; the key up and every other key pass through.
 */
package com.garririx.sdk;

import android.view.KeyEvent;
import android.view.View;

/**
 * The back key closes the web view.
 */
final class WebViewKeyListener implements View.OnKeyListener {
	final MQHandler handler;

	WebViewKeyListener(MQHandler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.handler.closeWebView(0);
			return true;
		}
		return false;
	}
}
