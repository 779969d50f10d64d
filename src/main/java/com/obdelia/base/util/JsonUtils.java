/*
 * Thin wrappers over one shared Gson instance: parsing swallows every exception and returns null,
 * while serialising lets exceptions propagate.
 */
package com.obdelia.base.util;

import com.google.gson.Gson;

public class JsonUtils {

	private static final Gson gson = new Gson();

	/** 解析失败时返回 null */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	public static String toJson(Object o) {
		return gson.toJson(o);
	}
}
