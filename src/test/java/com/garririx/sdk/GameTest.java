/*
 * Base for the Robolectric tests. Before each test it clears the recorded native and channel calls
 * and the static debug flags. launch builds MQActivity through the full start-up, drains the main
 * looper and forgets the services and activities started during setup. The helpers search logs,
 * count this SDK's registered receivers and walk the view tree.
 */
package com.garririx.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.ShadowMQHelper;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/** Launches MQActivity as the app does, with the stand-ins reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	ActivityController<MQActivity> controller;
	MQActivity activity;

	@Before
	public void resetStandIns() {
		ShadowMQHelper.reset();
		SFOnlineHelper.calls.clear();
		SFOnlineHelper.user = null;
		SFOnlineHelper.paid = false;
		SFOnlineHelper.exitProvided = false;
		// These flags are static, so a value set by one test would carry into the next without
		// this reset.
		MQHelper.DEBUG = MQHelper.SHOWERROR = MQHelper.STATUSINFO = false;
	}

	MQActivity launch() {
		// setup runs create, start, postCreate, resume and visible in order.
		controller = Robolectric.buildActivity(MQActivity.class).setup();
		activity = controller.get();
		idle();
		// Clears what start-up itself started, so tests see only what they trigger.
		shadowOf(activity).clearStartedServices();
		shadowOf(activity).clearNextStartedActivities();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True if any MQLib log message contains text; items with a null message are skipped.
	 */
	static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MQLib")) {
			if (item.msg != null && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	int ourReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			// Counts only receivers whose class name starts with com.garririx.
			count += wrapper.broadcastReceiver.getClass().getName().startsWith("com.garririx") ? 1 : 0;
		}
		return count;
	}

	/** The views of a type over the game's content, in order. */
	<T extends View> List<T> views(Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Starts at android.R.id.content, so the window decor is not searched.
		collect(activity.findViewById(android.R.id.content), type, found);
		return found;
	}

	/**
	 * Depth-first, parent before children in child index order, so the list order is stable.
	 */
	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
