/*
 * Fetches the book-city switch in the background, stores its code under BOOKCITY_SHOW in
 * preferences, then sends message 4 to the handler on the main thread.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;

import org.json.JSONObject;

/**
 * 书城按钮的显示/隐藏开关：取服务器的开关保存下来，完成后发消息 4
 */
public class BookCityShowOrGoneTask extends AsyncTask<Void, Void, Void> {

	private Activity act;
	private Handler handler;

	public BookCityShowOrGoneTask(Activity act, Handler handler) {
		this.act = act;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		JSONObject json = HttpImpl.ParseJson("http://app.example/app-switch?name=bookcity" + CommonUtils.getPublicArgs(act), "UTF-8");
		// On failure the stored value is left unchanged, yet message 4 is still sent, so the
		// receiver reads whatever value was saved before.
		if (json != null) {
			MySharedPreferences.getMySharedPreferences(act).setValue("BOOKCITY_SHOW", json.optString("code"));
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		handler.sendEmptyMessage(4);
	}
}
