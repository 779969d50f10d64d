package com.obdelia.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obdelia.com.beans.User;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;

import java.util.concurrent.Callable;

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

	/** Registers a user through the app's register call, named prefix and a unique number. */
	static User reg(String prefix, String pw, String mobile, String nick) {
		Activity a = Robolectric.setupActivity(Activity.class);
		return JsonToBean.JsonToUser(HttpImpl.regist(a, prefix + System.nanoTime(), pw, mobile, nick));
	}

	static User reg(String name) {
		return reg(name, Util.md5("pw"), "", name);
	}
}
