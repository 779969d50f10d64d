/*
 * Wraps one itemid string, which RewardAdapter parses as an integer amount.
 */
package com.obdelia.com.beans;

/**
 * 打赏金额项，itemid 为金额（显示时除以100）
 */
public class RewardBean {
	private String itemid;

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
}
