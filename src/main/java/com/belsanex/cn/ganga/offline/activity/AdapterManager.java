/*
 * Builds channel adapters by reflection from a simple class name inside the adapter package and
 * caches one instance per name, so every caller asking for the same name gets the same object.
 */
package com.belsanex.cn.ganga.offline.activity;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;

import java.util.HashMap;

/** 按名字创建（并缓存）渠道适配器，类在 com.belsanex.cn.ganga.offline.adapter 包中 */
public class AdapterManager {
	private static final AdapterManager instance = new AdapterManager();
	private final HashMap<String, SFBasicAdapter> adapters = new HashMap<String, SFBasicAdapter>();

	public static AdapterManager getInstance() {
		return instance;
	}

	/**
	 * Synchronized so two threads cannot both miss the cache and build separate instances for one
	 * name; if the class is missing or fails to construct, it returns null and caches nothing, so
	 * a later call tries again.
	 */
	public synchronized SFBasicAdapter createBasicAdapter(Activity activity, String name) {
		SFBasicAdapter adapter = adapters.get(name);
		if (adapter == null) {
			try {
				adapter = (SFBasicAdapter) Class.forName("com.belsanex.cn.ganga.offline.adapter." + name).newInstance();
			} catch (Exception e) {
				return null;
			}
			adapters.put(name, adapter);
		}
		return adapter;
	}

	public SFBasicAdapter createPayAdapter(Activity activity, String name) {
		return createBasicAdapter(activity, name);
	}
}
