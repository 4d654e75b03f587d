/*
 * Dialog button handler that shows a delete loading message, removes the app's writable data path
 * through MQUtils, then calls MQUtils.reboot.
 */
package com.garririx.sdk;

import android.content.Context;
import android.content.DialogInterface;

final class DeleteDataClickListener implements DialogInterface.OnClickListener {
	final Context context;

	DeleteDataClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		IBase.getInstance().getMQUtils().loadBegin("delete ...");
		MQUtils.removeFile(MQUtils.getWritablePath(this.context));
		MQUtils.reboot();
	}
}
