package com.obdelia.com;

import static com.obdelia.com.TestSupport.count;
import static com.obdelia.com.TestSupport.last;
import static com.obdelia.com.TestSupport.reg;
import static com.obdelia.com.TestSupport.run;
import static com.obdelia.com.TestSupport.table;
import static com.obdelia.com.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.cn.activitys.LoginActivity;
import com.obdelia.com.cn.activitys.PublishDiscoverActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.*;
import com.obdelia.com.utils.MySharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Discover forum jobs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	Activity host;

	static PublishDiscoverActivity open(String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishDiscoverActivity.class);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(PublishDiscoverActivity.class, i).setup().get();
	}

	/** Registers a user through the app's register call and logs him in. */
	User login(String name) {
		host = open();
		User u = reg(name);
		BookApp.setUser(u);
		return u;
	}

	String post(String title) throws Exception {
		User u = BookApp.getCurrentUser();
		return (String) run(h -> new PublishDiscoverThread(host, h, u.getUid(), title, title + "的内容", null, 0, 0)).obj;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		a.findViewById(R.id.publish).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<String> users(int type, int load, boolean fromDiscover) throws Exception {
		List<String> ids = new ArrayList<>();
		Message m = run(h -> new DiscoverListThread(host, h, 1, 1000, type, load, fromDiscover));
		assertEquals(999, m.what);
		for (Object b : (List<?>) m.obj) {
			ids.add(((DiscoverBean) b).getUserid());
		}
		return ids;
	}

	@Test
	public void publishWithoutAndWithPicture() throws Exception {
		User u = login("pub");
		PublishDiscoverActivity a = open();
		type(a, R.id.biaoti, "标题一");
		waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		type(a, R.id.edit_content, "正文一");
		waitFor(a::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.getSharedPreferences("LocalStore", 0).getBoolean("isfromPublish", false));
		JSONObject p = last("posts");
		assertEquals(u.getUid() + "标题一正文一0", p.get("userid") + p.getString("title") + p.get("text") + p.getJSONArray("images").length());

		// a camera shot is shrunk into 480x800 and sent with the post
		PublishDiscoverActivity b = open();
		File f = new File(Constants.OBDELIA_PHOTO_DISCOVER, Util.md5("discover" + u.getUid()) + ".jpg");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(b).callOnActivityResult(1001, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, b.findViewById(R.id.image).getVisibility());
		type(b, R.id.edit_content, "有图的帖子");
		waitFor(b::isFinishing);
		p = last("posts");
		assertEquals("有图的帖子", p.get("text"));
		File sent = new File(System.getProperty("backend.dir"), "files/posts/" + p.get("id") + "_0.jpg");
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sent.getPath(), o);
		assertEquals("300x400", o.outWidth + "x" + o.outHeight);

		// a cancelled camera does not bring back the earlier shot
		PublishDiscoverActivity c = open();
		shadowOf(c).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, c.findViewById(R.id.image).getVisibility());
	}

	@Test
	public void publishOfflineOrLoggedOut() throws Exception {
		login("off");
		PublishDiscoverActivity a = open();
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(a, R.id.edit_content, "正文");
		assertEquals(a.getString(R.string.network_err), ShadowToast.getTextOfLatestToast());
		BookApp.cleanUser();
		type(a, R.id.edit_content, "正文");
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void replyCountsThePrefixInItsEightCharacters() throws Exception {
		login("rep");
		String id = post("回复测试");
		PublishDiscoverActivity a = open("type", "reply", "id", id, "landnum", "2", "username", "ab");
		type(a, R.id.edit_content, " ");
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_content, "1"); // "回复@ab 1" is 7 characters
		assertEquals("您回复的内容还不足8个字", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_content, "12");
		waitFor(a::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		JSONObject r = last("post_replies");
		assertEquals(id + "回复@ab 12", r.get("postid") + r.getString("text"));
	}

	@Test
	public void sonReply() throws Exception {
		User u = login("son");
		String id = post("楼中楼");
		assertEquals(555, run(h -> new ReplyDiscoverThread(host, h, u.getUid(), "一楼的回复内容", id, null, 0, 0, null)).what);
		String floor = last("post_replies").getString("id");
		PublishDiscoverActivity a = open("type", "sonreply", "id", floor);
		assertEquals(View.GONE, a.findViewById(R.id.add_image).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.biaoti).getVisibility());
		type(a, R.id.edit_content, "好");
		waitFor(a::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		JSONObject r = last("post_replies");
		assertEquals(id + floor + "好", r.getString("postid") + r.get("parent") + r.get("text"));
		PublishDiscoverActivity gone = open("type", "sonreply", "id", "999999");
		type(gone, R.id.edit_content, "好");
		waitFor(() -> "该回复已不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(gone.isFinishing());
	}

	@Test
	public void listsAfterPosting() throws Exception {
		User a = login("la");
		String first = post("热门帖");
		User b = login("lb");
		post("最新帖");
		assertEquals("1", run(h -> new SupportArticleDiscoverThread(host, h, b.getUid(), first, "0", first, 1, "1", false)).obj);
		List<String> hot = users(DiscoverListThread.HOT_ARTICLE, 0, false);
		assertTrue(hot.indexOf(a.getUid()) < hot.indexOf(b.getUid()));
		assertEquals(b.getUid(), users(DiscoverListThread.NEWEST_ARTICLE, 0, false).get(0));
		Message m = run(h -> new DiscoverListThread(host, h, 1, 1, DiscoverListThread.MY_ARTICLE, a.getUid(), 0, false));
		assertEquals(a.getUid() + "1", ((DiscoverBean) ((List<?>) m.obj).get(0)).getUserid() + m.arg1);
		m = run(h -> new DiscoverListThread(host, h, 1, 1, DiscoverListThread.NEWEST_ARTICLE, 0, false));
		assertEquals(table("posts").length(), m.arg1);
		assertTrue(users(DiscoverListThread.MY_CLLLECTION_ARTICLE, 0, false).isEmpty());
		// the app has no collect call: event-add with appid 3 (as stop-love's appid) collects
		HttpImpl.ParseJson("http://app.novelsite.example/event-add?appid=3&token=" + b.getToken() + "&from=" + b.getUid() + "&to=" + first, "gb2312");
		assertEquals(a.getUid(), users(DiscoverListThread.MY_CLLLECTION_ARTICLE, 0, false).get(0));
	}

	@Test
	public void initReadsTheCacheWhileOffline() throws Exception {
		login("cache");
		post("缓存前");
		List<String> cached = users(DiscoverListThread.HOT_ARTICLE, DiscoverListThread.IS_REFRESH, true);
		login("cache2");
		post("缓存后");
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(cached, users(DiscoverListThread.HOT_ARTICLE, DiscoverListThread.IS_INIT, true));
	}

	@Test
	public void likeReportStopLoveAndLikeUser() throws Exception {
		User a = login("ea");
		String id = post("互动"), other = post("别帖");
		User b = login("eb");
		// b likes reply floor number id of the other post: kept apart from post id's likes
		assertEquals("1", run(h -> new SupportArticleDiscoverThread(host, h, b.getUid(), id, "0", other, 2, "1", false)).obj);
		assertEquals(0, count("post_likes", "to", id, "floor", "false"));
		for (String code : new String[] { "1", "0" }) { // a like counts once per user
			Message m = run(h -> new SupportArticleDiscoverThread(host, h, b.getUid(), id, "0", id, 5, "1", false));
			assertEquals(777 + code, m.what + "" + m.obj);
		}
		assertEquals("5", MySharedPreferences.getMySharedPreferences(host).getValue("supportFloorCount_" + id, null));
		assertEquals(1, count("post_likes", "to", id, "floor", "false"));
		Message m = run(h -> new ReportArticleThread(host, h, b.getUid(), id, 2));
		assertEquals("444 1 " + b.getUid(), m.what + " " + m.obj + " " + last("post_reports").get("from"));
		HttpImpl.ParseJson("http://app.novelsite.example/event-add?appid=3&token=" + b.getToken() + "&from=" + b.getUid() + "&to=" + id, "gb2312");
		assertEquals(1, count("post_loves", "to", id));
		for (String code : new String[] { "1", "0" }) {
			Message s = run(h -> new StopLoveArticleThread(host, h, b.getUid(), id));
			assertEquals(666 + code, s.what + "" + s.obj);
		}
		assertEquals(0, count("post_loves", "to", id));
		for (int code : new int[] { 1, 2 }) {
			m = run(h -> new DragUserThread(host, b.getUid(), a.getUid(), h));
			assertEquals(999 + " " + code, m.what + " " + m.arg1);
		}
		assertEquals(1, count("user_ups", "touserid", a.getUid()));
	}
}
