/*
 * Sends a message from one user to another on a background thread through a GET URL, choosing the
 * personal or group endpoint by appid, and forwards the server code to a Handler.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obdelia.com.R;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageThread extends Thread {
	private Activity act;
	private Handler handler;
	private String Uid, touserid, message,mAppid;
	private ArrayList<String> list = new ArrayList<String>();

	public SendMessageThread(Activity act, Handler handler, String uid,
                             String message, String touserid,String mAppid) {
		this.act = act;
		this.handler = handler;
		this.Uid = uid;
		this.touserid = touserid;
		this.message = message;
		this.mAppid = mAppid;
	}

	@Override
	public void run() {
		// BookApp's current user must be set, since its token is read before anything else.
		String token = BookApp.getCurrentUser().getToken();

		String url = "";
		// 个人微博为msg-add_message
		
			url = "http://app.reader.example/" + "msg-add_message?fromUser=" + Uid + "&token="
					+ token + "&toUser=" + touserid + "&message=" + message
					+ CommonUtils.getPublicArgs(act);
			// An appid of "3" switches to the group endpoint. Any other value, including empty or
			// null, keeps the personal endpoint. The message text goes into the URL exactly as
			// given.
			if(!TextUtils.isEmpty(mAppid)&&mAppid.equals("3")){
				url = "http://app.reader.example/" + "msg-add_group_message?fromUser=" + Uid + "&token="
						+ token + "&toUser=" + touserid + "&message=" + message
						+ CommonUtils.getPublicArgs(act);
			}

		JSONObject jsonObject = HttpImpl.ParseJson(url, "gb2312");

		// The code is sent as what 666. A missing code field throws and sends nothing. A null
		// response sends what 333 with the network-error string.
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
			msg.obj = act.getResources().getString(R.string.network_err);
			handler.sendMessage(msg);
		}
		super.run();
	}
}
