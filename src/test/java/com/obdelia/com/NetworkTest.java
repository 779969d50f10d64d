/*
 * Drives the app's network calls end to end under Robolectric against the test backend. Each reply
 * is checked both by its returned value and by reading the backend's tables through
 * TestSupport.row. Each test registers a fresh user through regist(), whose name carries
 * System.nanoTime(), so tests can share one backend without name clashes. The paths covered are
 * the JSON calls in HttpImpl, a multipart upload through MultipartUtility with its progress
 * listener, OkHttpClientManager's asynchronous callbacks, failure cases that must give null, and
 * the connectivity checks in NetUtils and HttpComm.
 */
package com.obdelia.com;

import static com.obdelia.com.TestSupport.idleUntil;
import static com.obdelia.com.TestSupport.row;
import static com.obdelia.com.TestSupport.setTime;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.common.OkHttpClientManager;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.SendActiveThread;
import com.obdelia.com.utils.MultipartUtility;
import com.squareup.okhttp.Request;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The network layer (HttpImpl, MultipartUtility, OkHttpClientManager, NetUtils) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	Activity act;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).create().get();
	}

	/**
	 * Registers an account whose username is "net" plus the current nanosecond count, so names
	 * differ between calls; the reply JSON carries code, uid, token and username, which the tests
	 * read.
	 */
	JSONObject regist() {
		return HttpImpl.regist(act, "net" + System.nanoTime(), "0cc175b9c0f1b6a8", "13800000000", "网友");
	}

	@Test
	public void accountCalls() throws Exception {
		JSONObject u = regist();
		// Code "1" marks a successful reply; the nickname sent at registration must appear in the
		// backend's users row for the new uid.
		assertEquals("1", u.getString("code"));
		String uid = u.getString("uid"), token = u.getString("token"), name = u.getString("username");
		assertEquals("网友", row("users", "uid", uid).getString("nickname"));
		// Registering an existing username again must be refused with code "0", whatever password,
		// phone and nickname are given.
		assertEquals("0", HttpImpl.regist(act, name, "x", "", "").getString("code"));
		// phone before email
		assertEquals("1", HttpImpl.updateInfo(act, uid, token, "13900001111", "a@b.example", name));
		assertEquals("13900001111", row("users", "uid", uid).getString("mobile"));
		assertEquals("a@b.example", row("users", "uid", uid).getString("email"));
		// A wrong token gives code "2" from updateInfo, while syncUserCoinDetail below reports a
		// wrong token as "0", so the failure codes differ from call to call.
		assertEquals("2", HttpImpl.updateInfo(act, uid, "wrong", "1", "", name));
		assertEquals("1", HttpImpl.syncUserCoinDetail(act, uid, token).getCode());
		assertEquals("0", HttpImpl.syncUserCoinDetail(act, uid, "wrong").getCode());
	}

	@Test
	public void serviceCalls() throws Exception {
		JSONObject u = regist();
		String uid = u.getString("uid"), token = u.getString("token"), aid = "a" + uid;
		// Buys chapter 17 of a per-user article id through a raw backend URL; the reply is ignored
		// because the purchase is checked through Subed_chapters_info next.
		HttpImpl.ParseJson("http://app.reader.example/book-buy_chapter?uid=" + uid + "&token=" + token + "&articleid="
				+ aid + "&textid=17", "utf-8");
		assertEquals("[17]", HttpImpl.Subed_chapters_info(act, aid, uid, token).getSubed_textid_list().toString());
		// With a wrong token the subscribed list comes back empty rather than null, which the
		// isEmpty call relies on.
		assertTrue(HttpImpl.Subed_chapters_info(act, aid, uid, "wrong").getSubed_textid_list().isEmpty());

		// Sets the article's last chapter time to 123; updateInfoService takes a comma-separated
		// id list, and the unknown id "none" is left out, so root holds exactly one entry.
		setTime(aid, "T", 123);
		JSONArray root = HttpImpl.updateInfoService(aid + ",none").getJSONArray("root");
		assertEquals(1, root.length());
		assertEquals("123", root.getJSONObject(0).getString("last_text_time"));

		// SendActiveThread posts the device's params for the logged-in user
		BookApp.setUser(JsonToBean.JsonToUser(u));
		// The thread posts for the user set in BookApp just above, so setUser must come first; it
		// runs in the background, so the main looper is idled until the active table has a row for
		// this uid.
		new SendActiveThread(act).start();
		idleUntil(() -> row("active", "uid", uid) != null);
		assertEquals("android", row("active", "uid", uid).getString("ct"));
	}

	@Test
	public void multipartUploadAndReply() throws Exception {
		JSONObject u = regist();
		String uid = u.getString("uid"), token = u.getString("token");
		// A 3x2 RGB image in the activity's cache dir serves as the upload file here and later as
		// the picture of the second reply.
		File png = new File(act.getCacheDir(), "p.png");
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		// Collects every byte count the upload listener reports; the last value must exceed the
		// PNG's length, so the count covers more than the file bytes alone.
		final List<Long> sent = new ArrayList<>();
		MultipartUtility m = new MultipartUtility("http://app.reader.example/posts-add?appid=1", "utf-8");
		m.setUploadlinsener(new MultipartUtility.UploadLinsener() {
			@Override
			public void uploading(long read) {
				sent.add(read);
			}
		});
		m.addFormField("userid", uid);
		m.addFormField("token", token);
		m.addFormField("text", "正文");
		m.addFilePart(png.getName(), png);
		// finish() returns the server reply as a string, parsed here for the code and the new post
		// id.
		JSONObject post = new JSONObject(m.finish());
		assertEquals("1", post.getString("code"));
		assertTrue(sent.get(sent.size() - 1) > png.length());
		// The image URL stored with the post is downloaded again and must decode to the 3-pixel
		// width written above.
		String image = row("posts", "id", post.getString("id")).getJSONArray("images").getString(0);
		assertEquals(3, HttpImpl.downLoadImage(image).getWidth());

		BookApp.setUser(JsonToBean.JsonToUser(u));
		// rePlyDiscover is called first with no file, zero size and a null last argument, then
		// with the PNG, its 3x2 size and the uid; only the second reply stores a picture, checked
		// by downloading it.
		JSONObject r = HttpImpl.rePlyDiscover(act, uid, "回复一下这个帖子", post.getString("id"), null, 0, 0, null);
		assertEquals("1", r.getString("code"));
		assertEquals("回复一下这个帖子", row("post_replies", "id", r.getString("id")).getString("text"));
		r = HttpImpl.rePlyDiscover(act, uid, "带图回复一下", post.getString("id"), png, 3, 2, uid);
		assertEquals(3, HttpImpl.downLoadImage(row("post_replies", "id", r.getString("id")).getString("picture")).getWidth());
	}

	@Test
	public void failuresGiveNull() throws Exception {
		// Writes a non-JSON text file into the backend's files/net folder, so the download URL
		// below is answered but its body cannot be parsed.
		File txt = new File(System.getProperty("backend.dir"), "files/net/plain.txt");
		txt.getParentFile().mkdirs();
		Files.write(txt.toPath(), "not json".getBytes());
		// ParseJson gives null for a null URL, for an unmapped host and for a body that is not
		// JSON; downLoadImage gives null for a file the backend does not have.
		assertNull(HttpImpl.ParseJson(null, "gbk"));
		assertNull(HttpImpl.ParseJson("http://unmapped.invalid/user-regist", "gbk"));
		assertNull(HttpImpl.ParseJson("http://downloads.example/net/plain.txt", "gb2312"));
		assertNull(HttpImpl.downLoadImage("http://downloads.example/net/none.png"));
	}

	@Test
	public void okHttpCallsBackOnMainThread() throws Exception {
		final List<String> got = new ArrayList<>();
		// One URL the backend answers with a JSON list and one unmapped host, so one success
		// callback and one failure callback are expected.
		for (String url : new String[] { "http://app.example/_table?name=books", "http://unmapped.invalid/x" }) {
			OkHttpClientManager.getInstance().getAsyn(url, new OkHttpClientManager.StringCallback() {
				@Override
				public void onFailure(Request request, IOException e) {
					// Each callback records whether it ran on the main looper, which the final
					// assertions check for both outcomes.
					got.add((Looper.myLooper() == Looper.getMainLooper()) + " failure " + request.urlString());
				}

				@Override
				public void onResponse(String response) {
					got.add((Looper.myLooper() == Looper.getMainLooper()) + " " + response.startsWith("{\"list\""));
				}
			});
		}
		// The callbacks are delivered through the main looper, so it is idled until both have run.
		idleUntil(() -> got.size() == 2);
		assertTrue(got.contains("true true"));
		assertTrue(got.contains("true failure http://unmapped.invalid/x"));
	}

	@Test
	public void connectivity() {
		// Under Robolectric a network is reported by default, so both checks first see a
		// connection; clearing the active network info then makes NetUtils answer TYPE_NONE and
		// HttpComm answer false.
		assertNotEquals(NetType.TYPE_NONE, NetUtils.checkNet());
		assertTrue(HttpComm.isNetworkAvalible(act));
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(NetType.TYPE_NONE, NetUtils.checkNet(act));
		assertFalse(HttpComm.isNetworkAvalible(act));
	}
}
