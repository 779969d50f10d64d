/*
 * Stand-in for the class that the payment SDK's packaging generates into the app with the app's
 * safe name, which ActivityHelper.loadSafeName reads by name. Only getSafeName.
 */
package com.belsanex.cn.ganga.offline.builder;

public class Builder {

	public static String getSafeName() {
		return "com.obdelia.com";
	}
}
