/*
 * Task that forwards onPause to the adapter for its activity, and does nothing when no adapter is
 * found.
 */
package com.belsanex.cn.ganga.offline.activity;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;

class PauseRunnable extends AdapterRunnable {
	PauseRunnable(Activity activity) {
		super(activity);
	}

	@Override
	void call(SFBasicAdapter adapter) {
		adapter.onPause(activity);
	}
}
