/*
 * Drives the feed publishing screen end to end under Robolectric. Each scenario fills the title
 * and text, may add album photos through simulated activity results, and clicks publish. It then
 * checks the "newFeed" local broadcasts, the stored post row and the uploaded image files in the
 * backend directory. The main test runs four scenarios in a row that share one registered user and
 * one broadcast list, waiting between them until PublishFeedThread reports it is idle so each
 * publish starts fresh. A second test checks that blank content is refused with a toast while the
 * screen stays open.
 */
package com.obdelia.com;

import static com.obdelia.com.TestSupport.reg;
import static com.obdelia.com.TestSupport.row;
import static com.obdelia.com.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.obdelia.com.beans.User;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.cn.activitys.PublishFeedActivity;
import com.obdelia.com.threads.PublishFeedThread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	/**
	 * Holds the "newFeed" extra of every broadcast in arrival order; the receiver stores 9 when
	 * the extra is absent, so a 9 here marks a broadcast without the value.
	 */
	final List<Integer> got = new ArrayList<>();

	/**
	 * Runs the screen through its full setup lifecycle and fills both text fields; callers click
	 * publish themselves.
	 */
	static PublishFeedActivity open(String title, String text) {
		PublishFeedActivity a = Robolectric.setupActivity(PublishFeedActivity.class);
		((EditText) a.findViewById(R.id.theme_title)).setText(title);
		((EditText) a.findViewById(R.id.theme_comment)).setText(text);
		return a;
	}

	@Test
	public void publishTwoPhotosThenRefused() throws Exception {
		User me = reg("fa");
		BookApp.setUser(me);
		// Registered before any publish so no broadcast is missed; it stays registered for the
		// whole test, which is why got is cleared before each later scenario.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getIntExtra("newFeed", 9));
			}
		}, new IntentFilter("newFeed"));
		// The nanoTime suffix makes the text unique, so row() finds this run's post and not one
		// left in the backend by an earlier run.
		String text = "帖子" + System.nanoTime();
		PublishFeedActivity a = open("标题", text);
		for (int i = 0; i < 2; i++) {
			// Each photo is a real 60x40 JPEG in the cache dir, delivered as an album pick result
			// carrying a file Uri.
			File f = new File(a.getCacheDir(), "p" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			shadowOf(a).callOnActivityResult(PublishFeedActivity.REQUEST_CODE_FROM_ALBUM, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(f)));
		}
		// Two photos give three grid items, one more than the photos added.
		assertEquals(3, ((GridView) a.findViewById(R.id.photos)).getAdapter().getCount());
		a.findViewById(R.id.publish).performClick();
		// The screen finishes at once; the upload goes on in the background and reports only
		// through the broadcasts.
		assertTrue(a.isFinishing());
		waitFor(() -> got.size() == 2);
		// A successful publish broadcasts 0 and then 1; both failure scenarios below expect 0 and
		// then -1.
		assertEquals(Arrays.asList(0, 1), got);
		JSONObject post = row("posts", "text", text);
		assertEquals(me.getUid(), post.getString("userid"));
		JSONArray images = post.getJSONArray("images");
		assertEquals(2, images.length());
		for (int i = 0; i < 2; i++) {
			// Each image URL maps back to a backend file by swapping the download prefix for
			// "files/", and that file must be non-empty.
			String path = images.getString(i).replace("http://downloads.example/", "files/");
			assertTrue(new File(System.getProperty("backend.dir"), path).length() > 0);
		}

		// an expired login: the server refuses the post
		waitFor(() -> !PublishFeedThread.getInstance(a).getIsRunning());
		got.clear();
		// me is the object handed to BookApp, so changing its token changes what the next publish
		// sends.
		me.setToken("expired");
		open("标题", "过期" + text).findViewById(R.id.publish).performClick();
		waitFor(() -> got.size() == 2);
		assertEquals(Arrays.asList(0, -1), got);
		assertEquals(null, row("posts", "text", "过期" + text));

		// the network fails during the upload: the post fails, and a next one may start
		waitFor(() -> !PublishFeedThread.getInstance(a).getIsRunning());
		got.clear();
		// A proxy on local port 9 makes HTTP connections fail; the finally block clears it so
		// later code gets a working network.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			open("标题", "断网" + text).findViewById(R.id.publish).performClick();
			waitFor(() -> got.size() == 2);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertEquals(Arrays.asList(0, -1), got);
		assertFalse(PublishFeedThread.getInstance(a).getIsRunning());
		// After the failure the thread is idle and no notification remains under its id.
		assertEquals(null, shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PublishFeedThread.NOTIFACTIONID));

		// a camera shot still lands in the grid when the screen was recreated meanwhile
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<PublishFeedActivity> c = Robolectric.buildActivity(PublishFeedActivity.class).setup();
		// Position -1 with a null view goes to the grid listener; the click below picks the first
		// view in the dialog's content layout, which starts the camera request read next.
		c.get().onItemPhotoGridAdapetListener(-1, 0, null);
		((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		// The test writes the JPEG itself to the camera output Uri found in the started intent.
		Uri shot = shadowOf(c.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result reaches a rebuilt instance with null data, so the new instance must still
		// know the shot's path.
		c.recreate();
		shadowOf(c.get()).callOnActivityResult(PublishFeedActivity.REQUEST_CODE_FROM_CAMERA, Activity.RESULT_OK, null);
		assertEquals(shot.getPath(), ((GridView) c.get().findViewById(R.id.photos)).getAdapter().getItem(0));
	}

	@Test
	public void emptyContent() {
		BookApp.setUser(reg("fb"));
		// Two spaces are enough to count as empty content.
		PublishFeedActivity a = open("标题", "  ");
		a.findViewById(R.id.publish).performClick();
		assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
