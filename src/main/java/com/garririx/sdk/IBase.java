/*
 * Holds the single SDK object and no-op defaults for the game-facing MQ* calls and Activity
 * lifecycle hooks. getInstance builds it by loading Entity by name and falls back to a plain IBase
 * when that class is missing. init must be called before any method that uses mUtils or mHelper,
 * because both stay null until then.
 */
package com.garririx.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class IBase {

	/**
	 * Created lazily by getInstance and kept in this static field for later calls.
	 */
	private static IBase mBase = null;
	public MQActivity mActivity = null;
	public MQUtils mUtils = null;
	private MQHelper mHelper = null;

	public static IBase getInstance() {
		if (mBase == null) {
			try {
				Class<?> entityClass = Class.forName("com.garririx.sdk.Entity");
				try {
					// If instantiation fails, mBase stays null, null is returned, and the next
					// call tries again.
					mBase = (IBase) entityClass.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				// Used when Entity cannot be found, so every call falls back to the defaults
				// below.
				mBase = new IBase();
			}
		}
		return mBase;
	}

	public void MQBackground() {

	}

	public void MQEnter(String data) {

	}

	public void MQExit() {

	}

	public void MQForeground() {

	}

	public void MQInvoke(String method, String data) {

	}

	public void MQLogin() {

	}

	public void MQLogout() {
		// Reports logout completion at once, with no SDK round trip; throws if init has not run.
		mUtils.logoutEnd();
	}

	public void MQRecharge(MQRecharge data) {

	}

	public void MQRechargeBegin() {

	}

	public void MQRechargeEnd() {

	}

	public boolean MQShare(String data) {
		return false;
	}

	public boolean MQDestroy() {
		return false;
	}

	/**
	 * Replaces any earlier activity and creates fresh MQUtils and MQHelper objects on each call.
	 */
	public void init(MQActivity activity) {
		mActivity = activity;
		mUtils = new MQUtils();
		mHelper = new MQHelper();
	}

	public MQActivity getMQActivity() {
		return mActivity;
	}

	public MQHandler getMQHandler() {
		return mHelper.getMQHandler();
	}

	public MQHelper getMQHelper() {
		return mHelper;
	}

	public MQUtils getMQUtils() {
		return mUtils;
	}

	public void finish() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onAttachedToWindow() {

	}

	public void onBackPressed() {

	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	public void onCreate(Bundle savedInstanceState) {

	}

	public void onDestroy() {

	}

	public void onNewIntent(Intent intent) {

	}

	public void onPause() {

	}

	public void onRestart() {

	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	public void onResume() {

	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void onStart() {

	}

	public void onStop() {

	}

	public void onWindowFocusChanged(boolean hasFocus) {

	}
}
