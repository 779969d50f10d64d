/*
 * Plain data holder for three string fields (article id, title and uid), each with a getter and a
 * setter.
 */
package com.obdelia.com.beans;

/**
 * 书架上的书
 */
public class BFBook {
	private String articleid, title, uid;

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
