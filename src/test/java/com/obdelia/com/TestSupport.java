package com.obdelia.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdelia.com.beans.User;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Helpers the tests share: waiting on the main looper, reading the backend's tables, registering users. */
class TestSupport {
	/** Idles the main looper until c holds or 10 s have passed; answers c. */
	static boolean idleUntil(Callable<Boolean> c) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !c.call() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return c.call();
	}

	/** As idleUntil, but fails if c does not hold in time. */
	static void waitFor(Callable<Boolean> c) throws Exception {
		assertTrue("timed out", idleUntil(c));
	}

	/** Runs a thread made for a handler and answers the first message it sends. */
	static Message run(Function<Handler, Thread> make) throws Exception {
		List<Message> got = new ArrayList<>();
		make.apply(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got.add(Message.obtain(m));
			}
		}).start();
		waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	static JSONArray table(String name) {
		return HttpImpl.ParseJson("http://app.example/_table?name=" + name, "UTF-8").optJSONArray("list");
	}

	/** The first row of the table whose key is val, or null. */
	static JSONObject row(String name, String key, String val) {
		JSONArray t = table(name);
		for (int i = 0; i < t.length(); i++) {
			if (val.equals(t.optJSONObject(i).optString(key))) {
				return t.optJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject last(String name) {
		JSONArray t = table(name);
		return t.optJSONObject(t.length() - 1);
	}

	/** The rows whose keys kv[0], kv[2], … have the values kv[1], kv[3], …. */
	static int count(String name, String... kv) {
		JSONArray t = table(name);
		int n = 0;
		for (int i = 0; i < t.length(); i++) {
			boolean all = true;
			for (int k = 0; k < kv.length; k += 2) {
				all &= kv[k + 1].equals(t.optJSONObject(i).optString(kv[k]));
			}
			n += all ? 1 : 0;
		}
		return n;
	}

	/** Sets a book's last chapter time on the backend stand-in. */
	static void setTime(String id, String title, int time) {
		HttpImpl.ParseJson("http://app.reader.example/book-set_time?articleid=" + id + "&title=" + title
				+ "&last_text_time=" + time, "utf-8");
	}

	/** Registers a user through the app's register call, named prefix and a unique number. */
	static User reg(String prefix, String pw, String mobile, String nick) {
		Activity a = Robolectric.setupActivity(Activity.class);
		return JsonToBean.JsonToUser(HttpImpl.regist(a, prefix + System.nanoTime(), pw, mobile, nick));
	}

	static User reg(String name) {
		return reg(name, Util.md5("pw"), "", name);
	}
}
