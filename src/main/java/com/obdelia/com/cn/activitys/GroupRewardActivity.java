/*
 * Lets a signed-in reader tip the author of an article and hands the tip details back to the
 * activity that launched it. On creation it reads the article id and author from the launching
 * intent and wires the views. When a user is signed in, it also asks the server for tip amounts,
 * and a reply with code "1" swaps the fixed radio amounts for a grid of server amounts. Radio and
 * grid choices both write the shared money field, the isNewRewardMoney flag and the hint text. The
 * send button converts money into actualMoney and starts SupportAuthorLastTask, whose callback
 * returns the message, amount and a reader/author line with RESULT_OK.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.RewardAdapter;
import com.obdelia.com.beans.RewardBean;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.OkHttpClientManager;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.task.SupportAuthorLastTask;
import com.obdelia.com.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupRewardActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener{
	private static final String mPageName = "GroupRewardActivity";
	/**
	 * The two placeholders take the user id and then the token; the shared public arguments are
	 * appended after formatting.
	 */
	private static final String REWARD_REMAIN_URL = "https://app.bookreader.example/user-reward_remain?userid=%s&token=%s";

	private TextView rightTv, title;
	private RadioButton fifty, oneHundred, fiveHundred, oneThousand;
	private ImageView btn_back;
	private Button sendHongbaoBtn;
	private RadioGroup rg_money;
	private EditText contentEdit;
	private RelativeLayout topbarlayout;
	private String username = null;// 用户名字
	private String author = null;// 作者
	private String articleid;
	/**
	 * Tip message template whose one placeholder gets the float money, so an amount of 50 appears
	 * as 50.0 in the hint.
	 */
	private String content = "写得很好，朕打赏%s元宝";
	/**
	 * Filled with the username and then the author once the tip succeeds, and returned as
	 * ds_footText.
	 */
	private String dashangText = "%s打赏了作者%s";
	/**
	 * Returned as ds_Text: the formatted template, or the user's own text if the edit box is not
	 * empty at send time.
	 */
	private String description;
	private String rewardname;
	private float money = 1;// 选中的金钱
	private float actualMoney = 0;// 真实的金钱
	private ProgressDialog pd = null;
	private LinearLayout defaultMoneylayout;
	private GridView gridView;
	private ArrayList<RewardBean> rewardList;
	private RewardAdapter rewardAdapter = null;
	/**
	 * True only while money holds a server amount divided by 100, so onClick multiplies it back;
	 * any radio change clears it.
	 */
	private boolean isNewRewardMoney = false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.group_reward_new_layout);
		CloseActivity.add(this);
		// Views and rewardAdapter must exist before the request starts, because its callback
		// writes to gridView, defaultMoneylayout, rewardAdapter and contentEdit. With no user the
		// radio amounts stay, and sending asks for a login.
		init();
		inintView();
		if (BookApp.getCurrentUser() != null) {
			getRewardListFromServer();
		}
	}

	private void getRewardListFromServer() {
		// The dialog is dismissed at the top of both callbacks, so a failed or empty reply still
		// closes it.
		pd = ViewUtils.progressLoading(this);
		String url = String
				.format(REWARD_REMAIN_URL,
						BookApp.getCurrentUser().getUid(), BookApp.getCurrentUser()
								.getToken());
		url += CommonUtils.getPublicArgs(GroupRewardActivity.this);
		// Logs the URL with the token masked and without the public arguments.
		LogUtils.debug("REWARD_REMAIN_URL="
				+ String.format(REWARD_REMAIN_URL, BookApp.getCurrentUser().getUid(), "***"));
		OkHttpClientManager.getInstance().getAsyn(url,
				new OkHttpClientManager.StringCallback() {
					@Override
					public void onFailure(Request request, IOException e) {
						// On network failure the radio amounts shown by inintView stay in place.
						CommonUtils.cancelProgressDialog(pd);
					}

					@Override
					public void onResponse(String response) {
						CommonUtils.cancelProgressDialog(pd);
						JSONObject object;
						if (!TextUtils.isEmpty(response)) {
							try {
								object = new JSONObject(response);
								String code = object.optString("code");
								// Only code "1" switches to the grid; any other code, including a
								// missing one, keeps the radio layout visible.
								if (!TextUtils.isEmpty(code)
										&& code.equals("1")) {
									rewardList = new ArrayList<RewardBean>();
									JSONArray array = object
											.optJSONArray("list");
									// With no list array, the views, adapter and flag are left as
									// they were.
									if (array != null) {
										for (int i = 0; i < array.length(); i++) {
											RewardBean bean = new RewardBean();
											JSONObject item = array
													.optJSONObject(i);
											// Only itemid is read from each entry; it holds the
											// amount at 100 times the value shown.
											bean.setItemid(item
													.optString("itemid"));
											rewardList.add(bean);
										}
										gridView.setVisibility(View.VISIBLE);
										defaultMoneylayout
												.setVisibility(View.GONE);
										rewardAdapter.setRewardList(rewardList);
										// The first item becomes the default choice. For example,
										// itemid "500" gives money 5.0 and a hint built with 5.0.
										// An empty first itemid keeps the current money and flag.
										if (rewardList != null
												&& rewardList.size() > 0
												&& !TextUtils
														.isEmpty(rewardList
																.get(0)
																.getItemid())) {
											isNewRewardMoney = true;
											money = Integer.parseInt(rewardList
													.get(0).getItemid()) / 100f;
											description = String.format(
													content, money);
											contentEdit.setHint(description);
										}
									}
								} else {
									isNewRewardMoney = false;
									gridView.setVisibility(View.GONE);
									defaultMoneylayout
											.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	private void init() {
		// Sets the starting amount to 50, the same value the fifty radio gives, in place of the
		// field's initial 1.
		money = 50;
		description = String.format(content, money);
		articleid = getIntent().getStringExtra("articleid");
		author = getIntent().getStringExtra("author");
		// The display name prefers the nickname and falls back to the username; with no user it
		// stays null, and sending then only asks for a login.
		if (BookApp.getCurrentUser() != null) {
			username = TextUtils.isEmpty(BookApp.getCurrentUser().getNickname())
					?BookApp.getCurrentUser().getUsername():BookApp.getCurrentUser().getNickname();
		}
	}

	@SuppressWarnings("deprecation")
	public void inintView() {
		title = (TextView) findViewById(R.id.topbar);
		rightTv = (TextView) findViewById(R.id.posttv);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		topbarlayout = (RelativeLayout) findViewById(R.id.topbarlayout);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		sendHongbaoBtn = (Button) findViewById(R.id.sendBtn);
		rg_money = (RadioGroup) findViewById(R.id.rg_money_select);
		fifty = (RadioButton) findViewById(R.id.fifty);
		oneHundred = (RadioButton) findViewById(R.id.one_hundred);
		fiveHundred = (RadioButton) findViewById(R.id.five_hundred);
		oneThousand = (RadioButton) findViewById(R.id.one_thousand);
		defaultMoneylayout = (LinearLayout) findViewById(R.id.moneylayout);
		gridView = (GridView) findViewById(R.id.moneygridlayout);
		// 默认情况显示默认充值模式
		defaultMoneylayout.setVisibility(View.VISIBLE);
		fifty.setTypeface(BookApp.tf);
		oneHundred.setTypeface(BookApp.tf);
		fiveHundred.setTypeface(BookApp.tf);
		oneThousand.setTypeface(BookApp.tf);

		title.setText("打赏作者");
		rightTv.setText("去充值");
		rightTv.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.white));
		rightTv.setTextColor(getResources().getColor(R.color.white));
		rightTv.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		sendHongbaoBtn.setOnClickListener(this);
		rg_money.setOnCheckedChangeListener(this);
		topbarlayout
				.setBackgroundColor(getResources().getColor(R.color.topbar));

		sendHongbaoBtn
				.setBackgroundResource(R.drawable.button_pink_click_selector);

		btn_back.setImageResource(R.drawable.back_button_white_highlight_selector);
		// Created here so the later server reply can hand it the list; the grid's clicks come back
		// to onItemClick.
		rewardAdapter = new RewardAdapter(this);
		gridView.setAdapter(rewardAdapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A radio amount is already the amount to send, so the divide-by-100 mode is left. An id
		// outside the four keeps the previous money but still refreshes the hint.
		isNewRewardMoney = false;
		if (checkedId == R.id.fifty) {
			money = 50;
		} else if (checkedId == R.id.one_hundred) {
			money = 100;
		} else if (checkedId == R.id.five_hundred) {
			money = 500;
		} else if (checkedId == R.id.one_thousand) {
			money = 1000;
		}
		description = String.format(content, money);
		contentEdit.setHint(description);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == rightTv) {
			startActivity(new Intent(this, RechargeWayActivity.class));
		} else if (v == sendHongbaoBtn) {
			// The network check comes first, so with no connection the typed text, amount and
			// login are not looked at.
			if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
				ViewUtils.toastOnUI(this,
						getResources().getString(R.string.network_err),
						Toast.LENGTH_SHORT);
				return;
			}
			String text = contentEdit.getText().toString();
			// Empty input keeps the formatted template; typed text replaces description and is
			// what the caller receives.
			if (!TextUtils.isEmpty(text)) {
				description = text;
			}
			// 新金额模式下显示的金额是除以100后的值，提交时换算回原值
			if(isNewRewardMoney){
				// For example, grid money 5.0 becomes 500.0 while radio 100 stays 100.0; the task
				// receives it as the string "500.0" or "100.0".
				actualMoney =  money * 100;
			}else{
				actualMoney = money;
			}
			
			// Both the user and its uid must be present; otherwise only a login toast is shown and
			// nothing is sent.
			if (BookApp.getCurrentUser()!= null&&BookApp.getCurrentUser().getUid() != null) {
				new SupportAuthorLastTask(this, articleid, actualMoney + "",
						mDataCallBack).execute();
			} else {
				ViewUtils.toastOnUI(this, "请先登录", Toast.LENGTH_SHORT);
			}
		}

	}

	/**
	 * Passed to SupportAuthorLastTask in onClick; the data string it receives is not read.
	 */
	DataCallBack<String> mDataCallBack = new DataCallBack<String>() {
		@Override
		public void callBack(String data) {
			// success
			Constants.isConsumed = true;
			rewardname = String.format(dashangText, username, author);
			// The result reuses the launching intent, so its articleid and author extras go back
			// along with the three new ones; ds_moneyText carries the converted actualMoney.
			Intent intent = getIntent();
			intent.putExtra("ds_Text", description);
			intent.putExtra("ds_moneyText", actualMoney + "");
			intent.putExtra("ds_footText", rewardname);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the CloseActivity.add in onCreate, so the shared list drops this activity
		// once it is destroyed.
		CloseActivity.remove(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		rewardAdapter.setSelectedPosition(position);
		// Invalidating redraws the grid so the new selected position shows.
		rewardAdapter.notifyDataSetInvalidated();
		String itemid = ((RewardBean) rewardAdapter.getItem(position))
				.getItemid();
		// An empty itemid keeps the previous money, but the description and hint are still rebuilt
		// from it.
		if (!TextUtils.isEmpty(itemid)) {
			money = Integer.parseInt(itemid) / 100f;

		}
		description = String.format(content, money);
		contentEdit.setHint(description);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, including back, goes to the default handling, and no result is set here.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end here and page start in onResume are reported in pairs under mPageName.
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reported on every resume, so each period the page is visible is counted.
		MobclickAgent.onPageStart(mPageName);
	}

}
