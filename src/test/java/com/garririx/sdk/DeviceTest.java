/*
 * Robolectric tests of the activity's device-facing behaviour: replay of cached messages, triggers
 * that background the game, low memory, native crashes, the info toast and factory reset, the
 * reboot service and the status overlay. Each test launches MQActivity through GameTest and drives
 * the main looper by hand. The order of runOneTask and idle calls therefore decides what has run
 * when each assertion checks.
 */
package com.garririx.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.ShadowMQHelper;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class DeviceTest extends GameTest {
	/**
	 * The key press used as the factory reset trigger after the info long press.
	 */
	private final KeyEvent volumeDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);

	@Test
	public void cachedMessageReplaysOnceOnForeground() {
		launch();
		MQHandler handler = IBase.getInstance().getMQHandler();
		// Caches an open-URL message, which JniForeground should replay once as a VIEW intent.
		handler.setCacheData(MQHelper.MSG_OPENURL, "http://example.invalid/");
		MQHelper.JniForeground();
		idle();
		assertEquals("http://example.invalid/", shadowOf(activity).getNextStartedActivity().getDataString());
		// A second foreground finds the cache empty, so no activity starts.
		MQHelper.JniForeground();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void homeKeyAndScreenOffSendTheGameToBackground() {
		launch();
		MQHandler handler = IBase.getInstance().getMQHandler();
		// Two broadcasts are queued: the recentapps one must not background the game, and the
		// homekey one must.
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		// Runs only the first broadcast, so no MSG_BACKGROUND is queued yet.
		shadowOf(activity.getMainLooper()).runOneTask();
		assertFalse(handler.hasMessages(MQHelper.MSG_BACKGROUND));
		shadowOf(activity.getMainLooper()).runOneTask();
		assertTrue(handler.hasMessages(MQHelper.MSG_BACKGROUND));
		// Drains the queued background message so the screen-off check starts clean.
		idle();
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(activity.getMainLooper()).runOneTask();
		// Screen off only queues MSG_BACKGROUND; the engine is not paused directly.
		assertFalse(Cocos2dxHelper.paused);
		assertTrue(handler.hasMessages(MQHelper.MSG_BACKGROUND));
	}

	@Test
	public void lowMemoryReachesNativeSide() {
		launch();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.lowMemory = true;
		// Makes JniIsLowMemory report true through the ActivityManager's MemoryInfo.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		assertTrue(MQHelper.JniIsLowMemory());
		activity.onLowMemory();
		// onLowMemory and onTrimMemory must each reach NativeOnLowMemory once, so releaseCount
		// ends at 2.
		activity.onTrimMemory(80);
		idle();
		assertEquals(Arrays.asList("NativeOnLowMemory()", "NativeOnLowMemory()"), ShadowMQHelper.calls);
		assertEquals(2, IBase.getInstance().getMQHandler().releaseCount);
	}

	@Test
	public void nativeCrashLogsMemoryAndEndsProcess() {
		launch();
		// A native crash must log the memory line from crashMemoryInfo and kill this process.
		MQHelper.JniCrash("segv");
		assertTrue(logged("crash memory: 总内存"));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void infoToastArmsFactoryResetThatDeletesDataAndReboots() throws Exception {
		launch();
		// Seeds the GitSource item that the toast prints after "gs: ".
		ShadowMQHelper.items.put("GitSource", "abc1");
		// The first TextView over the content is the one whose long press shows the info toast.
		TextView label = views(TextView.class).get(0);
		label.performLongClick();
		idle();
		// The regex fixes the line order and accepts any 36-character GUID; gu stays empty with no
		// GitUpdate item seeded.
		assertTrue(ShadowToast.getTextOfLatestToast().matches(
				"p: 1001\nvc: 1\nvn: 1.0.0\nv: 1.0.0\nu: [-0-9a-f]{36}\ngs: abc1\ngu: "));
		// A file in the app's files folder that must be gone after the reset.
		File data = new File(activity.getFilesDir(), "save/slot");
		data.getParentFile().mkdirs();
		data.createNewFile();
		// Volume-down right after the long press opens the reset dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volumeDown);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(data.exists());
		// The reset relaunches the app through MQRebootService, naming this package.
		Intent reboot = shadowOf(activity).getNextStartedService();
		assertEquals(MQRebootService.class.getName(), reboot.getComponent().getClassName());
		assertEquals("com.garririx.sdk", reboot.getStringExtra("name"));
		assertTrue(ShadowMQHelper.calls.contains("NativeDestroy()"));
	}

	@Test
	public void factoryResetOpensOnlyWithinTwoSecondsOfArmingAndCancelKeepsData() {
		launch();
		TextView label = views(TextView.class).get(0);
		// Pressed before any long press, this must open nothing.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volumeDown);
		label.performLongClick();
		// 2001 ms is just past the two-second window, so the next press opens no dialog.
		ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volumeDown);
		assertNull(ShadowAlertDialog.getLatestDialog());
		label.performLongClick();
		// 1999 ms stays inside the window, so this press opens the dialog.
		ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volumeDown);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancel resets mBegTime to 0, disarming the trigger, and starts no reboot service.
		assertEquals(0, activity.mBegTime);
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void rebootServiceRelaunchesTheNamedPackage() throws Exception {
		Intent start = new Intent().putExtra("name", "com.garririx.sdk");
		MQRebootService service = Robolectric.buildService(MQRebootService.class, start).create().startCommand(0, 1).get();
		Intent launched = null;
		// Polls up to 200 times at 10 ms, about two seconds, because the launch may land after
		// startCommand returns.
		for (int i = 0; i < 200 && launched == null; i++) {
			Thread.sleep(10);
			launched = shadowOf(service).getNextStartedActivity();
		}
		assertEquals("com.garririx.sdk/com.garririx.sdk.MQActivity", launched.getComponent().flattenToString());
		// Exactly FLAG_ACTIVITY_NEW_TASK, since a service has no task of its own to start an
		// activity into.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launched.getFlags());
	}

	/**
	 * Sends a battery broadcast, then long-presses the status view so the overlay text is rebuilt.
	 */
	private void battery(int level, int scale, int temperature) {
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
		idle();
		IBase.getInstance().getMQHandler().statusView.performLongClick();
		idle();
	}

	@Test
	public void statusOverlayShowsBatteryAndMemory() {
		// Set before launch so the launched activity sees it.
		MQHelper.STATUSINFO = true;
		launch();
		TextView status = IBase.getInstance().getMQHandler().statusView;
		// Level 45 of scale 50 is 90%, and temperature 312, in tenths of a degree, is 31.2℃.
		battery(45, 50, 312);
		assertTrue(status.getText().toString().matches(
				"电量: 90%  温度: 31.2℃ 总内存: .+ 警戒值: .+ 剩余量: .+ 游戏使用量: .+ 释放次数: 0  最大量: .+"));
		// Level 1 of scale 3 shows as 33%, and 5 tenths shows as 0.5℃.
		battery(1, 3, 5);
		assertTrue(status.getText().toString().startsWith("电量: 33%  温度: 0.5℃ "));
	}
}
