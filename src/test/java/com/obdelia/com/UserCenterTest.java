/*
 * Tests the user center tab of MainActivity and the screens it opens, driving real activities
 * under Robolectric against the test backend. Helpers build the tab with the main_usercenter id
 * extra, fill and submit LoginActivity, read texts and the latest toast, and take the next started
 * activity from the application shadow. BookApp holds the current user across activities, so each
 * test sets or clears it first. Network work runs off the main thread, so results are awaited with
 * waitFor. Covered are the logged-out and logged-in views, login and register, QQ sign-in, button
 * routing, the offer-wall download, account security and the coin detail thread.
 */
package com.obdelia.com;

import static com.obdelia.com.TestSupport.reg;
import static com.obdelia.com.TestSupport.row;
import static com.obdelia.com.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelia.com.beans.User;
import com.obdelia.com.cn.activitys.*;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.DownloadOffwallPlugService;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.UserCoinDetailThread;
import com.tencent.connect.auth.QQAuth;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user center tab (LoginFragment in MainActivity), its screens and the account threads, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The password is stored as Util.md5("secret"), yet the login form below is filled with the
	 * plain "secret" and succeeds, so the login screen hashes before sending; an empty mobile
	 * gives an account without phone.
	 */
	static User regist(String mobile) {
		return reg("uc", Util.md5("secret"), mobile, "");
	}

	/**
	 * Opens MainActivity on the user center tab through the "id" extra, the same extra the login
	 * flow's own intent carries.
	 */
	static MainActivity userTab() {
		return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class).putExtra("id", R.id.main_usercenter)).setup().get();
	}

	/**
	 * Takes the next activity started anywhere in the app; each call consumes one intent, so null
	 * means nothing further was started.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * First child of the content frame, for screens whose only view is placed there.
	 */
	static View content(Activity a) {
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static LoginActivity login(String name, String pw, String tag) {
		return form(name, pw, tag, R.id.login_btn);
	}

	/** Fills the login screen and presses button. */
	static LoginActivity form(String name, String pw, String tag, int button) {
		// tag travels as the "Tag" extra; with null, a successful login starts the user tab, with
		// a tag the screen only finishes.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				LoginActivity.class).putExtra("Tag", tag)).setup().get();
		((EditText) a.findViewById(R.id.login_username)).setText(name);
		((EditText) a.findViewById(R.id.login_passwd)).setText(pw);
		a.findViewById(button).performClick();
		return a;
	}

	@Test
	public void loggedOutViewWeChatAndLogin() throws Exception {
		// Clears any user left by other tests so the tab shows the logged-out layout.
		BookApp.cleanUser();
		MainActivity main = userTab();
		assertEquals(main.getString(R.string.user_center_unlogin), text(main, R.id.login));
		assertEquals(View.VISIBLE, main.findViewById(R.id.disanfangLogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.zhanghu_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.wodezhanghu_layout).getVisibility());
		main.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		// WeChat answers as a device without it: a toast, no sign-in
		main.findViewById(R.id.image_wechat).performClick();
		assertEquals("您还未安装微信客户端", toast());
		assertNull(next());
		assertNull(BookApp.getCurrentUser());

		// A wrong password keeps the screen open with no current user; the right one finishes it
		// and starts the user tab.
		String name = regist("").getUsername();
		LoginActivity wrong = login(name, "wrong", null);
		waitFor(() -> "密码错误".equals(toast()));
		assertFalse(wrong.isFinishing());
		assertNull(BookApp.getCurrentUser());
		LoginActivity ok = login(name, "secret", null);
		waitFor(ok::isFinishing);
		Intent tab = next();
		assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals(R.id.main_usercenter, tab.getIntExtra("id", 0));
		assertEquals(name, BookApp.getCurrentUser().getUsername());
		// with a tag it only returns to its caller
		LoginActivity tagged = login(name, "secret", "LOGINTAG");
		waitFor(tagged::isFinishing);
		assertNull(next());
	}

	@Test
	public void userInfoShownAfterLogin() throws Exception {
		User u = regist("");
		BookApp.setUser(u);
		// Credits 30 dianquan and signs in through backend URLs; the 10 shuquan shown below is
		// expected from that sign-in.
		HttpImpl.ParseJson("http://app.example/_credit?uid=" + u.getUid() + "&dianquan=30", "UTF-8");
		HttpImpl.ParseJson("http://app.reader.example/user-sign_in?uid=" + u.getUid() + "&token=" + u.getToken(), "UTF-8");
		MainActivity main = userTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.zhanghu_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.disanfangLogin).getVisibility());
		// The username is filled in after a background fetch, so the test waits for it before
		// reading the coin texts.
		waitFor(() -> u.getUsername().equals(text(main, R.id.login)));
		assertEquals("30点券  ", text(main, R.id.text_dianquan));
		assertEquals("10书券  ", text(main, R.id.text_shuquan));
		// no phone or e-mail: the account is marked unprotected
		assertEquals(View.VISIBLE, main.findViewById(R.id.text_baohu).getVisibility());

		// An expired token makes the rebuilt tab show the expiry toast and start LoginActivity.
		u.setToken("expired");
		BookApp.setUser(u);
		userTab();
		waitFor(() -> "登录状态已过期，请重新登录。".equals(toast()));
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void qqLoginToLoggedInTab() throws Exception {
		// Writes an 8x8 PNG where the backend serves the avatar for QQAuth.STANDIN_OPENID, so the
		// icon download after sign-in has a file to fetch.
		File pic = new File(System.getProperty("backend.dir"), "files/qq/" + QQAuth.STANDIN_OPENID + ".png");
		pic.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", pic);
		BookApp.cleanUser();
		MainActivity main = userTab();
		main.findViewById(R.id.image_qq).performClick();
		// Sign-in ends by starting the tab, so the test waits for a queued activity before
		// checking the new user's qqid and cached icon.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent tab = next();
		assertEquals(R.id.main_usercenter, tab.getIntExtra("id", 0));
		User u = BookApp.getCurrentUser();
		assertEquals(QQAuth.STANDIN_OPENID, row("users", "uid", u.getUid()).getString("qqid"));
		waitFor(() -> new File(Constants.OBDELIA_USER_ICON_IMGCACHE, u.getUid() + "_2clooicon.cach").exists());
		// The tab intent is replayed to build the logged-in screen, where the nickname QQ书友
		// replaces the login text.
		MainActivity loggedIn = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
		assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.wodezhanghu_layout).getVisibility());
		waitFor(() -> "QQ书友".equals(text(loggedIn, R.id.login)));
	}

	@Test
	public void eachButtonOpensItsScreen() throws Exception {
		User u = regist("13900000000");
		BookApp.setUser(u);
		MainActivity main = userTab();
		// buttons and screens are parallel arrays; the last three buttons all open GeneralActivity
		// with different pages.
		int[] buttons = { R.id.aboutusBtn, R.id.moresetBtn, R.id.wodezhanghu_layout, R.id.zhanghuanquan_layout,
				R.id.userhead, R.id.lingdang, R.id.chongzhiBtn, R.id.qiandaoBtn, R.id.baoyueBtn, R.id.mianfeimijiBtn };
		Class<?>[] screens = { AboutUsActivity.class, MoreSetActivity.class, MyaccountActivity.class,
				AccountsecurityActivity.class, MyCollectionCenterActivity.class, InformationNoticeActivity.class,
				RechargeWayActivity.class, GeneralActivity.class, GeneralActivity.class, GeneralActivity.class };
		List<Activity> opened = new ArrayList<>();
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent in = next();
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			// Index 5, the notice screen, is not built, so the later screens shift down by one in
			// opened: opened.get(5) is RechargeWayActivity and 6 to 8 are the three
			// GeneralActivity pages.
			if (i != 5) {
				opened.add(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), in).setup().get());
			}
		}
		Activity account = opened.get(2);
		// The account screen shows a zero dianquan balance for the new user once its fetch
		// completes.
		waitFor(() -> ((TextView) content(account)).getText().toString().contains("点券：0"));
		// Clicking the recharge screen's content view must end in the 充值未完成 toast.
		content(opened.get(5)).performClick();
		waitFor(() -> "充值未完成".equals(toast()));
		// Each GeneralActivity must have loaded a URL containing its page path and show the
		// matching title.
		String[] pages = { "user-sign_in?uid=" + u.getUid(), "user-baoyue?uid=" + u.getUid(), "store-sort_fire_xbox" };
		for (int i = 0; i < 3; i++) {
			Activity web = opened.get(6 + i);
			assertTrue(shadowOf((WebView) web.findViewById(R.id.general_web)).getLastLoadedUrl().contains(pages[i]));
			assertEquals(new String[] { "签到", "包月", "免费秘籍" }[i], text(web, R.id.general_title));
		}
	}

	@Test
	public void offerWallDownload() throws Exception {
		// Builds a zip with one empty AndroidManifest.xml entry as the apk the backend serves at
		// files/adwall.apk; its bytes are later compared with the downloaded copy.
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(apk)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		}
		Files.write(new File(System.getProperty("backend.dir"), "files/adwall.apk").toPath(), apk.toByteArray());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookApp.setUser(regist(""));
		MainActivity main = userTab();
		// the offer-wall app is not installed
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.findViewById(R.id.zhuandianquan_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		Intent svc = shadowOf(main).getNextStartedService();
		assertEquals(DownloadOffwallPlugService.class.getName(), svc.getComponent().getClassName());
		// isRunning is already true after the click, before the service runs, and false once
		// handleIntent returns.
		assertTrue(DownloadOffwallPlugService.isRunning);
		Robolectric.buildIntentService(DownloadOffwallPlugService.class, svc).create().handleIntent();
		assertFalse(DownloadOffwallPlugService.isRunning);
		// The apk lands under 2cloo/plug on external storage, and an install intent with the
		// package-archive MIME type is started for it.
		File got = new File(Environment.getExternalStorageDirectory(), "2cloo/plug/2cloo_adwall.apk");
		assertArrayEquals(apk.toByteArray(), Files.readAllBytes(got.toPath()));
		Intent install = next();
		assertEquals(Uri.fromFile(got), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void registerOnTheLoginScreen() throws Exception {
		BookApp.cleanUser();
		// A fresh name registered from the login screen with "pw" becomes both username and
		// nickname, and the stored hash equals Util.md5("pw").
		String name = "rt" + System.nanoTime();
		LoginActivity a = form(name, "pw", null, R.id.login_regist);
		waitFor(a::isFinishing);
		assertEquals(R.id.main_usercenter, next().getIntExtra("id", 0));
		User u = BookApp.getCurrentUser();
		assertEquals(name + name + Util.md5("pw"), u.getUsername() + u.getNickname() + row("users", "uid", u.getUid()).get("passwdhash"));
		// Registering the same name again keeps the screen open and shows the 用户名已存在 toast.
		LoginActivity again = form(name, "pw2", null, R.id.login_regist);
		waitFor(() -> "用户名已存在".equals(toast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void accountSecuritySaves() throws Exception {
		User u = regist("");
		BookApp.setUser(u);
		// The screen shows the username of the user set in BookApp.
		Activity a = Robolectric.buildActivity(AccountsecurityActivity.class).setup().get();
		assertEquals(u.getUsername(), text(a, R.id.account_username));
		((EditText) a.findViewById(R.id.account_email)).setText("a@b.example");
		((EditText) a.findViewById(R.id.account_phone)).setText("13900000000");
		a.findViewById(R.id.account_save).performClick();
		waitFor(() -> "修改成功".equals(toast()));
		assertEquals("a@b.example13900000000", row("users", "uid", u.getUid()).getString("email") + row("users", "uid", u.getUid()).getString("mobile"));
		// The second screen is built after the token becomes "badtoken" and saved without edits;
		// the save is expected to fail with 修改失败.
		u.setToken("badtoken");
		Activity expired = Robolectric.buildActivity(AccountsecurityActivity.class).setup().get();
		expired.findViewById(R.id.account_save).performClick();
		waitFor(() -> "修改失败".equals(toast()));
	}

	@Test
	public void coinDetailThread() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> got = new ArrayList<>();
		// The handler records each message's what; the waits below expect 1 for the valid token
		// and 0 for "badtoken".
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				got.add(m.what);
			}
		};
		User u = regist("");
		UserCoinDetailThread coins = new UserCoinDetailThread(act, h, u.getUid(), u.getToken());
		coins.start();
		waitFor(() -> got.contains(1));
		// After the success message, the thread's ucdb field holds the fetched balances, "0"
		// dianquan for a new user.
		assertEquals("0", coins.ucdb.getDianquan());
		got.clear();
		new UserCoinDetailThread(act, h, u.getUid(), "badtoken").start();
		waitFor(() -> got.contains(0));
	}
}
