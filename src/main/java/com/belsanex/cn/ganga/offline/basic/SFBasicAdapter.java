/*
 * Contract every channel adapter implements: lifecycle hooks, exit, payment, music and two boolean
 * queries. AdapterManager creates implementations by class name with Class.newInstance, so each
 * one needs a public class with an accessible no-argument constructor.
 */
package com.belsanex.cn.ganga.offline.basic;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.helper.SFGameExitListener;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

/** 支付渠道适配器：ActivityHelper 的各个 Runnable 把调用交给它 */
public interface SFBasicAdapter {
	void onInit(Activity activity);

	void onExit(Activity activity, SFGameExitListener listener);

	void pay(Activity activity, String productId, int price, String productName, String extra, SFIPayResultListener listener);

	void setFlag(Activity activity, boolean flag);

	void onResume(Activity activity);

	void setData(Activity activity, String value);

	void onPause(Activity activity);

	void playMusic(Activity activity);

	boolean isMusicEnabled(Activity activity);

	boolean isPaid(Activity activity, String productId);
}
