/*
 * Task that passes its boolean, fixed at construction, to the adapter's setFlag together with the
 * activity.
 */
package com.belsanex.cn.ganga.offline.activity;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;

class FlagRunnable extends AdapterRunnable {
	private final boolean flag;

	FlagRunnable(boolean flag, Activity activity) {
		super(activity);
		this.flag = flag;
	}

	@Override
	void call(SFBasicAdapter adapter) {
		adapter.setFlag(activity, flag);
	}
}
