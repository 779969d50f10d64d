/*
 * Data holder for a message list entry; all eight fields are strings, and only count, nickname and
 * userid have getters.
 */
package com.obdelia.com.beans;

/**
 * 消息列表的一项（官方消息、小纸条）
 */
public class InformationBean {
	private String appid;
	/**
	 * Kept as a string, so any use as a number needs parsing; it is null until set.
	 */
	private String count;
	private String logo;
	private String message;
	private String nickname;
	private String sex;
	private String userid;
	private String usermark;

	public String getCount() {
		return count;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserid() {
		return userid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsermark(String usermark) {
		this.usermark = usermark;
	}
}
