/*
 * Application subclass that exposes itself statically once onCreate has run; until then
 * getInstance returns null, so helpers that depend on it must not run earlier.
 */
package com.obdelia.base.common;

import android.app.Application;
import android.content.Context;

/**
 * 应用基类：保存应用上下文和当前运行的实例
 */
public class CommonApp extends Application {

	private static CommonApp instance;

	public Context applicationContext;

	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = getApplicationContext();
		instance = this;
	}

	public static CommonApp getInstance() {
		return instance;
	}
}
