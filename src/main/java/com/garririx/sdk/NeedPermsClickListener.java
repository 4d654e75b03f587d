/*
 * Ignores which and asks mPermissionHelper again for exactly the permissions the dialog was built
 * with. The array is kept by reference, not copied.
 */
package com.garririx.sdk;

import android.content.DialogInterface;

/**
 * The "确定" button of the permission dialog: asks for its permissions again.
 */
final class NeedPermsClickListener implements DialogInterface.OnClickListener {
	final MQActivity activity;
	final String[] permissions;

	NeedPermsClickListener(MQActivity activity, String[] permissions) {
		this.activity = activity;
		this.permissions = permissions;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.mPermissionHelper.requestPermissions(this.permissions);
	}
}
