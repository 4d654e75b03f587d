/*
 * Connects the game-facing MQ* calls and Activity lifecycle events to SFOnlineHelper, and feeds
 * its results back to the game through mUtils. onCreate must run first: it registers initListener,
 * whose outcome sets isinit, and loginListener, which forwards a login only after a successful
 * init. A login maps the channel id to a platform id read from pid.txt before passing the user
 * data to mUtils.loginEnd. Exit starts in MQDestroy, and exitListener decides the argument given
 * to mUtils.destroy.
 */
package com.garririx.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity extends IBase {

	/**
	 * Set only by initListener: true after a "success" response, false after any other code.
	 */
	private boolean isinit = false;
	private SFOnlineInitListener initListener = new SFOnlineInitListener() {
		@Override
		public void onResponse(String code, String message) {
			if (code.equals("success")) {
				isinit = true;
			} else {
				isinit = false;
			}
		}
	};

	private SFOnlineLoginListener loginListener = new SFOnlineLoginListener() {

		@Override
		public void onLoginSuccess(SFOnlineUser user, Object arg1) {
			// A login that arrives before init succeeded is dropped without reaching mUtils.
			if (isinit) {
				// appId is filled from the product code.
				LoginInfo info = new LoginInfo(user.getProductCode(), user.getChannelId(), user.getChannelUserId(), user.getToken());
				mUtils.setPlatformID(getPid(info.channelId));
				mUtils.loginEnd(info);
			}
		}

		@Override
		public void onLoginFailed(String arg0, Object arg1) {

		}

		@Override
		public void onLogout(Object arg0) {
			mUtils.logoutEnd();
		}
	};

	private SFOnlinePayResultListener payListener = new SFOnlinePayResultListener() {

		@Override
		public void onSuccess(String arg0) {

		}

		@Override
		public void onOderNo(String arg0) {

		}

		@Override
		public void onFailed(String arg0) {

		}
	};

	private SFOnlineExitListener exitListener = new SFOnlineExitListener() {

		@Override
		public void onSDKExit(boolean isChannelExit) {
			// A false flag leaves mUtils.destroy uncalled here.
			if (isChannelExit)
				mUtils.destroy(true);
		}

		@Override
		public void onNoExiterProvide() {
			// When no exit handling is provided, destroy is called with false.
			mUtils.destroy(false);
		}
	};

	private class LoginInfo {
		public String appId;
		public String channelId;
		public String userId;
		public String accessToken;

		public LoginInfo(String appId, String channelId, String userId, String accessToken) {
			this.appId = appId;
			this.channelId = channelId;
			this.userId = userId;
			this.accessToken = accessToken;
		}
	}

	/**
	 * Protected so that IBase.getInstance can create it by reflection from the same package.
	 */
	protected Entity() {

	}

	// 获取PID
	private String getPid(String channelid) {
		// Braces are stripped from the channel id, and hyphens are ignored on both sides when
		// comparing with the keys of the JSON map in pid.txt; e.g. channel "{ab-12}" matches key
		// "a-b12" because both become "ab12". The first matching value is returned.
		String cpid = channelid.replace("{", "").replace("}", "");
		String pid_data = MQUtils.getStringFromFile(mActivity, "/Download/pid.txt", "pid.txt", "");
		if (!TextUtils.isEmpty(pid_data)) {
			Map<String, String> pids = new Gson().fromJson(pid_data, new TypeToken<Map<String, String>>() {
			}.getType());
			for (String pkey : pids.keySet()) {
				String temp_key = pkey.replace("-", "");
				String temp_cpid = cpid.replace("-", "");
				if (temp_key.compareTo(temp_cpid) == 0) {
					return pids.get(pkey);
				}
			}
		}
		// With an empty file or no matching key, a message box shows the channel id and "0" is
		// returned as the platform id.
		MQUtils.showMessageBox(mActivity, "错误", "未发现PID: " + cpid);
		return "0";
	}

	@Override
	public boolean MQDestroy() {
		// Returns true at once; the real exit outcome comes later through exitListener.
		SFOnlineHelper.exit(mActivity, exitListener);
		return true;
	}

	/**
	 * Only "EnterGame" is handled. Its JSON must hold PlayerID, PlayerName, PlayerLevel, ServerID
	 * and ServerName; a missing field throws JSONException, which is printed, and nothing is sent.
	 */
	public void MQInvoke(String method, String data) {
		if ("EnterGame".equals(method)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				String roleId = jsonObject.getString("PlayerID");
				String roleName = jsonObject.getString("PlayerName");
				String roleLevel = jsonObject.getString("PlayerLevel");
				String serverId = jsonObject.getString("ServerID");
				String serverName = jsonObject.getString("ServerName");

				JSONObject obj = new JSONObject();
				obj.put("roleId", roleId);
				obj.put("roleLevel", roleLevel);
				obj.put("zoneId", serverId);
				obj.put("zoneName", serverName);
				// Balance, vip, party name and both times are sent as fixed values.
				obj.put("balance", "0");
				obj.put("vip", "1");
				obj.put("partyName", "无帮派");
				obj.put("roleCTime", "0");
				obj.put("roleLevelMTime", "0");

				// Role data is set first, then the same role is sent as an "enterServer" event.
				SFOnlineHelper.setRoleData(mActivity, roleId, roleName, roleLevel, serverId, serverName);
				SFOnlineHelper.setData(mActivity, "enterServer", obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void MQLogin() {
		SFOnlineHelper.login(mActivity, "Login");
	}

	@Override
	public void MQLogout() {
		SFOnlineHelper.logout(mActivity, "LoginOut");
	}

	// 充值请求
	@Override
	public void MQRecharge(MQRecharge data) {
		// The price is multiplied by 100 and cast to int, which drops any fraction; e.g. 6.5
		// becomes 650.
		SFOnlineHelper.pay(mActivity, (int) (data.price * 100.0), data.productName, 1, data.orderId, data.notifyUrl, payListener);
	}

	@Override
	public void MQRechargeBegin() {

	}

	@Override
	public void MQRechargeEnd() {

	}

	// 初始化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Marked initialized before SFOnlineHelper reports its result; isinit tracks that result
		// separately.
		mUtils.setSdkInited(true);
		SFOnlineHelper.onCreate(mActivity, initListener);
		SFOnlineHelper.setLoginListener(mActivity, loginListener);
		// 声音增强语音包调用
		GCloudVoiceEngine.getInstance().init(mActivity.getApplicationContext(), mActivity);
	}

	// 活动周期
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

	/**
	 * Only destroy, pause, restart, resume and stop are forwarded to SFOnlineHelper; the other
	 * lifecycle hooks do nothing.
	 */
	public void onDestroy() {
		SFOnlineHelper.onDestroy(mActivity);
	}

	public void onNewIntent(Intent intent) {

	}

	public void onPause() {
		SFOnlineHelper.onPause(mActivity);
	}

	public void onRestart() {
		SFOnlineHelper.onRestart(mActivity);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	public void onResume() {
		SFOnlineHelper.onResume(mActivity);
	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void onStart() {

	}

	public void onStop() {
		SFOnlineHelper.onStop(mActivity);
	}

	public void onWindowFocusChanged(boolean hasFocus) {

	}

}
