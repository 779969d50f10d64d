/*
 * A single static, unsynchronized map shared across the app; clearAll empties it.
 */
package com.obdelia.com.common;

import java.util.HashMap;

/**
 * 内存中的充值渠道缓存
 */
public class HCData {

	public static final HashMap<String, Object> datas = new HashMap<String, Object>();

	public static void clearAll() {
		datas.clear();
	}
}
