// Stand-in for the Easemob IM SDK's message: type, chat type, receiver, body and attributes, kept in memory.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Type { TXT }

	public enum ChatType { GroupChat }

	Type type;
	ChatType chatType;
	String to;
	MessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage();
		m.type = type;
		return m;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	/** The attribute when it is a string, else def. */
	public String getStringAttribute(String key, String def) {
		Object v = attributes.get(key);
		return v instanceof String ? (String) v : def;
	}
}
