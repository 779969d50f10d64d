/*
 * Loads user-centre info on its own thread. A code-1 reply is parsed into the public userinfo
 * field, and then 10 is sent. Other replies send 4000 when the code is exactly "4000" and 0
 * otherwise; a failed request counts as an empty code and sends 0. userinfo is assigned before
 * message 10 is sent, so it should be read after that message.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;

import com.obdelia.base.util.JsonUtils;
import com.obdelia.com.beans.UserCenterNewbean;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 用户中心信息：成功10，登录过期4000，失败0
 */
public class UserInfoNewThread extends Thread {

	private Activity act;
	private Handler handler;
	private String uid, token;
	private int type;
	public UserCenterNewbean userinfo;

	public UserInfoNewThread(Activity act, Handler handler, String uid, String token, int type) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
		this.token = token;
		this.type = type;
	}

	@Override
	public void run() {
		JSONObject json = HttpImpl.ParseJson("http://app.reader.example/user-info_new?uid=" + uid + "&token=" + token
				+ "&type=" + type + CommonUtils.getPublicArgs(act), "UTF-8");
		String code = json == null ? "" : json.optString("code");
		if ("1".equals(code)) {
			// The whole reply is converted back to text and parsed again by JsonUtils into the
			// bean.
			userinfo = JsonUtils.fromJson(json.toString(), UserCenterNewbean.class);
			handler.sendEmptyMessage(10);
		} else {
			handler.sendEmptyMessage("4000".equals(code) ? 4000 : 0);
		}
	}
}
