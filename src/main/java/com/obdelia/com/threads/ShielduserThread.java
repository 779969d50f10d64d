/*
 * Masks messages from another user on a background thread through one GET request, and forwards
 * the server code to a Handler.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShielduserThread extends Thread {
	private Activity act;
	private Handler handler;
	private String Uid, id;
	private ArrayList<String> list = new ArrayList<String>();

	public ShielduserThread(Activity act, Handler handler, String uid,
			String touserid) {
		this.act = act;
		this.handler = handler;
		this.Uid = uid;
		this.id = touserid;
	}

	@Override
	public void run() {
		String token = BookApp.getCurrentUser().getToken();
		String url = "";
		// The given uid goes into toUser and the other user's id into fromUser, so the masking
		// user is the recipient side.
		url = "http://app.reader.example/"
				+ "msg-mask_msg?toUser="
				+ Uid + "&token=" + token + "&fromUser=" + id
				+ CommonUtils.getPublicArgs(act);
		JSONObject jsonObject = HttpImpl.ParseJson(url, "gb2312");

		// The code is sent as what 888. A missing code field sends nothing. A null response sends
		// what 333 with a fixed error text.
		if (jsonObject != null) {
			try {
				String code = jsonObject.getString("code");
				Message msg = Message.obtain();
				msg.what = 888;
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
