/*
 * Stand-in for the Tencent QQ SDK's QQAuth (QQ sign-in), which no registry serves.
 * login signs in at once with one stand-in identity and answers its openid.
 */
package com.tencent.connect.auth;

import android.content.Context;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuth {
	public static final String STANDIN_OPENID = "5A0E0B6C7D1F4E2A9B8C3D4E5F607182";

	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return token.openId != null;
	}

	public QQToken getQQToken() {
		return token;
	}

	public int login(Context context, String scope, IUiListener listener) {
		token.openId = STANDIN_OPENID;
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("openid", token.openId));
		} catch (JSONException e) {
			listener.onError(null);
		}
		return 0;
	}

	public void logout(Context context) {
		token.openId = null;
	}
}
