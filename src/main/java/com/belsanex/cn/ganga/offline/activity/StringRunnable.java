/*
 * Task that hands its string, fixed at construction, to the adapter's setData together with the
 * activity.
 */
package com.belsanex.cn.ganga.offline.activity;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;

class StringRunnable extends AdapterRunnable {
	private final String value;

	StringRunnable(Activity activity, String value) {
		super(activity);
		this.value = value;
	}

	@Override
	void call(SFBasicAdapter adapter) {
		adapter.setData(activity, value);
	}
}
