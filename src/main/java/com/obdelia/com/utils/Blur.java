package com.obdelia.com.utils;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * 模糊：横向、纵向各做一次半径为radius的均值模糊
 */
public class Blur {

	public static Bitmap fastblur(Activity act, Bitmap src, int radius) {
		int w = src.getWidth(), h = src.getHeight();
		int[] p = new int[w * h];
		src.getPixels(p, 0, w, 0, 0, w, h);
		pass(p, w, h, 1, w, radius);
		pass(p, h, w, w, 1, radius);
		return Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888);
	}

	// lines条长n的像素线，线内步长step，线首相隔lineStep
	private static void pass(int[] p, int n, int lines, int step, int lineStep, int r) {
		int[] line = new int[n];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < n; i++) {
				line[i] = p[base + i * step];
			}
			for (int i = 0; i < n; i++) {
				int a = 0, red = 0, g = 0, b = 0, c = 0;
				for (int j = Math.max(0, i - r); j <= Math.min(n - 1, i + r); j++, c++) {
					int v = line[j];
					a += v >>> 24;
					red += v >> 16 & 255;
					g += v >> 8 & 255;
					b += v & 255;
				}
				p[base + i * step] = a / c << 24 | red / c << 16 | g / c << 8 | b / c;
			}
		}
	}
}
