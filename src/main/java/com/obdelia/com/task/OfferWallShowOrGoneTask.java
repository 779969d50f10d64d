/*
 * Fetches the offer-wall switch in the background and saves its code under OFFERWALL_SHOW. Unlike
 * the book-city task it notifies no one, and a failed request keeps the previous value.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;

import org.json.JSONObject;

/**
 * 积分墙的显示/隐藏开关：取服务器的开关保存下来
 */
public class OfferWallShowOrGoneTask extends AsyncTask<Void, Void, Void> {

	private Activity act;

	public OfferWallShowOrGoneTask(Activity act) {
		this.act = act;
	}

	@Override
	protected Void doInBackground(Void... params) {
		JSONObject json = HttpImpl.ParseJson("http://app.example/app-switch?name=offerwall" + CommonUtils.getPublicArgs(act), "UTF-8");
		if (json != null) {
			MySharedPreferences.getMySharedPreferences(act).setValue("OFFERWALL_SHOW", json.optString("code"));
		}
		return null;
	}
}
