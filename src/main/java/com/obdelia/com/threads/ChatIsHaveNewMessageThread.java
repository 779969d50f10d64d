/*
 * Fetches the chat history between the current user and one other user on a background thread and
 * hands it to the caller's Handler. run builds a request URL from the shared public arguments and
 * the logged-in user's token. It parses the gb2312 response, turns each entry of "list" into a
 * ChatMsgEntity, and posts the whole list as message 456. BookApp must already hold a current user
 * when the thread runs, because the token is read from it.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.beans.ChatMsgEntity;
import com.obdelia.com.cn.activitys.ChatActivity;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与私信好友聊天历史记录
 *
 */
public class ChatIsHaveNewMessageThread extends Thread {
	private Handler handler;
	private Activity act;
	/**
	 * Filled by run and then handed to the Handler as message.obj, so the receiver gets this same
	 * list object.
	 */
	private ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
	private String Uid;
	private String touserid;


	public ChatIsHaveNewMessageThread(ChatActivity act, Handler handler, String uid, String touserid) {
		super();
		this.act = act;
		this.handler = handler;
		Uid = uid;
		this.touserid = touserid;
	}

	@Override
	public void run() {
		String args = "";
		args += CommonUtils.getPublicArgs(act);
		String token = BookApp.getCurrentUser().getToken();
		// Uid goes out as toUser and touserid as fromUser, so the current user is sent as the
		// recipient side of the conversation.
		String url = "http://app.novel.example/" + "msg-chat?" + "toUser=" + Uid
				+ "&token=" + token + "&fromUser=" + touserid + args;
		JSONObject jsonObject = HttpImpl.ParseJson(url, "gb2312");
		if (jsonObject != null) {
			String code = jsonObject.optString("code");
			try {
				// If the response has no "list" key, getJSONArray throws, and no message is posted
				// even when code is "1".
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						ChatMsgEntity entity = new ChatMsgEntity();
						entity.setDate(jsonObject2.optString("time"));
						entity.setLogo(jsonObject2.optString("logo"));
						entity.setMessage(jsonObject2.optString("text"));
						entity.setName(jsonObject2.optString("nickname"));
						entity.setTouserid(jsonObject2.optString("fromUser"));
						entity.setUserid(jsonObject2.optString("toUser"));

						String senderId = jsonObject2.optString("fromUser");
						if (senderId != null) {
							// An entry whose fromUser equals Uid gets msgType false (sent by the
							// user); any other sender gets true.
							if (Uid.equals(senderId)) {
								entity.setMsgType(false);// 自己发
							} else {
								entity.setMsgType(true);// 对方发
							}
						}
						list.add(entity);
					}
				}
				// Only code "1" reaches the Handler; any other code, or a null response, leaves
				// the caller with no reply at all.
				if ("1".equals(code)) {
					Message message = Message.obtain();
					message.what = 456;
					message.obj = list;
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The thread was built without a Runnable, so Thread.run has nothing to call and this line
		// does nothing.
		super.run();
	}
}
