/*
 * Static registry of open activities: screens add themselves when created and remove themselves
 * when destroyed, and close() finishes every registered one and empties the list.
 */
package com.obdelia.com.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的界面，退出程序时全部关闭
 */
public class CloseActivity {

	public static Activity curActivity;

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	public static void close() {
		// Iterates over a copy, so removals made while activities finish cannot disturb the loop.
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
	}
}
