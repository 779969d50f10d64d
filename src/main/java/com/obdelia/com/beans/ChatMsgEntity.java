/*
 * Data holder for one chat message; ChatMsgViewAdapter uses msgType to pick a side and logo to
 * load the avatar.
 */
package com.obdelia.com.beans;

/** 一条私信 */
public class ChatMsgEntity {
	/**
	 * touserid and userid can be set but have no getters.
	 */
	private String name, date, message, logo, touserid, userid;
	/** true 对方发的，false 自己发的 */
	private boolean msgType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setTouserid(String touserid) {
		this.touserid = touserid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * An unset value defaults to false, which places the message on the right as one's own.
	 */
	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
