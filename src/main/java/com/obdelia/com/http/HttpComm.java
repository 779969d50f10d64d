/*
 * Reports whether the device has any network connection, treating every type other than TYPE_NONE
 * as connected.
 */
package com.obdelia.com.http;

import android.app.Activity;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;

public class HttpComm {

	public static boolean isNetworkAvalible(Activity act) {
		return !NetType.TYPE_NONE.equals(NetUtils.checkNet(act));
	}
}
