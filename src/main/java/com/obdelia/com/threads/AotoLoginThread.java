/*
 * Runs auto login off the main thread. It first stores today's date as yyyyMMdd, then, only if a
 * user is logged in, refreshes that user from the server using its uid and token. On the success
 * code it replaces the current user with the parsed one and starts the chat login task on the UI
 * thread, without tips or callback.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

import com.obdelia.com.beans.User;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.task.LoginHuanXinTask;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自动登录：记下今天的日期，已登录时从服务器刷新本地保存的用户，并登录聊天服务器
 */
public class AotoLoginThread extends Thread {

	private Activity act;

	public AotoLoginThread(Activity act, Handler handler) {
		this.act = act;
	}

	@Override
	public void run() {
		LocalStore.setStime(act, new SimpleDateFormat("yyyyMMdd").format(new Date()));
		User user = BookApp.getCurrentUser();
		if (user == null) {
			return;
		}
		JSONObject json = HttpImpl.ParseJson("http://app.example/user-auto_login?uid=" + Uri.encode(user.getUid())
				+ "&token=" + Uri.encode(user.getToken()) + CommonUtils.getPublicArgs(act), "UTF-8");
		if (json != null && User.LOGIN_SUCCESS.equals(json.optString("code"))) {
			final User fresh = JsonToBean.JsonToUser(json);
			BookApp.setUser(fresh);
			// The chat login task is created and executed on the UI thread rather than on this
			// worker thread.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new LoginHuanXinTask(act, fresh.getUid(), fresh.getToken(), false, null).execute();
				}
			});
		}
	}
}
