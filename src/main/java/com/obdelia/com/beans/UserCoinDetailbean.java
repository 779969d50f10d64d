/*
 * Holds a response code and two balances, all strings with getters and setters, so the balances
 * must be parsed before any arithmetic.
 */
package com.obdelia.com.beans;

/**
 * 用户的点券、书券
 */
public class UserCoinDetailbean {
	private String code, dianquan, shuquan;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDianquan() {
		return dianquan;
	}

	public void setDianquan(String dianquan) {
		this.dianquan = dianquan;
	}

	public String getShuquan() {
		return shuquan;
	}

	public void setShuquan(String shuquan) {
		this.shuquan = shuquan;
	}
}
