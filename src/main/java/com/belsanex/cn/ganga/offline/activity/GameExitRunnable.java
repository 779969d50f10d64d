/*
 * Task that forwards an exit request to the adapter with the caller's listener, leaving it to the
 * adapter to report onGameExit; when no adapter is found, this code never calls the listener.
 */
package com.belsanex.cn.ganga.offline.activity;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;
import com.belsanex.cn.ganga.offline.helper.SFGameExitListener;

class GameExitRunnable extends AdapterRunnable {
	private final SFGameExitListener listener;

	GameExitRunnable(Activity activity, SFGameExitListener listener) {
		super(activity);
		this.listener = listener;
	}

	@Override
	void call(SFBasicAdapter adapter) {
		adapter.onExit(activity, listener);
	}
}
