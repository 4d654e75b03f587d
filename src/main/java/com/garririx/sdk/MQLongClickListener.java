/*
 * A long press builds a seven-line diagnostics text: partner, version code and name, game version,
 * device GUID and the two script revisions. It shows the text as a toast and stamps the activity's
 * mBegTime.
 */
package com.garririx.sdk;

import android.view.View;

class MQLongClickListener implements View.OnLongClickListener {
	final MQActivity activity;

	MQLongClickListener(MQActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		MQUtils util = IBase.getInstance().getMQUtils();
		MQActivity activity = IBase.getInstance().getMQActivity();

		StringBuffer sb = new StringBuffer();
		sb.append("p: ").append(MQHelper.NativeGetConfigItem("PartnerID"))
				.append("\n");
		sb.append("vc: ").append(util.getPackageInfo().versionCode)
				.append("\n");
		sb.append("vn: ").append(util.getPackageInfo().versionName)
				.append("\n");
		sb.append("v: ").append(MQHelper.NativeGetConfigItem("Version"))
				.append("\n");
		sb.append("u: ").append(MQUtils.getGuid(activity)).append("\n");
		sb.append("gs: ").append(util.getGitSource()).append("\n");
		sb.append("gu: ").append(util.getGitUpdate());

		MQUtils.showToast(activity, sb.toString());
		// Arms the factory reset: DeviceTest opens it with volume-down only within two seconds of
		// this stamp.
		this.activity.mBegTime = System.currentTimeMillis();
		return false;
	}
}
