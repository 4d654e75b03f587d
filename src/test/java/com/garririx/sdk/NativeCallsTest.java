/*
 * Robolectric tests of the Jni entry points that native code calls on MQHelper: login, logout,
 * recharge, role data, exit, URLs, the web view, error dialogs, the clipboard and level hooks.
 * Each test drains the main looper, then checks what reached the channel helper in
 * SFOnlineHelper.calls and what went back to native code in ShadowMQHelper.calls, and the order of
 * each list.
 */
package com.garririx.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.ShadowMQHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class NativeCallsTest extends GameTest {
	/**
	 * Writes a JSON map from channel key to platform id at Download/pid.txt on external storage,
	 * where login looks it up.
	 */
	private static void pidFile(String json) throws Exception {
		File file = new File(MQUtils.getExtStorage("/Download/pid.txt"));
		file.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(file);
		os.write(json.getBytes("UTF-8"));
		os.close();
	}

	@Test
	public void loginSetsPlatformIdAndSendsLoginInfo() throws Exception {
		launch();
		// Channel "{7E2C44}" is expected to match the key "7E2C-44", giving platform id 77, while
		// "0000-ab12" matches nothing.
		pidFile("{\"0000-ab12\":\"9\",\"7E2C-44\":\"77\"}");
		SFOnlineHelper.user = new SFOnlineUser("app", "{7E2C44}", "u1", "tok");
		MQHelper.JniLogin();
		idle();
		// The platform id must reach native code before the login info JSON.
		assertEquals(Arrays.asList("NativeSetPlatformID(77)",
				"NativeLoginEnd({\"appId\":\"app\",\"channelId\":\"{7E2C44}\",\"userId\":\"u1\",\"accessToken\":\"tok\"})"),
				ShadowMQHelper.calls);
	}

	@Test
	public void loginWithoutPidShowsBoxAndPlatformZero() {
		launch();
		// With no pid file, "{5-5}" finds no id: the platform id falls back to 0, and the box
		// shows the channel without its braces.
		SFOnlineHelper.user = new SFOnlineUser("app", "{5-5}", "u1", "tok");
		MQHelper.JniLogin();
		idle();
		assertEquals("NativeSetPlatformID(0)", ShadowMQHelper.calls.get(0));
		assertEquals("未发现PID: 5-5", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void failedSignInSendsNothing() {
		launch();
		// No user is set, so the channel login is tried but nothing reaches native code.
		MQHelper.JniLogin();
		idle();
		assertTrue(SFOnlineHelper.calls.contains("login[Login]"));
		assertEquals(Collections.emptyList(), ShadowMQHelper.calls);
	}

	@Test
	public void loginWaitsForSdkInitFiveTimesThenGivesUp() {
		launch();
		MQHandler handler = IBase.getInstance().getMQHandler();
		handler.setSdkInited(false);
		MQHelper.JniLogin();
		// While SDK init is false, login keeps retrying; once init is set true after four seconds,
		// the login goes through within the next second.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		handler.setSdkInited(true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(SFOnlineHelper.calls.contains("login[Login]"));
		SFOnlineHelper.calls.clear();
		handler.setSdkInited(false);
		MQHelper.JniLogin();
		// Five seconds of waiting uses up the retries, so a later init is ignored and a
		// manual-login message is logged.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		handler.setSdkInited(true);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertFalse(SFOnlineHelper.calls.contains("login[Login]"));
		assertTrue(logged("login, need manu"));
	}

	@Test
	public void logoutEndsOnNativeSide() {
		launch();
		MQHelper.JniLogout();
		idle();
		// The channel logout runs and NativeLogoutEnd reports success.
		assertTrue(SFOnlineHelper.calls.contains("logout[LoginOut]"));
		assertEquals(Arrays.asList("NativeLogoutEnd(success)"), ShadowMQHelper.calls);
	}

	@Test
	public void rechargePaysHundredthsTruncatedAndIsUnpaid() {
		launch();
		// Begin, order, end. Price 6.999 is paid in hundredths and truncated to 699 rather than
		// rounded to 700, with a count of 1.
		MQHelper.JniRechargeBegin();
		MQHelper.JniRecharge("{\"ProductName\":\"Gems\",\"OrderID\":\"O-1\",\"Price\":6.999,\"NotifyUrl\":\"http://n.invalid\"}");
		MQHelper.JniRecharegeEnd();
		idle();
		assertEquals("pay[699, Gems, 1, O-1, http://n.invalid]", SFOnlineHelper.calls.get(SFOnlineHelper.calls.size() - 1));
		// Nothing reaches native code while the order is unpaid, since SFOnlineHelper.paid is
		// false.
		assertEquals(Collections.emptyList(), ShadowMQHelper.calls);
	}

	@Test
	public void malformedRechargeJsonToastsAndKeepsFieldsReadSoFar() {
		launch();
		// CurNum "many" is not an int, so parsing stops there: ProductName, read before it, is
		// kept, ServerName after it stays null, and the JSONException text is toasted.
		MQRecharge order = MQRecharge.fromJson("{\"ProductName\":\"Gems\",\"CurNum\":\"many\",\"ServerName\":\"East\"}");
		idle();
		assertEquals("Gems", order.productName);
		assertNull(order.serverName);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("org.json.JSONException"));
		// Keys that are absent fall back to 0 and false. MothCard 2 gives false, while MothCard 1
		// below gives true.
		order = MQRecharge.fromJson("{\"BuyNum\":2,\"PresentNum\":1,\"ServerID\":3,\"PlayerVipLevel\":4,\"MothCard\":2}");
		assertEquals(Arrays.asList(2, 1, 3, 4, 0, false), Arrays.asList(order.buyNum, order.presentNum,
				order.serverId, order.vipLevel, order.curNum, order.monthCard));
		assertTrue(MQRecharge.fromJson("{\"MothCard\":1}").monthCard);
	}

	/**
	 * Role JSON with the fields that EnterGame reads.
	 */
	private static final String ROLE = "{\"PlayerID\":\"r1\",\"PlayerName\":\"Ann\",\"PlayerLevel\":\"7\",\"ServerID\":\"s2\",\"ServerName\":\"East\"}";

	@Test
	public void enterGameSendsRoleDataToChannel() {
		launch();
		SFOnlineHelper.calls.clear();
		MQHelper.JniInvoke("EnterGame", ROLE);
		idle();
		// First comes the role data call, then setData with balance 0, vip 1, a fixed party name
		// and zero times filled in.
		assertEquals("setRoleData[r1, Ann, 7, s2, East]", SFOnlineHelper.calls.get(0));
		assertEquals("setData[enterServer, {\"roleId\":\"r1\",\"roleLevel\":\"7\",\"zoneId\":\"s2\",\"zoneName\":\"East\","
				+ "\"balance\":\"0\",\"vip\":\"1\",\"partyName\":\"无帮派\",\"roleCTime\":\"0\",\"roleLevelMTime\":\"0\"}]",
				SFOnlineHelper.calls.get(1));
		// Without ServerName this EnterGame sends nothing, and LeaveGame sends nothing either, so
		// the count stays at 2.
		MQHelper.JniInvoke("EnterGame", ROLE.replace("\"ServerName\"", "\"Server\""));
		MQHelper.JniInvoke("LeaveGame", ROLE);
		idle();
		assertEquals(2, SFOnlineHelper.calls.size());
	}

	@Test
	public void exitDialogOpensOnceAndConfirmEndsGame() {
		launch();
		MQHelper.JniDestroy();
		// Two calls back to back must open only one dialog.
		MQHelper.JniDestroy();
		idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel clears MQUtils.dialog, so the next JniDestroy opens a fresh one.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(IBase.getInstance().getMQUtils().dialog);
		MQHelper.JniDestroy();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirm calls NativeDestroy once and finishes the activity.
		assertEquals(Arrays.asList("NativeDestroy()"), ShadowMQHelper.calls);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void channelExitEndsGameWithoutDialog() {
		launch();
		// When the channel provides its own exit, no dialog is shown and the game ends at once.
		SFOnlineHelper.exitProvided = true;
		MQHelper.JniDestroy();
		idle();
		assertEquals(Arrays.asList("NativeDestroy()"), ShadowMQHelper.calls);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void openUrlStartsViewIntentOrToastsWithoutUrl() {
		launch();
		MQHelper.JniOpenUrl("http://example.invalid/news");
		// A null url starts nothing and toasts an error instead.
		MQHelper.JniOpenUrl(null);
		idle();
		// Only the first call started an activity: a VIEW intent for its url.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.invalid/news", view.getDataString());
		assertEquals("url 地址错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webViewOpensOnceAtPlaceAndClosesByBackKeyOrCall() {
		launch();
		MQHelper.JniOpenWebView(10, 20, 300, 200, "<b>notice</b>");
		// A second open while one is showing is ignored, so the first content and position stay.
		MQHelper.JniOpenWebView(0, 0, 1, 1, "<i>other</i>");
		idle();
		assertEquals(1, views(WebView.class).size());
		WebView web = views(WebView.class).get(0);
		assertEquals("<b>notice</b>", shadowOf(web).getLastLoadData().data);
		// Position and size live on the web view's parent as FrameLayout margins, width and
		// height.
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) ((View) web.getParent()).getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));
		// The shadowed WebView hands no key to its listener, so the test does as View.dispatchKeyEvent.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		// A back key down is consumed and removes the web view.
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(views(WebView.class).isEmpty());
		MQHelper.JniOpenWebView(0, 0, 5, 5, "<p>again</p>");
		idle();
		assertEquals(1, views(WebView.class).size());
		// Closing by call also hands focus back to the GL surface view.
		MQHelper.JniCloseWebView(0);
		idle();
		assertTrue(views(WebView.class).isEmpty());
		assertTrue(activity.getGLSurfaceView().isFocused());
	}

	@Test
	public void errorDialogShowsOnlyWithShowError() {
		launch();
		// With SHOWERROR false, an error shows no dialog.
		MQHelper.JniSendError("hidden");
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MQHelper.SHOWERROR = true;
		MQHelper.JniSendError("bad state");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("内部错误", shadowOf(dialog).getTitle().toString());
		assertEquals("忽略", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The ignore button only dismisses the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void copyWordsLandsOnClipboard() {
		launch();
		// The copied text must become the first item of the primary clip.
		MQHelper.JniCopyWords("兑换码 X1");
		idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("兑换码 X1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void levelEnterExitAndStepInfoReachHooks() {
		launch();
		MQHelper.JniOnEnter("forest");
		MQHelper.JniOnExit();
		MQHelper.JniStepInfo(3, 0, "ok");
		idle();
		assertTrue(logged("onEnter: forest"));
		// No call fell through to the unhandled-message log, so each one had a handler.
		assertFalse(logged("unhandle msg"));
	}
}
