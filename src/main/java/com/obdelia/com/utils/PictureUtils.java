package com.obdelia.com.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.obdelia.com.common.Util;

import java.io.IOException;

/** 发表动态用的图片工具 */
public class PictureUtils {
	/** 缩略图最长边 */
	private static final int MAX_SIDE = 800;

	public static String md5(String s) {
		return Util.md5(s);
	}

	/** ".jpg" 之类，没有后缀时为 "" */
	public static String getFileSuffix(String path) {
		int dot = path.lastIndexOf('.');
		return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
	}

	/** 照片需要旋转的角度 */
	public static int getExifOrientation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 按 2 的倍数缩小到最长边不超过 MAX_SIDE，不是图片时为 null */
	public static Bitmap createImageThumbnail(String path) {
		return BitmapUtil.compressImageFromFile(path, MAX_SIDE, MAX_SIDE);
	}

	public static Bitmap rotateBitmap(Bitmap bmp, int degrees) {
		if (bmp == null) {
			return null;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		if (rotated != bmp) {
			bmp.recycle();
		}
		return rotated;
	}

	/** file:// 或 content:// 转为文件路径 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor c = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					path = c.getString(0);
				}
				c.close();
			}
		}
		return path;
	}
}
