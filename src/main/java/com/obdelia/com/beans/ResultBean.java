/*
 * Holds one string code that can be read but has no setter, so it is null until populated.
 */
package com.obdelia.com.beans;

/**
 * 服务器开关的应答
 */
public class ResultBean {
	private String code;

	public String getCode() {
		return code;
	}
}
