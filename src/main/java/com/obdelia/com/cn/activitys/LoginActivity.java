/*
 * Logs in or registers with the typed username and password. A login runs an HTTP request on a
 * background thread, sending the MD5 hex of the password. It parses the JSON reply into a User,
 * sets it as the current user and saves the login status on success, then posts the outcome back
 * to the UI thread. Registration is handed to RegistThread, which reports back through the
 * handler. Both paths end in loginDone, which either shows an error or leaves the screen.
 */
package com.obdelia.com.cn.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.RegistThread;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 账号登录、注册：有"Tag"时登录后返回调用者，否则打开用户中心
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText name, passwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		name = (EditText) findViewById(R.id.login_username);
		passwd = (EditText) findViewById(R.id.login_passwd);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_regist).setOnClickListener(this);
	}

	/** RegistThread: 1 注册成功并已登录，0 网络错误（其余由它自己提示） */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// what == 1 means RegistThread has already set the current user, so that user is passed
		// on; any other value is passed as null and shown as a network error.
		@Override
		public void handleMessage(Message msg) {
			loginDone(msg.what == 1 ? BookApp.getCurrentUser() : null);
		}
	};

	@Override
	public void onClick(View v) {
		// The username is trimmed, but the password is taken exactly as typed, so surrounding
		// spaces become part of its hash.
		final String n = name.getText().toString().trim(), p = passwd.getText().toString();
		if (n.length() == 0 || p.length() == 0) {
			Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both buttons share this listener; the registration button's id picks registration, and
		// any other id is treated as a login.
		if (v.getId() == R.id.login_regist) {
			new RegistThread(this, n, Util.md5(p), "", handler, n, null).start();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				JSONObject json = HttpImpl.ParseJson("http://app.reader.example/login?username=" + Uri.encode(n)
						+ "&passwdhash=" + Util.md5(p) + CommonUtils.getPublicArgs(LoginActivity.this), "UTF-8");
				// A null JSON reply becomes a null user, which loginDone reports as a network
				// error.
				final User user = json == null ? null : JsonToBean.JsonToUser(json);
				// Only a reply whose code equals LOGIN_SUCCESS changes app state; failed replies
				// still reach loginDone so their content text can be shown.
				if (user != null && User.LOGIN_SUCCESS.equals(user.getCode())) {
					BookApp.setUser(user);
					CommonUtils.saveLoginStatus(LoginActivity.this, user.getUid(), Constants.LoginType.def);
				}
				// Toasts and activity changes must run on the main thread, so the result is handed
				// back with runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loginDone(user);
					}
				});
			}
		}.start();
	}

	private void loginDone(User user) {
		if (user == null) {
			Toast.makeText(this, R.string.network_err, Toast.LENGTH_SHORT).show();
		} else if (!User.LOGIN_SUCCESS.equals(user.getCode())) {
			Toast.makeText(this, user.getContent(), Toast.LENGTH_SHORT).show();
		} else {
			// finish() runs in both cases, so with a "Tag" extra the calling activity underneath
			// comes back to the front.
			if (TextUtils.isEmpty(getIntent().getStringExtra("Tag"))) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("id", R.id.main_usercenter);
				startActivity(intent);
			}
			finish();
		}
	}
}
