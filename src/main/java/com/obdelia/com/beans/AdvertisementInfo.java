/*
 * Plain data holder for one advertisement slot. All fields except show are strings, including file
 * size, duration and the start and finish times, so any arithmetic or date comparison on them
 * needs parsing first.
 */
package com.obdelia.com.beans;

/**
 * 广告位（以JSON保存在本地）
 */
public class AdvertisementInfo {
	/**
	 * adId, adName, adType and startTime have setters but no getters, so other code cannot read
	 * them back through this class; unset fields stay null.
	 */
	private String adPosition, adId, adName, adType, adUrl, adLogoUrl, adFileSize, showDuration, startTime, finishTime;
	/**
	 * Defaults to false until setShow is called.
	 */
	private boolean show;

	public String getAdPosition() {
		return adPosition;
	}

	public void setAdPosition(String adPosition) {
		this.adPosition = adPosition;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getAdLogoUrl() {
		return adLogoUrl;
	}

	public void setAdLogoUrl(String adLogoUrl) {
		this.adLogoUrl = adLogoUrl;
	}

	public String getAdFileSize() {
		return adFileSize;
	}

	public void setAdFileSize(String adFileSize) {
		this.adFileSize = adFileSize;
	}

	public String getShowDuration() {
		return showDuration;
	}

	public void setShowDuration(String showDuration) {
		this.showDuration = showDuration;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
