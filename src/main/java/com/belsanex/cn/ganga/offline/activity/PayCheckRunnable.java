/*
 * Task that starts a purchase by product id alone, passing zero price and null name and extra, and
 * wraps the caller's listener.
 */
package com.belsanex.cn.ganga.offline.activity;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;
import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

/** 按计费点支付；渠道回答后清除“请求中”标志 */
class PayCheckRunnable extends AdapterRunnable {
	private final String productId;
	private final SFIPayResultListener listener;

	PayCheckRunnable(Activity activity, String productId, SFIPayResultListener listener) {
		super(activity);
		this.productId = productId;
		this.listener = listener;
	}

	@Override
	void call(SFBasicAdapter adapter) {
		// The wrapper clears the shared in-pay flag before forwarding onFailed, so the caller's
		// listener already sees ip() return false.
		adapter.pay(activity, productId, 0, null, null, new SFIPayResultListener() {
			@Override
			public void onFailed(String result) {
				SFUtilsInterface.sp(false);
				listener.onFailed(result);
			}
		});
	}
}
