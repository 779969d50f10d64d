package com.obdelia.com;

import static com.obdelia.com.TestSupport.reg;
import static com.obdelia.com.TestSupport.table;
import static com.obdelia.com.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelia.com.beans.User;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.cn.activitys.ChatActivity;
import com.obdelia.com.http.HttpImpl;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/** The partner's app sends a message, as SendMessageThread does; answers the code. */
	static String say(User from, User to, String text) throws Exception {
		return HttpImpl.ParseJson("http://app.reader.example/msg-add_message?fromUser=" + from.getUid() + "&token="
				+ from.getToken() + "&toUser=" + to.getUid() + "&message="
				+ URLEncoder.encode(text, "gb2312"), "gb2312").getString("code");
	}

	static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	static ActivityController<ChatActivity> chat(User me, User peer) {
		BookApp.setUser(me);
		return Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("touserid", peer.getUid()).putExtra("title", peer.getNickname())).setup();
	}

	/** Idles the main looper for ms milliseconds of real time. */
	private static void waitMillis(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void historySendAndPoll() throws Exception {
		User me = reg("ca"), peer = reg("cb");
		assertEquals("1", say(peer, me, "你好"));
		ActivityController<ChatActivity> c = chat(me, peer);
		final ListView list = c.get().findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("你好", row(list, 0, R.id.tv_chatcontent));
		assertEquals("cb", row(list, 0, R.id.tv_username));

		((EditText) c.get().findViewById(R.id.et_sendmessage)).setText(" 在吗 ");
		c.get().findViewById(R.id.btn_send).performClick();
		assertEquals("在吗", row(list, 1, R.id.tv_chatcontent));
		waitFor(() -> table("chat_msgs").toString().contains("\"fromUser\":\"" + me.getUid() + "\",\"toUser\":\""
				+ peer.getUid() + "\",\"text\":\"在吗\""));

		// the partner's new message arrives by polling, once
		assertEquals("1", say(peer, me, "在"));
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("在", row(list, 2, R.id.tv_chatcontent));
		waitMillis(2500);
		assertEquals(3, list.getAdapter().getCount());

		// after a pause and resume the list is read again and polling goes on
		ListAdapter before = list.getAdapter();
		c.pause().resume();
		waitFor(() -> list.getAdapter() != before);
		waitMillis(2500);
		assertEquals("1", say(peer, me, "回来了"));
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("回来了", row(list, 3, R.id.tv_chatcontent));
		c.pause().stop().destroy();
	}

	@Test
	public void blankTextAndShield() throws Exception {
		User me = reg("cc"), peer = reg("cd");
		ActivityController<ChatActivity> c = chat(me, peer);
		final ListView list = c.get().findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		((EditText) c.get().findViewById(R.id.et_sendmessage)).setText("   ");
		c.get().findViewById(R.id.btn_send).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());

		// 取消 only closes the dialog
		c.get().findViewById(R.id.shielduser).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(c.get().isFinishing());
		c.get().findViewById(R.id.shielduser).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		waitFor(() -> "屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", say(peer, me, "hi"));
		assertTrue(!table("chat_msgs").toString().contains("\"fromUser\":\"" + peer.getUid() + "\""));
		c.pause().stop().destroy();
	}
}
