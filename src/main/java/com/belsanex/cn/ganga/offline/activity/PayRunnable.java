/*
 * Task that forwards a full purchase request (id, price, name and extra) unchanged to the adapter,
 * with the caller's listener. Unlike PayCheckRunnable it does not wrap the listener, so a failure
 * here leaves the in-pay flag as it was.
 */
package com.belsanex.cn.ganga.offline.activity;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

class PayRunnable extends AdapterRunnable {
	private final String productId, productName, extra;
	private final int price;
	private final SFIPayResultListener listener;

	PayRunnable(Activity activity, String productId, int price, String productName, String extra, SFIPayResultListener listener) {
		super(activity);
		this.productId = productId;
		this.price = price;
		this.productName = productName;
		this.extra = extra;
		this.listener = listener;
	}

	@Override
	void call(SFBasicAdapter adapter) {
		adapter.pay(activity, productId, price, productName, extra, listener);
	}
}
