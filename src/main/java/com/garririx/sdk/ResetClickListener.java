/*
 * Dialog button handler that only clears the shared MQUtils.dialog reference and, unlike
 * ExitClickListener, leaves the game running.
 */
package com.garririx.sdk;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener {
	final MQUtils utils;
	
	ResetClickListener(MQUtils utils) {
		this.utils = utils;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
		this.utils.dialog = null;
    }
}
