/*
 * Asks the server to delete one notification for the current user on a background thread and
 * reports the outcome to a Handler. The response's code string is posted as message 666. A null
 * response is posted as message 333 with a fixed error text. The notification's sender id is sent
 * as the fromUser parameter.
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

/**
 * 删除用户通知
 */
public class DeleteUserInformationThread extends Thread {
	private Handler handler;
	private Activity act;
	private ArrayList<String> list = new ArrayList<String>();
	private String Uid;
	private String appid;
	private String id;

	public DeleteUserInformationThread(Activity act, Handler handler,
									   String uid, String appid, String id) {
		super();
		this.act = act;
		this.handler = handler;
		Uid = uid;
		this.appid = appid;
		this.id = id;
	}

	@Override
	public void run() {
		String args = "";
		args += CommonUtils.getPublicArgs(act);
		String token = BookApp.getCurrentUser().getToken();
		String url = "http://app.novel.example/"
				+ "msg-official_msg_notify_del?" + "toUser=" + Uid + "&token="
				+ token + "&" + "appid=" + appid + "&fromUser=" + id + args;
		// A null result is treated as a connection failure and answered with message 333 below.
		JSONObject jsonObject = HttpImpl.ParseJson(url, "gb2312");
		if (jsonObject != null) {
			try {
				// getString throws when "code" is absent; the catch below then swallows it, and
				// the Handler gets no message.
				String code = jsonObject.getString("code");
				Message message = Message.obtain();
				message.what = 666;
				// The code stays a String, so the receiver has to compare it as text, e.g. "1".
				message.obj = code;
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message message = Message.obtain();
			message.what = 333;
			message.obj = "网络连接异常，请检查后重试";
			handler.sendMessage(message);
		}
		// No Runnable was given to the constructor, so this call does nothing.
		super.run();
	}
}
