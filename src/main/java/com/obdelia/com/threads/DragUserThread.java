/*
 * Sends a like from userId to touserid on a background thread and reports the server's answer to a
 * Handler. The code is parsed to an int and posted in arg1 of message 999. When no response comes
 * back, the Handler gets message 333 with a fixed error text. The token is read from BookApp's
 * current user, so a user must be logged in.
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

/**
 * 点赞用户
 *
 */
public class DragUserThread extends Thread {
	private Handler handler;
	private Activity act;
	private String userId;
	private String touserid;


	/**
	 * Parameter order differs from the other threads: the two user ids come before the Handler.
	 */
	public DragUserThread(Activity act, String userId, String touserid,
						  Handler handler) {
		super();
		this.act = act;
		this.userId = userId;
		this.handler = handler;
		this.touserid = touserid;
	}

	@Override
	public void run() {
		String args = "";
		args += CommonUtils.getPublicArgs(act);
		String token = BookApp.getCurrentUser().getToken();
		String url = "http://app.novel.example/" + "user-up?" + "touserid="
				+ touserid + "&userid=" + userId + "&token=" + token + args;
		JSONObject jsonObject = HttpImpl.ParseJson(url, "gb2312");
		if (jsonObject != null) {
			try {
				// A response without "code" throws and is only logged, so nothing is posted.
				String code = jsonObject.getString("code");
				Message message = Message.obtain();
				message.what = 999;
				// arg1 carries the numeric code, e.g. "1" arrives as 1.
				message.arg1 = Integer.parseInt(code);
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
		// Thread.run has no target here, so this call has no effect.
		super.run();
	}
}
