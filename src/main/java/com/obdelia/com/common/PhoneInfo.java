/*
 * Keeps an activity and answers with the app version code, the device model and the screen
 * resolution, delegating to CommonUtils, Build and DisplayUtil.
 */
package com.obdelia.com.common;

import android.app.Activity;
import android.os.Build;

import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.DisplayUtil;

/**
 * 手机型号、分辨率、应用版本号
 */
public class PhoneInfo {

	private Activity act;

	public PhoneInfo(Activity act) {
		this.act = act;
	}

	public int getCurrentVersion() {
		return CommonUtils.getAppVersionCode(act);
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getScreenPix() {
		return DisplayUtil.getScreenPix(act);
	}
}
