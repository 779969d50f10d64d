// Stand-in for the Easemob IM SDK's conversation: its messages in memory, oldest first.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	public enum EMConversationType { GroupChat }

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public void addMessage(EMMessage message) {
		messages.add(message);
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}
}
