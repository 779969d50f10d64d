/*
 * Plain helper class rather than an Activity subclass. show() creates a WeChat API object for
 * APP_ID, shows a toast and stops if the WeChat client is not installed, and otherwise registers
 * the app id.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.widget.Toast;

import com.obdelia.com.listener.OnLoginListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录
 */
public class WeiXinloginActivity {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private OnLoginListener listener;

	public void setOnLoginListener(OnLoginListener listener) {
		this.listener = listener;
	}

	public void show(Activity act) {
		IWXAPI api = WXAPIFactory.createWXAPI(act, APP_ID, true);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(act, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		// 授权结果由微信回调给listener
		api.registerApp(APP_ID);
	}
}
