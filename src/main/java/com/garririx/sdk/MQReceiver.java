/*
 * Turns battery-changed broadcasts into a short level and temperature text and sends it as
 * MSG_BATTERYCHANGED, which MQHandler keeps as its status prefix; other actions are ignored.
 */
package com.garririx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class MQReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Converts to a percentage, e.g. level 45 of scale 50 gives 90.
			level = (level * 100) / scale;
			String levelStr = "电量: " + level + "%";
			int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			// The extra is in tenths of a degree, e.g. 367 means 36.7; cutting to four characters
			// keeps one decimal for two-digit values and drops binary rounding tails.
			String temperatureStr = String.valueOf(0.1 * temperature);
			if (temperatureStr.length() > 4) {
				temperatureStr = temperatureStr.substring(0, 4);
			}

			MQHelper helper = IBase.getInstance().getMQHelper();
			helper.sendMessage(MQHelper.MSG_BATTERYCHANGED, levelStr
					+ "  " + "温度: " + temperatureStr + "℃");
		}
	}
}
