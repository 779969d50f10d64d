/*
 * Serializable data holder for a feed post, so it can be put into an Intent or Bundle as a whole.
 * It exposes setters only, and each one stores its argument unchanged.
 */
package com.obdelia.com.beans;

import java.io.Serializable;

/** 动态（帖子），发表时先行广播给列表 */
public class TrendsMsgBean implements Serializable {
	/**
	 * Fixed version id: compatible changes such as adding fields keep older serialised forms
	 * readable while it stays 1, and changing it makes them fail to deserialise.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * feed_type and fid are ints that default to 0 when unset, whereas the string fields default
	 * to null.
	 */
	private int feed_type, fid;
	/**
	 * Counts such as isLove_count, comment_count and zanCount, and feed_time as well, are kept as
	 * strings; every field must be serializable, which String is.
	 */
	private String zhibotieUserid, zhibotieTitle, zhibotieContent, isImages, status, feed_sort, newImages,
			newSmallImages, zhibotieBigImage, zhibotieSmallImage, nickname, logo, feed_time, isLove_count,
			comment_count, zanCount, postsId;

	public void setFeed_type(int feed_type) {
		this.feed_type = feed_type;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setZhibotieUserid(String zhibotieUserid) {
		this.zhibotieUserid = zhibotieUserid;
	}

	public void setZhibotieTitle(String zhibotieTitle) {
		this.zhibotieTitle = zhibotieTitle;
	}

	public void setZhibotieContent(String zhibotieContent) {
		this.zhibotieContent = zhibotieContent;
	}

	public void setIsImages(String isImages) {
		this.isImages = isImages;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setFeed_sort(String feed_sort) {
		this.feed_sort = feed_sort;
	}

	public void setNewImages(String newImages) {
		this.newImages = newImages;
	}

	public void setNewSmallImages(String newSmallImages) {
		this.newSmallImages = newSmallImages;
	}

	public void setZhibotieBigImage(String zhibotieBigImage) {
		this.zhibotieBigImage = zhibotieBigImage;
	}

	public void setZhibotieSmallImage(String zhibotieSmallImage) {
		this.zhibotieSmallImage = zhibotieSmallImage;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setFeed_time(String feed_time) {
		this.feed_time = feed_time;
	}

	public void setIsLove_count(String isLove_count) {
		this.isLove_count = isLove_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public void setZanCount(String zanCount) {
		this.zanCount = zanCount;
	}

	public void setPostsId(String postsId) {
		this.postsId = postsId;
	}
}
