/*
 * Sends a text-only nested reply as a GET and reports the outcome to the handler. The text is
 * percent-encoded as GBK, and the reply is decoded as GB2312. A null result, from a failed request
 * or an exception while building the URL, sends 333 with the network error. Code 1 sends 555, and
 * any other code sends the server's msg.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 楼中楼回复（纯文字）：成功 555，其他 code 的 obj 为服务器信息，网络失败 333
 */
public class SonReplyThemeThread extends Thread {
	private Activity act;
	private Handler handler;
	private String uid, text, id, touserid;

	public SonReplyThemeThread(Activity act, Handler handler, String uid,
			String text, String id, String touserid) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
		this.text = text;
		this.id = id;
		this.touserid = touserid;
	}

	@Override
	public void run() {
		JSONObject result = null;
		try {
			// Only text is percent-encoded; the other values are inserted into the URL as given.
			result = HttpImpl.ParseJson("http://app.reader.example/posts-son_reply?userid="
					+ uid + "&token=" + BookApp.getCurrentUser().getToken() + "&id=" + id
					+ "&touserid=" + touserid + "&text=" + URLEncoder.encode(text, "gbk")
					+ CommonUtils.getPublicArgs(act), "gb2312");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = Message.obtain();
		if (result == null) {
			msg.what = 333;
			msg.obj = act.getResources().getString(R.string.network_err);
		} else if ("1".equals(result.optString("code"))) {
			msg.what = 555;
		} else {
			// what stays 0 from Message.obtain here, distinct from both 333 and 555.
			msg.obj = result.optString("msg");
		}
		handler.sendMessage(msg);
	}
}
