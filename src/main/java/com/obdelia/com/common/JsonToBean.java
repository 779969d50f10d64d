/*
 * Copies a fixed set of fields from a login or register JSON reply into a new User.
 */
package com.obdelia.com.common;

import com.obdelia.com.beans.User;

import org.json.JSONObject;

public class JsonToBean {

	/** 登录/注册应答转为User */
	public static User JsonToUser(JSONObject json) {
		// optString returns an empty string for missing keys, so no field is left null and no
		// exception is thrown; note that "userid" fills uid and "expireTime" fills expire_time.
		User user = new User();
		user.setCode(json.optString("code"));
		user.setContent(json.optString("content"));
		user.setUid(json.optString("userid"));
		user.setToken(json.optString("token"));
		user.setUsername(json.optString("username"));
		user.setNickname(json.optString("nickname"));
		user.setLogo(json.optString("logo"));
		user.setSex(json.optString("sex"));
		user.setExpire_time(json.optString("expireTime"));
		return user;
	}
}
