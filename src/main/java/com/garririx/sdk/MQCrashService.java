package com.garririx.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class MQCrashService extends Service {
	private static String TAG = "MqLib";

	private CrashReceiver receiver;
	volatile String processName = null;
	volatile Context context = null;
	
	int count = 0;
	Timer timer = null;
	
	/**
	 * Runs every 10 s. A JniStatus of 0 broadcasts KeepAlive. A negative status posts message 1,
	 * but only for the first 12 ticks. A positive status, or more than 12 ticks, cancels the timer
	 * and calls onCrashStop; a positive status also broadcasts Debug.
	 */
	private class CrashCheckTask extends TimerTask {

		@Override
		public void run() {
			
			++count;
			
			int nStatus = MQHelper.JniStatus();
			if (nStatus == 0){
				MQCrashService.this.sendBroadcast(new Intent("com.garririx.sdk.MQCrashService.KeepAlive"));
		    }
			
			// The first tick runs at once, so ticks 1 to 12 cover roughly the first 110 s.
			if (count <= 12 && nStatus < 0){
				handler.sendEmptyMessage(1);
			}

			if (count > 12 || nStatus > 0) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				
				onCrashStop();

				if (nStatus > 0) {
					MQCrashService.this.sendBroadcast(new Intent("com.garririx.sdk.MQCrashService.Debug"));
				}
			}

		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "MQCrashService.onCreate");
		
		receiver = new CrashReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garririx.sdk.MQCrashService.Crash");
        this.registerReceiver(receiver, filter);

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "MQCrashService.onDestroy");
		if (receiver != null) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY makes the system recreate the service after it is killed.
		return START_STICKY;
	}

	public void onCrashReport(Context context, String processName, String exinfo) {
	}

	public void onCrashStop() {
	}
	
	final void startTimer() {
		// A second call while a timer runs does nothing. count is reset only when a new timer
		// starts.
		if (timer == null) {
			count = 0;
			
			timer = new Timer();
			timer.schedule(new CrashCheckTask(), 0, 10000);
		}
	}

	Handler handler = new CrashHandler(this);

}
