/*
 * Process-wide store for ad slots; init must be called before getInstance, which otherwise returns
 * null. The list is loaded lazily from SharedPreferences by initAdInfoFromSp, changed by
 * addAdInfo, which saves at once, and saved again by stop. Lookups match a slot by its position as
 * a string, and expiry is judged from the slot's finish time. Ad files live under files/ad, are
 * named by the last path segment of their URL, and are fetched on a background thread.
 */
package com.obdelia.com.threads;

import android.content.Context;

import com.obdelia.base.util.JsonUtils;
import com.obdelia.com.beans.AdvertisementInfo;
import com.obdelia.com.common.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 广告位：保存在 SharedPreferences，广告图片/文件下载到 getAdDir()
 */
public class AdSystem {

	private static AdSystem instance;
	private Context context;
	/**
	 * Each access goes through a synchronized method, so the list is guarded by this object's
	 * monitor.
	 */
	private final List<AdvertisementInfo> infos = new ArrayList<AdvertisementInfo>();

	private AdSystem(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		instance = new AdSystem(context);
	}

	public static AdSystem getInstance() {
		return instance;
	}

	/** 进程内首次调用时从 SharedPreferences 读出广告位，之后以内存中的为准 */
	public synchronized void initAdInfoFromSp() {
		// Loading only when the list is empty means slots added before this call keep the saved
		// ones from loading.
		if (infos.isEmpty()) {
			// The stored value defaults to an empty JSON array, so the first run loads nothing.
			AdvertisementInfo[] saved = JsonUtils.fromJson(context.getSharedPreferences("AdSystem", Context.MODE_PRIVATE).getString("ads", "[]"), AdvertisementInfo[].class);
			if (saved != null) {
				infos.addAll(Arrays.asList(saved));
			}
		}
	}

	private synchronized void save() {
		context.getSharedPreferences("AdSystem", Context.MODE_PRIVATE).edit().putString("ads", JsonUtils.toJson(infos)).commit();
	}

	public synchronized void addAdInfo(AdvertisementInfo info) {
		infos.add(info);
		save();
	}

	public synchronized AdvertisementInfo getAdInfoAtPosition(int position) {
		for (AdvertisementInfo info : infos) {
			// Matching is by string, so position 3 matches adPosition "3"; when positions repeat,
			// the first match wins.
			if (String.valueOf(position).equals(info.getAdPosition())) {
				return info;
			}
		}
		return null;
	}

	/** 退出程序时保存广告位的最新状态 */
	public void stop() {
		save();
	}

	public File getAdDir() {
		return new File(context.getFilesDir(), "ad");
	}

	private File local(String url) {
		// The file name is the text after the last slash, so a URL ending in /img/a.png maps to
		// ad/a.png, and two URLs with the same last segment share one file.
		return new File(getAdDir(), url.substring(url.lastIndexOf("/") + 1));
	}

	public boolean isfileAtLocal(String url) {
		return local(url).exists();
	}

	/** 当前时间已过结束时间（yyyy-MM-dd HH:mm:ss） */
	public boolean isOutOfDate(int position) {
		try {
			// A missing slot, an unparsable time or any other exception counts as expired.
			return new Date().after(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(getAdInfoAtPosition(position).getFinishTime()));
		} catch (Exception e) {
			return true;
		}
	}

	public boolean isApk(String fileName) {
		return Util.isApkFile(null, getAdDir().getPath(), fileName);
	}

	public long fileSize(String fileName) {
		return new File(getAdDir(), fileName).length();
	}

	/** 后台下载，完成后执行 onDone（可为 null） */
	public void downLoadAd(final String url, final Runnable onDone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The caller's onDone runs on this background thread, and only after a
					// download that threw no IOException.
					Util.download(url, local(url));
					if (onDone != null) {
						onDone.run();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
