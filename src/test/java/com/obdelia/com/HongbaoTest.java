/*
 * Exercises the group red packet and author reward screens and the local command table against the
 * backend reached over the app's HTTP calls. Users are registered by running RegistThread on the
 * test thread and are credited through a backend call; balances are read back from the backend
 * users table. Reflection on the private fields mTotalMoney and viewList is used to wait for
 * loading and to reach the four tab pages. Text is typed one character at a time so the amount
 * watchers react to each keystroke, which the cut-back checks depend on.
 */
package com.obdelia.com;

import static com.obdelia.com.TestSupport.row;
import static com.obdelia.com.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.cn.activitys.GroupHongbaoActivity;
import com.obdelia.com.cn.activitys.GroupRewardActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.db.HongbaoCommandTable;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.RegistThread;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Red packets, author rewards and the command table, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HongbaoTest {

	/** Registers a user through the app and gives it a balance; returns its uid. */
	static String login(int dianquan) throws Exception {
		// The nanoTime suffix gives a fresh user on every call.
		String name = "hb" + System.nanoTime();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// run() is called directly instead of start(), so registration finishes before the current
		// user is read on the next line.
		new RegistThread(a, name, "e10adc3949ba59abbe56e057f20f883e", "", new Handler(Looper.getMainLooper()), "N" + name, null).run();
		String uid = BookApp.getCurrentUser().getUid();
		// Gives the new user the requested dianquan balance; the JSON reply is ignored.
		HttpImpl.ParseJson("http://app.example/_credit?uid=" + uid + "&dianquan=" + dianquan, "UTF-8");
		return uid;
	}

	static int balance(String uid) throws Exception {
		// Reads the balance from the backend's users row, not from the screen.
		return row("users", "uid", uid).getInt("dianquan");
	}

	static GroupHongbaoActivity openHongbao(String aid) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupHongbaoActivity.class).putExtra("groupid", "g1");
		// aid may be null; balanceShownAndOverBalanceCutBack opens the screen without an article.
		final GroupHongbaoActivity a = Robolectric.buildActivity(GroupHongbaoActivity.class, i.putExtra("articleid", aid)).setup().get();
		// The screen is used only once its private mTotalMoney turns positive, which these tests
		// take as the balance having loaded.
		waitFor(() -> {
			java.lang.reflect.Field f = GroupHongbaoActivity.class.getDeclaredField("mTotalMoney");
			f.setAccessible(true);
			return f.getInt(a) > 0;
		});
		return a;
	}

	@SuppressWarnings("unchecked")
	static View page(GroupHongbaoActivity a, int tab) throws Exception {
		java.lang.reflect.Field f = GroupHongbaoActivity.class.getDeclaredField("viewList");
		f.setAccessible(true);
		// Tab 0 to 3 maps to the headers text1 to text4; after the click, the page with the same
		// index is taken from the private viewList.
		a.findViewById(new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4 }[tab]).performClick();
		return ((List<View>) f.get(a)).get(tab);
	}

	/** Types the text key by key, as the watchers see it. */
	static void type(View page, int id, String s) {
		EditText e = (EditText) page.findViewById(id);
		for (char c : s.toCharArray()) {
			// Appending one character at a time fires the text watchers after every key. For
			// example, typing "300" passes through "3" and "30" before "300", so an over-balance
			// cut-back acts on the third key.
			e.append(String.valueOf(c));
		}
	}

	/**
	 * Types into all four edits, then clicks send, so every page passed in must contain all four
	 * ids, or type() fails on a null view.
	 */
	static void fill(View p, String count, String money, String content, String answer) {
		type(p, R.id.countedit, count);
		type(p, R.id.moneyedit, money);
		type(p, R.id.content_edit, content);
		type(p, R.id.answer_content_edit, answer);
		p.findViewById(R.id.sendBtn).performClick();
	}

	@Test
	public void sendsEachPacketTypeAndLowersBalance() throws Exception {
		String uid = login(100);
		// tab, count, amount, text, answer -> type, cents, rewardText
		String[][] cases = { { "0", "3", "5", "", "", "2", "500", "恭喜发财，大吉大利" },
				{ "1", "3", "2", "", "", "1", "600", "恭喜发财，大吉大利" },
				{ "2", "2", "1.5", "主角真帅", "", "4", "150", "主角真帅" },
				{ "3", "4", "3", "主角是谁", "张三", "5", "300", "主角是谁" } };
		// Amounts are charged differently per tab. Tab 1 multiplies the per-packet amount by the
		// count (3 × 2 gives 600 cents), while tabs 0, 2 and 3 take the amount as the total (5
		// gives 500, 1.5 gives 150).
		for (String[] c : cases) {
			final GroupHongbaoActivity a = openHongbao("a1");
			View p = page(a, Integer.parseInt(c[0]));
			// Only type 5 picks an audience first; it also expects groupHBsort "2" instead of "0".
			if (c[5].equals("5")) {
				p.findViewById(R.id.order).performClick();
				assertEquals("VIP用户可领取随机的元宝红包", ((TextView) p.findViewById(R.id.tv)).getText().toString());
			}
			fill(p, c[1], c[2], c[3], c[4]);
			waitFor(a::isFinishing);
			Intent r = shadowOf(a).getResultIntent();
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			assertFalse(r.getStringExtra("bonusId").isEmpty());
			assertEquals(c[6], r.getStringExtra("rewardValue"));
			assertEquals(c[5], r.getStringExtra("groupHBTYPE"));
			assertEquals(c[5].equals("5") ? "2" : "0", r.getStringExtra("groupHBsort"));
			assertEquals(c[7], r.getStringExtra("rewardText"));
			assertEquals(c[5].equals("5") ? "张三" : null, r.getStringExtra("answerText"));
		}
		// 100 − 5 − 6 − 2 − 3 = 84; the 1.5 packet lowers the balance by 2.
		assertEquals(100 - 5 - 6 - 2 - 3, balance(uid));
		// a send takes the audience its own page shows, not one picked on another page
		GroupHongbaoActivity a = openHongbao("a1");
		page(a, 3).findViewById(R.id.order).performClick();
		fill(page(a, 1), "1", "1", "", "");
		waitFor(a::isFinishing);
		assertEquals("0", shadowOf(a).getResultIntent().getStringExtra("groupHBsort"));
	}

	@Test
	public void balanceShownAndOverBalanceCutBack() throws Exception {
		login(100);
		GroupHongbaoActivity a = openHongbao(null);
		View rank = page(a, 0);
		// With a null article id the rank page hides its rule layout.
		assertEquals(View.GONE, rank.findViewById(R.id.hongbao_rule_layout).getVisibility());
		// With balance 100, "300" exceeds it on the third key and is cut back to "30"; the shown
		// balance is then 100 − 30 = 70.
		type(rank, R.id.moneyedit, "300");
		assertEquals("30", ((EditText) rank.findViewById(R.id.moneyedit)).getText().toString());
		assertEquals("余额:70点券", ((TextView) rank.findViewById(R.id.balancemoneytv)).getText().toString());
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// 普通: the amount is per packet, times the count
		View normal = page(a, 1);
		// Tab 1: count 3 with "40" gives 120 > 100, so the amount is cut to "4" (12 spent, 88
		// left). Typing "0" into the count makes it 30 × 4 = 120, so the count is cut back to "3".
		type(normal, R.id.countedit, "3");
		type(normal, R.id.moneyedit, "40");
		assertEquals("4", ((EditText) normal.findViewById(R.id.moneyedit)).getText().toString());
		type(normal, R.id.countedit, "0");
		assertEquals("3", ((EditText) normal.findViewById(R.id.countedit)).getText().toString());
		assertEquals("余额:88点券", ((TextView) normal.findViewById(R.id.balancemoneytv)).getText().toString());
	}

	@Test
	public void validationMessages() throws Exception {
		login(100000);
		GroupHongbaoActivity a = openHongbao("a1");
		// Six packets sharing 0.05 trips the rule that the amount may not be smaller than the
		// count.
		fill(page(a, 0), "6", "0.05", "", "");
		assertEquals("红包金额不能少于红包个数", ShadowToast.getTextOfLatestToast());
		// The empty-command message is read after idling the main looper, and the screen must stay
		// open.
		fill(page(a, 2), "2", "1", "", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("口令不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// 普通: the limit is on the total, 50000 × 2
		fill(page(a, 1), "2", "50000", "", "");
		assertEquals("金额太大了请联系客服", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	static GroupRewardActivity openReward() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupRewardActivity.class).putExtra("articleid", "7");
		// Article "7" and the author name come in as extras; the author appears in ds_footText.
		return Robolectric.buildActivity(GroupRewardActivity.class, i.putExtra("author", "作者甲")).setup().get();
	}

	@Test
	public void rewardWithGridAmount() throws Exception {
		String uid = login(1000);
		final GroupRewardActivity a = openReward();
		final GridView grid = (GridView) a.findViewById(R.id.moneygridlayout);
		// The amount grid is used only once it is visible; it then holds three amounts, with the
		// first selected by default, as the 1.0 hint shows.
		waitFor(() -> grid.getVisibility() == View.VISIBLE);
		assertEquals(3, grid.getAdapter().getCount());
		EditText content = (EditText) a.findViewById(R.id.content_edit);
		assertEquals("写得很好，朕打赏1.0元宝", content.getHint().toString());
		// Position 1 picks 5.0, and the hint follows the selection.
		grid.performItemClick(null, 1, 1);
		assertEquals("写得很好，朕打赏5.0元宝", content.getHint().toString());
		// The static flag is reset so the assertion below proves that this send set it.
		Constants.isConsumed = false;
		a.findViewById(R.id.sendBtn).performClick();
		waitFor(a::isFinishing);
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("写得很好，朕打赏5.0元宝", r.getStringExtra("ds_Text"));
		// Picking 5.0 yields "500.0" and lowers the balance from 1000 to 500.
		assertEquals("500.0", r.getStringExtra("ds_moneyText"));
		assertEquals(BookApp.getCurrentUser().getNickname() + "打赏了作者作者甲", r.getStringExtra("ds_footText"));
		assertTrue(Constants.isConsumed);
		assertEquals(500, balance(uid));
	}

	@Test
	public void rewardWithRadioAmount() throws Exception {
		// logged out, the screen still opens and sending asks for a login
		BookApp.cleanUser();
		openReward().findViewById(R.id.sendBtn).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		String uid = login(99);
		final GroupRewardActivity a = openReward();
		// With balance 99 the radio layout is shown and the grid stays hidden; the test waits for
		// the loading dialog to close too.
		waitFor(() -> a.findViewById(R.id.moneylayout).getVisibility() == View.VISIBLE
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.moneygridlayout).getVisibility());
		// One hundred exceeds 99, so the send is refused with the low-balance toast.
		a.findViewById(R.id.one_hundred).performClick();
		a.findViewById(R.id.sendBtn).performClick();
		waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.fifty).performClick();
		((EditText) a.findViewById(R.id.content_edit)).setText("好书");
		a.findViewById(R.id.sendBtn).performClick();
		waitFor(a::isFinishing);
		assertEquals("好书", shadowOf(a).getResultIntent().getStringExtra("ds_Text"));
		assertEquals("50.0", shadowOf(a).getResultIntent().getStringExtra("ds_moneyText"));
		// 99 − 50 = 49.
		assertEquals(49, balance(uid));
	}

	@Test
	public void commandTableRules() {
		HongbaoCommandTable t = new HongbaoCommandTable(RuntimeEnvironment.getApplication());
		t.insertCommand("g1", "b1", "芝麻开门", "m1", "t1");
		t.insertCommand("g1", "b1", "另一个", "m2", "t2");
		// A second insert for the same bonus id does not replace the first command, message or
		// time.
		assertEquals("芝麻开门", t.queryCommand("b1"));
		assertEquals("b1", t.queryBonusIdByCommand("芝麻开门"));
		assertEquals("t1", t.queryTimeByCommand("芝麻开门"));
		assertEquals("m1", t.queryMessageIdByBonusId("b1"));
		// a cleared command no longer matches, and the bonus may be stored again
		t.updateCommand("b1");
		assertEquals("", t.queryCommand("b1"));
		assertNull(t.queryBonusIdByCommand("芝麻开门"));
		t.insertCommand("g1", "b1", "新口令", "m3", "t3");
		assertEquals("新口令", t.queryCommand("b1"));
		assertEquals("m3", t.queryMessageIdByBonusId("b1"));
		// group look-up: only the same text in the same group
		assertEquals("新口令", t.queryCommandByGroupid("g1", "新口令"));
		assertNull(t.queryCommandByGroupid("g2", "新口令"));
		assertNull(t.queryCommandByGroupid("g1", "新"));
		t.deleteCommand("b1");
		// After deletion the query gives null, unlike the "" left by updateCommand.
		assertNull(t.queryCommand("b1"));
	}
}
