/*
 * Logs in to the chat SDK through EMChatManager, using uid and token as the credentials. On
 * success it stores them in BookApp.hxSDKHelper and forwards to the optional callback. On failure
 * it can show a toast and forwards the error code and message.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.cn.activitys.BookApp;

/**
 * 登录聊天服务器（账号为用户 id，密码为 token），成功后记下账号密码
 */
public class LoginHuanXinTask extends AsyncTask<Void, Void, Void> {

	private Activity act;
	private String uid, token;
	private boolean showTip;
	private EMCallBack callBack;

	/** showTip 为 true 时登录失败给出提示；callBack 可为 null */
	public LoginHuanXinTask(Activity act, String uid, String token, boolean showTip, EMCallBack callBack) {
		this.act = act;
		this.uid = uid;
		this.token = token;
		this.showTip = showTip;
		this.callBack = callBack;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Results are reported only through this callback; the task's own result is always null.
		EMChatManager.getInstance().login(uid, token, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The credentials are saved before the caller's callback runs, so that callback
				// can rely on them.
				BookApp.hxSDKHelper.setHXId(uid);
				BookApp.hxSDKHelper.setPassword(token);
				if (callBack != null) {
					callBack.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (showTip) {
					ViewUtils.toastOnUI(act, "聊天登录失败：" + message, Toast.LENGTH_SHORT);
				}
				if (callBack != null) {
					callBack.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		return null;
	}
}
