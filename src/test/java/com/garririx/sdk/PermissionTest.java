/*
 * Tests PermissionRequester under Robolectric by standing in for the system permission dialog:
 * each test launches the activity, settles the request made during launch, then makes requests and
 * feeds answers back as the dialog's result intent. Outcomes are read from the "MQLib" log tag,
 * whose callback lines name the outcome. callbacks() collects and clears them, so each assertion
 * sees only what happened since the previous one. Grants and rationale flags are set on the shadow
 * application and package manager. The last tests cover the static helpers, the explanation dialog
 * and PermissionModel's Parcel form.
 */
package com.garririx.sdk;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;

import com.garririx.permission.PermissionModel;
import com.garririx.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class PermissionTest extends GameTest {
	/**
	 * Built in start() from the launched activity, so it is null in any test that doesn't call
	 * start().
	 */
	private PermissionRequester requester;

	/**
	 * Launching leaves a permission request open; answering it with empty arrays settles it before
	 * the test's own requests, and clearing the log drops any callback lines the launch wrote.
	 */
	private void start() {
		launch();
		answer(new String[0]);
		requester = PermissionRequester.from(activity);
		ShadowLog.clear();
	}

	/** Answers the open permission dialog as the system does. */
	private void answer(String[] names, int... results) {
		// Robolectric sends requestPermissions out as a start-for-result of this action and
		// package, so receiveResult must get a matching intent to reach
		// onRequestPermissionsResult. Results pair with names by index; names with no results is
		// the platform's form for an interrupted request.
		Intent dialog = new Intent("android.content.pm.action.REQUEST_PERMISSIONS").setPackage("org.robolectric.permissioncontroller");
		shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}

	/** The MQActivity callbacks so far, by name. */
	private static List<String> callbacks() {
		List<String> names = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MQLib")) {
			// Matches "onPermission…" and "onNoPermission…" lines, with optional detail after a
			// colon, so "onPermissionDeclined:android.permission.CAMERA" adds
			// "onPermissionDeclined".
			if (item.msg.matches("on(No)?Permission\\w*(:.*)?")) {
				names.add(item.msg.split(":")[0]);
			}
		}
		// Clearing makes a second call with no new activity return an empty list.
		ShadowLog.clear();
		return names;
	}

	private List<String> asked() {
		// Holds only the most recent request, with its permissions in the order they were passed.
		return Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	private void denyWithRationale(String permission, boolean rationale) {
		// Sets what shouldShowRequestPermissionRationale returns for the permission; it is false
		// unless set, which the really-declined test relies on.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
	}

	@Test
	public void requestFlowReportsEachOutcome() {
		// No answer() is given before the CAMERA check, so both callbacks arrive synchronously;
		// CAMERA is not declared in the manifest (see the static-helper test).
		start();
		requester.request(CAMERA);
		assertEquals(Arrays.asList("onPermissionDeclined", "onPermissionGranted"), callbacks());
		shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
		requester.request(RECORD_AUDIO);
		assertEquals(Arrays.asList("onPermissionPreGranted"), callbacks());
		// The undeclared CAMERA is dropped before asking, so only READ_PHONE_STATE reaches the
		// dialog.
		requester.request(new String[] {READ_PHONE_STATE, CAMERA});
		assertEquals(Arrays.asList(READ_PHONE_STATE), asked());
		answer(new String[] {READ_PHONE_STATE}, PERMISSION_GRANTED);
		assertEquals(Arrays.asList("onPermissionGranted"), callbacks());
		try {
			// Only permission strings and arrays are accepted; any other argument type throws,
			// with a message ending in the type's name.
			requester.request(Integer.valueOf(1));
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().endsWith("Integer"));
		}
	}

	@Test
	public void explanationAsksAtOnceAndDeclinedOrInterruptedIsAskedAgain() {
		// With the rationale flag set, the explanation callback comes together with an immediate
		// request rather than waiting for the user. A denial or an interrupted answer both report
		// Declined and leave RECORD_AUDIO as the last request.
		start();
		denyWithRationale(RECORD_AUDIO, true);
		requester.request(RECORD_AUDIO);
		assertEquals(Arrays.asList("onPermissionNeedExplanation"), callbacks());
		assertEquals(Arrays.asList(RECORD_AUDIO), asked());
		answer(new String[] {RECORD_AUDIO}, PERMISSION_DENIED);
		assertEquals(Arrays.asList("onPermissionDeclined"), callbacks());
		assertEquals(Arrays.asList(RECORD_AUDIO), asked());
		answer(new String[] {RECORD_AUDIO});
		assertEquals(Arrays.asList("onPermissionDeclined"), callbacks());
		assertEquals(Arrays.asList(RECORD_AUDIO), asked());
	}

	@Test
	public void reallyDeclinedOpensSettingsTellsAndFinishes() {
		// RECORD_AUDIO is already granted and READ_PHONE_STATE is denied with no rationale, which
		// counts as really declined. idle() runs the posted follow-up: the app-details screen for
		// this package opens, a toast asks the user to enable the needed permissions in settings,
		// and the activity finishes.
		start();
		shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
		requester.request(new String[] {RECORD_AUDIO, READ_PHONE_STATE});
		answer(new String[] {RECORD_AUDIO, READ_PHONE_STATE}, PERMISSION_GRANTED, PERMISSION_DENIED);
		idle();
		assertEquals(Arrays.asList("onPermissionReallyDeclined"), callbacks());
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.garririx.sdk", settings.getDataString());
		assertEquals("请在设置中开启所需权限", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void overlayPermissionGoesThroughSettingsScreen() {
		// The overlay permission is checked through Settings.canDrawOverlays rather than the
		// runtime dialog. A cancelled result from the overlay settings screen reports Declined.
		start();
		ShadowSettings.setCanDrawOverlays(false);
		requester.request(SYSTEM_ALERT_WINDOW);
		Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.getAction());
		shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("onPermissionDeclined"), callbacks());
		ShadowSettings.setCanDrawOverlays(true);
		requester.request(SYSTEM_ALERT_WINDOW);
		assertEquals(Arrays.asList("onPermissionPreGranted"), callbacks());
		// Only code 1 produces a callback: after both calls the log holds just
		// onPermissionGranted, so code 2 reports nothing.
		requester.onOverlayPermissionResult(2);
		requester.onOverlayPermissionResult(1);
		assertEquals(Arrays.asList("onPermissionGranted"), callbacks());
	}

	@Test
	public void permissionDialogButtonAsksForItsPermissions() {
		start();
		// The dialog's message puts the given label in brackets after its prompt; the positive
		// button asks for all the passed permissions in their order, after idle() runs the posted
		// request.
		activity.getAlertDialog(new String[] {RECORD_AUDIO, READ_PHONE_STATE}, "录音").show();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("权限不足", shadowOf(dialog).getTitle().toString());
		assertEquals("请求权限(录音)", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList(RECORD_AUDIO, READ_PHONE_STATE), asked());
	}

	@Test
	public void staticHelpersKeepDeniedDeclaredPermissions() {
		// getRequestablePermissions keeps a permission only if it is both denied and declared.
		// CAMERA is undeclared and RECORD_AUDIO is granted, so only READ_PHONE_STATE is left, in
		// both the array and the list form.
		start();
		shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
		assertFalse(PermissionRequester.isPermissionDenied(activity, RECORD_AUDIO));
		assertTrue(PermissionRequester.isPermissionDenied(activity, CAMERA));
		assertTrue(PermissionRequester.isDeclaredInManifest(activity, READ_PHONE_STATE));
		assertFalse(PermissionRequester.isDeclaredInManifest(activity, CAMERA));
		String[] all = {CAMERA, RECORD_AUDIO, READ_PHONE_STATE};
		assertEquals(Arrays.asList(READ_PHONE_STATE), Arrays.asList(PermissionRequester.getRequestablePermissions(activity, all)));
		assertEquals(Arrays.asList(READ_PHONE_STATE), PermissionRequester.getRequestablePermissionList(activity, all));
	}

	@Test
	public void permissionModelTravelsThroughParcel() {
		// A single string is a complete PermissionModel parcel. setDataPosition(0) rewinds each
		// parcel before reading; without it, reading would start past the written data.
		Parcel in = Parcel.obtain();
		in.writeString(CAMERA);
		in.setDataPosition(0);
		PermissionModel model = PermissionModel.CREATOR.createFromParcel(in);
		Parcel out = Parcel.obtain();
		model.writeToParcel(out, 0);
		out.setDataPosition(0);
		assertEquals(CAMERA, PermissionModel.CREATOR.createFromParcel(out).permissionName);
		assertEquals(3, PermissionModel.CREATOR.newArray(3).length);
	}
}
