/*
 * Dialog button handler that clears the shared dialog reference, tells IBase and native code to
 * exit, then finishes the activity.
 */
package com.garririx.sdk;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final MQUtils utils;
	
	ExitClickListener(MQUtils utils) {
		this.utils = utils;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
		this.utils.dialog = null;
		IBase.getInstance().MQExit();
		MQHelper.NativeDestroy();	
		this.utils.activity.finish();
    }
}
