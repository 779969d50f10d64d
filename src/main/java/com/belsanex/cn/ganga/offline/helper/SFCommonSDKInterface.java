/*
 * Public init entry point that only hands the caller's activity to ActivityHelper.runOnUiStart.
 */
package com.belsanex.cn.ganga.offline.helper;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.activity.ActivityHelper;

public class SFCommonSDKInterface {
	public static void onInit(Activity activity) {
		ActivityHelper.runOnUiStart(activity);
	}
}
