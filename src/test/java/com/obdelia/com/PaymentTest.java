/*
 * Checks ActivityHelper's payment glue with the SF adapter classes under Robolectric: hex parsing
 * of braced, dash-separated ids, which payment requests are reported and which are dropped while
 * busy, and the paid, exit and name helpers.
 */
package com.obdelia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belsanex.cn.ganga.offline.activity.ActivityHelper;
import com.belsanex.cn.ganga.offline.adapter.SFCommonInterfaceAdapter;
import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * Each test gets its own activity, used as the context and UI host for the helper calls.
	 */
	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void parseHexLong() {
		// Dashes and braces are skipped: "{f-f}" gives 255, "{fedcba98-76543210-ab}" gives
		// 0xFEDCBA9876543210 with the trailing "ab" leaving the result unchanged, and null gives
		// 0.
		assertEquals(255L, ActivityHelper.parseHexLong("{f-f}"));
		assertEquals(0xFEDCBA9876543210L, ActivityHelper.parseHexLong("{fedcba98-76543210-ab}"));
		assertEquals(0L, ActivityHelper.parseHexLong(null));
	}

	@Test
	public void paymentAnsweredUnpaidWithBusyRule() {
		List<String> failed = new ArrayList<>();
		ActivityHelper.runPayOnUi(a, "pay1", 100, "书券", "", failed::add);
		ActivityHelper.payIfNotBusy(a, "pay2", failed::add);
		assertTrue(SFUtilsInterface.ip());
		// pay3 is made while ip() is true and never reaches the failed list; after the main looper
		// is idled ip() is false again and pay4 is reported.
		ActivityHelper.payIfNotBusy(a, "pay3", failed::add); // busy: dropped
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SFUtilsInterface.ip());
		ActivityHelper.payIfNotBusy(a, "pay4", failed::add);
		shadowOf(Looper.getMainLooper()).idle();
		// Each reported request appears as "unpaid:" plus its id in call order, and pay1 is not
		// recorded as paid.
		assertEquals(Arrays.asList("unpaid:pay1", "unpaid:pay2", "unpaid:pay4"), failed);
		assertFalse(ActivityHelper.isPaid2(a, "pay1"));
	}

	@Test
	public void paidOnlyAfterOwnCallExitAndSafeName() {
		assertFalse(ActivityHelper.isPaid2(a, "h8book"));
		// isPaid2 turns true for an id only after setPaid on the adapter for that same id.
		SFCommonInterfaceAdapter.setPaid("h8book");
		assertTrue(ActivityHelper.isPaid2(a, "h8book"));
		boolean[] exit = { false };
		ActivityHelper.runExitOnUi(a, e -> exit[0] = e);
		assertTrue(exit[0]);
		// loadSafeName answers the app's package name here.
		assertEquals("com.obdelia.com", ActivityHelper.loadSafeName(a));
	}
}
