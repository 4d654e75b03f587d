/*
 * Service that MQHandler starts on MSG_REBOOT, with the package name in its intent. Each start
 * command runs a RebootRunnable on a new thread, and START_NOT_STICKY keeps the system from
 * restarting the service if it is killed. launchApp opens the given package's MQActivity.
 */
package com.garririx.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MQRebootService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d("MQLib", "MQService.onCreate");
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		Log.d("MQLib", "MQService.onDestroy");
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("MQLib", "MQService.onStartCommand");
		new Thread(new RebootRunnable(this, intent)).start();
		super.onStartCommand(intent, flags, startId);
		return Service.START_NOT_STICKY;
	}

	final void launchApp(final String mPkgName) {
		Log.d("MQLib", "mPkgName: " + mPkgName);
		Intent intent = new Intent();
		// NEW_TASK is required to start an activity from a Service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(mPkgName, "com.garririx.sdk.MQActivity"));
		startActivity(intent);
	}
}
