/*
 * Reports device details on its own thread: IMEI, MAC address, model, screen size, system release
 * and operator, each percent-encoded, plus the public args. Only a reply with code 1 stores its
 * active_code in LocalStore; any failure leaves the stored code unchanged.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import com.obdelia.base.util.PhoneUtils;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.DisplayUtil;

import org.json.JSONObject;

/**
 * 传送装机数据，以服务器返回的激活码标记已激活
 */
public class SendInstallInfo extends Thread {

	private Activity act;

	public SendInstallInfo(Activity act) {
		this.act = act;
	}

	@Override
	public void run() {
		String url = "http://app.example/app-install?imei=" + Uri.encode(PhoneUtils.getPhoneImei(act))
				+ "&mac=" + Uri.encode(PhoneUtils.getMacAddress(act)) + "&model=" + Uri.encode(Build.MODEL)
				+ "&screenpix=" + Uri.encode(DisplayUtil.getScreenPix(act)) + "&system_release="
				+ Uri.encode(Util.getSystemRelease()) + "&op=" + Uri.encode(Util.getSIMOperator(act))
				+ CommonUtils.getPublicArgs(act);
		JSONObject json = HttpImpl.ParseJson(url, "UTF-8");
		if (json != null && "1".equals(json.optString("code"))) {
			LocalStore.setActivateCode(act, json.optString("active_code"));
		}
	}
}
