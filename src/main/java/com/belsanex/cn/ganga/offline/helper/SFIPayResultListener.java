/*
 * Payment callback with a single failure method that carries a result string.
 */
package com.belsanex.cn.ganga.offline.helper;

public interface SFIPayResultListener {
	void onFailed(String result);
}
