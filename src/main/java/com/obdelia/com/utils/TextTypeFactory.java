package com.obdelia.com.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TextTypeFactory {

	/** 应用字体（未带字体文件，用系统默认字体） */
	public static Typeface getTextType(Context context) {
		return Typeface.DEFAULT;
	}
}
