/*
 * Base for the adapter tasks: each run asks ActivityHelper for the basic adapter and hands it to
 * the subclass's call only when one is found.
 */
package com.belsanex.cn.ganga.offline.activity;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;

/** 在 UI 线程上把调用交给 "SFCommonInterfaceAdapter" */
abstract class AdapterRunnable implements Runnable {
	final Activity activity;

	AdapterRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SFBasicAdapter adapter = ActivityHelper.selectBasicAdapter(activity, false);
		if (adapter != null) {
			call(adapter);
		}
	}

	abstract void call(SFBasicAdapter adapter);
}
