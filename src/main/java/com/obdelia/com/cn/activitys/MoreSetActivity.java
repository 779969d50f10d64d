/*
 * Makes a single night-mode checkbox the whole screen. It reads its state from the "night_mode"
 * preference and writes each change straight back as "1" or "0".
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obdelia.com.utils.MySharedPreferences;

/**
 * 更多设置：夜间模式
 */
public class MoreSetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final MySharedPreferences sp = MySharedPreferences.getMySharedPreferences(this);
		CheckBox night = new CheckBox(this);
		night.setText("夜间模式");
		// A stored value other than "1", or no value at all, shows the box unchecked.
		night.setChecked("1".equals(sp.getValue("night_mode", "0")));
		night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				sp.setValue("night_mode", checked ? "1" : "0");
			}
		});
		setContentView(night);
	}
}
