/*
 * Stand-in for the WeChat SDK's WXAPIFactory, which no registry serves. Its API answers as a
 * device without WeChat does: not installed, so registering fails.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}
		};
	}
}
