/*
 * Stand-in for the payment channel adapter ("SFCommonInterfaceAdapter") that the payment SDK
 * helper loads by name; the real one talks to a billing service. It answers unpaid: a payment
 * ends in the listener's failure, isPaid is false unless a test's own setPaid call marked the
 * product, exit lets the app exit, and music is enabled.
 */
package com.belsanex.cn.ganga.offline.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;
import com.belsanex.cn.ganga.offline.helper.SFGameExitListener;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

import java.util.HashSet;
import java.util.Set;

public class SFCommonInterfaceAdapter implements SFBasicAdapter {
	private static final Set<String> PAID = new HashSet<String>();

	/** Only tests call this. */
	public static void setPaid(String productId) {
		PAID.add(productId);
	}

	public void onInit(Activity activity) {
	}

	public void onExit(Activity activity, SFGameExitListener listener) {
		listener.onGameExit(true);
	}

	/** The billing answer comes later on the main thread, as a channel's would. */
	public void pay(Activity activity, final String productId, int price, String productName, String extra,
			final SFIPayResultListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFailed("unpaid:" + productId);
			}
		});
	}

	public void setFlag(Activity activity, boolean flag) {
	}

	public void onResume(Activity activity) {
	}

	public void setData(Activity activity, String value) {
	}

	public void onPause(Activity activity) {
	}

	public void playMusic(Activity activity) {
	}

	public boolean isMusicEnabled(Activity activity) {
		return true;
	}

	public boolean isPaid(Activity activity, String productId) {
		return PAID.contains(productId);
	}
}
