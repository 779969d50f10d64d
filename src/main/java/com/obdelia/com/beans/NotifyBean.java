/*
 * Data holder for a notification entry with eleven string fields; only id and type can be read
 * back through getters, and the rest have setters only.
 */
package com.obdelia.com.beans;

/**
 * 通知列表的一项
 */
public class NotifyBean {
	private String app_id;
	private String bookid;
	private String host;
	private String id;
	private String logo;
	private String name;
	private String postid;
	private String sex;
	/**
	 * A string, so any branching on it compares text rather than numbers; it is null until set.
	 */
	private String type;
	private String userid;
	private String usermark;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsermark(String usermark) {
		this.usermark = usermark;
	}
}
