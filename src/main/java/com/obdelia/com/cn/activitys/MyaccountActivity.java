/*
 * Shows a placeholder text, starts UserCoinDetailThread with the current user's uid and token, and
 * rewrites the text when the thread reports back through the handler.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.obdelia.com.beans.User;
import com.obdelia.com.threads.UserCoinDetailThread;

/**
 * 我的账户：点券、书券余额
 */
public class MyaccountActivity extends Activity {
	private TextView text;
	private UserCoinDetailThread thread;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what == 1 means the thread's ucdb holds both balances; any other value shows the
			// failure text.
			text.setText(msg.what == 1 ? "我的账户\n点券：" + thread.ucdb.getDianquan() + "\n书券："
					+ thread.ucdb.getShuquan() : "我的账户\n获取余额失败");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text = new TextView(this);
		text.setText("我的账户");
		setContentView(text);
		User user = BookApp.getCurrentUser();
		// The thread is assigned to the field before it starts, so the handler can read
		// thread.ucdb when the message arrives.
		thread = new UserCoinDetailThread(this, handler, user.getUid(), user.getToken());
		thread.start();
	}
}
