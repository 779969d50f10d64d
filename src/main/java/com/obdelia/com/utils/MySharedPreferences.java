package com.obdelia.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按键保存字符串
 */
public class MySharedPreferences {

	private SharedPreferences sp;

	private MySharedPreferences(Context context) {
		sp = context.getSharedPreferences("MySharedPreferences", Context.MODE_PRIVATE);
	}

	public static MySharedPreferences getMySharedPreferences(Context context) {
		return new MySharedPreferences(context);
	}

	public String getValue(String key, String def) {
		return sp.getString(key, def);
	}

	public void setValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
