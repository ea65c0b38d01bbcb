/*
 * Tests the home tab's news and events lists after seed user 1 logs in. Each list is reached by
 * clicking a home row and following the started screen. The news test pages through the list with
 * its load-more footer, then opens and shares an article. The events test checks a detail page,
 * allows signing up only once, and refuses a sign-up after logout.
 */
package com.bradanor.sjt.activity;

import static com.bradanor.sjt.activity.WalletTest.follow;
import static com.bradanor.sjt.activity.WalletTest.prefs;
import static com.bradanor.sjt.activity.WalletTest.s;
import static com.bradanor.sjt.activity.WalletTest.text;
import static com.bradanor.sjt.activity.WalletTest.toast;
import static com.bradanor.sjt.ui.LoginActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** News and shop events, opened from the home tab of the main screen after a login. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	@Before
	public void setUp() {
		Server.reset();
	}

	/** The main screen as the login starts it; then the list behind the home tab's row. */
	static <T extends android.app.Activity> T fromHome(int row) throws Exception {
		// Logs in seed user 1 and builds the main screen from the intent the login returns. follow
		// then builds the activity that the row click started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000001", "abc123")).setup().get();
		main.findViewById(row).performClick();
		return follow(main);
	}

	/**
	 * rows counts data rows only; the adapter also holds the load-more footer.
	 */
	static void awaitRows(ListView list, int rows) {
		Server.await(() -> list.getCount() == rows + 1); // 加上底部的“加载更多”
	}

	/** Clicks "load more" and lets its 2 s delay pass. */
	static void loadMore(Button more) {
		more.performClick();
		// The footer loads after a 2 s delay, so the main looper's clock is moved on that far to
		// run it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void newsListPagesOpensAnArticleAndSharesIt() throws Exception {
		NewsListActivity a = fromHome(R.id.ll_news);
		ListView list = a.findViewById(R.id.news_list_listview);
		// The first page holds 10 rows and load more adds 1. The third load finds nothing,
		// disables the button and changes its text, and the count stays at 11.
		awaitRows(list, 10);
		assertEquals("2016-03-21", text(list.getAdapter().getView(0, null, list), R.id.tv_shouye_tab1_date));
		Button more = a.findViewById(R.id.social_zone_listview_bottom_load);
		loadMore(more);
		awaitRows(list, 11);
		loadMore(more);
		Server.await(() -> !more.isEnabled());
		assertEquals(s(R.string.error_nothing_topic), more.getText().toString());
		assertEquals(11, list.getCount() - 1);

		// Row 0 must open the article with newsId 11, which is also fetched over the network to
		// check its heading.
		list.performItemClick(null, 0, 0);
		NewsDetailActivity d = follow(a);
		String page = "https://app.example/century/api/newscast/news?newsId=11";
		assertEquals(page, shadowOf((WebView) d.findViewById(R.id.news_detail_webview)).getLastLoadedUrl());
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>SJT 钱包上线余额提现功能</h3>"));
		}
		((ViewGroup) d.findViewById(R.id.title_bar)).getChildAt(1).performClick();
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(share instanceof ProgressDialog);
		String shared = ((TextView) share.findViewById(android.R.id.message)).getText().toString();
		assertTrue(shared, shared.startsWith("SJT 钱包上线余额提现功能\n" + page + "\n"));
	}

	@Test
	public void eventsListDetailAndSignUpOnce() throws Exception {
		ActivityListActivity a = fromHome(R.id.ll_activity);
		ListView list = a.findViewById(R.id.activity_list_listview);
		awaitRows(list, 2);
		list.performItemClick(null, 0, 0);
		ActivityDetailActivity d = follow(a);
		Server.await(() -> !text(d, R.id.activity_detail_title).isEmpty());
		assertEquals("春季新品八折", text(d, R.id.activity_detail_title));
		assertEquals("免费", text(d, R.id.activity_detail_activityCast));
		assertEquals("满100元送20元代金券", text(d, R.id.activity_detail_reward));
		assertEquals("2016-04-01 09:00 2016-04-30 21:00", text(d, R.id.activity_detail_startDate) + " " + text(d, R.id.activity_detail_startTime)
				+ " " + text(d, R.id.activity_detail_endDate) + " " + text(d, R.id.activity_detail_endTime));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.activity_detail_webview)).getLastLoadDataWithBaseURL().data.endsWith("<p>活动期间到店消费全场八折。</p>"));

		// joinActivity(null) calls the handler directly. The first sign-up must succeed and finish
		// the screen.
		d.joinActivity(null);
		Server.await(d::isFinishing);
		assertEquals(s(R.string.text_join_success), toast());
		// Reopening the same event and joining again must finish with the failure toast.
		list.performItemClick(null, 0, 0);
		ActivityDetailActivity again = follow(a);
		again.joinActivity(null);
		Server.await(again::isFinishing);
		assertEquals(s(R.string.text_join_fail), toast());

		prefs().edit().clear().commit(); // 退出登录
		// With the preferences cleared, a join on event sysid "1" must stop at the not-logged-in
		// toast.
		ActivityDetailActivity none = Robolectric.buildActivity(ActivityDetailActivity.class, new Intent().putExtra("sysid", "1")).setup().get();
		none.joinActivity(null);
		assertEquals(s(R.string.text_no_loging), toast());
	}
}
