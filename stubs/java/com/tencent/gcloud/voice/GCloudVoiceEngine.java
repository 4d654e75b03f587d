/*
 * Stand-in for the GCloud voice SDK: one engine that only records that it was initialised.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {
	private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();
	public Activity activity = null;

	public static GCloudVoiceEngine getInstance() {
		return instance;
	}

	public int init(Context context, Activity activity) {
		this.activity = activity;
		return 0;
	}
}
