/*
 * Data holder for the logged-in user; code carries a result value, and uid and token are what
 * AccountsecurityActivity passes to UpdateInfoThread.
 */
package com.obdelia.com.beans;

/**
 * 登录用户（以JSON保存在本地）
 */
public class User {
	/**
	 * The value "1" is kept as a string, so comparisons with it must use equals rather than ==.
	 */
	public static final String LOGIN_SUCCESS = "1";

	/**
	 * sex and expire_time have setters only; expire_time is a string, so any expiry check has to
	 * parse it.
	 */
	private String uid, username, nickname, token, logo, sex, code, content, expire_time;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}
}
