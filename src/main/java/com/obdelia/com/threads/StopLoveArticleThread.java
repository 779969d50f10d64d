/*
 * Sends a stop-report request from the current user against a target id on a background thread,
 * and forwards the server code to a Handler.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StopLoveArticleThread extends Thread {
	private Activity act;
	private Handler handler;
	private String id;

	public StopLoveArticleThread(Activity act, Handler handler, String uid,
			String id) {
		this.act = act;
		this.handler = handler;
		this.id = id;

	}

	@Override
	public void run() {

		// The sender and token come from BookApp's current user, not from a constructor argument.
		// This request uses appid 3.
		String url = "http://app.reader.example"
				+ "/event-stop_report?&appid=3&token="
				+ BookApp.getCurrentUser().getToken() + "&from="
				+ BookApp.getCurrentUser().getUid() + "&to=" + id
				+ CommonUtils.getPublicArgs(act);

		JSONObject jsonObject = HttpImpl.ParseJson(url, "gb2312");

		// The code is sent as what 666. A missing code field sends nothing. A null response sends
		// what 333 with a fixed error text.
		if (jsonObject != null) {
			try {
				String code = jsonObject.getString("code");
				Message msg = Message.obtain();
				msg.what = 666;
				msg.obj = code;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			Message msg = Message.obtain();
			msg.what = 333;
			msg.obj = "网络连接异常，请检查后重试";
			handler.sendMessage(msg);
		}
		super.run();
	}
}
