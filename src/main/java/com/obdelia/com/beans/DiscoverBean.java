/*
 * Data holder for a forum post in which every field has a setter but only userid has a getter, so
 * userid is the only value other code can read back through accessors.
 */
package com.obdelia.com.beans;

/** 论坛帖子 */
public class DiscoverBean {
	/**
	 * Counts such as dragCount, loveCount and hostmax, along with gender, time and isImages, are
	 * all strings, so any numeric or flag use needs parsing; unset fields are null.
	 */
	private String content, dragCount, gender, time, userlogo, title, id, postdId, userid,
			username, newImage, description, loveCount, hostmax, usermark, isImages, newImages,
			newSmallImages;
	/**
	 * Images come in two forms: the arrays image and smallImages, and the single strings newImage,
	 * newImages and newSmallImages. The setters store each array reference as given, without
	 * copying.
	 */
	private String[] image, smallImages;
	/**
	 * Defaults to false until setLove is called.
	 */
	private boolean love;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDragCount(String dragCount) {
		this.dragCount = dragCount;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUserlogo(String userlogo) {
		this.userlogo = userlogo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPostdId(String postdId) {
		this.postdId = postdId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNewImage(String newImage) {
		this.newImage = newImage;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLoveCount(String loveCount) {
		this.loveCount = loveCount;
	}

	public void setHostmax(String hostmax) {
		this.hostmax = hostmax;
	}

	public void setUsermark(String usermark) {
		this.usermark = usermark;
	}

	public void setIsImages(String isImages) {
		this.isImages = isImages;
	}

	public void setNewImages(String newImages) {
		this.newImages = newImages;
	}

	public void setNewSmallImages(String newSmallImages) {
		this.newSmallImages = newSmallImages;
	}

	public void setImage(String[] image) {
		this.image = image;
	}

	public void setSmallImages(String[] smallImages) {
		this.smallImages = smallImages;
	}

	public void setLove(boolean love) {
		this.love = love;
	}
}
