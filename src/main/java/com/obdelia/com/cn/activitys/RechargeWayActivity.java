/*
 * Shows one button that starts a payment through ActivityHelper.runPayOnUi, passing the current
 * user's uid. Only the failure callback is handled here, with a toast.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belsanex.cn.ganga.offline.activity.ActivityHelper;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

/**
 * 充值：通过支付渠道购买点券
 */
public class RechargeWayActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button pay = new Button(this);
		pay.setText("充值1000点券（10元）");
		pay.setOnClickListener(this);
		setContentView(pay);
	}

	@Override
	public void onClick(View v) {
		// Passes the item key "dianquan_1000", the number 1000 and a label matching the button
		// text; a current user must exist, because its uid is read directly.
		ActivityHelper.runPayOnUi(this, "dianquan_1000", 1000, "1000点券", BookApp.getCurrentUser().getUid(),
				new SFIPayResultListener() {
					@Override
					public void onFailed(String result) {
						Toast.makeText(RechargeWayActivity.this, "充值未完成", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
