/*
 * Fetches the ad list and posts it to the handler as message 100, whose data holds result. result
 * is the list array as JSON text, or an empty string when the request fails, the reply has no
 * list, or the list is empty, so the receiver handles all three cases the same way.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.http.HttpImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取广告信息，以消息 100 的 "result"（JSON 数组，没有广告时为空）交给界面
 */
public class LoadAdInfoThread extends Thread {

	private Handler handler;
	private String url;

	public LoadAdInfoThread(Activity act, Handler handler, String pt, String ct, String version, String channel) {
		this.handler = handler;
		url = "http://app.example/ad-list?pt=" + Uri.encode(pt) + "&ct=" + Uri.encode(ct) + "&v="
				+ Uri.encode(version) + "&channel=" + Uri.encode(channel);
	}

	@Override
	public void run() {
		JSONObject json = HttpImpl.ParseJson(url, "UTF-8");
		JSONArray list = json == null ? null : json.optJSONArray("list");
		// obtainMessage binds the message to this handler, so it is delivered on the handler's
		// thread.
		Message msg = handler.obtainMessage(100);
		Bundle data = new Bundle();
		data.putString("result", list == null || list.length() == 0 ? "" : list.toString());
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
