/*
 * Static helpers for MD5 hex hashing, HTTP download to a file through a temporary file, a
 * file-backed image cache, drawable-to-bitmap conversion and saving, bitmap recycling, APK checks,
 * and small device and app lookups. getDrawableFromCache builds on download, and savePhotoToSd
 * builds on storeImage.
 */
package com.obdelia.com.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.ZipFile;

public class Util {

	/** 小写十六进制 md5 */
	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, so a successful hash is 32
			// characters long; %02x keeps leading zeros and prints negative bytes unsigned, e.g.
			// 0x0a gives "0a" and -1 gives "ff".
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any exception returns an empty string instead of propagating.
			return "";
		}
	}

	/** 下载到文件，先写临时文件，完整后再改名 */
	public static void download(String url, File file) throws IOException {
		// Creates missing parent directories first; the target file needs a parent path.
		file.getParentFile().mkdirs();
		// Writing to a ".tmp" sibling means an interrupted transfer never leaves a partial file
		// under the final name.
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 fails with an IOException that carries the code, e.g.
			// "HTTP 404".
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read signals the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} finally {
			conn.disconnect();
		}
		// The rename is what puts the finished file in place; if it fails, an IOException naming
		// the target is thrown.
		if (!tmp.renameTo(file)) {
			throw new IOException("rename " + file);
		}
	}

	/**
	 * 从应用缓存目录按文件名（地址最后一段）读取图片；
	 * 传入的是网络地址且缓存中没有时先下载到缓存。没有则返回 null
	 */
	public static Drawable getDrawableFromCache(Activity act, String name) throws IOException {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		// The cache file name is the part after the last "/", so "a/b/cover.jpg" becomes
		// "cover.jpg"; a name without "/" is used whole, because lastIndexOf returns -1 and
		// substring(0) keeps everything.
		File file = new File(act.getCacheDir(), name.substring(name.lastIndexOf("/") + 1));
		// Only names starting with "http" are downloaded; a plain name that is not already in the
		// cache returns null.
		if (!file.exists() && name.startsWith("http")) {
			download(name, file);
		}
		return file.exists() ? Drawable.createFromPath(file.getPath()) : null;
	}

	public static Bitmap DrawableToBitmap(Drawable d) {
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// Drawables with no intrinsic size report -1, so each dimension is clamped to at least 1
		// pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		d.draw(canvas);
		return bitmap;
	}

	/** 保存图片到目录，文件名以 .png 结尾存 PNG，否则存 JPEG */
	public static void savePhotoToSd(Bitmap bitmap, String dir, String name) {
		new File(dir).mkdirs();
		storeImage(bitmap, new File(dir, name));
	}

	public static void storeImage(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The extension check is case-sensitive, so "a.PNG" is saved as JPEG; the quality of
			// 90 matters only for JPEG.
			bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// Write errors are only printed; the caller gets no signal that saving failed.
			e.printStackTrace();
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// These checks make null or repeated calls do nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** 是否是完整的 apk（zip 包且带 AndroidManifest.xml） */
	public static boolean isApkFile(Activity act, String dir, String name) {
		try {
			// A missing file or a file that is not a zip throws IOException, which is returned as
			// false.
			ZipFile zip = new ZipFile(new File(dir, name));
			boolean apk = zip.getEntry("AndroidManifest.xml") != null;
			zip.close();
			return apk;
		} catch (IOException e) {
			return false;
		}
	}

	public static int getScreenWidth(Activity act) {
		return act.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeigh(Activity act) {
		return act.getResources().getDisplayMetrics().heightPixels;
	}

	public static String appName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getSIMOperator(Context context) {
		String op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		// Returns "" instead of null when no operator is reported.
		return op == null ? "" : op;
	}

	public static String getSystemRelease() {
		return Build.VERSION.RELEASE;
	}
}
