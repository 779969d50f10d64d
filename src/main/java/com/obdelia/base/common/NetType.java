/*
 * Result of NetUtils.checkNet; every connected network that is not Wi-Fi maps to TYPE_MOBILE.
 */
package com.obdelia.base.common;

/**
 * 网络类型
 */
public enum NetType {
	TYPE_NONE, TYPE_WIFI, TYPE_MOBILE
}
