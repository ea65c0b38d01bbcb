/*
 * Tests the social zone: the friends and my-topic tabs, paging and pull-to-refresh, deleting
 * topics and comments, likes, sharing, a user's homepage and the picture viewers. The list helper
 * finds a tab's fragment by the pager's switcher tag and waits for both a row count and for all
 * progress dialogs to close. pull, tap and drag act on the widgets through their own listeners or
 * real touch events; MyOrderActivityTest uses pull and drag too. Detail screens are built directly
 * from the extras a list row sends.
 */
package com.bradanor.sjt.activity;

import static com.bradanor.sjt.activity.WalletTest.follow;
import static com.bradanor.sjt.activity.WalletTest.s;
import static com.bradanor.sjt.activity.WalletTest.started;
import static com.bradanor.sjt.activity.WalletTest.text;
import static com.bradanor.sjt.activity.WalletTest.toast;
import static com.bradanor.sjt.ui.LoginActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.util.TipUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialZoneTest {

	@Before
	public void setUp() {
		// Each test runs on a reset Server and a fresh login as the first user.
		Server.reset();
		login("13800000001", "abc123");
	}

	/** The social zone as DiscoveryFragment opens it (no extras). */
	static MySocialZoneNewActivity zone() {
		return Robolectric.setupActivity(MySocialZoneNewActivity.class);
	}

	/** The topic list of a tab (0 friends, 1 mine) once it holds n rows. */
	static ListView list(MySocialZoneNewActivity a, int tab, int n) {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
		// reaches tab 0 or 1 without going through the pager.
		ListView l = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_social_zone + ":" + tab)
				.getView().findViewById(R.id.lv_my_social_zone_new_mian);
		// Also requiring no open progress dialog keeps a test from acting while a request is still
		// in flight.
		Server.await(() -> l.getAdapter().getCount() == n && TipUtil.progressDialogCount == 0);
		return l;
	}

	static View row(ListView l, int i) {
		// A null convert view forces a freshly bound row, so rows off screen can be checked as
		// well.
		return l.getAdapter().getView(i, null, l);
	}

	/** A topic detail as a list row opens it. */
	static MyTopicDetail detail(String topicId) {
		MyTopicDetail d = Robolectric.buildActivity(MyTopicDetail.class,
				new Intent().putExtra("topicId", topicId).putExtra("option", "")).setup().get();
		Server.await(() -> !text(d, R.id.tv_my_topic_detail_content).isEmpty());
		return d;
	}

	static ListView comments(MyTopicDetail d, int n) {
		ListView l = d.findViewById(R.id.lv_my_topic_detail_topicCommentList);
		Server.await(() -> l.getAdapter().getCount() == n);
		return l;
	}

	/** The dialog the click just opened. */
	static AlertDialog confirm() {
		// Uses the platform AlertDialog shadow, unlike SettingActivityTest.yes, which casts to the
		// support class.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A public topic route of the backend replacement. */
	static JSONObject api(String pathAndQuery) throws Exception {
		// Reads a topic route straight from the server, so a test can check stored state without
		// the UI; the body is decoded as UTF-8 JSON.
		try (InputStream in = new URL("http://www.topic-server.example/portal/api/topic/" + pathAndQuery).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String toastAfter(Runnable action) {
		// Clearing toasts first ensures the returned text comes from this action and not an
		// earlier one.
		ShadowToast.reset();
		action.run();
		Server.await(() -> toast() != null);
		return toast();
	}

	@Test
	public void friendsTopicsPageAndRefresh() throws Exception {
		MySocialZoneNewActivity a = zone();
		ListView l = list(a, 0, 10);
		View first = row(l, 0);
		assertEquals("李四", text(first, R.id.niv_social_zone_title));
		assertEquals("新的一周，加油", text(first, R.id.niv_social_zone_content));
		// Counts show as plain numbers; a topic with no likes shows the text_good label instead,
		// as row 1 does.
		assertEquals("1", text(first, R.id.tv_my_social_zone_praiseNum));
		assertEquals("2", text(first, R.id.tv_my_social_zone_commentNum));
		assertEquals(View.VISIBLE, first.findViewById(R.id.niv_social_zone_image1).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.niv_social_zone_image2).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.ll_delete).getVisibility());
		assertEquals(s(R.string.text_good), text(row(l, 1), R.id.tv_my_social_zone_praiseNum));
		// Uses the laid-out first child, since shows needs a view with a real size.
		shows(l.getChildAt(0).findViewById(R.id.niv_social_zone_image1), "1");

		// 滚到底：第二页接在后面
		l.setSelection(9);
		// setSelection(9) moves to the last row; idling lays it out. The scroll listener is then
		// told the scroll has stopped, which loads the next page.
		shadowOf(Looper.getMainLooper()).idle();
		// mOnScrollListener is AbsListView's private field; calling it directly reports an idle
		// scroll state without a real fling.
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(l, "mOnScrollListener")
				.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds 9 rows: 10 + 9 = 19.
		list(a, 0, 19);
		// Row 11 is the second row of page two.
		View last = row(l, 11);
		assertEquals("周末去爬山了，天气真好[表情]", text(last, R.id.niv_social_zone_content));
		assertEquals(View.VISIBLE, last.findViewById(R.id.niv_social_zone_image4).getVisibility());

		// 下拉刷新：从第一页重新加载；答复前拖动列表不出错
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) l.getParent();
		pull(l);
		// The refresh is still pending while the list is dragged, so the drag must not fail on the
		// old rows.
		shadowOf(Looper.getMainLooper()).idle();
		drag(l);
		list(a, 0, 10);
		// Once the first page is back with its 10 rows, the spinner is off.
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void myTopicsAndDeleteOne() throws Exception {
		MySocialZoneNewActivity a = zone();
		a.findViewById(R.id.tv_tab_my_topic).performClick();
		// The mine tab loads 3 topics, and the friends tab lists the same topic at row 2.
		ListView mine = list(a, 1, 3);
		ListView friends = list(a, 0, 10);
		assertEquals("明天出差", text(row(mine, 0), R.id.niv_social_zone_content));
		assertEquals("明天出差", text(row(friends, 2), R.id.niv_social_zone_content));

		row(mine, 0).findViewById(R.id.ll_delete).performClick();
		confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting drops the mine tab to 2 rows.
		Server.await(() -> mine.getAdapter().getCount() == 2);
		assertEquals("删除成功", toast());
		assertEquals("晚饭吃了火锅", text(row(mine, 0), R.id.niv_social_zone_content));
		// 好友话题页重新加载，已删的话题不在其中
		Server.await(() -> friends.getAdapter().getCount() == 10 && "下雨了，记得带伞".equals(text(row(friends, 2), R.id.niv_social_zone_content)));
		// The detail route for topic 10 now answers with code 500.
		assertEquals("500", api("topicDetail?topicSysId=10").getString("code"));

		// 连拉两次刷新，答复前点一行：先前的请求作废，每个话题只出现一次
		Server.await(() -> mine.getChildCount() == 2);
		pull(mine);
		pull(mine);
		shadowOf(Looper.getMainLooper()).idle();
		tap(mine, 0);
		Server.await(() -> mine.getAdapter().getCount() == 2);
		// Gives late replies about 500 ms, 20 rounds of 25 ms on both the looper clock and real
		// time, to add rows; the count must still be 2 afterwards.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
		assertEquals(2, mine.getAdapter().getCount());
	}

	@Test
	public void openTopic() {
		MySocialZoneNewActivity a = zone();
		ListView l = list(a, 0, 10);
		// The row's position serves as both position and id; the detail Intent must carry topic id
		// 12.
		l.performItemClick(row(l, 0), 0, 0);
		Intent i = started(a);
		assertEquals("12", i.getStringExtra("topicId"));
		MyTopicDetail d = Robolectric.buildActivity(MyTopicDetail.class, i).setup().get();
		Server.await(() -> "新的一周，加油".equals(text(d, R.id.tv_my_topic_detail_content)));
		assertEquals("李四", text(d, R.id.tv_my_topic_detail_title));
		assertEquals(View.VISIBLE, d.findViewById(R.id.niv_my_topic_detail_image1).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.niv_my_topic_detail_image2).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.ll_my_topic_detail_row2).getVisibility());
		assertEquals("王五小店", text(d, R.id.tv_my_topic_detail_like));
		assertEquals("1", text(d, R.id.tv_my_topic_detail_praiseNum));
		Server.await(() -> "王五小店".equals(text(d, R.id.tv_my_topic_detail_like)));
		assertEquals("2", text(d, R.id.tv_my_topic_detail_commentNum));
		ListView c = comments(d, 2);
		assertEquals("加油！", text(row(c, 0), R.id.tv_topic_comment_list_item_content));
		assertEquals("谢谢大家", text(row(c, 1), R.id.tv_topic_comment_list_item_content));
		assertEquals("李四", text(row(c, 1), R.id.tv_topic_comment_list_item_nickName));
	}

	@Test
	public void commentOnTopic() {
		MyTopicDetail d = detail("12");
		comments(d, 2);
		// Opens the comment box with a null View; sending an empty comment is refused with a
		// toast.
		d.showComment(null);
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_my_topic_detail_topicComment).getVisibility());
		assertEquals(s(R.string.error_input_isnull), toastAfter(() -> d.sendMyTopicDetail(null)));
		((TextView) d.findViewById(R.id.et_my_topic_detail_send)).setText("真不错");
		// Kept so the test can prove that the refetch a second later shows a new dialog.
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("评论成功", toastAfter(() -> d.sendMyTopicDetail(null)));
		ListView c = comments(d, 3);
		// The new comment is listed first, under the first user's nickname.
		assertEquals("真不错", text(row(c, 0), R.id.tv_topic_comment_list_item_content));
		assertEquals("张三", text(row(c, 0), R.id.tv_topic_comment_list_item_nickName));
		// 一秒后重新取详情：评论数变为 3
		Server.await(() -> "3".equals(text(d, R.id.tv_my_topic_detail_commentNum)));
		assertNotSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void deleteMyComment() throws Exception {
		MyTopicDetail d = detail("12");
		ListView c = comments(d, 2);
		// Only the user's own comment, row 0, offers delete.
		assertEquals(View.GONE, row(c, 1).findViewById(R.id.ll_delete).getVisibility());
		View mine = row(c, 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_delete).getVisibility());
		mine.findViewById(R.id.ll_delete).performClick();
		// Toasts are cleared after the click, so the toast read later comes from the delete.
		ShadowToast.reset();
		confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Server.await(() -> c.getAdapter().getCount() == 1);
		assertEquals(s(R.string.error_delete_success), toast());
		assertEquals("谢谢大家", text(row(c, 0), R.id.tv_topic_comment_list_item_content));
		// The server holds just one comment for the topic now.
		assertEquals(1, api("topicCommentList?topicId=12").getJSONArray("data").length());
	}

	@Test
	public void likeAndUnlike() {
		MyTopicDetail d = detail("12");
		Dialog shown = ShadowDialog.getLatestDialog();
		// Liking raises the count from 1 to 2 at once and, after the refetch, adds the user to the
		// likers line; the second call unlikes and restores both.
		assertEquals(s(R.string.error_isgood_yes), toastAfter(() -> d.sendPraise(null)));
		assertEquals("2", text(d, R.id.tv_my_topic_detail_praiseNum));
		Server.await(() -> "王五小店、张三".equals(text(d, R.id.tv_my_topic_detail_like)));
		assertNotSame(shown, ShadowDialog.getLatestDialog());
		assertEquals(s(R.string.error_isgood_no), toastAfter(() -> d.sendPraise(null)));
		assertEquals("1", text(d, R.id.tv_my_topic_detail_praiseNum));
		Server.await(() -> "王五小店".equals(text(d, R.id.tv_my_topic_detail_like)));

		// 列表行上点赞
		ListView l = list(zone(), 0, 10);
		// Liking from a list row raises that row's count to 2.
		assertEquals(s(R.string.error_isgood_yes), toastAfter(() -> row(l, 0).findViewById(R.id.ll_my_social_zone_praiseNum).performClick()));
		Server.await(() -> "2".equals(text(row(l, 0), R.id.tv_my_social_zone_praiseNum)));
	}

	@Test
	public void whoLikedIt() throws Exception {
		MyTopicDetail d = detail("1");
		d.findViewById(R.id.ll_my_topic_detail_like).performClick();
		// The likers screen lists the nicknames joined by 、.
		ClickLikeListActivity likes = follow(d);
		assertEquals("张三、王五小店", text(likes, R.id.like_nick));
	}

	@Test
	public void shareTopic() throws Exception {
		ListView l = list(zone(), 0, 10);
		row(l, 0).findViewById(R.id.ll_my_social_zone_share).performClick();
		// The share dialog's message starts with the topic text, a newline and the topic's share
		// URL, and that URL must serve a page containing the text.
		String shown = ((TextView) confirm().findViewById(android.R.id.message)).getText().toString();
		String shareUrl = "https://www.sjt.example/century/api/topic/topicShare/12";
		assertTrue(shown, shown.startsWith("新的一周，加油\n" + shareUrl));
		try (InputStream in = new URL(shareUrl).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("新的一周，加油"));
		}
	}

	@Test
	public void homepageShowsThatUsersTopics() throws Exception {
		MySocialZoneNewActivity a = zone();
		ListView l = list(a, 0, 10);
		// Clicking row 1's avatar opens that user's homepage, where all ten rows carry that user's
		// name.
		row(l, 1).findViewById(R.id.niv_social_zone_image).performClick();
		HomepageActivity h = follow(a);
		ListView topics = h.findViewById(R.id.lv_my_social_zone_new_mian);
		Server.await(() -> topics.getAdapter().getCount() == 10);
		for (int i = 0; i < 10; i++) {
			assertEquals("王五小店", text(row(topics, i), R.id.niv_social_zone_title));
		}
		assertEquals("本店新品上架，欢迎光临", text(row(topics, 3), R.id.niv_social_zone_content));
		// 手指上滑到底：第二页接在后面
		for (int i = 0; i < 20 && topics.getLastVisiblePosition() < 9; i++) {
			drag(topics);
		}
		Server.await(() -> topics.getAdapter().getCount() == 11);
		assertEquals("感谢街坊捧场", text(row(topics, 10), R.id.niv_social_zone_content));
	}

	static void pull(ListView l) {
		// Calls SwipeRefreshLayout's private listener directly, so the refresh runs without a
		// touch gesture.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(l.getParent(), "mListener").onRefresh();
	}

	/** A finger's tap on the i-th row, at once, if the list still shows it. */
	static void tap(ListView l, int i) {
		View r = l.getChildAt(i);
		// Returns quietly when the row is not laid out, so a test may tap while rows are being
		// replaced.
		if (r == null) {
			return;
		}
		long t = SystemClock.uptimeMillis();
		// Touches the list's horizontal middle at the row's vertical centre; down and up 50 ms
		// apart make a tap, not a long press.
		int x = l.getWidth() / 2, y = (r.getTop() + r.getBottom()) / 2;
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** One slow upward drag of a finger from the lowest row shown to the list's top. */
	static void drag(ListView l) {
		Server.await(() -> l.getChildCount() > 0);
		long t = SystemClock.uptimeMillis();
		// The finger starts at the list's height or the last row's bottom, whichever is smaller,
		// so it starts on a row. Ten moves 100 ms apart each step up by (h - 2) / 10: with h = 800
		// the finger goes 799, 720, 640 and so on to 1, then lifts 5 s after touching down.
		int x = l.getWidth() / 2, h = Math.min(l.getHeight(), l.getChildAt(l.getChildCount() - 1).getBottom());
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h - 1, 0));
		for (int i = 1; i <= 10; i++) {
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, h - 1 - i * (h - 2) / 10, 0));
		}
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, 1, 0));
		// Idling runs the scroll and any load it starts on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the view shows the picture served for the id (the colour in its middle). */
	static void shows(ImageView v, String id) throws Exception {
		// Takes the served picture's corner pixel as the expected colour, which matches the centre
		// check only when the picture is a single colour.
		int want = BitmapFactory.decodeStream(new URL("http://www.sjt.example/century/api/sys/picture/downloadBigPic/" + id).openStream())
				.getPixel(0, 0);
		Server.await(() -> {
			// Not ready until the view is laid out and holds a drawable.
			if (v.getWidth() == 0 || v.getDrawable() == null) {
				return false;
			}
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			// Draws the whole view, background included, and samples its centre.
			return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == want;
		});
	}

	@Test
	public void pictures() throws Exception {
		MySocialZoneNewActivity a = zone();
		ListView l = list(a, 0, 10);
		assertEquals("五一促销，全场八折", text(row(l, 7), R.id.niv_social_zone_content));
		row(l, 7).findViewById(R.id.niv_social_zone_image2).performClick();
		ZonePictureActivity z = follow(a);
		// Clicking the second image opens the viewer at index 1, shown as 2/2.
		assertEquals("2/2", text(z, R.id.indicator));
		ViewPager pager = z.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// instantiateItem returns the page's Fragment, whose view is the ImageView that must show
		// picture 3.
		ImageView page = (ImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
		shows(page, "3");

		MyTopicDetail d = detail("5");
		d.findViewById(R.id.niv_my_topic_detail_image1).performClick();
		ImageShowActivity show = follow(d);
		// The detail's first image sends picture id 4 to the full-screen viewer, which shows it in
		// the first child of its content view.
		assertEquals("4", show.getIntent().getStringExtra("imgid"));
		shows((ImageView) ((ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0), "4");
	}

	@Test
	public void picturePageSurvivesRotation() {
		MySocialZoneNewActivity a = zone();
		row(list(a, 0, 10), 7).findViewById(R.id.niv_social_zone_image2).performClick();
		ActivityController<ZonePictureActivity> c = Robolectric.buildActivity(ZonePictureActivity.class, started(a)).setup();
		((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(0);
		c.recreate();
		assertEquals("1/2", text(c.get(), R.id.indicator));
		assertEquals(0, ((ViewPager) c.get().findViewById(R.id.pager)).getCurrentItem());
	}
}
