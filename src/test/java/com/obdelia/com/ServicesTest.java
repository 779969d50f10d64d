/*
 * Runs the app's background services under Robolectric against the test backend and inspects their
 * notifications through the shadow NotificationManager. Book update checks go through check(),
 * which starts RebootService, takes the UpdateBookService intent it queues and runs that service
 * by hand. The books are stored with DBAdapter and their times are set on the backend with
 * setTime. Other tests cover the skin download IntentService, the app update check's notification,
 * and SubedchaptersinfoThread, which reports through a main-looper handler and answers from local
 * records when offline.
 */
package com.obdelia.com;

import static com.obdelia.com.TestSupport.idleUntil;
import static com.obdelia.com.TestSupport.reg;
import static com.obdelia.com.TestSupport.setTime;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.obdelia.com.beans.BFBook;
import com.obdelia.com.beans.User;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.cn.activitys.MainActivity;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.db.RecodeHistoryTable;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.http.UpdateService;
import com.obdelia.com.jpush.RebootService;
import com.obdelia.com.jpush.UpdateBookService;
import com.obdelia.com.skin.DownSkinSourceService;
import com.obdelia.com.threads.SubedchaptersinfoThread;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * The application's NotificationManager and its shadow; notification ids and counts are
	 * checked on this instance.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager nm = shadowOf(manager);
	/**
	 * Folder of files the backend serves under downloads.example, found through the backend.dir
	 * system property; tests write the files to be downloaded here.
	 */
	private final File files = new File(System.getProperty("backend.dir"), "files");

	/**
	 * Reads a text extra of a posted notification; String.valueOf turns a missing value into
	 * "null" instead of throwing.
	 */
	static String text(Notification n, String key) {
		return String.valueOf(n.extras.getCharSequence(key));
	}

	/** Starts the update check as the app does, through RebootService. */
	private void check() {
		// RebootService must stop itself after queuing the update service; Robolectric only
		// records started services, so the queued intent is taken and run by hand.
		ServiceController<RebootService> reboot = Robolectric.buildService(RebootService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(reboot.get()).isStoppedBySelf());
		Intent next = shadowOf(app).getNextStartedService();
		assertEquals(UpdateBookService.class.getName(), next.getComponent().getClassName());
		Robolectric.buildService(UpdateBookService.class, next).create().startCommand(0, 1);
	}

	@Test
	public void bookUpdatesNotifiedOnce() throws Exception {
		DBAdapter db = new DBAdapter(app);
		db.open();
		// A nanoTime prefix keeps the three article ids unique to this run; each book starts with
		// time 100 on the backend.
		String pre = "h8" + System.nanoTime();
		for (int i = 1; i <= 3; i++) {
			BFBook b = new BFBook();
			b.setArticleid(pre + i);
			b.setTitle("B" + i);
			db.insertBook(b);
			setTime(pre + i, "B" + i, 100);
		}
		// first sight: the times are recorded, nothing is notified
		check();
		// The check runs in the background, so the looper is idled until the third book's recorded
		// time appears.
		idleUntil(() -> db.getupLasttime(pre + 3) == 100);
		assertEquals(Arrays.asList(100L, 100L, 100L), Arrays.asList(db.getupLasttime(pre + 1), db.getupLasttime(pre + 2), db.getupLasttime(pre + 3)));
		assertEquals(0, nm.size());
		// Only book 2 gets a newer time, so the second check must post one notification, id 1001,
		// naming B2 alone.
		setTime(pre + 2, "B2", 202);
		check();
		idleUntil(() -> nm.getNotification(1001) != null);
		Notification n = nm.getNotification(1001);
		assertTrue(text(n, Notification.EXTRA_TITLE).endsWith(":1本书有更新"));
		String body = text(n, Notification.EXTRA_TEXT);
		assertTrue(body, body.contains("《B2》") && !body.contains("B1") && !body.contains("B3"));
		// The notification opens MainActivity on the bookshelf tab, and the new time 202 is stored
		// so the next check stays quiet.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(R.id.main_bookshelf, open.getIntExtra("id", 0));
		assertEquals(202L, db.getupLasttime(pre + 2));
		// all times known now: no notification
		manager.cancelAll();
		// A check that finds nothing leaves no signal to wait for, so the test sleeps 1.5 s and
		// idles the looper before asserting that no notification was posted.
		check();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, nm.size());
	}

	@Test
	public void skinDownloadedWithProgressNotification() throws Exception {
		// The download writes to external storage, so the card is reported as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] data = new byte[20000];
		Arrays.fill(data, (byte) 7);
		new File(files, "skin").mkdirs();
		Files.write(new File(files, "skin/h8.skin").toPath(), data);
		// url, ID and tag are the extras the service reads; its progress notification is looked up
		// by tag "skin" and that ID.
		Intent i = new Intent().putExtra("url", "http://downloads.example/skin/h8.skin").putExtra("ID", 8).putExtra("tag", "skin");
		// handleIntent runs the download on the test thread, so the file can be compared as soon
		// as it returns.
		Robolectric.buildIntentService(DownSkinSourceService.class, i).create().handleIntent();
		File dir = new File(Environment.getExternalStorageDirectory(), DownSkinSourceService.SKIN_DIR);
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "h8.skin").toPath()));
		assertNull(nm.getNotification("skin", 8)); // cancelled when done
		// a missing file: the partial file and the progress notification are removed
		i.putExtra("url", "http://downloads.example/skin/none.skin").putExtra("ID", 9);
		Robolectric.buildIntentService(DownSkinSourceService.class, i).create().handleIntent();
		assertFalse(new File(dir, "none.skin").exists());
		assertNull(nm.getNotification("skin", 9));
		// no storage card: the download fails without a crash
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With the card removed, ID 10 is used and the looper is idled so any work the service
		// posted to the main thread runs before the check.
		Robolectric.buildIntentService(DownSkinSourceService.class, i.putExtra("ID", 10)).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nm.getNotification("skin", 10));
	}

	@Test
	public void updateCheckNotifiesOnlyNewerVersion() throws Exception {
		File apk = new File(files, "apk");
		apk.mkdirs();
		// The backend starts with only app_1.apk, so the first run finds no newer version; adding
		// app_2.apk makes the second run post notification 1002.
		new File(apk, "app_2.apk").delete();
		Files.write(new File(apk, "app_1.apk").toPath(), new byte[1]);
		ServiceController<UpdateService> same = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		// UpdateService stops itself when its check ends, which is the signal to assert on.
		idleUntil(() -> shadowOf(same.get()).isStoppedBySelf());
		assertEquals(0, nm.size());
		Files.write(new File(apk, "app_2.apk").toPath(), new byte[1]);
		ServiceController<UpdateService> newer = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		idleUntil(() -> shadowOf(newer.get()).isStoppedBySelf());
		// app_2.apk is removed right away so later runs see only app_1.apk.
		new File(apk, "app_2.apk").delete();
		Intent open = shadowOf(nm.getNotification(1002).contentIntent).getSavedIntent();
		// The notification's intent carries the apk's download URL as its data.
		assertEquals("http://downloads.example/apk/app_2.apk", open.getDataString());
	}

	@Test
	public void chapterRecordsOnlineThenOffline() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		User user = reg("h8", "0cc175b9c0f1b6a8", "", "h8");
		String uid = user.getUid(), token = user.getToken(), aid = "h8" + uid;
		// Buys chapters 11 and 12 on the backend before the thread runs.
		for (String t : new String[] { "11", "12" }) {
			HttpImpl.ParseJson("http://app.reader.example/book-buy_chapter?uid=" + uid + "&token=" + token + "&articleid=" + aid + "&textid=" + t, "utf-8");
		}
		BookApp.setUser(user);
		int[] done = { 0 };
		// The handler adds each message's what to done; the waits below expect 1 after the first
		// run and 2 after the second.
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message m) {
				done[0] += m.what;
			}
		};
		SubedchaptersinfoThread t = new SubedchaptersinfoThread(act, h, aid, uid, token);
		t.start();
		idleUntil(() -> done[0] == 1);
		// scif is read from the thread once its message has arrived and holds the purchased ids in
		// order.
		assertEquals(Arrays.asList("11", "12"), t.scif.getSubed_textid_list());
		RecodeHistoryTable rht = new RecodeHistoryTable(act);
		rht.open();
		// The online run also stored "11,12" in the local record history; a record with uid "-1"
		// and textid "13" is added before going offline.
		assertEquals("11,12", rht.queryRecordHistroy(uid, aid));
		rht.insertRecord("-1", aid, 0, "13");
		rht.close();
		// offline: the read history and the stored records
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the thread builds its list from local data: 13 from the added
		// record comes before the stored 11 and 12.
		t = new SubedchaptersinfoThread(act, h, aid, uid, token);
		t.start();
		idleUntil(() -> done[0] == 2);
		assertEquals(Arrays.asList("13", "11", "12"), t.scif.getSubed_textid_list());
	}
}
