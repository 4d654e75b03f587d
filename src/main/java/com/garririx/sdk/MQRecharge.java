/*
 * Holds one purchase request, filled from the JSON text that MQHandler passes on for MSG_RECHARGE.
 * fromJson copies each known key only when present, so missing keys leave null, 0 or false. A
 * parse or type error stops reading at that key, shows the error as a toast and still returns the
 * object with the fields read so far.
 */
package com.garririx.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class MQRecharge {
	// 商品名称
	public String productName;
	// 商品编号
	public String productId;
	// 订单编号
	public String orderId;
	// 当前数量
	public int curNum;
	// 购买数量
	public int buyNum;
	// 赠送数量
	public int presentNum;
	// 商品价格
	public double price;
	// 区服编号
	public int serverId;
	// 区服名称
	public String serverName;
	// 角色id
	public String roleId;
	// 玩家帐号id
	public String userId;
	// 角色等级
	public int playerLevel;
	// 角色名称
	public String playerName;
	// 玩家 VIP 等级
	public int vipLevel;
	// 订单回调通知地址
	public String notifyUrl;
	// 扩展字段
	public String extData;
	// 是否月卡
	public boolean monthCard;
	// 时间
	public String time;

	/**
	 * Two keys don't match field names: PlayerVipLevel fills vipLevel, and MothCard fills
	 * monthCard, which becomes true only for the value 1.
	 */
	public static MQRecharge fromJson(String jsonStr) {
		MQUtils.dumpD("recharge src: " + jsonStr);
		MQRecharge ret = new MQRecharge();

		try {
			JSONObject jo = new JSONObject(jsonStr);
			if (jo.has("ProductName")) {
				ret.productName = jo.getString("ProductName");
			}
			if (jo.has("ProductID")) {
				ret.productId = jo.getString("ProductID");
			}
			if (jo.has("OrderID")) {
				ret.orderId = jo.getString("OrderID");
			}
			if (jo.has("CurNum")) {
				ret.curNum = jo.getInt("CurNum");
			}
			if (jo.has("BuyNum")) {
				ret.buyNum = jo.getInt("BuyNum");
			}
			if (jo.has("PresentNum")) {
				ret.presentNum = jo.getInt("PresentNum");
			}
			if (jo.has("Price")) {
				ret.price = jo.getDouble("Price");
			}
			if (jo.has("ServerID")) {
				ret.serverId = jo.getInt("ServerID");
			}
			if (jo.has("ServerName")) {
				ret.serverName = jo.getString("ServerName");
			}
			if (jo.has("RoleID")) {
				ret.roleId = jo.getString("RoleID");
			}
			if (jo.has("UserID")) {
				ret.userId = jo.getString("UserID");
			}
			if (jo.has("PlayerLevel")) {
				ret.playerLevel = jo.getInt("PlayerLevel");
			}
			if (jo.has("PlayerName")) {
				ret.playerName = jo.getString("PlayerName");
			}
			if (jo.has("PlayerVipLevel")) {
				ret.vipLevel = jo.getInt("PlayerVipLevel");
			}
			if (jo.has("NotifyUrl")) {
				ret.notifyUrl = jo.getString("NotifyUrl");
			}
			if (jo.has("ExtData")) {
				ret.extData = jo.getString("ExtData");
			}
			if (jo.has("MothCard")) {
				ret.monthCard = (jo.getInt("MothCard") == 1);
			}
			if (jo.has("Time")) {
				ret.time = jo.getString("Time");
			}
		} catch (JSONException e) {
			MQUtils.showToast(IBase.getInstance().getMQActivity(), e.toString());
			e.printStackTrace();
		}

		return ret;
	}
}
