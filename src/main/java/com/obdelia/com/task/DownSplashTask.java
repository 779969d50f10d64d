/*
 * Fetches the current splash entry, caches its image in the app cache directory under the
 * server-given name, and records that name in LocalStore. Code 1 downloads the file only if it is
 * not already cached; any other code records an empty name. A failed request or download returns
 * early and leaves the stored name as it was.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 下载服务器的闪屏图片到缓存目录并记下文件名，下次启动显示；服务器没有闪屏时清除
 */
public class DownSplashTask extends AsyncTask<Void, Void, Void> {

	private Activity act;

	public DownSplashTask(Activity act) {
		this.act = act;
	}

	@Override
	protected Void doInBackground(Void... params) {
		JSONObject json = HttpImpl.ParseJson("http://app.example/ad-splash?" + CommonUtils.getPublicArgs(act), "UTF-8");
		if (json == null) {
			return null;
		}
		String name = "";
		if ("1".equals(json.optString("code"))) {
			name = json.optString("name");
			File file = new File(act.getCacheDir(), name);
			try {
				// An existing file is reused, so a changed image is downloaded again only if it
				// comes with a new name.
				if (!file.exists()) {
					Util.download(json.optString("url"), file);
				}
			} catch (IOException e) {
				return null;
			}
		}
		LocalStore.setSpalshImage(act, name);
		return null;
	}
}
