/*
 * Checks the game's Android start-up and runtime under Robolectric, with the stubbed channel SDK,
 * engine, voice SDK and native shadow recording what they receive. Application tests cover the
 * default application and one configured as MQApplication. Activity tests launch, then check
 * crash-report fields, permissions, config items pushed to native code, lifecycle forwarding and
 * hiding of the system bars. The crash tests use MQCrash as the default uncaught-exception handler
 * and MQCrashService, a watchdog whose timer reads ShadowMQHelper.status (0 running, negative
 * stopped, positive debug) and sends KeepAlive, Debug or Crash broadcasts.
 */
package com.garririx.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;

import com.snowfish.cn.ganga.helper.SFOnlineApplication;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.ShadowMQHelper;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends GameTest {
	@Test
	public void gameApplicationStartsChannelThenCrashMonitor() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof GameApplication && app instanceof SFOnlineApplication);
		// Creating the application starts the crash service and installs MQCrash as the default
		// uncaught handler.
		assertEquals(MQCrashService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertSame(MQCrash.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	@Config(application = MQApplication.class)
	public void mqApplicationLogsMissingDexAndBuildsNoLoader() {
		Application app = RuntimeEnvironment.getApplication();
		// With no dex present, MQApplication logs "dexClass" and never reaches the "parent" line,
		// so it builds no loader; it still creates the dexLib folder and installs the crash
		// handler.
		assertTrue(logged("dexClass"));
		assertFalse(logged("parent"));
		assertTrue(new File(app.getFilesDir(), "dexLib").isDirectory());
		assertSame(MQCrash.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void launchSetsUpCrashReportPermissionsConfigAndScreen() {
		// DEBUG makes launch show the debug-info toast that is checked last.
		MQHelper.DEBUG = true;
		launch();
		String guid = MQUtils.getGuid(activity);
		assertEquals("com.garririx.sdk", CrashReport.getAppChannel());
		assertEquals("1.0.0", CrashReport.getAppVer());
		assertEquals(guid, CrashReport.getUserId());
		// Compared as sets, because the order of the requested permissions is not fixed by the
		// test.
		assertEquals(new HashSet<String>(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE")),
				new HashSet<String>(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		// Launch pushes these items to native code as "key=value|" text; Channel falls back to
		// "Official" when native code has none.
		assertEquals("1001", ShadowMQHelper.items.get("PartnerID"));
		assertEquals(guid, ShadowMQHelper.items.get("DeviceUUID"));
		assertEquals("1", ShadowMQHelper.items.get("KeyBack"));
		assertEquals("Official", ShadowMQHelper.items.get("Channel"));
		// Paths follow Android's OBB naming, main.<versionCode>.<package>.obb and
		// patch.<versionCode>.<package>.obb, with version code 1 here.
		assertTrue(ShadowMQHelper.items.get("ObbMain").endsWith("/Android/obb/com.garririx.sdk/main.1.com.garririx.sdk.obb"));
		assertTrue(ShadowMQHelper.items.get("ObbPatch").endsWith("/patch.1.com.garririx.sdk.obb"));
		assertTrue(ShadowMQHelper.items.containsKey("NetWork"));
		assertEquals("onCreate[]", SFOnlineHelper.calls.get(0));
		assertSame(activity, GCloudVoiceEngine.getInstance().activity);
		// Launch registers three receivers, and destroy unregisters them all, as the lifecycle
		// test checks.
		assertEquals(3, ourReceivers());
		assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
		assertEquals("       ", views(android.widget.TextView.class).get(0).getText().toString());
		assertTrue(ShadowToast.showedToast("你已启用【调试信息】，会影响游戏性能，请关闭!"));
	}

	@Test
	public void channelFromNativeSideIsKept() {
		// A Channel already set on the native side is left as is rather than replaced by
		// "Official".
		ShadowMQHelper.items.put("Channel", "Native");
		launch();
		assertEquals("Native", ShadowMQHelper.items.get("Channel"));
	}

	@Test
	public void lifecycleReachesEntityAndChannel() {
		launch();
		controller.pause().stop();
		assertTrue(Cocos2dxHelper.paused);
		controller.restart().start().resume();
		assertFalse(Cocos2dxHelper.paused);
		controller.pause().stop().destroy();
		// onStart is not forwarded to the channel SDK, so it never appears in the recorded calls.
		assertEquals(Arrays.asList("onCreate[]", "onResume[]", "onPause[]", "onStop[]", "onRestart[]", "onResume[]",
				"onPause[]", "onStop[]", "onDestroy[]"), SFOnlineHelper.calls);
		assertEquals(0, ourReceivers());
	}

	@Test
	public void systemBarsHiddenAgainOneSecondAfterFocusOrVolumeKey() {
		launch();
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		assertEquals(0, decor.getSystemUiVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotEquals(0, decor.getSystemUiVisibility());
		decor.setSystemUiVisibility(0);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotEquals(0, decor.getSystemUiVisibility());
	}

	@Test
	public void uncaughtExceptionIsAppendedToLogFileThenProcessEnds() throws Exception {
		// Each crash appends a timestamp line, a line of dashes and the stack trace, so the second
		// crash follows the first instead of overwriting it. ShadowProcess records the kill rather
		// than ending the test JVM.
		File log = new File(MQUtils.getMQLogFile(RuntimeEnvironment.getApplication()));
		MQCrash.getInstance().uncaughtException(Thread.currentThread(), new RuntimeException("first"));
		MQCrash.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("second"));
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n-+\njava.lang.RuntimeException: first\n\tat .*"));
		assertTrue(text.indexOf("IllegalStateException: second") > text.indexOf("RuntimeException: first"));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** A watchdog whose crash reports the test can read. */
	static class Watchdog extends MQCrashService {
		volatile String report = null;

		@Override
		public void onCrashReport(android.content.Context context, String processName, String exinfo) {
			report = processName + " " + (context != null);
		}
	}

	/**
	 * Polls up to 200 times at 10 ms (about two seconds) for the broadcast, then cancels the timer
	 * so it stops ticking into later tests. The timer may already be null, as in the debug case.
	 */
	private static void awaitTimer(MQCrashService service, String broadcast) throws InterruptedException {
		for (int i = 0; i < 200 && !broadcastSent(broadcast); i++) {
			Thread.sleep(10);
		}
		if (service.timer != null) {
			service.timer.cancel();
		}
	}

	/**
	 * Scans every broadcast the application has sent, matching on action; returns false when none
	 * match.
	 */
	private static boolean broadcastSent(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (intent.getAction().equals(action)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void crashBroadcastStartsWatchdogThatReportsAStoppedGame() throws Exception {
		// A negative status means the game is not running, so the watchdog started by the Crash
		// broadcast reports it. The loop waits up to two seconds for message 1 to be queued; the
		// second idle() then runs it on the main looper, which calls onCrashReport once.
		ShadowMQHelper.status = -1;
		Watchdog service = Robolectric.buildService(Watchdog.class).create().get();
		service.sendBroadcast(new Intent("com.garririx.sdk.MQCrashService.Crash").putExtra("processName", "game"));
		idle();
		for (int i = 0; i < 200 && !service.handler.hasMessages(1); i++) {
			Thread.sleep(10);
		}
		service.timer.cancel();
		idle();
		assertEquals("game true", service.report);
		assertEquals(1, service.count);
	}

	@Test
	public void watchdogTicksKeepAliveWhileRunningAndStopsForDebug() throws Exception {
		// While the status is 0 the timer sends KeepAlive. With status 1 it sends Debug instead
		// and clears its own timer field.
		MQCrashService running = Robolectric.buildService(MQCrashService.class).create().get();
		running.startTimer();
		awaitTimer(running, "com.garririx.sdk.MQCrashService.KeepAlive");
		assertTrue(broadcastSent("com.garririx.sdk.MQCrashService.KeepAlive"));
		ShadowMQHelper.status = 1;
		MQCrashService debug = Robolectric.buildService(MQCrashService.class).create().get();
		debug.startTimer();
		awaitTimer(debug, "com.garririx.sdk.MQCrashService.Debug");
		assertTrue(broadcastSent("com.garririx.sdk.MQCrashService.Debug"));
		assertNull(debug.timer);
	}
}
