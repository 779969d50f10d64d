/*
 * Getter-only holder of eight string fields for the user centre; since there are no setters, an
 * instance built with new keeps them all null.
 */
package com.obdelia.com.beans;

/**
 * 用户中心信息（user-info_new 的应答）
 */
public class UserCenterNewbean {
	/**
	 * The balances and the two settings are strings too, so callers parse or compare them as text.
	 */
	private String nickname, mobile, email, logoUrl, yuedubi_count, shuquan_count, private_chat_set, person_data_set;

	public String getNickname() {
		return nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getYuedubi_count() {
		return yuedubi_count;
	}

	public String getShuquan_count() {
		return shuquan_count;
	}

	public String getPrivate_chat_set() {
		return private_chat_set;
	}

	public String getPerson_data_set() {
		return person_data_set;
	}
}
