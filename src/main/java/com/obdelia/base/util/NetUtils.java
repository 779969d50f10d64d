/*
 * Reports the current connection type from ConnectivityManager's active network.
 */
package com.obdelia.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdelia.base.common.CommonApp;
import com.obdelia.base.common.NetType;

public class NetUtils {

	/**
	 * Uses the application instance as context, so CommonApp.onCreate must have run first; before
	 * that the context is null and the lookup throws.
	 */
	public static NetType checkNet() {
		return checkNet(CommonApp.getInstance());
	}

	/** 当前网络类型，无网络为 TYPE_NONE */
	public static NetType checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetType.TYPE_NONE;
		}
		// Any connected type other than Wi-Fi, Ethernet for example, is reported as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.TYPE_WIFI
				: NetType.TYPE_MOBILE;
	}
}
