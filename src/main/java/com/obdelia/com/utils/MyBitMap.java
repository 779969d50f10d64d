package com.obdelia.com.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class MyBitMap {

	/** 按比例放大/缩小图片（FIT_XY：宽高同比） */
	public Bitmap createBMScaleBitmap(Bitmap bm, double scale, ImageView.ScaleType type) {
		return Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * scale), (int) (bm.getHeight() * scale), true);
	}
}
