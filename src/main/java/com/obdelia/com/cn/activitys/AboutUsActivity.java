/*
 * Builds the screen in code from a single TextView that shows the app name and version, with no
 * layout file.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.utils.CommonUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		// The version comes from CommonUtils.getAppVersionName and follows the name after one
		// space.
		text.setText("关于我们\n" + getString(R.string.app_name) + " " + CommonUtils.getAppVersionName(this));
		setContentView(text);
	}
}
