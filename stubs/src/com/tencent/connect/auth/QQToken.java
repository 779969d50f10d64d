/* Stand-in for the Tencent QQ SDK's QQToken (the signed-in QQ identity), which no registry serves. */
package com.tencent.connect.auth;

public class QQToken {
	String openId;

	public String getOpenId() {
		return openId;
	}
}
