package com.garririx.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garririx.permission.OnPermissionCallback;
import com.garririx.permission.PermissionRequester;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Cocos2d-x activity. Each lifecycle callback goes to the superclass first and then to IBase. It
 * also receives the PermissionRequester callbacks.
 */
public class MQActivity extends Cocos2dxActivity implements OnPermissionCallback {

	private ScreenMonitor mScreenMonitor = null;
	/**
	 * Zero means disarmed. A volume-down press within 2000 ms of a nonzero value opens the factory
	 * reset dialog.
	 */
	volatile long mBegTime = 0;

	private AlertDialog mPermissionDialog = null;
	private MQReceiver mBatteryReceiver = null;
	/**
	 * Called from onStop, not onPause. The engine keeps rendering while the activity is only
	 * partly covered.
	 */
	final void pause() {
		Cocos2dxHelper.onPause();
		this.getGLSurfaceView().onPause();
	}
	
	/**
	 * Runs from both onStart and onResume, so it usually runs twice in a row. Each run posts
	 * another delayed message.
	 */
	private void resume() {
		MQHelper.sendMessageDelayed(MQHelper.MSG_HIDESYSTEMUI, null, 1000);
		Cocos2dxHelper.onResume();
		this.getGLSurfaceView().onResume();
	}

	@Override
	public void finish() {
		super.finish();
		IBase.getInstance().finish();
	}
	  	
	/**
	 * One dialog is created lazily and reused. Each call replaces the positive button listener and
	 * the message, so only the latest permissions are used.
	 */
	public AlertDialog getAlertDialog(String[] permissions, String msg) {
		if (this.mPermissionDialog == null) {
			this.mPermissionDialog = new AlertDialog.Builder(
			        this).setTitle("权限不足")
					.create();
		}
		
		this.mPermissionDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new NeedPermsClickListener(this, permissions));
		this.mPermissionDialog.setMessage("请求权限(" + msg + ")");
		
		return this.mPermissionDialog;
	}
	
	PermissionRequester mPermissionHelper = null;
	private ArrayList<String> mRequestPerms = new ArrayList<>();

	/**
	 * These are requested only if the manifest also declares them.
	 */
	private final String[] mPermissionExt = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_CALENDAR,
			Manifest.permission.CAMERA,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.SEND_SMS,
	};

	@Override
	protected void onActivityResult(final int requestCode,
	        final int resultCode, final Intent data) {

		MQUtils.dumpD("onActivityResult...");
		super.onActivityResult(requestCode, resultCode, data);

		// mPermissionHelper is assigned in onCreate. The helper sees the request code before IBase
		// does.
		this.mPermissionHelper.onOverlayPermissionResult(requestCode);
		IBase.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		IBase.getInstance().onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		IBase.getInstance().onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MQUtils.dumpD("onConfigurationChanged...");
		super.onConfigurationChanged(newConfig);
		IBase.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d("MQLib", "onCreate beg");

		super.onCreate(savedInstanceState);

		CrashReport.UserStrategy crashstrategy = new CrashReport.UserStrategy(this);
		crashstrategy.setAppChannel(getPackageName());
		crashstrategy.setAppVersion(MQUtils.getConfig(this, "Version"));
		// The same GUID serves as both the device ID and the user ID in crash reports.
		crashstrategy.setDeviceID(MQUtils.getGuid(this));

		CrashReport.initCrashReport(this, MQUtils.getConfig(this, "BuglyID"), false, crashstrategy);
		CrashReport.setUserId(MQUtils.getGuid(this));

        
		//---->请求Android6.0权限问题
        this.mPermissionHelper = PermissionRequester.from(this);
		
    	// Runtime permissions start at target API 23. Below that, nothing is requested here.
    	if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
    		// Storage is always requested. The others are added only when declared.
    		mRequestPerms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    	
	    	PackageManager pm = getPackageManager();
	    	String pkName = getPackageName();
	    	
	    	try {
	    		PackageInfo pInfo = pm.getPackageInfo(pkName, PackageManager.GET_PERMISSIONS);
	    		for (String p : mPermissionExt) {
		            for (String s : pInfo.requestedPermissions) {
		            	if (p.equals(s)) {
			            	mRequestPerms.add(p);
		            	}
		            }
	            }

	    	} catch (PackageManager.NameNotFoundException e) {
	    		e.printStackTrace();
	    	}            
	    	MQUtils.dumpD("Permission: " + mRequestPerms.toArray());
	    	this.mPermissionHelper.request(mRequestPerms.toArray(new String[mRequestPerms.size()]));
      }
		
		MQUtils.getMQLogFile(this);

		// The sensor landscape and portrait orientation constants exist from API 9 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			
			String screen = MQUtils.getConfig(this, "Screen");
			// "L" selects landscape. Any other value, including empty, selects portrait.
			int orientation = screen.equals("L") ? 
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			
			this.setRequestedOrientation(orientation);
		}

		// init must come before onCreate, so IBase holds this activity when it handles the create
		// callback.
		IBase.getInstance().init(this);
		IBase.getInstance().onCreate(savedInstanceState);

		Intent intent = new Intent(this, MQRebootService.class);
	    this.stopService(intent);

	    this.setKeepScreenOn(true);

	    GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
	    
	  //启动监测HOME键服务事件
		this.registerReceiver(this.mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		// ScreenMonitor is released in onDestroy without a null check, so it must be set here.
		this.mScreenMonitor = new ScreenMonitor(this);
		this.mScreenMonitor.setListener(this.mScreenStateListener);
		
		mBatteryReceiver = new MQReceiver();
		registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
	    MQUtils.hideSystemUI(this);
	    
	    // Label with blank text that the player cannot see. A long press on it runs
	    // MQLongClickListener.
	    TextView tv = new TextView(this);
	    FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    tv.setTextSize(10);

	    tv.setText("       ");
	    tv.setTextColor(Color.GREEN);
	    tv.setLongClickable(true);
	    tv.setOnLongClickListener(new MQLongClickListener(this));
	    
	    this.addContentView(tv, params);
	    
		if (MQHelper.DEBUG) {
			MQUtils.showToast(this, "你已启用【调试信息】，会影响游戏性能，请关闭!");
		}
		
		Log.d("MQLib", "onCreate end");
	}

	@Override
	protected void onDestroy() {
		MQUtils.dumpD("onDestroy...");
		super.onDestroy();
		
		// Both receivers are registered in onCreate and live until here.
		if (mBatteryReceiver != null) 
			unregisterReceiver(mBatteryReceiver);
		
		//注销home事件广播
		if (this.mHomeKeyEventReceiver != null) 
			unregisterReceiver(mHomeKeyEventReceiver);
	
		this.mScreenMonitor.release();
		
		IBase.getInstance().onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any volume or mute key posts the same delayed message that resume() and a focus gain
		// post, 1000 ms later.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN 
			|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
			|| keyCode == KeyEvent.KEYCODE_MUTE) {
			MQHelper.sendMessageDelayed(MQHelper.MSG_HIDESYSTEMUI,
					null, 1000);

		}
		
		// Example: with mBegTime at 10000 and a press at 11500, the difference is 1500, which is
		// under 2000, so the dialog opens. Resetting to 0 means one arming opens it at most once.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (this.mBegTime > 0
					&& System.currentTimeMillis() - this.mBegTime < 2000) {
				this.mBegTime = 0;
				MQUtils.showFactoryResetDialog(this, "");
			}
		}
		
		// The key still reaches the superclass, so the normal volume handling happens.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Low memory and every trim level call the same handler.
		IBase.getInstance().getMQUtils().lowMemory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		MQUtils.dumpD("onNewIntent...");
		super.onNewIntent(intent);
		IBase.getInstance().onNewIntent(intent);
	}

	@Override
	public void onNoPermissionNeeded() {
		MQUtils.dumpD("onNoPermissionNeeded");
	}
	
	@Override
	protected void onPause() {
		MQUtils.dumpD("onPause...");
		super.onPause();
		IBase.getInstance().onPause();
	}

	@Override
	public void onPermissionDeclined(String[] permissions) {
		MQUtils.dumpD("onPermissionDeclined: " + permissions);
		
		// A declined request is asked for again at once. This repeats until a different callback
		// ends it.
		this.mPermissionHelper.request(permissions);
	}

	@Override
	public void onPermissionGranted(String[] permissions) {
		MQUtils.dumpD("onPermissionGranted: " + permissions);		
	}

	private String[] mNeedPerms;
	
	@Override
	public void onPermissionNeedExplanation(String permissionName) {
		MQUtils.dumpD("onPermissionNeedExplanation: " + permissionName);

		// Works out which entries of mRequestPerms can still be requested, and then asks for the
		// named permission.
		this.mNeedPerms = PermissionRequester.getRequestablePermissions(this, mRequestPerms.toArray(new String[mRequestPerms.size()]));
        StringBuilder sb = new StringBuilder(this.mNeedPerms.length);
        if(this.mNeedPerms.length > 0) {
            for(String s : this.mNeedPerms) {
                sb.append(s).append("\n");
            }
        }

		this.mPermissionHelper.requestPermission(permissionName);		
	}

	@Override
	public void onPermissionPreGranted(String permissionsName) {
		MQUtils.dumpD("onPermissionPreGranted: " + permissionsName);
	}

	@Override
	public void onPermissionReallyDeclined(String permissionName) {
		MQUtils.dumpD("onPermissionReallyDeclined: " + permissionName);
		// Opens app settings, shows the configured PermLang text, and finishes the activity. The
		// game does not continue without the permission.
		this.mPermissionHelper.openAppSettings();
		
		MQUtils.showToast(this, MQUtils.getConfig(this, "PermLang"));
		
		this.finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		MQUtils.dumpD("onRequestPermissionsResult...");
		mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onRestart() {
		MQUtils.dumpD("onRestart...");
		super.onRestart();
		IBase.getInstance().onRestart();
	}

	@Override
	protected void onRestoreInstanceState(
	        Bundle savedInstanceState) {
		MQUtils.dumpD("onRestoreInstanceState...");
		super.onRestoreInstanceState(savedInstanceState);
		IBase.getInstance().onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		MQUtils.dumpD("onResume...");
		super.onResume();
		
    	// Requesting again on every resume means a permission revoked in settings is asked for on
    	// return.
    	if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
    		this.mPermissionHelper.request(mRequestPerms.toArray(new String[mRequestPerms.size()]));
		}
		
		this.resume();
		IBase.getInstance().onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		MQUtils.dumpD("onSaveInstanceState...");
		super.onSaveInstanceState(outState);
		IBase.getInstance().onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		MQUtils.dumpD("onStart...");
		super.onStart();
		this.resume();
		IBase.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		MQUtils.dumpD("onStop...");
		super.onStop();
		// This is the only place the engine is paused.
		this.pause();
		IBase.getInstance().onStop();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		IBase.getInstance().getMQUtils().lowMemory();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		MQUtils.dumpD("onWindowFocusChanged: " + hasFocus);

		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {

			MQHelper.sendMessageDelayed(MQHelper.MSG_HIDESYSTEMUI,
					null, 1000);

			// Tells native code the game is in the foreground on every focus gain.
			MQHelper.JniForeground();// 唤醒游戏内容
		}

		IBase.getInstance().onWindowFocusChanged(hasFocus);

	}

	static {
		// The static initialiser loads the native library before GCloudVoiceEngine.init runs in
		// onCreate.
		System.loadLibrary("GCloudVoice");
	}
    
	/**
	 * Field initialisers run at construction, before onCreate, so both listeners exist when
	 * onCreate registers them.
	 */
	private ScreenStateListener mScreenStateListener = new MQScreenStateHandler(this);

	private BroadcastReceiver mHomeKeyEventReceiver = new MQHomeReceiver(this);
}
