/*
 * Reads device identifiers and turns both a null result and any exception into an empty string, so
 * callers never receive null.
 */
package com.obdelia.base.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class PhoneUtils {

	/** IMEI，无权限或取不到时为 "" */
	public static String getPhoneImei(Context context) {
		try {
			// getDeviceId requires the phone-state permission; without it the SecurityException
			// lands in the catch and yields "".
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** WiFi MAC 地址，取不到时为 "" */
	public static String getMacAddress(Context context) {
		try {
			String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}
}
