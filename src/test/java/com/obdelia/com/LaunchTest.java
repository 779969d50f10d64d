/*
 * Covers app start through LoadingActivity: which screen a launch opens, first-run preferences and
 * started services, install and active reports to the backend, auto-login and IM login, the splash
 * ad cycle, and the double back-press exit. Each launch builds a fresh LoadingActivity. The local
 * waitFor advances the main looper 100 ms of virtual time per round while also sleeping real time,
 * so both posted messages and background threads make progress. setUp clears the static current
 * user and guide before every test.
 */
package com.obdelia.com;

import static com.obdelia.com.TestSupport.count;
import static com.obdelia.com.TestSupport.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdelia.com.beans.AdvertisementInfo;
import com.obdelia.com.beans.User;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.cn.activitys.GuideActivity;
import com.obdelia.com.cn.activitys.LoadingActivity;
import com.obdelia.com.cn.activitys.MainActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.http.UpdateService;
import com.obdelia.com.jpush.RebootService;
import com.obdelia.com.threads.AdSystem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Static state: without this, a user or guide set in one test would carry into the next.
		BookApp.cleanUser();
		BookApp.setGuide(null);
	}

	/** Idles the main looper (virtual time) and real time until c answers non-null/true. */
	static <T> T waitFor(Callable<T> c) throws Exception {
		// Deadline of 10 s real time. A result counts when it is non-null and not Boolean.FALSE,
		// so a Boolean callable acts as a condition while other types return their value; on
		// timeout fail() throws and the final return is never reached.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T v = c.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
		}
		fail("timed out");
		return null;
	}

	/** Starts the launch screen and answers the screen it opens. */
	private static Intent launch() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Answers the first intent the loading screen starts.
		return waitFor(() -> shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void firstLaunchOpensGuideAndLaterLaunchesTheBookshelf() throws Exception {
		// Baselines taken first, because the backend tables keep rows from earlier runs.
		int installs = table("installs").length(), actives = table("active").length();
		Intent next = launch();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		// first-run defaults, push on, so both services started
		assertNotSame(Typeface.DEFAULT, BookApp.tf); // the shipped font from assets
		assertEquals("1", LocalStore.getfirstload(app));
		assertEquals(1, LocalStore.getFirstInstall(app));
		assertTrue(LocalStore.getIsSetPush(app));
		assertEquals(1, app.getSharedPreferences("LocalStore", 0).getInt("Update", 0));
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Uptime must be today's yyyyMMdd date followed by exactly two digits.
		assertTrue(app.getSharedPreferences("LocalStore", 0).getString("Uptime", "").matches(today + "\\d\\d"));
		// getNextStartedService consumes in start order, so UpdateService must start before
		// RebootService.
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(RebootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// the free book on the shelf of uid "0"; the auto-login date; activated with the stand-in's code
		DBAdapter db = new DBAdapter(app);
		db.open();
		// With nobody logged in, the free book goes onto the shelf of uid "0".
		assertEquals(Arrays.asList("免费秘籍"), db.queryBookTitles("0"));
		db.close();
		waitFor(() -> today.equals(LocalStore.getStime(app)));
		// Polls until activation is stored, then yields its code.
		String code = waitFor(() -> LocalStore.getActivate(app) ? LocalStore.getActivateCode(app) : null);
		// Reads the row at the old length, which assumes the new install row was appended at the
		// end.
		assertEquals(Build.MODEL, table("installs").getJSONObject(installs).getString("model"));
		waitFor(() -> table("active").length() > actives);
		// Count after the first launch; the second launch must add at least one more active row
		// with this code.
		int withCode = count("active", "active_code", code);

		// the guide leads to the bookshelf
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.guide_start).performClick();
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(R.id.main_bookshelf, main.getIntExtra("id", 0));

		// next launch: main screen on the bookshelf tab listing the free book, only once
		next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(R.id.main_bookshelf, next.getIntExtra("id", 0));
		MainActivity shelf = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = shelf.findViewById(R.id.bookshelf_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertTrue(((RadioButton) shelf.findViewById(R.id.main_bookshelf)).isChecked());
		// The free book is listed once, so the second launch did not add it again.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("免费秘籍", list.getAdapter().getItem(0));
		// install data posted once; the second launch's active data carries the activation code
		waitFor(() -> count("active", "active_code", code) > withCode);
		// Across both launches, the install data is posted exactly once.
		assertEquals(installs + 1, table("installs").length());
	}

	@Test
	public void loggedInLaunchesRefreshTheUserAndLogIntoTheIm() throws Exception {
		String name = "launch" + System.nanoTime();
		// Registers straight through HTTP, bypassing the app, with nickname "N" plus the name.
		JSONObject reg = HttpImpl.ParseJson("http://app.reader.example/user-regist?username=" + name + "&passwdhash=x&nickname=N" + name, "UTF-8");
		User user = new User();
		user.setUid(reg.getString("userid"));
		user.setToken(reg.getString("token"));
		// A stale nickname, so the auto-login refresh can be detected.
		user.setNickname("old");
		BookApp.setUser(user);
		// first launch: the free book goes on the user's shelf, the auto-login refreshes the stored user, the guide loads
		launch();
		waitFor(() -> ("N" + name).equals(LocalStore.getCurLoginUser(app).getNickname()) && BookApp.getGuide() != null);
		assertEquals(name, BookApp.getCurrentUser().getUsername());
		assertEquals("zh", BookApp.getGuide().language);
		DBAdapter db = new DBAdapter(app);
		db.open();
		assertEquals(Arrays.asList("免费秘籍"), db.queryBookTitles(user.getUid()));
		db.close();
		// the full auto-login logs the refreshed user into the IM, on the first launch and on a new day
		waitFor(() -> (user.getUid() + user.getToken()).equals(BookApp.hxSDKHelper.getHXId() + BookApp.hxSDKHelper.getPassword()));
		BookApp.hxSDKHelper.setHXId(null);
		// Clearing the IM id and backdating Stime makes the next launch count as a new day.
		LocalStore.setStime(app, "20000101");
		launch();
		waitFor(() -> user.getUid().equals(BookApp.hxSDKHelper.getHXId()) && !"20000101".equals(LocalStore.getStime(app)));
		// same day: no auto-login, the user logs into the IM
		BookApp.hxSDKHelper.setHXId(null);
		// Stime now holds today, so this launch skips auto-login yet still logs into the IM.
		launch();
		waitFor(() -> user.getUid().equals(BookApp.hxSDKHelper.getHXId()));
	}

	@Test
	public void splashAdShownOnTheLaunchAfterItsLogoWasDownloaded() throws Exception {
		File dir = new File(System.getProperty("backend.dir"), "files/ads");
		dir.mkdirs();
		// The ads directory is emptied so only this test's logo is there.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		String name = "0_ad" + System.nanoTime() + ".png";
		// The inline Base64 bytes become the ad logo, and the same bytes become the splash image.
		Files.write(new File(dir, name).toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="));
		String splash = "s" + System.nanoTime() + ".png";
		File splashFile = new File(System.getProperty("backend.dir"), "files/splash/" + splash);
		splashFile.getParentFile().mkdirs();
		Files.write(splashFile.toPath(), Files.readAllBytes(new File(dir, name).toPath()));
		AdSystem ads = AdSystem.getInstance();
		launch();
		// the server's splash is downloaded into the cache for the next launch
		waitFor(() -> splash.equals(LocalStore.getSpalshImage(app)) && new File(app.getCacheDir(), splash).exists());
		// After the first launch, slot 0 exists but is not shown yet and its logo is not local.
		AdvertisementInfo slot = waitFor(() -> ads.getAdInfoAtPosition(0));
		assertFalse(slot.isShow());
		assertFalse(ads.isfileAtLocal(name));
		// the second launch updates the slot to shown and downloads its logo; the ad is not shown yet
		LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The second launch still hides the ad overlay while it marks the slot shown and downloads
		// the logo.
		assertEquals(View.GONE, second.findViewById(R.id.forground).getVisibility());
		waitFor(() -> slot.isShow() && ads.isfileAtLocal(name));

		LoadingActivity third = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Only the third launch, with the logo already local, shows the overlay and the bitmap.
		assertEquals(View.VISIBLE, third.findViewById(R.id.forground).getVisibility());
		ImageView img = third.findViewById(R.id.ad_img);
		assertNotNull(((BitmapDrawable) img.getDrawable()).getBitmap());
		TextView counter = third.findViewById(R.id.downcounter);
		int left = Integer.parseInt(counter.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// One virtual second lowers the countdown by one without opening a screen; 2.1 s more
		// opens MainActivity.
		assertEquals(left - 1, Integer.parseInt(counter.getText().toString()));
		assertNull(shadowOf(third).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(MainActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backKeyExitsOnlyOnSecondPressWithin2s() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both instances must finish on the exit, not only the one that got the presses.
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		// exitApp times presses by the real clock and keeps the last one across tests
		Thread.sleep(2100);
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		Thread.sleep(2100);
		// Reset so the assertion sees this press's toast, not the previous one.
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing() || other.isFinishing());
		// A second press within 2 s finishes both screens.
		main.onBackPressed();
		assertTrue(main.isFinishing() && other.isFinishing());
	}
}
