/*
 * Holds one process-wide volatile flag; ip reads it and sp writes it.
 */
package com.belsanex.cn.ganga.offline.basic;

/** 支付请求进行中的标志 */
public class SFUtilsInterface {
	private static volatile boolean inPay;

	public static boolean ip() {
		return inPay;
	}

	public static void sp(boolean b) {
		inPay = b;
	}
}
