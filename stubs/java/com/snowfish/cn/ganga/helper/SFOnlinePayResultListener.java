/*
 * Stand-in for the channel SDK's payment listener.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onSuccess(String remain);

	void onOderNo(String orderNo);

	void onFailed(String remain);
}
