/*
 * Shows a chat screen between the logged-in user and one other user or the service desk, and works
 * through background threads that report back to a single Handler by message code. onCreate reads
 * the peer id, title, type and app id from the Intent and shows a loading dialog. onResume loads
 * the user and starts the history request. A 444 result fills the list and starts TimeThread,
 * which posts 123 every 2·time seconds while isRun holds; each 123 starts a poll thread, and any
 * messages it returns as 456 are appended. Sending and shielding run their own threads, and their
 * results come back through the same Handler.
 */
package com.obdelia.com.cn.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.ChatMsgViewAdapter;
import com.obdelia.com.beans.ChatMsgEntity;
import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.ChatIsHaveNewMessageThread;
import com.obdelia.com.threads.SendMessageThread;
import com.obdelia.com.threads.ShielduserThread;
import com.obdelia.com.threads.UserChatListThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.widget.notifydialog.Effectstype;
import com.obdelia.com.widget.notifydialog.NiftyDialogBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends Activity implements View.OnClickListener{

	private Button mBtnSend;// 发送btn
	private Button mBtnBack;// 返回btn
	private RelativeLayout toplLayout ;
	private EditText mEditTextContent;
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;// 消息视图的Adapter
	private LinearLayout deleteLayout;
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();// 消息对象数组
	private TextView tiTextView;
	private String title;
	private Button shielduser;
	private String uid ;

	/**
	 * onCreate sets this from the Intent: an extra of "1" gives 2, and any other value, or none,
	 * gives 1. onResume passes it on as the list mode.
	 */
	private int type; // 1-客服  2-个人
	
	private String appid;

	private Dialog slideDialog;
	
	private String touserid;
	/**
	 * Poll interval multiplier taken from arg1 of the 444 message; TimeThread sleeps 2000·time ms,
	 * so time = 3 waits 6 seconds between polls.
	 */
	private int time = 1 ;
	/**
	 * Set to true in onResume and to false in onPause, onStop and onDestroy; TimeThread checks it
	 * before each sleep and stops once it is false.
	 */
	private boolean isRun = true;
	private User user;
	
	private Thread timeThread ;
	
	private ProgressDialog dialog;
	/**
	 * Relies on user and uid having been set by onResume, and on mAdapter having been created by a
	 * 444 message.
	 */
	private void send() {
		if(!HttpComm.isNetworkAvalible(this)) {
			ViewUtils.toastOnUI(this,getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			return;
		}
		String contString = mEditTextContent.getText().toString().trim();
		if (contString.length() > 0) {
			// The message is added and shown locally before the network send, so it appears at
			// once whatever the server replies.
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setName(user.getNickname());
			entity.setMessage(contString);
			entity.setMsgType(false);
			entity.setLogo(null);
			entity.setDate("samplevip");
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();

			mEditTextContent.setText("");
			// Scrolls to the last row so the new message is visible.
			mListView.setSelection(mListView.getCount() - 1);
			// 内容按gb2312进行URL编码
			String urlContString = null;
			try {
				// If gb2312 encoding is not supported, urlContString stays null and that null is
				// still passed to the send thread.
				urlContString = URLEncoder.encode(contString, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new SendMessageThread(this, handler, uid, urlContString, touserid, appid).start();

		}else {
			Toast.makeText(getApplicationContext(), "输入内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		toplLayout =  (RelativeLayout) findViewById(R.id.top_bar);
		mBtnSend.setOnClickListener(this);
		tiTextView = (TextView)findViewById(R.id.title);
		
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		deleteLayout = (LinearLayout)findViewById(R.id.delete);
		shielduser = (Button)findViewById(R.id.shielduser);
		shielduser.setOnClickListener(this);
	
		CommonUtils.setMainTopBackGrundLayout(this, toplLayout);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnSend) {
			send();
		} else if (v == mBtnBack) {
			finish();
		} else if (v == shielduser) {
			// The first button only dismisses the dialog; the second dismisses it and, if there is
			// a network, starts the shield request, whose result arrives as message 888.
			slideDialog = CommonUtils.commentNotifyDialog(this, "温馨提示", "是否屏蔽该用户？", "取消", "屏蔽", Effectstype.Shake);
			((NiftyDialogBuilder) slideDialog).setButton1Click(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
								slideDialog.cancel();
						}

					}).setButton2Click(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							slideDialog.cancel();
							if (HttpComm.isNetworkAvalible(ChatActivity.this)) {
								new ShielduserThread(ChatActivity.this, handler, uid, touserid).start();

							}
						}
					}).show();

		}

	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	// Hides the keyboard on entry and resizes the layout when it opens, so the input row stays
	// visible.
	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 输入法弹出时调整布局
		setContentView(R.layout.chat_activity);
		initView();
		
		if(getIntent() != null) {
			Intent intent = getIntent();
			touserid = intent.getStringExtra("touserid");
			tiTextView.setText(getIntent().getStringExtra("title"));
			String typeString = intent.getStringExtra("type");
			//应用id
			appid = intent.getStringExtra("appid");
			if("1".equals(typeString)) {
				type = 2;
			}else {
				type = 1;
			}
			
		}
		// The loading dialog stays up until the 444 handler cancels it; with no network it is
		// closed at once, since no list will arrive.
		dialog  = ViewUtils.progressLoading(this);
		if(!HttpComm.isNetworkAvalible(this)) {
			dialog.cancel();
		
		}
	}
	@Override
	protected void onDestroy() {
		isRun = false;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isRun = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRun = true;
		// The user is read again on every resume, so logging in from the login screen takes effect
		// when this screen returns.
		user = BookApp.getCurrentUser();
		if(user == null) {
			CommonUtils.goToLogin(this, "LOGINTAG");
			ViewUtils.toastOnUI(this, "请先登录哦", Toast.LENGTH_SHORT);
		}else {
			uid = user.getUid();
			// The delete layout is hidden when the peer id equals the user's own id.
			if(uid.equals(touserid)){
				deleteLayout.setVisibility(View.GONE);
				
			}else{
				deleteLayout.setVisibility(View.VISIBLE);
			}
			
			// Because this runs on every resume, each return to the screen reloads the full
			// history and leads to another 444 message.
			if(type == 1) {//客服
				new UserChatListThread(this, handler, uid, touserid, 1).start();
			}else {//用户间
				new UserChatListThread(this, handler, uid, touserid, 2).start();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
	isRun = false;
		super.onStop();
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			
			if(msg.what == 444) {//成功获取的通讯列表
				
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				// Every 444 starts a new TimeThread, so repeated resumes can leave more than one
				// polling loop alive while isRun is true.
				time = msg.arg1;
				new Thread(new TimeThread()).start();
				

				// Replaces the list object itself, so later send() and 456 appends write into this
				// list through the new adapter.
				mDataArrays = (List<ChatMsgEntity>) msg.obj;
				mAdapter = new ChatMsgViewAdapter(ChatActivity.this, mDataArrays);
				mListView.setAdapter(mAdapter);
				mListView.setSelection(mDataArrays.size()-1);
			}else if(msg.what == 333)  {
				Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
			}else if(msg.what == 888) {
				String res = (String)msg.obj;
				// The shield request returns the string "1" on success; any other value is
				// reported as failure.
				if("1".equals(res)) {
					Toast.makeText(getApplicationContext(), "屏蔽成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), "屏蔽失败", Toast.LENGTH_SHORT).show();
				}
				
			}else if(msg.what == 666) {//成功发送的通讯列表
				String res = (String)msg.obj;
				
			}else if(msg.what == 123) {//请求成功后，轮询拿有没有更新的消息
				// A poll starts only while a user is still logged in; each tick creates a new
				// thread and keeps the latest one in timeThread.
				if (BookApp.getCurrentUser() != null) {
					timeThread = new ChatIsHaveNewMessageThread(ChatActivity.this, handler, uid, touserid);
					timeThread.start();
				}
				
			}else if(msg.what == 456) {//拿到某个人最新的消息
				// Null or empty poll results are ignored, so the list and scroll position stay as
				// they are.
				if(msg.obj != null && ((List<ChatMsgEntity>)msg.obj).size() > 0){
					mDataArrays.addAll((List<ChatMsgEntity>)msg.obj);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mDataArrays.size() - 1);
				}
			}
		};
	};
	
	/**
	 * Because isRun is checked only before each sleep, one more 123 can be posted after the screen
	 * pauses. An interrupt is printed, and the loop goes on.
	 */
	private class TimeThread implements Runnable {

		@Override
		public void run() {
			while (isRun) {

				try {
					Thread.sleep(1000 * time * 2);

					Message msg = new Message();
					msg.what = 123;
					handler.sendMessage(msg);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}
}
