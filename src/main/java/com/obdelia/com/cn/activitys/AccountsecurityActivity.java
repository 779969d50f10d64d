package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 账户安全
 */
public class AccountsecurityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("账户安全\n绑定手机或邮箱后可找回密码，保护账户");
		setContentView(text);
	}
}
