/*
 * Runs the parent application's setup first, then initializes MQCrash with this application.
 */
package com.garririx.sdk;

import com.snowfish.cn.ganga.helper.SFOnlineApplication;

public class GameApplication extends SFOnlineApplication {
	public void onCreate() {
		super.onCreate();
		// 初始化异常日志监控
		MQCrash.getInstance().init(this);
	}
}
