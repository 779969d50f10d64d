package com.obdelia.com.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/** 屏幕分辨率 宽*高 */
	public static String getScreenPix(Activity act) {
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}
}
