package com.obdelia.com.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TextTypeFactory {

	/** 应用字体（assets/fonts 下的字体文件，读取失败时用系统默认字体） */
	public static Typeface getTextType(Context context) {
		try {
			return Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSerif.ttf");
		} catch (RuntimeException e) {
			return Typeface.DEFAULT;
		}
	}
}
