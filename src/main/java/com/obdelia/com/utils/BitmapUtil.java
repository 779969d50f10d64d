package com.obdelia.com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/** 压缩图片：JPEG 压缩后按采样率缩到 480x800 以内，返回新的 Bitmap（null 返回 null） */
	public static Bitmap comp(Bitmap image) {
		if (image == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		byte[] b = baos.toByteArray();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize(image.getWidth(), image.getHeight(), 480f, 800f);
		return BitmapFactory.decodeByteArray(b, 0, b.length, opts);
	}

	/** 按 ww x hh 以内的大小解码图片文件 */
	public static Bitmap compressImageFromFile(String srcPath, float ww, float hh) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, ww, hh);
		return BitmapFactory.decodeFile(srcPath, opts);
	}

	private static int sampleSize(int w, int h, float ww, float hh) {
		int be = 1;
		while (w / be > ww || h / be > hh)
			be *= 2;
		return be;
	}
}
