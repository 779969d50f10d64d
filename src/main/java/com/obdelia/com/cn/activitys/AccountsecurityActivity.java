/*
 * Shows the current username and lets the user enter an email, a phone number and a new name; on
 * save it starts UpdateInfoThread with the trimmed inputs plus uid and token.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.threads.UpdateInfoThread;

/**
 * 账户安全：绑定邮箱、手机，修改用户名
 */
public class AccountsecurityActivity extends Activity implements View.OnClickListener {
	private EditText email, phone, username;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountsecurity);
		email = (EditText) findViewById(R.id.account_email);
		phone = (EditText) findViewById(R.id.account_phone);
		username = (EditText) findViewById(R.id.account_username);
		// Requires a logged-in user: if BookApp.getCurrentUser returns null, the next line throws.
		user = BookApp.getCurrentUser();
		username.setText(user.getUsername());
		findViewById(R.id.account_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The Handler is created here on the UI thread, which binds it to the main looper so the
		// worker can post results back; each tap starts a new thread.
		new UpdateInfoThread(this, new Handler(), user.getUid(), user.getToken(), email.getText().toString().trim(),
				phone.getText().toString().trim(), username.getText().toString().trim()).start();
	}
}
