/*
 * Wraps the app's server API as static blocking calls that build query URLs on one host, fetch
 * them and parse the body as a JSONObject. ParseJson and request are the shared path: any
 * exception, including a non-JSON body, becomes null, so callers check for null instead of
 * catching. Query values go through enc, which turns null into an empty value. Uploads with a
 * picture go through MultipartUtility, and downLoadImage decodes a Bitmap directly. The network
 * calls block and must run off the main thread.
 */
package com.obdelia.com.http;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.obdelia.base.common.CommonApp;
import com.obdelia.com.beans.Subed_chapters_info;
import com.obdelia.com.beans.UserCoinDetailbean;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MultipartUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络接口
 */
public class HttpImpl {

	/**
	 * Base for the endpoints here; each path is appended directly after it, so it keeps its
	 * trailing slash.
	 */
	private static final String HOST = "http://app.reader.example/";

	/** GET 请求，按 charset 解码成 JSONObject，失败返回 null */
	public static JSONObject ParseJson(String url, String charset) {
		return request(url, charset, null);
	}

	// post 不为 null 时以表单 POST
	private static JSONObject request(String url, String charset, String post) {
		// A null URL short-circuits to null, the same result a caller sees for a network failure.
		if (url == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 10 seconds, so a hung server yields null
			// instead of blocking the caller indefinitely.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Setting doOutput switches the request to POST; the body is encoded with the same
			// charset that is used to decode the reply.
			if (post != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(post.getBytes(charset));
				out.close();
			}
			// trim strips whitespace around the body before parsing; an empty or non-JSON reply
			// throws and is caught below as null.
			return new JSONObject(readString(conn.getInputStream(), charset).trim());
		} catch (Exception e) {
			return null;
		} finally {
			// disconnect runs on every path, after the body has been fully read or the request has
			// failed.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 读完输入流，按 charset 解码 */
	public static String readString(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads in 4 KB chunks until end of stream, copying only the n bytes actually read on each
		// pass.
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		// Decoding happens once over all the bytes, so a multibyte character split across two
		// chunks stays intact.
		return new String(bos.toByteArray(), charset);
	}

	/**
	 * Percent-encodes a query value; null yields an empty value so the key=value pair is still
	 * sent.
	 */
	private static String enc(String s) {
		return s == null ? "" : Uri.encode(s);
	}

	/** 注册 */
	public static JSONObject regist(Activity act, String username, String passwdhash,
			String mobile, String nickname) {
		return ParseJson(HOST + "user-regist?username=" + enc(username) + "&passwdhash="
				+ enc(passwdhash) + "&mobile=" + enc(mobile) + "&nickname=" + enc(nickname)
				+ CommonUtils.getPublicArgs(act), "utf-8");
	}

	/** 修改资料，返回 code */
	public static String updateInfo(Activity act, String uid, String token, String phone,
			String email, String username) {
		JSONObject json = ParseJson(HOST + "user-update_info?uid=" + enc(uid) + "&token="
				+ enc(token) + "&mobile=" + enc(phone) + "&email=" + enc(email) + "&username="
				+ enc(username) + CommonUtils.getPublicArgs(act), "utf-8");
		// Returns only the code field: null means the request or parsing failed, while an empty
		// string means a reply without code.
		return json == null ? null : json.optString("code");
	}

	/** 用户的点券、书券 */
	public static UserCoinDetailbean syncUserCoinDetail(Activity act, String uid, String token) {
		JSONObject json = ParseJson(HOST + "user-coin_detail?uid=" + enc(uid) + "&token="
				+ enc(token) + CommonUtils.getPublicArgs(act), "utf-8");
		// null signals a network or parse failure; otherwise any missing field becomes an empty
		// string through optString.
		if (json == null) {
			return null;
		}
		UserCoinDetailbean bean = new UserCoinDetailbean();
		bean.setCode(json.optString("code"));
		bean.setDianquan(json.optString("dianquan"));
		bean.setShuquan(json.optString("shuquan"));
		return bean;
	}

	/** 已购买的章节，失败时为空列表 */
	public static Subed_chapters_info Subed_chapters_info(Activity act, String aid, String uid,
			String token) {
		// The result object is created up front so that a failed request still returns an object
		// rather than null.
		Subed_chapters_info info = new Subed_chapters_info();
		JSONObject json = ParseJson(HOST + "book-subed_chapters?articleid=" + enc(aid) + "&uid="
				+ enc(uid) + "&token=" + enc(token) + CommonUtils.getPublicArgs(act), "utf-8");
		JSONArray list = json == null ? null : json.optJSONArray("list");
		// The list != null test in the loop condition covers both a failed request and a reply
		// without a list array.
		for (int i = 0; list != null && i < list.length(); i++) {
			info.getSubed_textid_list().add(list.optString(i));
		}
		return info;
	}

	/** 回复帖子，图片可为 null */
	public static JSONObject rePlyDiscover(Activity act, String uid, String text, String id,
			File file, int width, int height, String touserid) {
		try {
			MultipartUtility m = new MultipartUtility(HOST + "posts-reply?id=" + enc(id)
					+ CommonUtils.getPublicArgs(act), "utf-8");
			m.addFormField("uid", uid);
			// The token is read from the current user rather than a parameter; if getCurrentUser
			// returns null, the NullPointerException is caught below and the method returns null.
			m.addFormField("token", BookApp.getCurrentUser().getToken());
			// A null target user is sent as an empty field.
			m.addFormField("touserid", touserid == null ? "" : touserid);
			m.addFormField("text", text);
			// Width and height are sent only together with a picture.
			if (file != null) {
				m.addFormField("width", width + "");
				m.addFormField("height", height + "");
				m.addFilePart("picture", file);
			}
			// finish returns the server reply, parsed here; any failure while building, sending or
			// parsing yields null.
			return new JSONObject(m.finish());
		} catch (Exception e) {
			return null;
		}
	}

	/** 激活统计 */
	public static JSONObject sendActiveCount(Map<String, String> para) {
		StringBuilder body = new StringBuilder();
		// Builds a form body such as a=1&b=2 from the map, prefixing & to every pair after the
		// first; keys and values are percent-encoded.
		for (Map.Entry<String, String> e : para.entrySet()) {
			body.append(body.length() > 0 ? "&" : "").append(enc(e.getKey())).append('=')
					.append(enc(e.getValue()));
		}
		// Sent as POST through request because the body is non-null; the public args stay in the
		// query string.
		return request(HOST + "app-active?" + CommonUtils.getPublicArgs(CommonApp.getInstance()),
				"utf-8", body.toString());
	}

	/** 书籍更新时间，ids 以逗号分隔 */
	public static JSONObject updateInfoService(String ids) {
		// ids is encoded as one value, so its commas become %2C in the query.
		return ParseJson(HOST + "book-update_time?articleids=" + enc(ids)
				+ CommonUtils.getPublicArgs(CommonApp.getInstance()), "utf-8");
	}

	public static Bitmap downLoadImage(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream returns null for data it cannot decode, and exceptions also map to
				// null, so callers need only a null check.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
