/*
 * Holds the activity but overrides nothing, so every WebViewClient default applies to page loads.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * The web view's client, so that links open inside the web view.
 */
final class MQWebViewClient extends WebViewClient {
	final Activity activity;

	MQWebViewClient(Activity activity) {
		this.activity = activity;
	}
}
