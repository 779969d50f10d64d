/*
 * Shows the current user's username and uid in a plain text view; a current user must already be
 * set, because it is dereferenced directly.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obdelia.com.beans.User;

/**
 * 个人中心
 */
public class MyCollectionCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		User user = BookApp.getCurrentUser();
		TextView text = new TextView(this);
		text.setText("个人中心\n" + user.getUsername() + "（ID " + user.getUid() + "）");
		setContentView(text);
	}
}
