/*
 * Opens a page in a WebView, taking the title text and the URL from the launching Intent's extras.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdelia.com.R;

/**
 * 网页：标题"title"，地址"url"
 */
public class GeneralActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general);
		((TextView) findViewById(R.id.general_title)).setText(getIntent().getStringExtra("title"));
		WebView web = (WebView) findViewById(R.id.general_web);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
