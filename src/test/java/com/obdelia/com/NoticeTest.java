/*
 * Exercises the IM notice screen and the notice threads against the test backend. The first test
 * fills the notice conversation's message list directly with attribute-carrying messages built by
 * notice(). It then opens InformationNoticeActivity and clicks into its rows to check row texts,
 * started intents and the agree flow. The second test creates posts, replies, follows and notes
 * through raw backend URLs via get(). It then runs the list and delete threads through
 * TestSupport.run, which returns the first Message each thread posts to its main-looper handler.
 */
package com.obdelia.com;

import static com.obdelia.com.TestSupport.idleUntil;
import static com.obdelia.com.TestSupport.last;
import static com.obdelia.com.TestSupport.reg;
import static com.obdelia.com.TestSupport.run;
import static com.obdelia.com.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.obdelia.com.beans.InformationBean;
import com.obdelia.com.beans.NotifyBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.cn.activitys.InformationNoticeActivity;
import com.obdelia.com.cn.activitys.TAUserCenterActivity;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.*;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The IM notice list (InformationNoticeActivity + NoticeHXAdapter) and the notice threads on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/**
	 * Host activity used as the Context for the notice threads; rebuilt before every test.
	 */
	Activity act;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).create().get();
	}

	/**
	 * Registers a user with a unique name prefixed "nt", no phone and the given nickname; the
	 * users in one test differ by nickname.
	 */
	User user(String nick) {
		return reg("nt", "0cc175b9c0f1b6a8", "", nick);
	}

	/**
	 * Calls a backend action directly, without the app's screens, with args as the raw query
	 * string; used to seed notifications and notes.
	 */
	static JSONObject get(String action, String args) {
		return HttpImpl.ParseJson("http://app.novel.example/" + action + "?" + args, "gbk");
	}

	/**
	 * Builds a text message as the notice list reads it: type selects the row kind ("15" for the
	 * join request, "10" for the follow in these tests), fromUser and the nickname attributes
	 * identify the sender, and a non-null group id adds groupid and groupname, which the agree
	 * flow later passes on as groupId.
	 */
	static EMMessage notice(String type, User from, String groupid) {
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.setAttribute("type", type);
		m.setAttribute("fromUser", from.getUid());
		m.setAttribute("fromNickname", from.getNickname());
		m.setAttribute("nickname", from.getNickname());
		if (groupid != null) {
			m.setAttribute("groupid", groupid);
			m.setAttribute("groupname", "书友");
		}
		m.addBody(new TextMessageBody("notice"));
		return m;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void noticeListAgreeAndGoChat() throws Exception {
		User owner = user("群主"), req = user("申请人"), fan = user("粉丝");
		BookApp.setUser(owner);
		// A nanoTime group id keeps this test's group_members row and group conversation apart
		// from earlier runs.
		String g = "g" + System.nanoTime();
		// The list is cleared and filled before the activity is built, so the rows shown are
		// exactly these three in this order; the agree flow later writes its "agree" attribute
		// onto notices.get(0).
		List<EMMessage> notices = EMChatManager.getInstance().getConversation(InformationNoticeActivity.NOTICE_ID)
				.getAllMessages();
		notices.clear();
		notices.add(notice("15", req, g));
		notices.add(notice("10", fan, null));
		notices.add(notice("10", owner, null));
		InformationNoticeActivity a = Robolectric.buildActivity(InformationNoticeActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.notice_list);
		// getView is called on the adapter directly with no recycled view, giving the rows for
		// positions 0 and 1 without laying out the ListView.
		View r15 = lv.getAdapter().getView(0, null, lv), r10 = lv.getAdapter().getView(1, null, lv);
		assertEquals("申请加入书友群", text(r15, R.id.sms));
		assertEquals("同意", text(r15, R.id.gochatbtn));
		assertEquals("关注了你", text(r10, R.id.sms));
		assertEquals("去聊天", text(r10, R.id.gochatbtn));

		// Clicking the avatar opens TAUserCenterActivity for the sender, passing his uid as
		// toUserid.
		r10.findViewById(R.id.userlogo).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TAUserCenterActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(fan.getUid(), i.getStringExtra("toUserid"));
		// a notice from the user himself
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.gochatbtn).performClick();
		assertEquals("亲，不要自言自语哦。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// 去聊天: the partner's IM id from the stand-in, one-to-one chat
		r10.findViewById(R.id.gochatbtn).performClick();
		// The chat start comes only after a background request, so peekNextStartedActivity is
		// polled without consuming the intent, which getNextStartedActivity then takes.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("chatType", 0));
		assertEquals(fan.getUid(), i.getStringExtra("userId"));

		// 同意: member recorded, join message in the group conversation, group chat opened, list closed
		r15.findViewById(R.id.gochatbtn).performClick();
		// Agreeing finishes the list screen, so isFinishing signals that the join was handled; the
		// group member row, the agree attribute "1" and the row's new button text are checked
		// afterwards.
		waitFor(a::isFinishing);
		assertEquals(req.getUid(), last("group_members").getString("uid"));
		assertEquals("1", notices.get(0).getStringAttribute("agree", null));
		assertEquals("已同意", text(lv.getAdapter().getView(0, null, lv), R.id.gochatbtn));
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(g, i.getStringExtra("groupId"));
		// Building ChatActivity from the started intent shows the join message written into the
		// group conversation as the first child of its content frame.
		Activity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		TextView shown = (TextView) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("申请人加入了群\n", shown.getText().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void noticeThreads() throws Exception {
		User a = user("作者"), b = user("读者"), c = user("路人");
		BookApp.setUser(a);
		// Three events touch a's post or profile, but the list below holds only two entries, typed
		// "1" for b's reply and "5" for b's follow, so a's own reply is not listed.
		String auth = "&token=" + a.getToken(), post = get("posts-add", "userid=" + a.getUid() + auth + "&title=t&text=hi")
				.getString("id");
		get("posts-reply", "uid=" + b.getUid() + "&token=" + b.getToken() + "&id=" + post + "&text=nice");
		get("posts-reply", "uid=" + a.getUid() + auth + "&id=" + post + "&text=own"); // type 0
		get("user-up", "touserid=" + a.getUid() + "&userid=" + b.getUid() + "&token=" + b.getToken());
		// The first Message UserNotifyThread posts carries what 444, arg1 1 and the NotifyBean
		// list as obj.
		Message m = run(h -> new UserNotifyThread(act, h, a.getUid(), 1, 10));
		assertEquals(444, m.what);
		assertEquals(1, m.arg1);
		List<NotifyBean> n = (List<NotifyBean>) m.obj;
		assertEquals(2, n.size());
		assertEquals("1", n.get(0).getType());
		assertEquals("5", n.get(1).getType());
		String id = n.get(0).getId();
		// Deleting the reply notice by its id answers what 666 with obj "1", after which a fresh
		// query returns only the follow.
		m = run(h -> new DeleteUserNotifyThread(act, h, a.getUid(), "1", id));
		assertEquals(666, m.what);
		assertEquals("1", m.obj);
		n = (List<NotifyBean>) run(h -> new UserNotifyThread(act, h, a.getUid(), 1, 10)).obj;
		assertEquals(1, n.size());
		assertEquals("5", n.get(0).getType());

		// 小纸条
		List<InformationBean> l = (List<InformationBean>) run(h -> new UserInformationThread(act, h, a.getUid())).obj;
		assertTrue(l.isEmpty());
		// b sends two notes and c one, so the summary counts 3 while the per-sender list has two
		// rows.
		for (User u : new User[] { b, b, c }) {
			get("msg-add_message", "fromUser=" + u.getUid() + "&token=" + u.getToken() + "&toUser=" + a.getUid()
					+ "&message=hello");
		}
		l = (List<InformationBean>) run(h -> new UserInformationThread(act, h, a.getUid())).obj;
		// UserInformationThread folds all notes into one entry named 小纸条 carrying the total count,
		// while UserSmallPaperThread below lists one entry per sender, c first and b with a count
		// of 2.
		assertEquals(1, l.size());
		assertEquals("小纸条", l.get(0).getNickname());
		assertEquals("3", l.get(0).getCount());
		m = run(h -> new UserSmallPaperThread(act, h, a.getUid()));
		assertEquals(444, m.what);
		l = (List<InformationBean>) m.obj;
		assertEquals(2, l.size());
		assertEquals(c.getUid(), l.get(0).getUserid());
		assertEquals("2", l.get(1).getCount());
		// Deleting b's notes with the argument "2" answers what 666 and leaves only c's entry.
		assertEquals(666, run(h -> new DeleteUserInformationThread(act, h, a.getUid(), "2", b.getUid())).what);
		l = (List<InformationBean>) run(h -> new UserSmallPaperThread(act, h, a.getUid())).obj;
		assertEquals(1, l.size());
		assertEquals(c.getUid(), l.get(0).getUserid());
	}
}
