/*
 * Builds a four-page screen for sending a red packet to a group, with one tab each for
 * random-share, equal-share, password and question packets, all inflated from one page layout.
 * onCreate reads the group id and article id from the launching intent, builds the pages, wires
 * each page's fields and radio group, and, when a user is logged in, asks the server for the point
 * balance that the amount watchers check against. Switching tabs, by tap or swipe, sets the shared
 * type field and slides a cursor image under the tab titles. A send button copies its page's radio
 * choice into the shared sort field, validates the inputs, converts the amount to hundredths and
 * runs GroupSendHongbaoTask. A returned bonus id is handed back to the caller as the activity
 * result.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.JsonUtils;
import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.OkHttpClientManager;
import com.obdelia.com.common.OkHttpClientManager.StringCallback;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.task.GroupSendHongbaoTask;
import com.obdelia.com.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back arrow, the recharge link and all four send buttons;
 * onClick tells them apart by object reference.
 */
public class GroupHongbaoActivity extends Activity implements
		OnClickListener {

	
	/**
	 * Amount string sent to the server and put into the result, in hundredths: the typed amount
	 * for random, password and question packets, or amount times count for a normal packet. It is
	 * set just before the task is built, so the callback reads the value of this send.
	 */
	private String actualMoney=null;

	private int bmpW; // 游标宽度
	private int offset = 0; // 动画图片偏移量
	private int currIndex = 0;	// 当前页卡编号
	/**
	 * The screen width is split into this many slots to place the cursor, so it must stay equal to
	 * the four pages in viewList.
	 */
	private int TABCOUNT = 4;
	
	private LayoutInflater inflater = null; // 动态布局映射
	private LinearLayout mIndicator;

	private List<View> viewList = null;// view数组
	private ViewPager mViewPager = null;
	/**
	 * 各控件
	 */
	
	private ImageView btn_back;
	private EditText inputCountEdit;
	private EditText inputmoneyEdit;
	private EditText normalInputmoneyEdit;
	private EditText contentEdit;
	private EditText questioncontentEdit;
	private EditText answercontentEdit;
	private EditText answerInputCountEdit;
	private EditText answerInputmoneyEdit;
	private EditText commandcontentEdit;
	private EditText commandInputCountEdit;
	private EditText commandInputmoneyEdit;
	private EditText normalcontentEdit;
	private EditText normalInputCountEdit;
	private Button sendHongbaoBtn;
	private ImageView cursor;
	private Button normalSendHongbaoBtn;
    private Button answerSendHongbaoBtn;
	private Button commandSendHongbaoBtn;
	private LinearLayout normalhongbaoLimitLayout;
	private LinearLayout hongbaoLimitLayout;
	private LinearLayout CommandhongbaoLimitLayout;
	private LinearLayout answerhongbaoLimitLayout;


	private TextView ranktv;
	private TextView normalTv;
	private TextView commandTv;
	private TextView answerTv;
	
	private TextView moneytv;
	private TextView balancemoneyTv;
	private TextView siglemoneyTv;
	
	private TextView normalmoneytv;
	private TextView normalbalancemoneyTv;
	private TextView normalsiglemoneyTv;
	private TextView commandmoneytv;
	private TextView commandbalancemoneyTv;
	private TextView commandsiglemoneyTv;
	
	private TextView answermoneytv;
	private TextView answerbalancemoneyTv;
	private TextView answersiglemoneyTv;

	private TextView title;
	private TextView rightTv;
	private RelativeLayout topbarlayout;
	
	private RadioGroup rg;
	private RadioButton rb_all;
	private RadioButton rb_shoucang;
	private RadioButton rb_order;
	
	private RadioGroup normalrg;
	private RadioButton normalrb_all;
	private RadioButton normalrb_shoucang;
	private RadioButton normalrb_order;
	
	private RadioGroup commandrg;
	private RadioButton commandrb_all;
	private RadioButton commandrb_shoucang;
	private RadioButton commandrb_order;
	
	private RadioGroup answerrg;
	private RadioButton answerrb_all;
	private RadioButton answerrb_shoucang;
	private RadioButton answerrb_order;
	
	private TextView tabRanktv;
	private TextView tabNormaltv;
	private TextView tabCommandtv;
	private TextView tabInterlocutiontv;

	private TextView shuomingTv;
	private TextView normalshuomingTv;
	private TextView commandshuomingTv;
	private TextView answershuomingTv;
	/**
	 * 网络请求
	 */
	private GroupSendHongbaoTask groupSendHongbaoTask = null;
	/**
	 * 全局变量
	 */
	private static final String mPageName = "GroupHongbaoActivity";
	/**
	 * Target group id from the "groupid" extra, passed unchanged to the send task.
	 */
	private String toGroupid;
	private String money;
	private String content;
	private String answer;
	/**
	 * Raw balance string from the server; mTotalMoney holds its parsed int.
	 */
	private String totalDianquan=null;
	/**
	 * Article id from the "articleid" extra; when it is empty every page hides its receiver-limit
	 * layout.
	 */
	private String aid;
	
	/**
	 * Point balance the amount and count watchers compare against. It stays 0 until the balance
	 * request succeeds, so before then any whole amount of 1 or more fails the check and the typed
	 * character is removed.
	 */
	private int mTotalMoney;
	/**
	 * 红包类型：
	 * 2：拼手气红包
	 * 1：普通红包
	 * 4：口令红包
	 * 5：问答红包
	 */
	private String type;
	
	/**
	 * 0：全部群成员可领红包
	 * 1：收藏用户可领红包
	 * 2：VIP
	 */
	private String sort;
	
	public static final String ALL_GROUP_MEMBER_CAN_OBTAIN_RANKING_BONUS="全部群员可领取随机的元宝红包";
	public static final String ALL_GROUP_MEMBER_CAN_OBTAIN_SAME_BONUS="全部群员可领取等额的元宝红包";
	public static final String SHOUCANG_GROUP_MEMBER_CAN_OBTAIN_RANKING_BONUS="收藏用户可领取随机的元宝红包";
	public static final String SHOUCANG_GROUP_MEMBER_CAN_OBTAIN_SAME_BONUS="收藏用户可领取等额的元宝红包";
	public static final String VIP_GROUP_MEMBER_CAN_OBTAIN_RANKING_BONUS="VIP用户可领取随机的元宝红包";
	public static final String VIP_GROUP_MEMBER_CAN_OBTAIN_SAME_BONUS="VIP用户可领取等额的元宝红包";
	
	
	/**
	 * Tab titles by page index; setTabTitleTextColor uses the same index order, so page 0 is type
	 * 2, page 1 type 1, page 2 type 4 and page 3 type 5.
	 */
	private static final String[] mTitles = { "手气红包", "普通红包", "口令红包", "问答红包" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_hongbao_base_layout);
		// onDestroy removes this activity from CloseActivity again, so the two calls must stay
		// paired.
		CloseActivity.add(GroupHongbaoActivity.this);
		
		inflater = LayoutInflater.from(this);
		
		toGroupid = getIntent().getStringExtra("groupid");
		// Starts from 0 to match each radio group's default; each send re-reads its page's group
		// before use.
		sort = "0";     //默认全部群员
		
		aid = getIntent().getStringExtra("articleid");
		// Must run after aid is read, because each page init hides its limit layout when aid is
		// empty.
		inintView();
	}
	
	/**
	 * Finds the shared top bar, tab titles and pager, builds the four pages, then connects tabs,
	 * pages, watchers and the balance request; several of these steps depend on the ones before
	 * them, as noted below.
	 */
	public void inintView(){
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		mIndicator = (LinearLayout) findViewById(R.id.indicator);
		cursor = (ImageView) findViewById(R.id.cursor);
		/**
		 * 各控件
		 */
		title = (TextView) findViewById(R.id.topbar);
		rightTv = (TextView) findViewById(R.id.posttv);
		topbarlayout = (RelativeLayout) findViewById(R.id.topbarlayout);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		tabRanktv = (TextView) findViewById(R.id.text1);
		tabNormaltv = (TextView) findViewById(R.id.text2);
		tabCommandtv = (TextView) findViewById(R.id.text3);
		tabInterlocutiontv = (TextView) findViewById(R.id.text4);

		// All four pages inflate the same layout, so each init method finds the same ids inside
		// its own page and then shows, hides or relabels parts to give the page its kind.
		viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
		View rankview = inflater.inflate(R.layout.group_hongbao_normal_layout,
				null);
		View normalview = inflater.inflate(R.layout.group_hongbao_normal_layout,
				null);
		View commandview = inflater.inflate(R.layout.group_hongbao_normal_layout,
				null);
		View answerview = inflater.inflate(R.layout.group_hongbao_normal_layout,
				null);
	
		viewList.add(rankview);
		viewList.add(normalview);
		viewList.add(commandview);
		viewList.add(answerview);

		// Runs before MyOnPageChangeListener is created a few lines below, because that listener
		// computes its tab positions from offset and bmpW when it is constructed.
		initImageView();
		mViewPager.setAdapter(new MyPagerAdapter(viewList));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		tabRanktv.setText(mTitles[0]);
		tabNormaltv.setText(mTitles[1]);
		tabCommandtv.setText(mTitles[2]);
		tabInterlocutiontv.setText(mTitles[3]);
		
		// A tap on a title goes through MyOnClickListener, which moves the pager and sets type; a
		// swipe reaches the same type change through onPageSelected.
		tabRanktv.setOnClickListener(new MyOnClickListener(0));
		tabNormaltv.setOnClickListener(new MyOnClickListener(1));
		tabCommandtv.setOnClickListener(new MyOnClickListener(2));
		tabInterlocutiontv.setOnClickListener(new MyOnClickListener(3));

		title.setText("发红包");
		rightTv.setText("去充值");
		rightTv.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.white));
		rightTv.setTextColor(getResources().getColor(R.color.white));
		rightTv.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_back.setImageResource(R.drawable.back_button_white_highlight_selector);
		topbarlayout.setBackgroundColor(getResources().getColor(R.color.topbar));
		
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mIndicator);
		

		// Type starts as 2 because page 0, the random packet, is shown first and no page-change
		// event fires for the initial page.
		initHongbaoType();
		initRankview(rankview);	
		initNormalview(normalview);
		initCommandview(commandview);
		initAnswerview(answerview);
		// The watchers are attached after the init calls because they capture the EditText and
		// TextView fields those calls fill. Random, password and question pages pass true and
		// check the amount alone; the normal page passes false so its amount is multiplied by the
		// count, and it also gets a count watcher so a change to either field rechecks the
		// product.
		addMoneyEditTextChanged(inputmoneyEdit, inputCountEdit, balancemoneyTv, siglemoneyTv, true);
		addMoneyEditTextChanged(normalInputmoneyEdit, normalInputCountEdit, normalbalancemoneyTv, normalsiglemoneyTv, false);
		addCountEditTextChanged(normalInputmoneyEdit, normalInputCountEdit, normalbalancemoneyTv, normalsiglemoneyTv);
		addMoneyEditTextChanged(commandInputmoneyEdit, commandInputCountEdit, commandbalancemoneyTv, commandsiglemoneyTv, true);
		addMoneyEditTextChanged(answerInputmoneyEdit, answerInputCountEdit, answerbalancemoneyTv, answersiglemoneyTv, true);
		// The balance is fetched only for a logged-in user, since obtainRemain reads the current
		// user's uid and token directly; otherwise mTotalMoney stays 0.
		if (BookApp.getCurrentUser() != null) obtainRemain(rankview, normalview, commandview, answerview);
	}
	
	/**
	 * Turns its page into the question packet: the divider and the answer input layout are made
	 * visible, the content label becomes a question prompt, the amount label means a total, and
	 * the question text gets the shared length check.
	 */
	private void initAnswerview(View view){
		View line=view.findViewById(R.id.line);
		LinearLayout contentLayout=(LinearLayout) view.findViewById(R.id.answercontentlayout);
		
		answerInputCountEdit=(EditText) view.findViewById(R.id.countedit);
		answerInputmoneyEdit=(EditText) view.findViewById(R.id.moneyedit);
		questioncontentEdit=(EditText)view.findViewById(R.id.content_edit);
		answercontentEdit=(EditText)view.findViewById(R.id.answer_content_edit);
		answerSendHongbaoBtn=(Button) view.findViewById(R.id.sendBtn);
		answermoneytv=(TextView) view.findViewById(R.id.moneytv);
		answershuomingTv=(TextView) view.findViewById(R.id.tv);
		answerTv=(TextView) view.findViewById(R.id.conenttv);
		answerbalancemoneyTv=(TextView) view.findViewById(R.id.balancemoneytv);
		answersiglemoneyTv=(TextView) view.findViewById(R.id.siglemoneytv);
		answerrg=(RadioGroup) view.findViewById(R.id.rg_select);
		answerrb_all=(RadioButton) view.findViewById(R.id.all);
		answerrb_shoucang=(RadioButton) view.findViewById(R.id.shoucang);
		answerrb_order=(RadioButton) view.findViewById(R.id.order);
		answerhongbaoLimitLayout=(LinearLayout) view.findViewById(R.id.hongbao_rule_layout);
		// The receiver-limit layout is kept visible only when an article id came with the intent;
		// the same rule is repeated on every page.
		if(TextUtils.isEmpty(aid)){
			answerhongbaoLimitLayout.setVisibility(View.GONE);
		}
		
		line.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		answerTv.setVisibility(View.VISIBLE);
		answerTv.setText("设置问题");

		answerrb_all.setTypeface(BookApp.tf);
		answerrb_shoucang.setTypeface(BookApp.tf);
		answerrb_order.setTypeface(BookApp.tf);
		
		answerSendHongbaoBtn.setOnClickListener(this);
		answerSendHongbaoBtn.setBackgroundResource(R.drawable.button_pink_click_selector);
		
		answermoneytv.setText("总金额");
		answershuomingTv.setText("全部群员可领取随机的元宝红包");
		questioncontentEdit.setHint("如\t“主角是谁？”");
		
		addEditTextChanged(questioncontentEdit);
		CommonUtils.setPricePoint(answerInputmoneyEdit);
		// Keeps sort and the description line in step with the checked button; an id other than
		// all, shoucang or order leaves both unchanged.
		answerrg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.all){
					// sort is one field shared by all four pages. Each page's send first sets it
					// again from that page's own radio group (checkedSort), then reads it.
					sort="0";
					answershuomingTv.setText("全部群员可领取随机的元宝红包");
				}else if(checkedId==R.id.shoucang){
					sort="1";
					answershuomingTv.setText("收藏用户可领取随机的元宝红包");
				}else if(checkedId==R.id.order){
					sort="2";
					answershuomingTv.setText("VIP用户可领取随机的元宝红包");
				}
			}
			
		});
	}
	/**
	 * Fills the password page; unlike the random and normal pages it keeps the content label
	 * visible, and its content text is the password, which sendHongbaoEvent refuses to send empty.
	 */
	private void initCommandview(View view) {
		commandInputCountEdit = (EditText)view.findViewById(R.id.countedit);
		commandInputmoneyEdit =(EditText) view.findViewById(R.id.moneyedit);
		commandcontentEdit=(EditText) view.findViewById(R.id.content_edit);
		commandSendHongbaoBtn=(Button) view.findViewById(R.id.sendBtn);
		commandmoneytv=(TextView) view.findViewById(R.id.moneytv);
		commandshuomingTv=(TextView) view.findViewById(R.id.tv);
		commandTv=(TextView) view.findViewById(R.id.conenttv);
		commandbalancemoneyTv=(TextView) view.findViewById(R.id.balancemoneytv);
		commandsiglemoneyTv=(TextView) view.findViewById(R.id.siglemoneytv);
		commandrg=(RadioGroup) view.findViewById(R.id.rg_select);
		commandrb_all=(RadioButton) view.findViewById(R.id.all);
		commandrb_shoucang=(RadioButton) view.findViewById(R.id.shoucang);
		commandrb_order=(RadioButton) view.findViewById(R.id.order);
		CommandhongbaoLimitLayout=(LinearLayout) view.findViewById(R.id.hongbao_rule_layout);
		if(TextUtils.isEmpty(aid)){
			CommandhongbaoLimitLayout.setVisibility(View.GONE);
		}
		
		commandTv.setVisibility(View.VISIBLE);
		
		commandrb_all.setTypeface(BookApp.tf);
		commandrb_shoucang.setTypeface(BookApp.tf);
		commandrb_order.setTypeface(BookApp.tf);
		
		commandSendHongbaoBtn.setOnClickListener(this);
		commandSendHongbaoBtn.setBackgroundResource(R.drawable.button_pink_click_selector);
		
		commandmoneytv.setText("总金额");
		commandshuomingTv.setText("全部群员可领取随机的元宝红包");
		
		commandcontentEdit.setHint("如\t“主角真帅！”");
		// The password text gets the same length check as the question text.
		addEditTextChanged(commandcontentEdit);
		CommonUtils.setPricePoint(commandInputmoneyEdit);
		commandrg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.all){
					sort="0";
					commandshuomingTv.setText("全部群员可领取随机的元宝红包");
				}else if(checkedId==R.id.shoucang){
					sort="1";
					commandshuomingTv.setText("收藏用户可领取随机的元宝红包");
				}else if(checkedId==R.id.order){
					sort="2";
					commandshuomingTv.setText("VIP用户可领取随机的元宝红包");
				}
			}
			
		});
	}

	/**
	 * Fills the equal-share page; its amount label means one packet's amount rather than a total,
	 * which is why sendHongbaoEvent and the watchers multiply this page's amount by the count.
	 */
	private void initNormalview(View view) {
		normalInputCountEdit = (EditText)view.findViewById(R.id.countedit);
		normalInputmoneyEdit =(EditText) view.findViewById(R.id.moneyedit);
		normalcontentEdit=(EditText) view.findViewById(R.id.content_edit);
		normalSendHongbaoBtn=(Button) view.findViewById(R.id.sendBtn);
		normalmoneytv=(TextView) view.findViewById(R.id.moneytv);
		normalshuomingTv=(TextView) view.findViewById(R.id.tv);
		normalTv=(TextView) view.findViewById(R.id.conenttv);
		normalbalancemoneyTv=(TextView) view.findViewById(R.id.balancemoneytv);
		normalsiglemoneyTv=(TextView) view.findViewById(R.id.siglemoneytv);
		normalrg=(RadioGroup) view.findViewById(R.id.rg_select);
		normalrb_all=(RadioButton) view.findViewById(R.id.all);
		normalrb_shoucang=(RadioButton) view.findViewById(R.id.shoucang);
		normalrb_order=(RadioButton) view.findViewById(R.id.order);
		normalhongbaoLimitLayout=(LinearLayout) view.findViewById(R.id.hongbao_rule_layout);
		if(TextUtils.isEmpty(aid)){
			normalhongbaoLimitLayout.setVisibility(View.GONE);
		}
		
		// The content label is hidden here, as on the random page; an empty greeting is later
		// replaced by a default one.
		normalTv.setVisibility(View.GONE);
		
		normalrb_all.setTypeface(BookApp.tf);
		normalrb_shoucang.setTypeface(BookApp.tf);
		normalrb_order.setTypeface(BookApp.tf);
		
		normalSendHongbaoBtn.setOnClickListener(this);
		normalSendHongbaoBtn.setBackgroundResource(R.drawable.button_pink_click_selector);
		normalmoneytv.setText("单个金额");
		
		normalshuomingTv.setText("全部群员可领取等额的元宝红包");
		CommonUtils.setPricePoint(normalInputmoneyEdit);
		normalrg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.all){
					sort="0";
					normalshuomingTv.setText("全部群员可领取等额的元宝红包");
				}else if(checkedId==R.id.shoucang){
					sort="1";
					normalshuomingTv.setText("收藏用户可领取等额的元宝红包");
				}else if(checkedId==R.id.order){
					sort="2";
					normalshuomingTv.setText("VIP用户可领取等额的元宝红包");
				}
			}
			
		});
	}

	/**
	 * Fills the random-share page, page 0 and the one shown first; its amount is the total shared
	 * out among the packets.
	 */
	private void initRankview(View rankview) {
		inputCountEdit = (EditText)rankview.findViewById(R.id.countedit);
		inputmoneyEdit =(EditText) rankview.findViewById(R.id.moneyedit);
		contentEdit=(EditText) rankview.findViewById(R.id.content_edit);
		sendHongbaoBtn=(Button) rankview.findViewById(R.id.sendBtn);
		moneytv=(TextView) rankview.findViewById(R.id.moneytv);
		shuomingTv=(TextView) rankview.findViewById(R.id.tv);
		ranktv=(TextView) rankview.findViewById(R.id.conenttv);
		balancemoneyTv=(TextView) rankview.findViewById(R.id.balancemoneytv);
		siglemoneyTv=(TextView) rankview.findViewById(R.id.siglemoneytv);
		rg=(RadioGroup) rankview.findViewById(R.id.rg_select);
		rb_all=(RadioButton) rankview.findViewById(R.id.all);
		rb_shoucang=(RadioButton) rankview.findViewById(R.id.shoucang);
		rb_order=(RadioButton) rankview.findViewById(R.id.order);
		hongbaoLimitLayout =(LinearLayout) rankview.findViewById(R.id.hongbao_rule_layout);
		if(TextUtils.isEmpty(aid)){
			hongbaoLimitLayout.setVisibility(View.GONE);
		}
		
		ranktv.setVisibility(View.GONE);
		
		
		rb_all.setTypeface(BookApp.tf);
		rb_shoucang.setTypeface(BookApp.tf);
		rb_order.setTypeface(BookApp.tf);
		
		sendHongbaoBtn.setOnClickListener(this);
		sendHongbaoBtn.setBackgroundResource(R.drawable.button_pink_click_selector);
		moneytv.setText("总金额");
		shuomingTv.setText("全部群员可领取随机的元宝红包");
		CommonUtils.setPricePoint(inputmoneyEdit);
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.all){
					sort="0";
					shuomingTv.setText("全部群员可领取随机的元宝红包");
				}else if(checkedId==R.id.shoucang){
					sort="1";
					shuomingTv.setText("收藏用户可领取随机的元宝红包");
				}else if(checkedId==R.id.order){
					sort="2";
					shuomingTv.setText("VIP用户可领取随机的元宝红包");
				}
			}
			
		});
	}
	
	/**
	 * Sets the type for the first page shown; after this only setTabTitleTextColor changes it.
	 */
	private void initHongbaoType() {
		type="2";
	}
	
	/**
	 * 初始化游标图片宽度和初始位置
	 */
	private void initImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.cursor_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);//获得当前窗口的宽度

		// Centers the cursor in the first of four equal slots. For a 1080 px wide screen and a 60
		// px cursor bitmap, each slot is 270 px and offset is (270 - 60) / 2 = 105.
		offset = (dm.widthPixels/TABCOUNT - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);

		cursor.setImageMatrix(matrix);// 设置动画初始位置

		// Highlights tab 0 to match the first page.
		tabRanktv.setTextColor(getResources().getColor(R.color.red_text));
	}

	/**
	 * 
	 * 页卡头标的点击事件 mViewPager.setCurrentItem(index);
	 * 
	 */
	public class MyOnClickListener implements OnClickListener {
		/**
		 * Page index this tab title selects.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Moving to another page also triggers onPageSelected, which sets the same type and
			// colors again and animates the cursor.
			mViewPager.setCurrentItem(index);
			setTabTitleTextColor(index);
		}
	}

	/**
	 * 
	 * 页卡切换监听
	 * 
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		/**
		 * Tab positions in pixels, computed once when the listener is built. one is a full slot,
		 * offset on both sides plus the cursor width; with the 1080 px example, one = 105 * 2 + 60
		 * = 270, two = 540 and three = 810.
		 */
		int one = offset * 2 + bmpW;// 页卡1 偏移量
		int two = one * 2;// 页卡2 偏移量
		int three = one * 3;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;

			setTabTitleTextColor(arg0);
			
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				break;
			}
			// Updated only after the switch, because every case reads currIndex as the page being
			// left.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by reference against the fields set in the init methods, so those
		// fields must keep pointing at the buttons on screen.
		if (v == btn_back) {
			finish();
		} 
		else if(v==rightTv){
			startActivity(new Intent(GroupHongbaoActivity.this,RechargeWayActivity.class));
		}
		else if(v==sendHongbaoBtn){
			sort=checkedSort(rg);
			sendHongbaoEvent(inputCountEdit, inputmoneyEdit, contentEdit, null);
		}
		else if(v==normalSendHongbaoBtn){
			sort=checkedSort(normalrg);
			sendHongbaoEvent(normalInputCountEdit, normalInputmoneyEdit, normalcontentEdit, null);
		}
		else if(v==commandSendHongbaoBtn){
			sort=checkedSort(commandrg);
			sendHongbaoEvent(commandInputCountEdit, commandInputmoneyEdit, commandcontentEdit, null);
		}else if(v==answerSendHongbaoBtn){
			sort=checkedSort(answerrg);
			sendHongbaoEvent(answerInputCountEdit, answerInputmoneyEdit, questioncontentEdit, answercontentEdit);
		}
	}
	
	/**
	 * The sort that a page's own radio group shows: 0 all, 1 收藏, 2 VIP.
	 */
	private String checkedSort(RadioGroup group) {
		// Any id other than shoucang or order, including no checked button, maps to 0.
		int id = group.getCheckedRadioButtonId();
		return id == R.id.shoucang ? "1" : id == R.id.order ? "2" : "0";
	}
	
	/**
	 * 设置选项卡文字的颜色，并切换红包类型
	 */
	private void setTabTitleTextColor(int index) {
		// Besides recoloring, this is the only place type changes after startup: page 0 gives 2,
		// page 1 gives 1, page 2 gives 4 and page 3 gives 5. The selected title turns red and the
		// other three get the normal text color.
		switch (index) {
		case 0:
			type="2";
			tabRanktv.setTextColor(getResources().getColor(R.color.red_text));
			tabNormaltv.setTextColor(getResources().getColor(R.color.usercenter_text));
			tabCommandtv.setTextColor(getResources().getColor(R.color.usercenter_text));
			tabInterlocutiontv.setTextColor(getResources().getColor(R.color.usercenter_text));
			break;

		case 1:
			type="1";
			tabNormaltv.setTextColor(getResources().getColor(R.color.red_text));
			tabRanktv.setTextColor(getResources().getColor(R.color.usercenter_text));
			tabCommandtv.setTextColor(getResources().getColor(R.color.usercenter_text));
			tabInterlocutiontv.setTextColor(getResources().getColor(R.color.usercenter_text));
			break;

		case 2:
			type="4";
			tabCommandtv.setTextColor(getResources().getColor(R.color.red_text));
			tabRanktv.setTextColor(getResources().getColor(R.color.usercenter_text));
			tabNormaltv.setTextColor(getResources().getColor(R.color.usercenter_text));
			tabInterlocutiontv.setTextColor(getResources().getColor(R.color.usercenter_text));
			break;

		case 3:
			type="5";
			tabInterlocutiontv.setTextColor(getResources().getColor(R.color.red_text));
			tabRanktv.setTextColor(getResources().getColor(R.color.usercenter_text));
			tabNormaltv.setTextColor(getResources().getColor(R.color.usercenter_text));
			tabCommandtv.setTextColor(getResources().getColor(R.color.usercenter_text));
			break;
		}
	}
	
	/**
	 * 
	 * ViewPager适配器
	 * 
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * The same four view objects serve both as pages and as the keys the pager tracks.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the pre-inflated page to the pager and returns the view itself as its key, which is
		 * why isViewFromObject compares by identity. destroyItem only removes it from the pager;
		 * the list keeps it so it can be added again.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivity.remove(GroupHongbaoActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes every key through to the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Attaches a length limit to a content field: after each change, if
	 * CommonUtils.checkLimitCharacter(text, 20, 0) returns true, a toast is shown and the
	 * character before the cursor is deleted.
	 */
	private void addEditTextChanged(final EditText edit){
		edit.addTextChangedListener(new TextWatcher(){
			private CharSequence temp;   
		    int startIndex;   
		    int endIndex;   
		    

			@Override
			public void onTextChanged(CharSequence temper, int start, int before,
					int count) {
				// Keeps the new text so afterTextChanged can tell whether the field became empty.
				temp = temper;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
		    public void afterTextChanged(Editable s) { 
		      startIndex = edit.getSelectionStart();   
		      endIndex = edit.getSelectionEnd();   
		      if (temp.length() > 0) {
		    	  String str = edit.getText().toString();
		            
		          if(CommonUtils.checkLimitCharacter(str,20,0)){
		        	  ViewUtils.toastOnUI(GroupHongbaoActivity.this, "不能超过10个字", Toast.LENGTH_SHORT);  
		        	  // Deleting from the Editable fires this watcher again with the shortened
		        	  // text, which is then checked once more.
		        	  s.delete(startIndex - 1, endIndex); 
				}
		        }    
		    }     
		});
	}
	
	/**
	 * 总金额改变监听
	 */
	private void addMoneyEditTextChanged(final EditText moneyedit,final EditText countEdit,final TextView balancetv,final TextView view,final boolean rankORsige){
		moneyedit.addTextChangedListener(new TextWatcher(){
			private CharSequence temp;   
		    int startIndex;   
		    int endIndex;   
		    

			@Override
			public void onTextChanged(CharSequence temper, int start, int before,int count) {
				temp = temper;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
		    public void afterTextChanged(Editable s) { 
		      startIndex = moneyedit.getSelectionStart();   
		      endIndex = moneyedit.getSelectionEnd();   
		      if (temp.length() > 0) {
		    	  String money=moneyedit.getText().toString();
		    	  if(rankORsige){
		    		  if(!TextUtils.isEmpty(money)&&!money.equals("0")){
		    			  // The amount is cut to whole units before comparing, so "12.9" costs 12
		    			  // and "0.5" costs 0; with a balance of 100, "30" shows a rest of 70.
		    			  int money1 = (int)Float.parseFloat(money);
		    			  if(!isEnough(mTotalMoney, money1)){
		    				  // When the balance is short, the character before the cursor,
		    				  // usually the one just typed, is removed, which fires this watcher
		    				  // again with the shorter amount.
		    				  s.delete(startIndex - 1, endIndex);
		    				  ViewUtils.toastOnUI(GroupHongbaoActivity.this, "余额不足", Toast.LENGTH_SHORT);
		    			  }else{
		    				  int rest = mTotalMoney - money1;
		    				  balancetv.setText("余额:" + rest + "点券");
		    			  }
		    		  }
		    		  
				  }else{
						String countString=countEdit.getText().toString();
		    			if(!TextUtils.isEmpty(countString)&&!countString.equals("0")){
							int count=Integer.parseInt(countString);
							if(!TextUtils.isEmpty(money)&&!"0".equals(money)){
				    			int money2=(int)Float.parseFloat(money);
				    			// For example an amount of "5" with count "3" needs 15; with a
				    			// balance of 20 the text shows a rest of 5, and with a balance of
				    			// 10 the last typed character of the amount is removed.
				    			int need = money2*count;
				    			
				    			if(!isEnough(mTotalMoney, need)){
				    				s.delete(startIndex - 1, endIndex); 
				    				ViewUtils.toastOnUI(GroupHongbaoActivity.this, "余额不足", Toast.LENGTH_SHORT);
				    			}else{
				    				int rest = mTotalMoney - need;
				    				balancetv.setText("余额:" + rest + "点券");
				    			}
							}
		    			}
		    		  
				  }
		          
		      }  
		      else {
		    	  // An emptied field shows the full balance again.
		    	  balancetv.setText("余额:" + mTotalMoney + "点券");
		    	}
		    }     
		});
	}
	
	
	/**
	 * 数量改变 监听
	 */
	private void addCountEditTextChanged(final EditText moneyedit,final EditText countEdit,final TextView balancetv,final TextView view){
		countEdit.addTextChangedListener(new TextWatcher(){
			private CharSequence temp;   
		    int startIndex;   
		    int endIndex;   
		    

			@Override
			public void onTextChanged(CharSequence temper, int start, int before,int count) {
				temp = temper;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
		    public void afterTextChanged(Editable s) { 
		      startIndex = countEdit.getSelectionStart();   
		      endIndex = countEdit.getSelectionEnd();   
		      if (temp.length() > 0) {
		    	  String countString=countEdit.getText().toString();
		    	  
		    	  if(!TextUtils.isEmpty(countString)&&!countString.equals("0")){
		    		  // The count goes through Integer.parseInt, while the amount is again
		    		  // truncated to whole units before multiplying.
		    		  int count=Integer.parseInt(countString);
		    	  
					
					
					String money=moneyedit.getText().toString();
					if(!TextUtils.isEmpty(money)&&!"0".equals(money)){
		    			int money2=(int)Float.parseFloat(money);
		    			int need = money2 * count;
		    			
		    			if(!isEnough(mTotalMoney, need)){
		    				
		    				ViewUtils.toastOnUI(GroupHongbaoActivity.this, "余额不足", Toast.LENGTH_SHORT);
		    				s.delete(startIndex - 1, endIndex);  
		    			}else{
		    				int rest = mTotalMoney - need;
		    				balancetv.setText("余额:" + rest + "点券");
		    			}
					}
		    	  }
		      }  
		      else {
		      	 balancetv.setText("余额:" + mTotalMoney + "点券");
		      	}
		    }     
		});
	}
	
	/**
	 * 查询余额并初始化前三个页面
	 */
	private void obtainRemain(final View rankview,final View normalview,final View commandview,final View answerview){
		final ProgressDialog pd = ViewUtils.progressLoading(GroupHongbaoActivity.this);
		String GET_USER_REMAIN_URL = String.format("https://app.hongbao.example/easemob-bronus_user_remain?userid=%s&token=%s", BookApp.getCurrentUser().getUid(), BookApp.getCurrentUser().getToken());
		LogUtils.debug("GET_USER_REMAIN userid=" + BookApp.getCurrentUser().getUid());
		OkHttpClientManager.getInstance().getAsyn(GET_USER_REMAIN_URL,new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				if(pd!= null)pd.cancel();
				if(!TextUtils.isEmpty(response)){
					// An empty body or a null parse result leaves the balance unchanged. remain
					// goes straight into Integer.parseInt, so it must hold a whole number.
					Remain remain = JsonUtils.fromJson(response, Remain.class);
					if(remain != null){
						totalDianquan = remain.getRemain();
						mTotalMoney = Integer.parseInt(totalDianquan);
						// Re-running these inits finds the same views again, re-sets their click
						// and radio listeners, and resets their labels and description texts to
						// the defaults.
						initRankview(rankview);	
						initNormalview(normalview);
						initCommandview(commandview);
					}
					
				}
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				if(pd!= null)pd.cancel();
			}
		});
	}
	
	/**
	 * Shape of the balance response that JsonUtils.fromJson fills; this screen reads only remain.
	 */
	class Remain {
		private String code;
		private String remain;
		
		public String getCode() {
			return code;
		}
		public String getRemain() {
			return remain;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public void setRemain(String remain) {
			this.remain = remain;
		}
		@Override
		public String toString() {
			return "Remain [code=" + code + ", remain=" + remain + "]";
		}
		
		
	}
	
	/**
	 * 点击发送按钮事件
	 */
	private void sendHongbaoEvent(final EditText countEdit,final EditText moneyEdit,final EditText contentEdit,EditText answerEdit){
		if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
			ViewUtils.toastOnUI(GroupHongbaoActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
		} else if(BookApp.getCurrentUser()==null){
			ViewUtils.toastOnUI(GroupHongbaoActivity.this, "请先登录", Toast.LENGTH_SHORT);
		}else{
			String countString = countEdit.getText().toString();
			// money and content are fields rather than locals, so the task callback later reads
			// the values of this send.
			money = moneyEdit.getText().toString();
			content = contentEdit.getText().toString().trim();
            // Only the question page passes an answer field. An empty answer stops the send before
            // any amount is read or checked. Other pages send no answer.
            answer=null;
            if(answerEdit!=null){
            	answer=answerEdit.getText().toString().trim();
            	if(TextUtils.isEmpty(answer)){
            		ViewUtils.toastOnUI(GroupHongbaoActivity.this, "答案不能为空", Toast.LENGTH_SHORT);
            		return ;
            	}
            }
			// Emptiness is checked first. Only the exact text "0" counts as zero, so values
			// such as "0.5" go on to the conversion.
			if (!TextUtils.isEmpty(countString) && !TextUtils.isEmpty(money)){
				// Past this check the amount is turned into hundredths: "12.34" gives round(12.34
				// * 10000) = 123400, then 123400 / 100 = 1234; "0.005" gives 50 / 100 = 0, since
				// the division is between ints.
				if(!countString.equals("0") && !money.equals("0")){
					// 金额换算为分
					int tempMoney = Math.round(Float.parseFloat(money) * 100 * 100) / 100;
					// A total of eight or more digits, 10,000,000 hundredths or more, is refused
					// with a dialog and nothing is sent. A normal packet's total is the amount
					// times the count.
					if(String.valueOf(type.equals("1") ? tempMoney*Long.parseLong(countString) : tempMoney).length() > 7){
						ViewUtils.showDialog(GroupHongbaoActivity.this, "金额太大了请联系客服", null, null);
					}else{
						// Password and question packets require content; the random and normal
						// packets fall back to a default greeting instead.
						if (TextUtils.isEmpty(content)){
							if(type.equals("4")){
								ViewUtils.toastOnUI(GroupHongbaoActivity.this, "口令不能为空", Toast.LENGTH_SHORT);
								return ;
							}else if(type.equals("5")){
								ViewUtils.toastOnUI(GroupHongbaoActivity.this, "问题不能为空", Toast.LENGTH_SHORT);
								return ;
							}else{
								content="恭喜发财，大吉大利";
							}
							 
						}
						
						int countInt = Integer.parseInt(countString);
						// Random, password and question packets need at least one hundredth per
						// packet: 5 packets with "0.03" give tempMoney 3, and 5 > 3 is refused.
						// Normal packets skip this because their amount is per packet.
						if(type.equals("2")||type.equals("4")||type.equals("5")){
							if(countInt>tempMoney){
								ViewUtils.toastOnUI(GroupHongbaoActivity.this, "红包金额不能少于红包个数", Toast.LENGTH_SHORT);
								return ;
							}
							// For these three types the typed amount is already the total, so
							// "2.50" is sent as 250.
							actualMoney=String.valueOf(tempMoney);
						}else{
							//普通红包
							actualMoney=String.valueOf(tempMoney*countInt);
						}
						
						// The task gets the user, group, actualMoney, type, the count as typed,
						// sort, content and answer; answer is null except on the question page.
						groupSendHongbaoTask = new GroupSendHongbaoTask(GroupHongbaoActivity.this, BookApp.getCurrentUser().getUid(), BookApp.getCurrentUser().getToken(), toGroupid,actualMoney, type, countString, sort, content, answer,new DataCallBack<String>() {
			
							@Override
							public void callBack(String bonusid) {
								// An empty bonus id leaves the screen open with the inputs as they
								// are. A non-empty one is written with the sent values into the
								// launching intent, returned as RESULT_OK, and the activity closes
								// with a slide transition.
								if(!TextUtils.isEmpty(bonusid)){
									Intent intent=getIntent();
									intent.putExtra("bonusId", bonusid);
									intent.putExtra("rewardValue", actualMoney);
									intent.putExtra("groupHBTYPE", type);
									intent.putExtra("groupHBsort", sort);
									intent.putExtra("rewardText", content);
									intent.putExtra("answerText", answer);
									setResult(Activity.RESULT_OK, intent);
								     finish();
								    overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
								}
								
							}
						});
						groupSendHongbaoTask.execute();
					}
				}else{
					ViewUtils.toastOnUI(GroupHongbaoActivity.this, "红包个数或者金额不能为0", Toast.LENGTH_SHORT);
				}				
			} else {
				ViewUtils.toastOnUI(GroupHongbaoActivity.this, "红包个数或者金额不能为空", Toast.LENGTH_SHORT);
			}
		}
	}

	
	/**
	 * A cost equal to the balance counts as enough; 100 against 100 leaves a rest of 0.
	 */
	private boolean isEnough(int totalMoney, int cost) {
		return totalMoney >= cost;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page record that onResume starts, under the same page name.
		MobclickAgent.onPageEnd("GroupHongbaoActivity");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GroupHongbaoActivity");
	}

	

	
}
