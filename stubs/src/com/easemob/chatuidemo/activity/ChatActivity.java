// Stand-in for the Easemob chat UI demo's chat screen: shows the text messages of the conversation its extras name.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class ChatActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// chatType 2: the group "groupId"; 1: the IM user "userId", else "toUser"
		Intent i = getIntent();
		String id = i.getIntExtra("chatType", 1) == 2 ? i.getStringExtra("groupId") : i.getStringExtra("userId");
		if (id == null) {
			id = i.getStringExtra("toUser");
		}
		StringBuilder sb = new StringBuilder();
		for (EMMessage m : EMChatManager.getInstance().getConversation(id).getAllMessages()) {
			if (m.getBody() instanceof TextMessageBody) {
				sb.append(((TextMessageBody) m.getBody()).getMessage()).append('\n');
			}
		}
		TextView tv = new TextView(this);
		tv.setText(sb);
		setContentView(tv);
	}
}
