/*
 * Tests the Discovery and Me tabs after a login, as a regular user or as the shop user
 * 13800000003. tab logs in, shows a tab and keeps the controller in main, so tests can run the
 * lifecycle or find the latest screen later. Rows are checked by the activity they start. Scans
 * are faked by handing a result back to the tab's activity. Dialogs are awaited through
 * ShadowDialog, because answers from the server arrive asynchronously.
 */
package com.bradanor.sjt.activity;

import static com.bradanor.sjt.activity.WalletTest.follow;
import static com.bradanor.sjt.activity.WalletTest.prefs;
import static com.bradanor.sjt.activity.WalletTest.s;
import static com.bradanor.sjt.activity.WalletTest.started;
import static com.bradanor.sjt.activity.WalletTest.text;
import static com.bradanor.sjt.activity.WalletTest.toast;
import static com.bradanor.sjt.ui.LoginActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.fragment.DiscoveryFragment;
import com.bradanor.sjt.fragment.MeFragment;
import com.bradanor.sjt.ui.LoginActivity;
import com.bradanor.sjt.ui.MainActivity;
import com.bradanor.sjt.util.TipUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's Discovery and Me tabs after a login: their rows, scanning, dialing the embassy, logging off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsTest {
	/**
	 * Controller of the most recent main screen, replaced by each tab call. Tests use it to pause,
	 * stop, destroy or restart that screen.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		Server.reset();
	}

	/** Logs in (after logging off whoever was in) and shows the tab of the main screen the login starts. */
	private MainActivity tab(String mobile, int tab) {
		prefs().edit().putString("isLogin", "0").commit();
		main = Robolectric.buildActivity(MainActivity.class, login(mobile, "abc123")).setup();
		main.get().findViewById(tab).performClick();
		// Idling the main looper runs the tab switch and any posted work before the caller looks
		// up views.
		shadowOf(Looper.getMainLooper()).idle();
		return main.get();
	}

	private static String opens(Activity from, int row) {
		from.findViewById(row).performClick();
		// Clicks the row and returns the class name of the activity it started.
		return started(from).getComponent().getClassName();
	}

	/** The scanner started from the tab hands back what it read. */
	static void scan(Activity from, String result) {
		// Delivers RESULT_OK with the scanned text for the intent the activity last started, which
		// must be the scanner.
		shadowOf(from).receiveResult(started(from), Activity.RESULT_OK, new Intent().putExtra("result", result));
	}

	/** The confirm the tab shows (not the progress dialog), once it is up. */
	private static AlertDialog confirm(String message) {
		// ProgressDialog extends AlertDialog, so the second check is needed to skip a spinner that
		// is still showing.
		Server.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		return d;
	}

	@Test
	public void meShowsMeAndOpensMyScreens() throws Exception {
		MainActivity m = tab("13800000003", R.id.btn_me);
		assertEquals("王五小店", text(m, R.id.tv_nick_name));
		// The shop user's profile image and level stars must show: img_4 visible and img_5 gone.
		SocialZoneTest.shows((ImageView) m.findViewById(R.id.profile_image), "9");
		assertEquals(View.VISIBLE, m.findViewById(R.id.img_4).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.img_5).getVisibility());
		assertEquals(MydataActivity.class.getName(), opens(m, R.id.me_show_zhxx));
		assertEquals(WalletActivity.class.getName(), opens(m, R.id.me_show_qb));
		assertEquals(MyOrderActivity.class.getName(), opens(m, R.id.ll_my_order));
		assertEquals(MyInviteNumberActivity.class.getName(), opens(m, R.id.me_show_yqm));
		assertEquals(SettingActivity.class.getName(), opens(m, R.id.me_show_sz));
		m.findViewById(R.id.ll_my_commodit).performClick();
		CommodityListActivity c = follow(m);
		// The goods row must pass the user's own shop to CommodityListActivity, which then loads 3
		// goods.
		assertEquals("王五小店", ((MerchantList) c.getIntent().getSerializableExtra("Merchant")).getShopName());
		AdapterView<?> goods = c.findViewById(R.id.gv_commodity);
		Server.await(() -> goods.getCount() == 3);

		// A regular user has no goods row on Me.
		m = tab("13800000001", R.id.btn_me);
		assertEquals("张三", text(m, R.id.tv_nick_name));
		assertEquals(View.GONE, m.findViewById(R.id.ll_my_commodit).getVisibility());
	}

	private static Fragment fragment(MainActivity m, Class<?> type) {
		// findFirst().get() throws NoSuchElementException if no attached fragment has the type.
		return m.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
	}

	@Test
	public void meShowsTheLevelAgainWhenItsViewIsMadeAnew() {
		MainActivity m = tab("13800000003", R.id.btn_me);
		Fragment me = fragment(m, MeFragment.class);
		// Detaching and attaching again destroys and recreates MeFragment's view. The level stars
		// must then be set on the new view.
		m.getSupportFragmentManager().beginTransaction().detach(me).commitNow();
		m.getSupportFragmentManager().beginTransaction().attach(me).commitNow();
		assertEquals(View.VISIBLE, me.getView().findViewById(R.id.img_4).getVisibility());
	}

	@Test
	public void leavingWithAnswersPendingIsQuiet() throws Exception {
		MainActivity m = tab("13800000003", R.id.btn_discovery);
		m.findViewById(R.id.btn_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.ll_my_commodit).performClick();
		// Both rows send requests, and the screen is destroyed before their answers arrive.
		m.findViewById(R.id.ll_dial_embassy).performClick();
		main.pause().stop().destroy();
		for (int i = 0; i < 2; i++) { // 查到国家后 Discovery 还会再查号码
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Answers that arrive after destroy must start no activity.
		assertNull(shadowOf(m).getNextStartedActivity());
		TipUtil.progressDialogCount = 0; // 答复没来，两个转圈的计数留着
	}

	@Test
	public void discoveryOpensItsScreens() throws Exception {
		MainActivity m = tab("13800000001", R.id.btn_discovery);
		assertEquals(MySocialZoneNewActivity.class.getName(), opens(m, R.id.ll_social_zone));
		assertEquals(MyQRRecordActivity.class.getName(), opens(m, R.id.ll_my_qr_record));
		assertEquals(AboutSJTcBank.class.getName(), opens(m, R.id.ll_my_qr_bank));
		assertEquals(AboutSJTActivity.class.getName(), opens(m, R.id.about_sjt));
		// For a regular user the pay row starts MerchantActivity with payType "1", and the shop QR
		// row is hidden.
		m.findViewById(R.id.ll_my_qr_tran).performClick();
		Intent pay = started(m);
		assertEquals(MerchantActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1", pay.getStringExtra("payType"));
		assertEquals(View.GONE, m.findViewById(R.id.ll_shop_qr_record).getVisibility());

		// 商家：有商家二维码，没有商家买单
		m = tab("13800000003", R.id.btn_discovery);
		// For the shop user it is the other way round: no pay row, and the shop QR row is shown.
		assertEquals(View.GONE, m.findViewById(R.id.ll_my_qr_tran).getVisibility());
		assertEquals(ShopQRRecordActivity.class.getName(), opens(m, R.id.ll_shop_qr_record));
	}

	@Test
	public void scanFromDiscoveryAndMe() throws Exception {
		MainActivity m = tab("13800000002", R.id.btn_discovery);
		m.findViewById(R.id.ll_my_qr_record_code_scan).performClick();
		// An addfriend code scanned from Discovery sends a request and starts nothing.
		scan(m, "addfriend:10003");
		Server.await(() -> s(R.string.send_successful).equals(toast()));
		assertTrue(Server.get("inbox/10003").contains("\"from\":\"10002\""));
		assertNull(shadowOf(m).getNextStartedActivity());

		m.findViewById(R.id.ll_my_qr_record_code_scan).performClick();
		// A plain URL is opened through an intent whose data is the URL.
		scan(m, "http://www.example.com/a");
		assertEquals("http://www.example.com/a", started(m).getDataString());
		assertNull(shadowOf(m).getNextStartedActivity());

		// A shopId code scanned from Me opens that shop at pager page 1 and shows its discount.
		scanFromMe(m, "shopId:2");
		MerchantItemActivity shop = follow(m);
		assertNull(shadowOf(m).getNextStartedActivity());
		assertEquals(1, ((ViewPager) shop.findViewById(R.id.aviewpager)).getCurrentItem());
		Server.await(() -> ("8.5" + s(R.string.text_discounted)).equals(text(shop, R.id.tv_rebate)));

		// 商家扫商家二维码：只有提示，不进商家列表
		scanFromMe(tab("13800000003", R.id.btn_discovery), "shopId:2");
		assertEquals(s(R.string.error_is_shop), toast());
		// Uses main.get() because tab built a new main screen for the shop user.
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	/** Scans from the sweep icon of Me's title. */
	private static void scanFromMe(MainActivity m, String result) {
		m.findViewById(R.id.btn_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Child 0 of MeFragment's title bar is the scan icon.
		View title = m.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MeFragment).findFirst().get()
				.getView().findViewById(R.id.title_bar);
		((ViewGroup) title).getChildAt(0).performClick();
		scan(m, result);
	}

	@Test
	public void dialEmbassyAndServiceOfMyCountry() throws Exception {
		MainActivity m = tab("13800000001", R.id.btn_discovery);
		m.findViewById(R.id.ll_dial_embassy).performClick();
		// The embassy number is looked up for the user's location. Confirming must start
		// ACTION_CALL with that number.
		confirm("驻泰国大使馆电话:+6621234567").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = started(m);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+6621234567", call.getDataString());
		// Clears the shown dialogs so that confirm below cannot match the embassy dialog still
		// recorded.
		ShadowDialog.reset();
		m.findViewById(R.id.ll_dial_sjt).performClick();
		confirm("客服电话:4008001234").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("tel:4008001234", started(m).getDataString());

		// 在没有号码的国家：一分钟内再点也一样
		Server.get("from/127.0.0.2");
		m = tab("13800000001", R.id.btn_discovery);
		for (int i = 0; i < 2; i++) {
			// Clearing toasts each round makes the await see a fresh toast, proving the second
			// click within a minute also ends in it.
			ShadowToast.reset();
			m.findViewById(R.id.ll_dial_embassy).performClick();
			Server.await(() -> "获取不到当地大使馆电话".equals(toast()));
		}
	}

	@Test
	public void dialWhenTheIpLookupAnswersAPage() {
		MainActivity m = tab("13800000001", R.id.btn_discovery);
		// A RequestQueue whose network answers every request with an HTML error page in place of
		// JSON.
		RequestQueue page = new RequestQueue(new NoCache(), r -> new NetworkResponse("<html>502 Bad Gateway</html>".getBytes()));
		page.start();
		// Replaces DiscoveryFragment's mQueue field by reflection so that the IP lookup runs on
		// that queue.
		ReflectionHelpers.setField(fragment(m, DiscoveryFragment.class), "mQueue", page);
		m.findViewById(R.id.ll_dial_embassy).performClick();
		// The lookup must end in the service-error toast with no progress dialog left counted.
		Server.await(() -> s(R.string.error_service).equals(toast()));
		assertEquals(0, TipUtil.progressDialogCount);
		// Stops the queue's dispatcher threads so they don't outlive the test.
		page.stop();
	}

	@Test
	public void logOffFromMeSettings() throws Exception {
		MainActivity m = tab("13800000001", R.id.btn_me);
		m.findViewById(R.id.me_show_sz).performClick();
		// The main screen is paused and stopped as the settings screen covers it.
		main.pause().stop();
		SettingActivity settings = follow(m);
		settings.findViewById(R.id.btn_set_retun).performClick();
		assertTrue(settings.isFinishing());
		// Bringing the main screen back after the logout must start LoginActivity and finish the
		// main screen.
		main.restart().resume();
		assertEquals(LoginActivity.class.getName(), started(m).getComponent().getClassName());
		assertTrue(m.isFinishing());
	}
}
