/*
 * Shows the guide layout; tapping its start button opens MainActivity with the bookshelf tab
 * selected, then finishes this screen so Back does not return to it.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdelia.com.R;

/**
 * 首次启动的引导页，进入书架
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideActivity.this, MainActivity.class);
				intent.putExtra("id", R.id.main_bookshelf);
				startActivity(intent);
				finish();
			}
		});
	}
}
