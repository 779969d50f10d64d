package com.obdelia.com;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelia.com.cn.activitys.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start example: the real BookApp and LoadingActivity in Robolectric, launched twice
 * in one run (a new install, then again) against the backend stand-in. Each launch lets the launch
 * screen's handler run until the next screen opens, then prints that screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	@Test
	public void launchTwice() throws Exception {
		for (String launch : new String[] { "first launch (new install)", "second launch" }) {
			Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			Intent next = null;
			for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end;) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(loading).getNextStartedActivity();
			}
			assertNotNull(launch + ": no screen opened", next);
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			System.out.println("== " + launch + ": opened " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
