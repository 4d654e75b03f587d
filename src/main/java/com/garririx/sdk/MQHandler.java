/*
 * Routes SDK bridge messages on the looper of the thread that builds it. MQHelper posts MSG_*
 * messages, and handleMessage either calls IBase, sends result callbacks to the GL thread as
 * runnables, or does UI work. Across messages it keeps the sdkInited login gate with a retry
 * counter, one cached message replayed on foreground, and, when MQHelper.STATUSINFO is on, a
 * memory status overlay.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MQHandler extends Handler {
	private MQActivity activity;
	/**
	 * A non-null webContainer marks a web view as open; openWebView returns early while it is set
	 * and closeWebView clears it, so at most one is shown.
	 */
	private WebView webView = null;
	private FrameLayout webContainer = null;

	/**
	 * Message id saved by setCacheData and replayed on the next MSG_FOREGROUND; 0 means nothing is
	 * cached, so an id of 0 can never be replayed.
	 */
	private int cachedWhat = 0;
	private String cachedData = null;
	
	TextView statusView = null;
	private String statusPrefix = "";
	private int peakMemoryUsed = 0;
	
	int releaseCount = 0;
	private boolean sdkInited = false;
	private int loginRetryCount = 1;

	public void setSdkInited(boolean sdkInited) {
		this.sdkInited = sdkInited;
	}
	
	public boolean getSdkInited() {		
		return sdkInited;
	}

	/**
	 * Detaches and destroys the open web view, then returns focus to the GL surface; with none
	 * open it only moves focus, and the argument is not used.
	 */
	public void closeWebView(int remove_cocos2d) {
		if (this.webContainer != null) {
			this.webContainer.removeView(this.webView);
			((ViewGroup) this.webContainer.getParent()).removeView(this.webContainer);
			this.webView.destroy();
			this.webContainer = null;
		}

		IBase.getInstance().getMQActivity().getGLSurfaceView().requestFocus();
	}

	/**
	 * Needs IBase to already hold the activity. With STATUSINFO on it adds a small green TextView
	 * over the content, wires a long-click listener, and sends the first MSG_MEMORYCHECK to start
	 * the once-a-second loop.
	 */
	public MQHandler() {
		this.activity = IBase.getInstance().getMQActivity();

		// Memory Status
		if (MQHelper.STATUSINFO) {
			statusView = new TextView(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			statusView.setTextSize(10f);
			statusView.setText("       ");
			statusView.setTextColor(Color.GREEN);
			statusView.setLongClickable(true);
	        statusView.setOnLongClickListener(new StatusLongClickListener(this));	        
			activity.addContentView(statusView, params);

			this.sendEmptyMessage(MQHelper.MSG_MEMORYCHECK);
		}

	}

	public MQHandler(Looper looper) {
		super(looper);
	}

	private void showErrorDialog(String text) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("内部错误")
				.setMessage(text)
				.setCancelable(false)
				.setPositiveButton("忽略", new IgnoreClickListener()).create();
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Callback ids 100-104 go to the GL thread through activity.runOnGLThread, while request ids
	 * call IBase on this handler's thread; unknown ids are logged as errors.
	 */
	@Override
	public void handleMessage(Message msg) {
		MQUtils utils = IBase.getInstance().getMQUtils();

		switch (msg.what) {
		case MQHelper.MSG_CALLBACK_LOGIN:
			final String loginResult = (String) msg.obj;
			activity.runOnGLThread(new LoginCallbackRunnable(this, loginResult));
			break;
		case MQHelper.MSG_CALLBACK_LOGOUT:
			activity.runOnGLThread(new LogoutCallbackRunnable(this));
			break;

		case MQHelper.MSG_CALLBACK_SHARE:
			final String shareResult = (String) msg.obj;
			activity.runOnGLThread(new ShareCallbackRunnable(this, shareResult));
			break;

		case MQHelper.MSG_CALLBACK_RECHARGE:
			activity.runOnGLThread(new RechargeCallbackRunnable(this));
			break;

		case MQHelper.MSG_CALLBACK_DESTROY:
			activity.runOnGLThread(new DestroyCallbackRunnable(this));
			break;
		case MQHelper.MSG_INVOKE:
			// Method and value arrive in the message Bundle under the keys MQHelper.JniInvoke
			// uses, not in obj.
			Bundle invokeBundle = msg.getData();
			MQUtils.dumpD("method: " + invokeBundle.getString("method") + "\n" + "value: " + invokeBundle.getString("value"));
			IBase.getInstance().MQInvoke(invokeBundle.getString("method"), invokeBundle.getString("value"));
			break;
		case MQHelper.MSG_STEPINFO:
			break;
		case MQHelper.MSG_LOGIN:
			// Before the SDK is ready, login retries every second: from 1 the counter reaches 6
			// after five retries, then the next check gives up and resets it to 0, so a later
			// MSG_LOGIN gets six retries instead of five.
			if (this.sdkInited) {
				IBase.getInstance().MQLogin();
			} else if (this.loginRetryCount > 5) {
				this.loginRetryCount = 0;
				MQUtils.dumpD("login, need manu");
			} else {
				this.loginRetryCount++;
				MQUtils.dumpD("login, but no inited, delay");
				sendEmptyMessageDelayed(MQHelper.MSG_LOGIN, 1000);
			}
			break;
		case MQHelper.MSG_LOGOUT:
			IBase.getInstance().MQLogout();
			break;
		case MQHelper.MSG_DESTROY: {
			if(!IBase.getInstance().MQDestroy())
			{
				utils.destroy(false);
			}			
			break;
		}
		case MQHelper.MSG_REBOOT:
			// MQRebootService gets this package name so it can relaunch MQActivity; the native
			// side is torn down right after starting it.
			Intent intent = new Intent(activity, MQRebootService.class);
			intent.putExtra("name", activity.getPackageName());
			activity.startService(intent);
			MQHelper.NativeDestroy();
			break;
		case MQHelper.MSG_SCALING:
			break;
		case MQHelper.MSG_BACKGROUND:
			IBase.getInstance().MQBackground();
			break;
		case MQHelper.MSG_HIDESYSTEMUI: {
			MQUtils.hideSystemUI(IBase.getInstance().getMQActivity());
			break;
		}
		case MQHelper.MSG_FOREGROUND: {
			// Replays a message stored by setCacheData before MQForeground runs; sendMessage only
			// queues it, so it is handled after this case, and cachedWhat is reset first so it
			// plays once. A null cached string goes out as an empty string.
			if (this.cachedWhat != 0) {
				MQUtils.dumpD("cache msg: " + this.cachedWhat);
				MQUtils.dumpD("cache str: " + this.cachedData);
				Message tmpMsg = new Message();
				tmpMsg.what = this.cachedWhat;
				tmpMsg.obj = this.cachedData != null ? this.cachedData : "";
				this.cachedWhat = 0;

				sendMessage(tmpMsg);
			}
			IBase.getInstance().MQForeground();
			break;
		}
		case MQHelper.MSG_RECHARGEBEGIN:
			IBase.getInstance().MQRechargeBegin();

			break;
		case MQHelper.MSG_RECHARGEEND:
			IBase.getInstance().MQRechargeEnd();
			break;
		case MQHelper.MSG_RECHARGE:
			final String jsonStr = (String) msg.obj;
			final MQRecharge rechargeInfo = MQRecharge.fromJson(jsonStr);
			IBase.getInstance().MQRecharge(rechargeInfo);
			break;
		case MQHelper.MSG_ONENTER: {
			final String levelName = (String) msg.obj;
			MQUtils.dumpI("onEnter: " + levelName);
			IBase.getInstance().MQEnter(levelName);
			break;
		}
		case MQHelper.MSG_ONEXIT:
			IBase.getInstance().MQExit();
			break;
		case MQHelper.MSG_CLOSEWEBVIEW:
			this.closeWebView(msg.arg1);
			break;
		case MQHelper.MSG_OPENWEBVIEW: {
			Bundle bundle = msg.getData();
			int x = bundle.getInt("x");
			int y = bundle.getInt("y");
			int width = bundle.getInt("width");
			int height = bundle.getInt("height");
			String url = bundle.getString("url");
			this.openWebView(x, y, width, height, url);
			break;
		}
		case MQHelper.MSG_MEMORYCHECK:
			this.sendEmptyMessageDelayed(MQHelper.MSG_MEMORYCHECK, 1000);
			break;
		case MQHelper.MSG_OPENURL:
			final String openUrl = (String) msg.obj;
			this.handleOpenUrl(openUrl);
			break;
		case MQHelper.MSG_SENDERROR:
			this.showErrorDialog((String) msg.obj);
			break;
		case MQHelper.MSG_BATTERYCHANGED:
			if (msg.obj != null) {
				this.statusPrefix = (String) msg.obj;
			}
			break;
		default:
			MQUtils.dumpE("unhandle msg: " + msg.what);
			break;
		}
	}

	/**
	 * A null url only shows a toast; any other string becomes an ACTION_VIEW intent, and the
	 * system picks the app that opens it.
	 */
	public void handleOpenUrl(final String url) {
		if (url == null) {
			MQUtils.showToast(this.activity, "url 地址错误");
		} else {
			MQUtils.dumpI("openUrl: " + url);
			Intent intent = new Intent("android.intent.action.VIEW");
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			this.activity.startActivity(intent);
		}
	}

	/**
	 * Builds the status text from battery, memory figures, release count and peak usage and hands
	 * it to the UI thread through MemoryStatusRunnable, after posting a LowMemoryRunnable to the
	 * GL thread when memory is low. The orientation argument is not used.
	 */
	public void onEventAsync(Integer orientation) {
		MQUtils utils = IBase.getInstance().getMQUtils();

		if (MQHelper.JniIsLowMemory()) {
			activity.runOnGLThread(new LowMemoryRunnable(this));
		}

		StringBuffer sb = new StringBuffer();

		sb.append(statusPrefix).append(" ");
		sb.append("总内存: ").append(utils.getMemoryTotal()).append(" ");
		sb.append("警戒值: ").append(utils.getMemoryLowValue()).append(" ");
		sb.append("剩余量: ").append(utils.getMemoryAvail()).append(" ");
		sb.append("游戏使用量: ").append(utils.getMemoryUsed()).append(" ");
		sb.append("释放次数: ").append(releaseCount).append(" ");

		int curMemoryUsed = utils.getMemoryUsedEx();
		if (curMemoryUsed > this.peakMemoryUsed) {
			this.peakMemoryUsed = curMemoryUsed;
		}

		// The peak is multiplied by 1024 before formatting as bytes, e.g. 51200 becomes 52428800
		// bytes.
		sb.append(" ").append("最大量: ").append(Formatter.formatFileSize(activity.getApplicationContext(), this.peakMemoryUsed * 1024));
		activity.runOnUiThread(new MemoryStatusRunnable(this, sb.toString()));
	}

	/**
	 * Adds a WebView in a new FrameLayout at (x, y) with the given size over the activity content;
	 * returns at once if one is already open.
	 */
	public void openWebView(final int x, final int y, final int width, final int height, final String url) {
		if (this.webContainer != null) {
			return;

		}

		MQUtils.dumpI("url: " + url);

		Activity activity = IBase.getInstance().getMQActivity();
		this.webContainer = new FrameLayout(activity);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.leftMargin = x;
		params.topMargin = y;

		this.webView = new WebView(activity);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setSupportZoom(false);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.setBackgroundColor(0);

		this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		this.webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
		this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// loadData renders the url string itself as HTML text rather than navigating to it as an
		// address.
		this.webView.loadData(url, "text/html; charset=UTF-8", null);

		this.webView.requestFocus();
		this.webView.setWebViewClient(new MQWebViewClient(activity));
		this.webView.setOnKeyListener(new WebViewKeyListener(this));

		this.webContainer.addView(this.webView);
		activity.addContentView(this.webContainer, params);
	}

	/**
	 * Holds one message for the next MSG_FOREGROUND; a second call before then overwrites the
	 * first. It also calls MQUtils.loadAuto(20).
	 */
	public void setCacheData(int msgID, String dataStr) {
		this.cachedWhat = msgID;
		this.cachedData = dataStr;
		IBase.getInstance().getMQUtils().loadAuto(20);
	}
}
