/*
 * Shows another user's name and id from the "toUsername" and "toUserid" string extras; a missing
 * extra is concatenated as the text "null".
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 他人主页：显示用户名和id（extras "toUsername"、"toUserid"）
 */
public class TAUserCenterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(getIntent().getStringExtra("toUsername") + "\nID: " + getIntent().getStringExtra("toUserid"));
		setContentView(tv);
	}
}
