/*
 * Lists every message of the IM conversation whose id is NOTICE_ID, handing them to
 * NoticeHXAdapter along with the current user's name.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.obdelia.com.R;
import com.obdelia.com.adapters.NoticeHXAdapter;

/**
 * 通知：当前IM用户的通知会话（会话id为NOTICE_ID，系统通知都发到这个会话）里的消息，由NoticeHXAdapter显示
 */
public class InformationNoticeActivity extends Activity {
	/** 通知会话的id */
	public static final String NOTICE_ID = "notice";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_notice);
		// A current user must be set before this screen opens, since its username is read without
		// a null check.
		NoticeHXAdapter adapter = new NoticeHXAdapter(this, BookApp.getCurrentUser().getUsername());
		adapter.setMessageList(EMChatManager.getInstance().getConversation(NOTICE_ID).getAllMessages());
		((ListView) findViewById(R.id.notice_list)).setAdapter(adapter);
	}
}
