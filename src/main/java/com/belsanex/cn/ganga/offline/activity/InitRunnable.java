/*
 * Task that triggers the adapter's onInit for its activity, and is skipped silently when no
 * adapter is found.
 */
package com.belsanex.cn.ganga.offline.activity;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;

class InitRunnable extends AdapterRunnable {
	InitRunnable(Activity activity) {
		super(activity);
	}

	@Override
	void call(SFBasicAdapter adapter) {
		adapter.onInit(activity);
	}
}
