/*
 * Lazily created singleton that hands adapter creation on to AdapterManager.
 */
package com.belsanex.cn.ganga.offline.sf;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.activity.AdapterManager;
import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;

public class SfAdapterFactory {
	private static SfAdapterFactory instance;

	/**
	 * Must run before getInstance, which returns null until then; repeated calls keep the first
	 * instance.
	 */
	public static synchronized void init() {
		if (instance == null) {
			instance = new SfAdapterFactory();
		}
	}

	public static SfAdapterFactory getInstance() {
		return instance;
	}

	// 与 AdapterManager 共用同一个适配器实例
	public SFBasicAdapter createBasicAdapter(Activity activity, String name) {
		return AdapterManager.getInstance().createBasicAdapter(activity, name);
	}
}
