/*
 * Task that asks the adapter to play music for its activity, and does nothing when no adapter is
 * found.
 */
package com.belsanex.cn.ganga.offline.activity;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;

class MusicRunnable extends AdapterRunnable {
	MusicRunnable(Activity activity) {
		super(activity);
	}

	@Override
	void call(SFBasicAdapter adapter) {
		adapter.playMusic(activity);
	}
}
