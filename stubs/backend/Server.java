/*
 * Stand-in for the app's backend (the servers behind app.reader.example, app.novel.example,
 * app.novelsite.example, app.example, app.hongbao.example, app.bookreader.example and
 * downloads.example), which can't be had. It keeps everything in memory and computes every
 * answer from what the requests sent and what earlier requests stored.
 *
 * Run: java stubs/backend/Server.java <work folder> [address, default 127.0.0.1]
 * It serves HTTP on port 80 and HTTPS on port 443 of that address with a self-signed certificate that
 * keytool makes into <work folder>/server.p12 (password changeit). Files (images, skins, apks)
 * are served from <work folder>/files/<path>. GET /_table?name=T answers table T as JSON.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

	static final String[] HOSTS = { "app.reader.example", "app.novel.example", "app.novelsite.example",
			"app.example", "app.hongbao.example", "app.bookreader.example", "downloads.example" };

	static File work;

	/** One request: its action ("module-action"), its parameters and uploaded files. */
	static class Req {
		String action;
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(get(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	interface Api {
		Object call(Req r) throws Exception;
	}

	static class Endpoint {
		String charset;
		Api api;
	}

	static final Map<String, Endpoint> API = new HashMap<>();

	/** Registers an action; its parameters are decoded and its answer encoded in charset. */
	static void reg(String action, String charset, Api api) {
		Endpoint e = new Endpoint();
		e.charset = charset;
		e.api = api;
		API.put(action, e);
	}

	// ---- in-memory tables ----
	static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();

	static synchronized List<Map<String, Object>> table(String name) {
		return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
	}

	static synchronized Map<String, Object> insert(String name, Object... kv) {
		Map<String, Object> row = map(kv);
		table(name).add(row);
		return row;
	}

	static synchronized List<Map<String, Object>> find(String name, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : table(name)) {
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2) {
				ok &= String.valueOf(kv[i + 1]).equals(String.valueOf(row.get((String) kv[i])));
			}
			if (ok) {
				out.add(row);
			}
		}
		return out;
	}

	static Map<String, Object> first(String name, Object... kv) {
		List<Map<String, Object>> rows = find(name, kv);
		return rows.isEmpty() ? null : rows.get(0);
	}

	static int nextId(String name) {
		return table(name).size() + 1;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("code", "1");
		m.putAll(map(kv));
		return m;
	}

	static Map<String, Object> fail(String msg) {
		return map("code", "0", "msg", msg, "content", msg);
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** The user whose uid and login token match, or null. */
	static Map<String, Object> user(String uid, String token) throws Exception {
		Map<String, Object> u = first("users", "uid", uid);
		if (u == null || token == null) {
			return null;
		}
		return token.equals(u.get("token")) ? u : null;
	}

	/** A page of rows: page numbers start at 1. */
	static List<Map<String, Object>> page(List<Map<String, Object>> rows, int page, int size) {
		int from = Math.max(0, (page - 1) * size), to = Math.min(rows.size(), from + size);
		return from >= to ? new ArrayList<>() : new ArrayList<>(rows.subList(from, to));
	}

	static int pageCount(int n, int size) {
		return size <= 0 ? 1 : Math.max(1, (n + size - 1) / size);
	}

	static {
		reg("_table", "UTF-8", r -> map("list", table(r.get("name"))));
		// accounts
		// login, login-qq, user-info_new (4000: token not valid); HTML pages user-sign_in, user-baoyue, store-sort_fire_xbox
		reg("login", "UTF-8", r -> {
			Map<String, Object> u = first("users", "username", r.get("username").trim());
			return u == null ? map("code", "3", "content", "用户名不存在")
					: r.get("passwdhash").equals(u.get("passwdhash")) ? accountsAnswer(u) : map("code", "2", "content", "密码错误");
		});
		reg("login-qq", "GBK", Server::accountsQQ);
		reg("user-info_new", "UTF-8", r -> {
			Map<String, Object> u = user(r.get("uid"), r.get("token"));
			return u == null ? map("code", "4000", "content", "登录状态已过期") : ok("nickname", u.get("nickname"), "mobile",
					u.get("mobile"), "email", u.get("email"), "logoUrl", u.get("logo"), "yuedubi_count", u.get("dianquan"),
					"shuquan_count", u.get("shuquan"), "private_chat_set", u.getOrDefault("private_chat_set", "1"),
					"person_data_set", u.getOrDefault("person_data_set", "1"));
		});
		reg("user-sign_in", "UTF-8", Server::accountsSignIn);
		reg("user-baoyue", "UTF-8", Server::accountsBaoyue);
		reg("store-sort_fire_xbox", "UTF-8", r -> {
			StringBuilder sb = new StringBuilder();
			for (Map<String, Object> b : table("books")) {
				sb.append("<li>").append(b.get("title")).append("</li>");
			}
			return accountsPage("免费秘籍", sb.length() == 0 ? "暂无限免书籍" : "<ul>" + sb + "</ul>");
		});
		// user-regist, user-update_info, user-coin_detail: HttpImpl.regist/updateInfo/syncUserCoinDetail
		reg("user-regist", "UTF-8", Server::netRegist);
		reg("user-update_info", "UTF-8", Server::netUpdateInfo);
		reg("user-coin_detail", "UTF-8", r -> {
			Map<String, Object> u = user(r.get("uid"), r.get("token"));
			return u == null ? fail("登录已过期") : ok("dianquan", u.get("dianquan"), "shuquan", u.get("shuquan"));
		});
		// start
		// app-install: SendInstallInfo's device data, one row per request in table "installs"; the activation code comes from the device
		reg("app-install", "UTF-8", r -> {
			insert("installs").putAll(r.p);
			return ok("active_code", "A" + md5(r.get("imei") + "|" + r.get("mac") + "|" + r.get("model")).substring(0, 10));
		});
		// ad-splash: the newest file under files/splash
		reg("ad-splash", "UTF-8", r -> {
			File best = null;
			for (File f : startFiles("splash")) {
				best = best == null || f.lastModified() > best.lastModified() ? f : best;
			}
			return best == null ? fail("没有闪屏") : ok("name", best.getName(), "url", "http://" + HOSTS[6] + "/splash/" + best.getName());
		});
		// ad-list: one ad per file files/ads/<position>_<name>, shown for 7 days from the file's time
		reg("ad-list", "UTF-8", Server::startAds);
		// switches: files/switch/<name> holds the value, "1" when absent; ver-app_version type 3 is switch "type3",
		// answered with the current release for the version check (UpdateService)
		reg("app-switch", "UTF-8", r -> map("code", startSwitch(r.get("name"))));
		reg("ver-app_version", "UTF-8", r -> svcVersion(map("code", startSwitch("type" + r.get("type")))));
		// user-guide: the user's guide language and font (row keys language, font; "zh", "default" when unset)
		reg("user-guide", "UTF-8", r -> {
			Map<String, Object> u = user(r.get("uid"), r.get("token"));
			return u == null ? fail("登录已过期") : ok("language", u.getOrDefault("language", "zh"), "font", u.getOrDefault("font", "default"));
		});
		// user-auto_login: a valid login is extended by 30 days; answers the stored user as login does
		reg("user-auto_login", "UTF-8", r -> {
			synchronized (Server.class) {
				Map<String, Object> u = user(r.get("uid"), r.get("token"));
				if (u == null) {
					return fail("登录已过期");
				}
				u.put("expire_time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 30L * 86400000)));
				return accountsAnswer(u, "expireTime", u.get("expire_time"));
			}
		});
		// chat
		reg("msg-chat_list", "GBK", r -> chatList(r, false));
		reg("msg-official_msg_list", "GBK", r -> chatList(r, false));
		reg("msg-chat", "GBK", r -> chatList(r, true));
		reg("msg-add_message", "GBK", Server::chatAdd);
		reg("msg-add_group_message", "GBK", Server::chatAdd);
		reg("msg-mask_msg", "GBK", r -> {
			if (user(r.get("toUser"), r.get("token")) == null) {
				return fail("请先登录");
			}
			if (first("chat_masks", "uid", r.get("toUser"), "masked", r.get("fromUser")) == null) {
				insert("chat_masks", "uid", r.get("toUser"), "masked", r.get("fromUser"));
			}
			return ok();
		});
		// feed
		// posts-add (PublishFeedThread) is the discover section's discoverAdd: one endpoint for all new posts
		// discover
		reg("posts-reply", "UTF-8", Server::netReply); // HttpImpl.rePlyDiscover (multipart)
		reg("posts-add", "UTF-8", Server::discoverAdd); // new posts, also PublishFeedThread's
		for (String a : new String[] { "posts-hot_top", "posts-top", "posts-my_posts", "posts-my_islove_posts" }) {
			reg(a, "GBK", Server::discoverList);
		}
		reg("posts-son_reply", "GBK", Server::discoverSonReply);
		// event-add: appid 2 likes a post, appid 3 collects it
		reg("event-add", "GBK", r -> discoverEvent(r, "3".equals(r.get("appid")) ? "post_loves" : "post_likes"));
		reg("event-add_report", "GBK", r -> discoverEvent(r, "post_reports"));
		reg("event-stop_report", "GBK", r -> {
			synchronized (Server.class) {
				Map<String, Object> row = first("post_loves", "from", r.get("from"), "to", r.get("to"));
				if (user(r.get("from"), r.get("token")) == null || row == null) {
					return fail("没有收藏该帖");
				}
				table("post_loves").remove(row);
				return ok();
			}
		});
		reg("user-up", "GBK", r -> {
			synchronized (Server.class) {
				String to = r.get("touserid");
				if (user(r.get("userid"), r.get("token")) == null || first("users", "uid", to) == null) {
					return fail("用户不存在");
				}
				if (first("user_ups", "userid", r.get("userid"), "touserid", to) != null) {
					return map("code", "2", "msg", "已经赞过了");
				}
				insert("user_ups", "userid", r.get("userid"), "touserid", to, "time", System.currentTimeMillis() / 1000);
				return ok("count", find("user_ups", "touserid", to).size());
			}
		});
		// hongbao
		// test support (like _table): adds dianquan to user uid; the app has no call that raises a balance
		reg("_credit", "UTF-8", r -> {
			Map<String, Object> u = first("users", "uid", r.get("uid"));
			u.put("dianquan", hbRemain(u) + r.num("dianquan", 0));
			return ok();
		});
		reg("easemob-bronus_user_remain", "UTF-8", r -> {
			Map<String, Object> u = user(r.get("userid"), r.get("token"));
			return u == null ? fail("请先登录") : ok("remain", String.valueOf(hbRemain(u)));
		});
		// money in cents, taken from the balance in whole units
		reg("easemob-bronus_send", "UTF-8", r -> hbPay(r, (r.num("money", 0) + 99) / 100, "bonus", "groupid",
				r.get("groupid"), "money", r.get("money"), "type", r.get("type"), "count", r.get("count"), "sort",
				r.get("sort"), "content", r.get("content"), "answer", r.get("answer")));
		// the reward amounts the balance covers
		reg("user-reward_remain", "UTF-8", r -> {
			Map<String, Object> u = user(r.get("userid"), r.get("token"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (int a : new int[] { 100, 500, 1000, 5000 }) {
				if (u != null && a <= hbRemain(u)) {
					list.add(map("itemid", String.valueOf(a)));
				}
			}
			return list.isEmpty() ? fail("余额不足") : ok("list", list);
		});
		reg("user-reward_author", "UTF-8", r -> hbPay(r,
				r.get("money").matches("\\d+(\\.\\d*)?") ? (int) Double.parseDouble(r.get("money")) : 0, "rewards",
				"articleid", r.get("articleid"), "money", r.get("money")));
		// notices
		// notify_list: notices computed from others' acts on the user (noticeList); official_msg_notify_list: messages
		// from official users (v "1") by sender, plus "paper" summing the other private messages (小纸条), which
		// message_list gives by sender; official_msg_notify_del hides a notice by id, or a sender's messages so far
		reg("msg-notify_list", "GBK", r -> {
			if (user(r.get("toUser"), r.get("token")) == null) {
				return fail("请先登录");
			}
			List<Map<String, Object>> rows = noticeList(r.get("toUser"));
			int size = r.num("pageSize", 10);
			return ok("page_count", pageCount(rows.size(), size), "list", page(rows, r.num("page", 1), size));
		});
		reg("msg-official_msg_notify_list", "GBK", r -> {
			if (user(r.get("toUser"), r.get("token")) == null) {
				return fail("请先登录");
			}
			Map<String, Object> out = ok("list", noticeMsgs(r.get("toUser"), true));
			List<Map<String, Object>> paper = noticeMsgs(r.get("toUser"), false);
			int n = 0;
			for (Map<String, Object> p : paper) {
				n += Integer.parseInt((String) p.get("count"));
			}
			if (n > 0) {
				out.put("paper", map("appid", "2", "count", String.valueOf(n), "message", paper.get(0).get("message")));
			}
			return out;
		});
		reg("msg-message_list", "GBK", r -> user(r.get("toUser"), r.get("token")) == null ? fail("请先登录")
				: ok("list", noticeMsgs(r.get("toUser"), false)));
		reg("msg-official_msg_notify_del", "GBK", r -> {
			synchronized (Server.class) {
				String me = r.get("toUser"), id = r.get("id");
				if (user(me, r.get("token")) == null) {
					return fail("请先登录");
				}
				if (!id.isEmpty()) {
					if (!noticeList(me).stream().anyMatch(m -> id.equals(m.get("id")))) {
						return fail("通知不存在");
					}
					insert("notify_del", "toUser", me, "id", id);
				} else {
					Map<String, Object> d = first("msg_del", "toUser", me, "fromUser", r.get("fromUser"));
					(d == null ? insert("msg_del", "toUser", me, "fromUser", r.get("fromUser")) : d).put("upto",
							nextId("chat_msgs") - 1);
				}
				return ok();
			}
		});
		// group-agree: the owner uid lets fromUser into group groupid (table group_members)
		reg("group-agree", "GBK", r -> {
			synchronized (Server.class) {
				String g = r.get("groupid"), from = r.get("fromUser");
				if (user(r.get("uid"), r.get("token")) == null) {
					return fail("请先登录");
				}
				if (g.isEmpty() || first("users", "uid", from) == null) {
					return fail("用户不存在");
				}
				if (first("group_members", "groupid", g, "uid", from) != null) {
					return fail("已经是群成员了");
				}
				insert("group_members", "groupid", g, "uid", from, "agreedBy", r.get("uid"));
				return ok("msg", "已同意", "count", find("group_members", "groupid", g).size());
			}
		});
		// hx-username: the IM id of user touserid, which is his uid (LoginHuanXinTask logs in with it)
		reg("hx-username", "GBK", r -> {
			Map<String, Object> u = first("users", "uid", r.get("touserid"));
			return user(r.get("uid"), r.get("token")) == null ? fail("请先登录")
					: u == null ? fail("用户不存在") : ok("hxname", u.get("uid"));
		});
		// services
		// book-subed_chapters: the chapters user uid bought of a book (HttpImpl.Subed_chapters_info); book-buy_chapter buys one
		reg("book-subed_chapters", "UTF-8", r -> {
			if (user(r.get("uid"), r.get("token")) == null) {
				return fail("登录已过期");
			}
			List<Object> ids = new ArrayList<>();
			for (Map<String, Object> c : find("subed", "uid", r.get("uid"), "articleid", r.get("articleid"))) {
				ids.add(c.get("textid"));
			}
			return ok("list", ids);
		});
		reg("book-buy_chapter", "UTF-8", Server::netBuyChapter);
		// app-active: HttpImpl.sendActiveCount posts the device's params, kept in table "active"
		reg("app-active", "UTF-8", r -> {
			insert("active").putAll(r.p);
			return ok("count", find("active", "imei", r.get("imei")).size());
		});
		// book-update_time: update times of the comma-separated articleids (HttpImpl.updateInfoService) from table "books",
		// which book-set_time (articleid, title, last_text_time) fills
		reg("book-update_time", "UTF-8", r -> {
			List<Object> root = new ArrayList<>();
			for (String id : r.get("articleids").split(",")) {
				Map<String, Object> b = first("books", "articleid", id);
				if (b != null) {
					root.add(b);
				}
			}
			return map("root", root);
		});
		reg("book-set_time", "UTF-8", r -> {
			synchronized (Server.class) {
				Map<String, Object> b = first("books", "articleid", r.get("articleid"));
				if (b == null) {
					b = insert("books", "articleid", r.get("articleid"));
				}
				b.putAll(map("title", r.get("title"), "last_text_time", r.get("last_text_time"), "lastupdate",
						new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
				return ok();
			}
		});
	}

	// ---- discover: tables posts, post_replies (postid), post_likes, post_loves, post_reports (from, to), user_ups ----
	static String discoverStr(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	static synchronized Object discoverAdd(Req r) throws Exception {
		String uid = r.get("userid");
		if (user(uid, r.get("token")) == null) {
			return fail("请先登录");
		}
		if (r.get("text").trim().isEmpty()) {
			return fail("内容不能为空");
		}
		String id = String.valueOf(nextId("posts"));
		List<String> images = new ArrayList<>();
		for (byte[] f : r.files.values()) {
			images.add(store("posts", id + "_" + images.size() + ".jpg", f));
		}
		insert("posts", "id", id, "userid", uid, "title", r.get("title"), "text", r.get("text"), "time",
				System.currentTimeMillis() / 1000, "images", images, "width", r.get("width"), "height", r.get("height"));
		return ok("id", id);
	}

	static synchronized Object discoverList(Req r) {
		String me = r.get("user").isEmpty() ? r.get("from") : r.get("user");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> p : table("posts")) {
			String id = (String) p.get("id");
			boolean love = first("post_loves", "from", me, "to", id, "floor", false) != null;
			if (r.action.equals("posts-my_posts") && !me.equals(p.get("userid"))
					|| r.action.equals("posts-my_islove_posts") && !love) {
				continue;
			}
			Map<String, Object> u = first("users", "uid", p.get("userid"));
			Map<String, Object> m = map("id", id, "postsId", id, "userid", p.get("userid"), "title", p.get("title"),
					"text", p.get("text"), "time", p.get("time"), "zancount", find("post_likes", "to", id, "floor", false).size(),
					"islovecount", find("post_loves", "to", id, "floor", false).size(), "hostmax", find("post_replies", "postid", id).size(),
					"islove", love ? "1" : "0", "is_images", "0");
			for (String k : new String[] { "nickname", "logo", "sex" }) {
				m.put(k, chatStr(u, k));
			}
			List<?> images = (List<?>) p.get("images");
			if (!images.isEmpty()) {
				List<?> three = images.subList(0, Math.min(3, images.size()));
				m.putAll(map("is_images", "1", "big_image", images.get(0), "new_image", images, "new_small_image", images,
						"image", three, "small_image", three));
			}
			rows.add(0, m);
		}
		if (r.action.equals("posts-hot_top")) {
			rows.sort((a, b) -> discoverScore(b) - discoverScore(a));
		}
		int size = r.num("pageSize", 10);
		return ok("page_count", pageCount(rows.size(), size), "list", page(rows, r.num("page", 1), size));
	}

	static int discoverScore(Map<String, Object> m) {
		return (Integer) m.get("zancount") + (Integer) m.get("islovecount") + (Integer) m.get("hostmax");
	}

	static synchronized Object discoverSonReply(Req r) throws Exception {
		Map<String, Object> to = first("post_replies", "id", r.get("id"));
		String postid = to != null ? discoverStr(to.get("postid")) : first("posts", "id", r.get("id")) != null ? r.get("id") : null;
		if (user(r.get("userid"), r.get("token")) == null) {
			return fail("请先登录");
		}
		if (postid == null) {
			return fail("该回复已不存在");
		}
		if (r.get("text").trim().isEmpty()) {
			return fail("回复内容不能为空");
		}
		String id = String.valueOf(nextId("post_replies"));
		insert("post_replies", "id", id, "postid", postid, "parent", r.get("id"), "userid", r.get("userid"), "touserid",
				r.get("touserid"), "text", r.get("text"), "time", System.currentTimeMillis() / 1000);
		return ok("id", id);
	}

	/**
	 * Records a like, collection or report of post "to" by user "from" once. A reply floor comes
	 * with its post's id as postsId (a post without one, or with its own) and is counted apart.
	 */
	static synchronized Object discoverEvent(Req r, String t) throws Exception {
		String to = r.get("to"), post = r.get("postsId");
		boolean floor = !post.isEmpty() && !post.equals(to);
		if (user(r.get("from"), r.get("token")) == null) {
			return fail("请先登录");
		}
		if (first("posts", "id", to) == null && first("post_replies", "id", to) == null) {
			return fail("帖子不存在");
		}
		if (first(t, "from", r.get("from"), "to", to, "floor", floor) != null) {
			return fail(t.equals("post_likes") ? "您已经赞过了" : t.equals("post_loves") ? "您已经收藏过了" : "您已经举报过了");
		}
		insert(t, "from", r.get("from"), "to", to, "floor", floor, "type", r.get("type"), "time", System.currentTimeMillis() / 1000);
		return ok("count", find(t, "to", to, "floor", floor).size());
	}

	/** The current release is the newest files/apk/app_<versioncode>.apk a test has put there (0 when none). */
	@SuppressWarnings("unchecked")
	static Object svcVersion(Object answer) {
		int v = 0;
		for (File f : startFiles("apk")) {
			if (f.getName().matches("app_\\d+\\.apk")) {
				v = Math.max(v, Integer.parseInt(f.getName().replaceAll("\\D", "")));
			}
		}
		Map<String, Object> m = (Map<String, Object>) answer;
		m.put("versioncode", v);
		m.put("url", "http://" + HOSTS[6] + "/apk/app_" + v + ".apk");
		return m;
	}

	// ---- network layer (HttpImpl) ----
	static synchronized Object netRegist(Req r) throws Exception {
		String name = r.get("username").trim();
		if (name.isEmpty() || r.get("passwdhash").isEmpty()) {
			return fail("用户名和密码不能为空");
		}
		if (first("users", "username", name) != null) {
			return fail("用户名已存在");
		}
		String uid = String.valueOf(nextId("users"));
		Map<String, Object> u = insert("users", "uid", uid, "username", name, "nickname",
				r.get("nickname").isEmpty() ? name : r.get("nickname"), "passwdhash", r.get("passwdhash"), "token",
				md5(uid + name + System.nanoTime()).substring(0, 16), "logo", "", "sex", "", "qqid", "", "dianquan", 0,
				"shuquan", 0, "email", "", "mobile", r.get("mobile"));
		return accountsAnswer(u, "msg", "注册成功", "content", "注册成功", "expireTime", "");
	}

	/** Code "1" updated; "2" a wrong token or a username another user has. */
	static synchronized Object netUpdateInfo(Req r) throws Exception {
		Map<String, Object> u = user(r.get("uid"), r.get("token"));
		Map<String, Object> other = r.get("username").isEmpty() ? null : first("users", "username", r.get("username"));
		if (u == null || other != null && other != u) {
			return map("code", "2", "msg", "修改失败");
		}
		for (String k : new String[] { "mobile", "email", "username" }) {
			if (!r.get(k).isEmpty()) {
				u.put(k, r.get(k));
			}
		}
		return ok("msg", "修改成功");
	}

	static synchronized Object netBuyChapter(Req r) throws Exception {
		Map<String, Object> u = user(r.get("uid"), r.get("token"));
		int price = r.num("price", 0);
		if (u == null || hbRemain(u) < price) {
			return fail("点券不足");
		}
		if (first("subed", "uid", r.get("uid"), "articleid", r.get("articleid"), "textid", r.get("textid")) == null) {
			u.put("dianquan", hbRemain(u) - price);
			insert("subed", "uid", r.get("uid"), "articleid", r.get("articleid"), "textid", r.get("textid"));
		}
		return ok("dianquan", u.get("dianquan"));
	}

	/** A reply to post "id" (stored with the son replies in post_replies), picture optional. */
	static synchronized Object netReply(Req r) throws Exception {
		if (user(r.get("uid"), r.get("token")) == null) {
			return fail("请先登录");
		}
		if (first("posts", "id", r.get("id")) == null) {
			return fail("帖子不存在");
		}
		if (r.get("text").trim().isEmpty()) {
			return fail("回复内容不能为空");
		}
		String id = String.valueOf(nextId("post_replies"));
		byte[] pic = r.files.get("picture");
		insert("post_replies", "id", id, "postid", r.get("id"), "parent", "", "userid", r.get("uid"), "touserid",
				r.get("touserid"), "text", r.get("text"), "time", System.currentTimeMillis() / 1000, "picture",
				pic == null ? "" : store("replies", id + ".jpg", pic), "width", r.get("width"), "height", r.get("height"));
		return ok("msg", "回复成功", "id", id);
	}

	static int hbRemain(Map<String, Object> u) {
		return Integer.parseInt(String.valueOf(u.getOrDefault("dianquan", 0)));
	}

	/** Takes cost from the user's dianquan and stores the row; refuses more than the balance. */
	static synchronized Map<String, Object> hbPay(Req r, int cost, String table, Object... kv) throws Exception {
		Map<String, Object> u = user(r.get("userid"), r.get("token"));
		if (u == null) {
			return fail("请先登录");
		}
		int remain = hbRemain(u) - cost;
		if (cost <= 0 || remain < 0) {
			return fail(cost <= 0 ? "金额不能为0" : "余额不足");
		}
		u.put("dianquan", remain);
		String id = String.valueOf(nextId(table));
		insert(table, "id", id, "userid", r.get("userid")).putAll(map(kv));
		return ok("bonusid", id, "remain", String.valueOf(remain));
	}

	// chat: the conversation of toUser (the caller) with fromUser (a user, or the group of group messages).
	// onlyNew gives just the others' messages the caller has not been given yet, each once.
	static synchronized Object chatList(Req r, boolean onlyNew) throws Exception {
		String uid = r.get("toUser"), other = r.get("fromUser");
		if (user(uid, r.get("token")) == null) {
			return fail("请先登录");
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> m : table("chat_msgs")) {
			boolean in = "1".equals(m.get("group")) ? other.equals(m.get("toUser"))
					: uid.equals(m.get("fromUser")) && other.equals(m.get("toUser"))
							|| other.equals(m.get("fromUser")) && uid.equals(m.get("toUser"));
			@SuppressWarnings("unchecked")
			java.util.Set<String> seen = (java.util.Set<String>) m.get("seen");
			if (in && !(onlyNew && (uid.equals(m.get("fromUser")) || seen.contains(uid)))) {
				seen.add(uid);
				Map<String, Object> u = first("users", "uid", m.get("fromUser"));
				list.add(map("fromUser", m.get("fromUser"), "toUser", m.get("toUser"), "text", m.get("text"), "time",
						m.get("time"), "nickname", chatStr(u, "nickname"), "logo", chatStr(u, "logo")));
			}
		}
		return ok("list", list, "time", "1"); // poll every 2*1 s
	}

	static String chatStr(Map<String, Object> u, String k) {
		return u == null || u.get(k) == null ? "" : String.valueOf(u.get(k));
	}

	static Object chatAdd(Req r) throws Exception {
		String from = r.get("fromUser"), to = r.get("toUser"), text = r.get("message").trim();
		if (user(from, r.get("token")) == null) {
			return fail("请先登录");
		}
		if (to.isEmpty() || text.isEmpty()) {
			return fail("内容不能为空");
		}
		if (first("chat_masks", "uid", to, "masked", from) != null) {
			return fail("对方已屏蔽你");
		}
		insert("chat_msgs", "id", nextId("chat_msgs"), "fromUser", from, "toUser", to, "text", text, "group",
				r.action.endsWith("group_message") ? "1" : "0", "time",
				new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date()), "seen",
				java.util.concurrent.ConcurrentHashMap.newKeySet());
		return ok();
	}

	/**
	 * The notices of user me, newest first: likes of him (type 1), replies to his posts (5), likes of his posts (4)
	 * and replies (7) — type 0 where he acted himself — minus those he deleted.
	 */
	static synchronized List<Map<String, Object>> noticeList(String me) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> u : find("user_ups", "touserid", me)) {
			noticeAdd(out, me, "u" + u.get("userid"), u.get("userid"), "1", "", u.get("time"));
		}
		for (Map<String, Object> p : table("post_replies")) {
			Map<String, Object> post = first("posts", "id", p.get("postid"));
			if (post != null && me.equals(post.get("userid"))) {
				noticeAdd(out, me, "r" + p.get("id"), p.get("userid"), "5", p.get("postid"), p.get("time"));
			}
		}
		for (Map<String, Object> l : table("post_likes")) {
			Map<String, Object> post = (Boolean) l.get("floor") ? null : first("posts", "id", l.get("to")),
					re = first("post_replies", "id", l.get("to"));
			Map<String, Object> liked = post != null ? post : re;
			if (liked != null && me.equals(liked.get("userid"))) {
				noticeAdd(out, me, "l" + l.get("from") + "_" + l.get("to"), l.get("from"), post != null ? "4" : "7",
						post != null ? post.get("id") : re.get("postid"), l.get("time"));
			}
		}
		out.sort((a, b) -> Long.compare(Long.parseLong(String.valueOf(b.get("time"))),
				Long.parseLong(String.valueOf(a.get("time")))));
		return out;
	}

	static void noticeAdd(List<Map<String, Object>> out, String me, String id, Object from, String type, Object postid,
			Object time) {
		if (first("notify_del", "toUser", me, "id", id) == null) {
			out.add(noticeUser(map("id", id, "appid", "1", "userid", from, "type", me.equals(from) ? "0" : type,
					"postsId", postid, "bookPid", "", "host", me, "time", time), from));
		}
	}

	/** m with the nickname, logo, sex and mark (v) of user uid. */
	static Map<String, Object> noticeUser(Map<String, Object> m, Object uid) {
		Map<String, Object> u = first("users", "uid", uid);
		for (String k : new String[] { "nickname", "logo", "sex", "v" }) {
			m.put(k, chatStr(u, k));
		}
		return m;
	}

	/** Private messages to me, one entry per sender (count, latest text), newest first: official senders or the others. */
	static synchronized List<Map<String, Object>> noticeMsgs(String me, boolean official) {
		Map<Object, Map<String, Object>> by = new LinkedHashMap<>();
		for (Map<String, Object> m : table("chat_msgs")) {
			Object from = m.get("fromUser");
			Map<String, Object> del = first("msg_del", "toUser", me, "fromUser", from);
			if (!me.equals(m.get("toUser")) || !"0".equals(m.get("group"))
					|| del != null && (Integer) m.get("id") <= (Integer) del.get("upto")) {
				continue;
			}
			Map<String, Object> e = by.remove(from);
			if (e == null) {
				e = noticeUser(map("appid", official ? "1" : "2", "userid", from, "count", "0"), from);
			}
			if (official == "1".equals(e.get("v"))) {
				e.put("count", String.valueOf(Integer.parseInt((String) e.get("count")) + 1));
				e.put("message", m.get("text"));
				by.put(from, e);
			}
		}
		List<Map<String, Object>> out = new ArrayList<>(by.values());
		java.util.Collections.reverse(out);
		return out;
	}

	// ---- start: ads, splash and switches from files under files/ ----
	static File[] startFiles(String dir) {
		File[] fs = new File(work, "files/" + dir).listFiles(File::isFile);
		return fs == null ? new File[0] : fs;
	}

	static Object startAds(Req r) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<Object> list = new ArrayList<>();
		for (File a : startFiles("ads")) {
			String n = a.getName(), url = "http://" + HOSTS[6] + "/ads/" + n;
			if (n.matches("\\d+_.+")) {
				list.add(map("ad_position", n.substring(0, n.indexOf('_')), "ad_id", n, "ad_name", n.substring(n.indexOf('_') + 1),
						"ad_type", "1", "ad_link", url, "ad_logo", url, "ad_size", String.valueOf(a.length()), "ad_showTime", "3",
						"startTime", f.format(new java.util.Date(a.lastModified())),
						"finishTime", f.format(new java.util.Date(a.lastModified() + 7 * 86400000L))));
			}
		}
		return ok("list", list);
	}

	static String startSwitch(String name) throws Exception {
		File f = new File(work, "files/switch/" + name);
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : "1";
	}

	// ---- accounts: users rows (register above), signins (uid, day) ----
	static final int ACCOUNTS_BAOYUE_PRICE = 1500, ACCOUNTS_SIGN_SHUQUAN = 10;

	/** A login answer: code 1, userid, the extra pairs kv and the user's row without its password hash. */
	static Map<String, Object> accountsAnswer(Map<String, Object> u, Object... kv) {
		Map<String, Object> out = ok("userid", u.get("uid"));
		out.putAll(map(kv));
		out.putAll(u);
		out.remove("passwdhash");
		return out;
	}

	/** Signs in the QQ identity qqid (sign = md5(qqid + "tokentoken")), making its user on the first login. */
	static synchronized Object accountsQQ(Req r) throws Exception {
		String qqid = r.get("qqid");
		if (qqid.isEmpty() || !md5(qqid + "tokentoken").equals(r.get("sign"))) {
			return fail("签名错误");
		}
		Map<String, Object> u = first("users", "qqid", qqid);
		if (u == null) {
			String uid = String.valueOf(nextId("users"));
			u = insert("users", "uid", uid, "username", "qq_" + uid, "nickname", r.get("nickname"), "passwdhash", "",
					"token", md5(uid + qqid + System.nanoTime()).substring(0, 16), "logo", r.get("profileImage"), "sex",
					r.get("gender"), "qqid", qqid, "dianquan", 0, "shuquan", 0, "email", "", "mobile", "");
		}
		return accountsAnswer(u);
	}

	/** The day's sign-in: the first of a day adds ACCOUNTS_SIGN_SHUQUAN 书券. */
	static synchronized Object accountsSignIn(Req r) throws Exception {
		Map<String, Object> u = user(r.get("uid"), r.get("token"));
		if (u == null) {
			return accountsPage("签到", "请先登录");
		}
		String day = java.time.LocalDate.now().toString(), msg = "今日已签到";
		if (first("signins", "uid", u.get("uid"), "day", day) == null) {
			insert("signins", "uid", u.get("uid"), "day", day);
			u.put("shuquan", ((Number) u.get("shuquan")).intValue() + ACCOUNTS_SIGN_SHUQUAN);
			msg = "签到成功，书券+" + ACCOUNTS_SIGN_SHUQUAN;
		}
		return accountsPage("签到", u.get("nickname") + "，" + msg + "<br>累计签到" + find("signins", "uid", u.get("uid")).size()
				+ "天，书券" + u.get("shuquan"));
	}

	/** The monthly subscription page: the user's 点券 balance against the month's price. */
	static Object accountsBaoyue(Req r) throws Exception {
		Map<String, Object> u = user(r.get("uid"), r.get("token"));
		if (u == null) {
			return accountsPage("包月", "请先登录");
		}
		int left = hbRemain(u);
		return accountsPage("包月", u.get("nickname") + "，点券余额" + left + "，包月每月" + ACCOUNTS_BAOYUE_PRICE + "点券，"
				+ (left >= ACCOUNTS_BAOYUE_PRICE ? "余额足够开通包月" : "余额不足，请先充值"));
	}

	static String accountsPage(String title, String body) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	// ---- HTTP ----
	public static void main(String[] args) throws Exception {
		work = new File(args.length > 0 ? args[0] : ".backend");
		new File(work, "files").mkdirs();
		File p12 = new File(work, "server.p12");
		if (!p12.exists()) {
			StringBuilder san = new StringBuilder("SAN=");
			for (String h : HOSTS) {
				san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
			}
			Process k = new ProcessBuilder("keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(),
					"-keystore", p12.getPath(), "-storetype", "PKCS12", "-storepass", "changeit").inheritIO()
					.start();
			if (k.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(p12)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		String address = args.length > 1 ? args[1] : "127.0.0.1";
		HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", Server::handle);
			s.setExecutor(Executors.newFixedThreadPool(8));
			s.start();
		}
		System.out.println("backend stand-in ready");
	}

	static void handle(HttpExchange ex) {
		try {
			String raw = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			// A parameter list may follow the action with '&' and no '?' (the login-qq call).
			String name = raw.substring(1);
			int amp = name.indexOf('&');
			if (amp >= 0) {
				query = name.substring(amp + 1) + (query == null ? "" : "&" + query);
				name = name.substring(0, amp);
			}
			Endpoint e = API.get(name);
			if (e == null) {
				File f = new File(new File(work, "files"), URLDecoder.decode(raw, "UTF-8"));
				if (f.isFile()) {
					send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
				} else {
					send(ex, 404, "not found".getBytes(), "text/plain");
				}
				return;
			}
			Req r = new Req();
			r.action = name;
			params(query, e.charset, r.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9), e.charset, r);
			} else if (body.length > 0) {
				params(new String(body, StandardCharsets.ISO_8859_1), e.charset, r.p);
			}
			Object out = e.api.call(r);
			String text = out instanceof String ? (String) out : json(out);
			send(ex, 200, text.getBytes(e.charset), "application/json; charset=" + e.charset);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, String.valueOf(t).getBytes(), "text/plain");
			} catch (Exception ignored) {
			}
		}
	}

	static void params(String q, String charset, Map<String, String> p) throws Exception {
		if (q == null) {
			return;
		}
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
		}
	}

	static void multipart(byte[] body, String boundary, String charset, Req r) throws Exception {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String h = part.substring(0, head);
			String data = part.substring(head + 4);
			if (data.endsWith("\r\n")) {
				data = data.substring(0, data.length() - 2);
			}
			java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(h);
			if (!n.find()) {
				continue;
			}
			if (h.contains("filename=")) {
				r.files.put(n.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				r.p.put(n.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), charset));
			}
		}
	}

	static void send(HttpExchange ex, int status, byte[] out, String type) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Saves an uploaded file under files/ and answers the URL it is served at. */
	static String store(String dir, String name, byte[] data) throws Exception {
		File f = new File(new File(new File(work, "files"), dir), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return "http://" + HOSTS[6] + "/" + dir + "/" + name;
	}

	static String json(Object o) {
		if (o == null) {
			return "null";
		}
		if (o instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> en : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(en.getKey()))).append(':')
						.append(json(en.getValue()));
			}
			return sb.append('}').toString();
		}
		if (o instanceof Collection || o instanceof Object[]) {
			Collection<?> c = o instanceof Collection ? (Collection<?>) o : java.util.Arrays.asList((Object[]) o);
			StringBuilder sb = new StringBuilder("[");
			for (Object x : c) {
				sb.append(sb.length() > 1 ? "," : "").append(json(x));
			}
			return sb.append(']').toString();
		}
		if (o instanceof Number || o instanceof Boolean) {
			return o.toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : o.toString().toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
