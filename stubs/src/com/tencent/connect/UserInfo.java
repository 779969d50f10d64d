/*
 * Stand-in for the Tencent QQ SDK's UserInfo (the QQ profile of the signed-in identity), which no
 * registry serves. It answers the stand-in identity's profile; its picture is served by the
 * backend stand-in from files/qq/<openid>.png.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		String pic = "http://downloads.example/qq/" + token.getOpenId() + ".png";
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ书友").put("gender", "男")
					.put("figureurl", pic).put("figureurl_qq_2", pic));
		} catch (JSONException e) {
			listener.onError(null);
		}
	}
}
