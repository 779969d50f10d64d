/*
 * Registers an account on a background thread and reports the outcome to the UI through a Handler,
 * either as empty messages or as a posted toast.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.beans.User;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegistThread extends Thread {

	private String username;
	private String passwdhash;
	private String mobile;
	private String nickname;
	private Handler handler;
	private Context context;
	ProgressDialog progress;

	/**
	 * The password arrives as passwds and is sent unchanged. The context must be an Activity,
	 * because run casts it.
	 */
	public RegistThread(Context context, String name, String passwds,
			String mobile, Handler handler, String nickname,
			ProgressDialog progress) {
		this.username = name;
		this.passwdhash = passwds;
		this.mobile = mobile;
		this.handler = handler;
		this.context = context;
		this.nickname = nickname;
		this.progress = progress;

	}

	@Override
	public void run() {
		JSONObject regist = HttpImpl.regist((Activity) context, username,
				passwdhash, mobile, nickname);
		// A null result sends empty message 0 and ends the thread.
		if (regist == null) {
			handler.sendEmptyMessage(0);
			return;
		}

		LogUtils.debug("Regist = " + regist);

		User user = JsonToBean.JsonToUser(regist);

		if (null != user) {
			String code = user.getCode();
			final String msg = user.getContent();
			// On code "1", the user is stored in BookApp and the login is saved before message 1
			// is sent, so the handler can read the stored user.
			if (code.equals("1")) {

				BookApp.setUser(user);

				CommonUtils.saveLoginStatus(context, user.getUid(),
						Constants.LoginType.def);

				handler.sendEmptyMessage(1);

			} else {
				// A failure with a message is handled on the handler's thread: the progress dialog
				// is dismissed first, then the message is toasted. A failure without a message, or
				// a null user, sends nothing to the handler.
				if (!TextUtils.isEmpty(msg)) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (progress != null && progress.isShowing()) {
								progress.cancel();
								progress = null;
							}
							ViewUtils.toastOnUI((Activity) context, msg,
									Toast.LENGTH_SHORT);
						}
					});

				}
			}

		}
	}
}
