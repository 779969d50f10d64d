// Stand-in for the Easemob IM SDK's chat manager: login and the conversations, kept in memory (no IM server).
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Answers at once: an empty name or password fails, anything else logs in. */
	public void login(String user, String pwd, EMCallBack callBack) {
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
			callBack.onError(-1, "invalid user or password");
			return;
		}
		callBack.onSuccess();
	}

	/** The conversation with this user or group, created when new. */
	public synchronized EMConversation getConversation(String id) {
		EMConversation c = conversations.get(id);
		if (c == null) {
			c = new EMConversation();
			conversations.put(id, c);
		}
		return c;
	}

	public EMConversation getConversationByType(String id, EMConversation.EMConversationType type) {
		return getConversation(id);
	}

	/** Messages are kept by reference, so a changed message is already stored. */
	public void updateMessageBody(EMMessage message) {
	}
}
