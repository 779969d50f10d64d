/*
 * Loads the user's guide settings in the background and hands them to BookApp. The URL is built in
 * the constructor, doInBackground returns null unless the reply has code 1, and onPostExecute on
 * the main thread passes a non-null result to BookApp.setGuide.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 获取用户的导读设置（语言、字体）交给 BookApp
 */
public class GuideLanguageTask extends AsyncTask<Void, Void, GuideLanguageTask.GuideLanguage> {

	/** 导读：1-语言 2-自定义字体 */
	public static class GuideLanguage {
		public String language;
		public String font;
	}

	private String url;

	public GuideLanguageTask(Activity act, String uid, String token) {
		url = "http://app.example/user-guide?uid=" + Uri.encode(uid) + "&token=" + Uri.encode(token)
				+ CommonUtils.getPublicArgs(act);
	}

	@Override
	protected GuideLanguage doInBackground(Void... params) {
		JSONObject json = HttpImpl.ParseJson(url, "UTF-8");
		if (json == null || !"1".equals(json.optString("code"))) {
			return null;
		}
		GuideLanguage guide = new GuideLanguage();
		// Missing fields become empty strings, not null.
		guide.language = json.optString("language");
		guide.font = json.optString("font");
		return guide;
	}

	@Override
	protected void onPostExecute(GuideLanguage guide) {
		if (guide != null) {
			BookApp.setGuide(guide);
		}
	}
}
