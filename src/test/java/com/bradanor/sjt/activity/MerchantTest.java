/*
 * Drives the merchant screens under Robolectric against Server, whose state setUp resets before
 * every test. merchants() opens the list with payType "1" and waits for its first ten rows; shop()
 * taps the first row and waits until the rebate and balance fields are both filled. Each flow logs
 * in first, and the account chosen decides balance, payment password, friends and whether the page
 * is the user's own shop. The static helpers read rows, dialogs and pictures, and order() fetches
 * the server's order page so tests can check an order's state.
 */
package com.bradanor.sjt.activity;

import static com.bradanor.sjt.activity.MyOrderActivityTest.orders;
import static com.bradanor.sjt.activity.WalletTest.dialog;
import static com.bradanor.sjt.activity.WalletTest.follow;
import static com.bradanor.sjt.activity.WalletTest.pick;
import static com.bradanor.sjt.activity.WalletTest.prefs;
import static com.bradanor.sjt.activity.WalletTest.s;
import static com.bradanor.sjt.activity.WalletTest.started;
import static com.bradanor.sjt.activity.WalletTest.text;
import static com.bradanor.sjt.activity.WalletTest.toast;
import static com.bradanor.sjt.activity.WalletTest.type;
import static com.bradanor.sjt.activity.WalletTest.wallet;
import static com.bradanor.sjt.ui.LoginActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allinpay.appayassistex.TestPay;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.adapter.mPaynoTransactionAdapter;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.fragment.MerchantItemInfoFragment;
import com.bradanor.sjt.ui.ChatActivity;
import com.bradanor.sjt.util.TipUtil;
import com.bradanor.sjt.widget.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Merchants: the list (as DiscoveryFragment opens it, payType "1"), a merchant's page and paying there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MerchantTest {

	@Before
	public void setUp() {
		// The payment tests change balances, friend lists and order states such as C1005 and
		// C1006, so every test must start from the same server data.
		Server.reset();
	}

	/** The merchant list once its first page is in. */
	static MerchantActivity merchants() {
		// setup() takes the activity through create, start and resume, so its first page request
		// has already gone out when get() returns.
		MerchantActivity a = Robolectric.buildActivity(MerchantActivity.class, new Intent().putExtra("payType", "1")).setup().get();
		// Ten rows show the first page arrived, and a zero TipUtil.progressDialogCount shows no
		// loading dialog is still counted as open.
		Server.await(() -> list(a).getCount() == 10 && TipUtil.progressDialogCount == 0);
		return a;
	}

	static ListView list(MerchantActivity a) {
		return a.findViewById(R.id.list_mp_stores);
	}

	/** The page of the first merchant (王五小店), as its row opens it, once both tabs have the server's answers. */
	static MerchantItemActivity shop() throws Exception {
		MerchantActivity a = merchants();
		tapRow(list(a), 0);
		// tapRow goes through the list's item listener, and follow(a) yields the
		// MerchantItemActivity that the tap opened.
		MerchantItemActivity m = follow(a);
		// The rebate and the balance arrive in separate answers, one per tab, so waiting for both
		// keeps the pay tests from reading a half-loaded page.
		Server.await(() -> !text(m, R.id.tv_rebate).isEmpty() && !text(m, R.id.tv_balance).isEmpty());
		return m;
	}

	/** SocialZoneTest.shows, for the main pictures (Glide) and those of a NetworkImageView (Volley's ImageLoader hands
	 * these over 100 ms after they arrive, so the clock moves on while waiting). */
	static void shows(ImageView v, String id) throws Exception {
		if (v instanceof NetworkImageView) {
			Server.await(() -> {
				// Without moving the paused clock forward on each check, the delayed delivery
				// would never run and the wait could not end.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// The container is a private field of NetworkImageView, so it is read by
				// reflection; its bitmap stays null until the loader delivers it.
				ImageLoader.ImageContainer c = ReflectionHelpers.getField(v, "mImageContainer");
				return c != null && c.getBitmap() != null;
			});
		}
		// Once the Volley picture is in, both kinds of view go through the same SocialZoneTest
		// check against the expected picture id.
		SocialZoneTest.shows(v, id);
	}

	static View row(ListView l, int i) {
		// A null convertView makes the adapter build a fresh row, so rows off screen, such as
		// index 11 after the second page, can be read without scrolling.
		return l.getAdapter().getView(i, null, l);
	}

	static void tapRow(AdapterView<?> list, int i) {
		// getChildAt counts visible children, so the view passed matches position i while the list
		// shows its top; the listener receives position i and id i.
		list.performItemClick(list.getChildAt(i), i, i);
	}

	static String message() {
		// Reads the body of the latest dialog through the framework's message view, where
		// AlertDialog puts its text.
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** The server's page of the order, as its payer sees it. */
	static String order(String orderNo, String payerId) {
		// Built from the order number and the payer's login id; tests search the returned page for
		// state words such as 已支付 or 已取消.
		String url = "https://www.shop.example/century/app/account/settlingTransDetail?orderId=" + orderNo + "&loginId=" + payerId;
		// try-with-resources closes the stream, and decoding the whole body as UTF-8 keeps the
		// Chinese state words comparable.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Wrapping any failure in an unchecked exception lets order() be called inside the
			// lambdas handed to Server.await, as payByCard does.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void browseAndSearch() throws Exception {
		login("13800000001", "abc123");
		MerchantActivity a = merchants();
		ListView l = list(a);
		View first = row(l, 0);
		assertEquals("王五小店", text(first, R.id.item_tv_name));
		assertEquals("广州", text(first, R.id.item_tv_city));
		// The discount text joins the server's value 9.5 with the discount suffix string; the VIP
		// text puts "VIP " before 9.
		assertEquals("9.5" + s(R.string.text_discounted), text(first, R.id.item_tv_mp_list_rebate));
		assertEquals("VIP 9" + s(R.string.text_discounted), text(first, R.id.item_tv_mp_list_vip));
		// img_4 shown with img_5 hidden is how this shop's level appears in its row;
		// merchantPageAndCall checks the same pair on its page.
		assertEquals(View.VISIBLE, first.findViewById(R.id.img_4).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.img_5).getVisibility());
		// 不打折时不显示折扣
		assertEquals(View.GONE, row(l, 2).findViewById(R.id.item_tv_mp_list_rebate).getVisibility());
		// Checks the row the list actually laid out rather than a fresh row() view, so the image
		// is the one set on screen; 5 is the picture expected for this shop.
		shows((ImageView) l.getChildAt(0).findViewById(R.id.item_img_image), "5");

		// 滚到底：第二页接在后面
		l.setSelection(9);
		// Idling lets the list lay out at the new selection before the scroll listener decides
		// whether the end was reached.
		shadowOf(Looper.getMainLooper()).idle();
		// ListView keeps its scroll listener private, so it is fetched by reflection and told
		// scrolling has stopped, which is what the next page waits for.
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(l, "mOnScrollListener")
				.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Ten rows from page one plus two from page two give 12, so index 11 is the last row of
		// page two.
		Server.await(() -> l.getCount() == 12);
		assertEquals("王五眼镜店", text(row(l, 11), R.id.item_tv_name));

		// 按名称查询：输入即查
		type(a, R.id.search_et_sjt, "咖啡");
		// The two matches replace all twelve rows instead of being added to them.
		Server.await(() -> l.getCount() == 2);
		assertEquals("王五咖啡", text(row(l, 0), R.id.item_tv_name));
		assertEquals("王五咖啡二店", text(row(l, 1), R.id.item_tv_name));
	}

	@Test
	public void searchTypedQuicklyShowsEachShopOnce() throws Exception {
		login("13800000001", "abc123");
		MerchantActivity a = merchants();
		ListView l = list(a);
		type(a, R.id.search_et_sjt, "咖");
		// Two edits in a row send two queries whose answers could both be appended; the list must
		// end with the two matches once each, not four.
		type(a, R.id.search_et_sjt, "咖啡");
		// First waits only for the list to leave its first page of ten rows.
		Server.await(() -> l.getCount() != 10);
		// The real-time sleep gives a late answer to the first query time to arrive, and idle()
		// runs whatever it posted, so a duplicate would show in the count.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, l.getCount());
	}

	@Test
	public void merchantDataShowsSixOfMorePictures() {
		MerchantList m = new MerchantList();
		m.setShopName("王五小店");
		// Seven picture paths joined by | travel in the "Merchant" extra, so no login or server
		// call is needed; the sixth image view must then be shown.
		m.setImage("/1|/2|/3|/4|/5|/6|/7");
		MerchantDataActivity d = Robolectric.buildActivity(MerchantDataActivity.class, new Intent().putExtra("Merchant", m)).setup().get();
		assertEquals(View.VISIBLE, d.findViewById(R.id.shopdata_img6).getVisibility());
	}

	@Test
	public void merchantPageAndCall() throws Exception {
		login("13800000001", "abc123");
		MerchantItemActivity m = shop();
		// A page opened from the list starts on tab 0, while scanFromTheList expects a scanned
		// shop to open on tab 1.
		assertEquals(0, ((ViewPager) m.findViewById(R.id.aviewpager)).getCurrentItem());
		assertEquals("王五小店", text(m, R.id.et_merchantname));
		assertEquals("天河区体育西路 1 号", text(m, R.id.et_address));
		// Both numbers show on one line joined by " , ", while the call dialog lists them as
		// separate rows.
		assertEquals("020-83000001 , 020-84000001", text(m, R.id.et_telephone));
		assertEquals(View.VISIBLE, m.findViewById(R.id.img_4).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.img_5).getVisibility());
		// 最新话题（5 号话题的两张图）与三件新品
		shows((ImageView) m.findViewById(R.id.shopdata_img1), "4");
		assertEquals(View.GONE, m.findViewById(R.id.shopdata_img3).getVisibility());
		shows((ImageView) m.findViewById(R.id.iv_goods1), "10");
		// Three new goods fill the three slots, so the third slot is visible.
		assertEquals(View.VISIBLE, m.findViewById(R.id.iv_goods3).getVisibility());

		m.findViewById(R.id.layout_homepage).performClick();
		Intent home = started(m);
		assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
		// The homepage link carries the merchant's user id 10003, the same id the chat and friend
		// checks use for this shop.
		assertEquals("10003", home.getStringExtra("userId"));

		m.findViewById(R.id.ll_call_phone).performClick();
		// Row 1 is the second number, so the dial intent carries 020-84000001.
		tapRow((ListView) dialog().findViewById(R.id.lv_listview), 1);
		Intent dial = started(m);
		// ACTION_DIAL only opens the dialer with the number filled in; it places no call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-84000001", dial.getDataString());
	}

	@Test
	public void merchantLevelShowsAgainWhenItsViewIsMadeAnew() throws Exception {
		login("13800000001", "abc123");
		MerchantItemActivity m = shop();
		Fragment info = m.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MerchantItemInfoFragment).findFirst().get();
		// Detaching and attaching destroys and rebuilds the fragment's view, so img_4 must be made
		// visible again in the new view, not only in the first one; commitNow applies each step at
		// once.
		m.getSupportFragmentManager().beginTransaction().detach(info).commitNow();
		m.getSupportFragmentManager().beginTransaction().attach(info).commitNow();
		assertEquals(View.VISIBLE, info.getView().findViewById(R.id.img_4).getVisibility());
	}

	@Test
	public void qualification() throws Exception {
		login("13800000001", "abc123");
		MerchantItemActivity m = shop();
		m.findViewById(R.id.ll_gs_zz).performClick();
		BusinessQualificationActivity q = follow(m);
		assertEquals("社区便利小店，日用百货一应俱全", text(q, R.id.tv_mcome));
		AdapterView<?> grid = q.findViewById(R.id.gv_image);
		assertEquals(2, grid.getCount());
		shows((ImageView) grid.getChildAt(1).findViewById(R.id.niv_image), "7");
		tapRow(grid, 1);
		// The controller is kept so the detail screen, built from the intent the tap started, can
		// be recreated at the end.
		ActivityController<QualificationDetailActivity> dc = Robolectric.buildActivity(QualificationDetailActivity.class, started(q)).setup();
		QualificationDetailActivity d = dc.get();
		// Tapping the second picture, position 1, opens the detail on that page, shown as 2/2.
		assertEquals("2/2", text(d, R.id.indicator));
		ViewPager pager = d.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// instantiateItem returns the page fragment for position 1, and its view is the image that
		// is checked.
		shows((ImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView(), "7");
		// 缩略图：选中的一张有橙色边框，点另一张翻到那一页
		HorizontalListView thumbs = d.findViewById(R.id.hlv_content);
		// The horizontal list's first child holds a row whose children are the two thumbnails.
		ViewGroup row = (ViewGroup) ((ViewGroup) thumbs.getChildAt(0)).getChildAt(0);
		assertEquals(2, row.getChildCount());
		assertEquals(m.getResources().getColor(R.color.textdefault_orange),
				((ColorDrawable) row.getChildAt(1).findViewById(R.id.fl_bg_color).getBackground()).getColor());
		// Clicking thumbnail 0 moves the pager and the indicator together, to page 0 and 1/2.
		row.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("1/2", text(d, R.id.indicator));
		// 转屏后仍停在看着的那一张
		dc.recreate();
		assertEquals("1/2", text(dc.get(), R.id.indicator));
	}

	@Test
	public void goodsMakeTheShopMyContact() throws Exception {
		// Account 2's friends hold only 10001, so opening a good is what adds the shop's user
		// 10003.
		login("13800000002", "abc123");
		MerchantItemActivity m = shop();
		m.findViewById(R.id.layout_commodity).performClick();
		CommodityListActivity c = follow(m);
		AdapterView<?> grid = c.findViewById(R.id.gv_commodity);
		Server.await(() -> grid.getCount() == 3);
		shows((ImageView) grid.getChildAt(0).findViewById(R.id.niv_image), "10");
		assertEquals("[10001]", Server.get("friends/10002"));
		tapRow(grid, 0);
		CommodityDetailActivity d = follow(c);
		// One tap on a good adds 10003 both to the server's friend list and to the local contact
		// map.
		assertEquals("[10001, 10003]", Server.get("friends/10002"));
		assertTrue(SjtHelper.getInstance().getContactList().containsKey("10003"));
		// The first good has three pictures, so its viewer starts at 1/3.
		assertEquals("1/3", text(d, R.id.indicator));
		ViewPager pager = d.findViewById(R.id.pager);
		shows((ImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView(), "10");
		// 已是联系人：直接看图
		tapRow(grid, 1);
		// The second good's two picture paths are passed to the viewer as a String array extra.
		assertEquals(2, ((String[]) started(c).getSerializableExtra("pictureViewerDatasource")).length);
	}

	@Test
	public void payNeedsAPaymentPassword() throws Exception {
		// Account 1 has no payment password, so pay shows a dialog instead of the password popup,
		// and its positive button opens the set-password screen.
		login("13800000001", "abc123");
		MerchantItemActivity m = shop();
		m.findViewById(R.id.id_ll_tab2).performClick();
		m.findViewById(R.id.btn_pay).performClick();
		assertEquals(s(R.string.text_hint_notset_password), message());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Setting_pwdPayActivity.class.getName(), started(m).getComponent().getClassName());
	}

	@Test
	public void payFromBalance() throws Exception {
		// Account 2 has a 500.00 balance and a payment password, and is a VIP of this shop.
		login("13800000002", "abc123");
		MerchantItemActivity m = shop();
		m.findViewById(R.id.id_ll_tab2).performClick();
		assertEquals("500.00", text(m, R.id.tv_balance));
		// VIP：9 折（低于普通的 9.5 折）
		assertEquals(View.VISIBLE, m.findViewById(R.id.layout_vip_rebate).getVisibility());
		m.findViewById(R.id.btn_pay).performClick();
		assertEquals(s(R.string.error_please_input_amount), toast());
		// 600 is above the 500.00 balance, so pay stops with a toast before any password is asked.
		type(m, R.id.et_accountamount, "600");
		m.findViewById(R.id.btn_pay).performClick();
		assertEquals(s(R.string.error_balance_not_enough), toast());
		type(m, R.id.et_accountamount, "100");
		// 100 at the VIP rate of 9 gives 90.0; the trailing space is part of the text shown.
		assertEquals("90.0 ", text(m, R.id.et_account_rebate));
		m.findViewById(R.id.btn_pay).performClick();
		// The password entry is a PopupWindow, found as the latest one the application shadow saw.
		PopupWindow pwd = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The first child of pay_cashpwd is the EditText that takes the six digits.
		EditText box = (EditText) ((ViewGroup) pwd.getContentView().findViewById(R.id.pay_cashpwd)).getChildAt(0);
		box.setText("111111");
		// Six wrong digits submit by themselves; after the error toast the same box takes the
		// right password.
		Server.await(() -> "支付密码错误".equals(toast()));
		box.setText("123456");
		// 输满密码已自动提交：等答复时确定点不了，不会再付一次
		assertFalse(pwd.getContentView().findViewById(R.id.btn_payok).isEnabled());
		Intent chat = started(m);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// A successful payment opens chat with the shop's user 10003.
		assertEquals("10003", chat.getStringExtra("userId"));
		assertFalse(pwd.isShowing());

		// 500.00 minus the 90.00 paid leaves 410.00.
		assertEquals("410.00", text(wallet(), R.id.tv_wallet_account_balance));
		assertTrue(order("C1005", "10002").contains("已支付"));
		// Setting isLogin to "0" logs the payer out before the merchant's account 13800000003 logs
		// in.
		prefs().edit().putString("isLogin", "0").commit();
		login("13800000003", "abc123");
		// 未结算的钱还没到商家
		assertEquals("2000.00", text(wallet(), R.id.tv_wallet_account_balance));
		// The paid order then appears first in the merchant's list backed by
		// mPaynoTransactionAdapter.
		ListView list = MyOrderActivityTest.list(orders(1), mPaynoTransactionAdapter.class, 5);
		assertEquals(s(R.string.text_order_number) + "C1005", text(MyOrderActivityTest.row(list, 0), R.id.pay_payid));
	}

	@Test
	public void payFromBalanceThatDidNotLoad() throws Exception {
		login("13800000002", "abc123");
		MerchantActivity a = merchants();
		prefs().edit().putString("cookie", "x").commit(); // 登录过期：余额取不到
		tapRow(list(a), 0);
		MerchantItemActivity m = follow(a);
		// The rebate still loads, while the balance request fails and shows the service error
		// toast.
		Server.await(() -> !text(m, R.id.tv_rebate).isEmpty() && s(R.string.error_service).equals(toast()));
		m.findViewById(R.id.id_ll_tab2).performClick();
		type(m, R.id.et_accountamount, "100");
		m.findViewById(R.id.btn_pay).performClick();
		// 余额交给服务器判断
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void payByCard() throws Exception {
		login("13800000002", "abc123");
		MerchantItemActivity m = shop();
		m.findViewById(R.id.id_ll_tab2).performClick();
		m.findViewById(R.id.layout_pay_type).performClick();
		// pick(1) chooses the second pay type, the card.
		pick(1);
		type(m, R.id.et_accountamount, "100");
		m.findViewById(R.id.btn_pay).performClick();
		// Card payments fail unless TestPay is told otherwise, so the error toast shows and the
		// server marks order C1005 cancelled.
		Server.await(() -> s(R.string.error_pay_no).equals(toast()));
		Server.await(() -> order("C1005", "10002").contains("已取消"));
		try {
			// The finally block sets paid back to false, so later tests again see card payments
			// fail.
			TestPay.paid(true);
			type(m, R.id.et_accountamount, "100");
			m.findViewById(R.id.btn_pay).performClick();
			assertEquals(ChatActivity.class.getName(), started(m).getComponent().getClassName());
			// The retry is a new order, C1006, since C1005 was cancelled.
			assertTrue(order("C1006", "10002").contains("已支付"));
		} finally {
			TestPay.paid(false);
		}
	}

	@Test
	public void chatTab() throws Exception {
		login("13800000002", "abc123");
		MerchantItemActivity m = shop();
		m.findViewById(R.id.id_ll_tab3).performClick();
		ChatActivity chat = follow(m);
		assertEquals("10003", chat.getIntent().getStringExtra("userId"));
		// Opening the chat tab also added the shop's user 10003 to account 2's friends.
		assertEquals("[10001, 10003]", Server.get("friends/10002"));
		// 标题栏显示对方的昵称
		assertEquals("王五小店", ((TextView) ((ViewGroup) chat.findViewById(R.id.title_bar)).getChildAt(2)).getText().toString());

		// 商家自己不能加自己
		prefs().edit().putString("isLogin", "0").commit();
		login("13800000003", "abc123");
		MerchantItemActivity own = shop();
		own.findViewById(R.id.id_ll_tab3).performClick();
		// The merchant opening its own page gets this refusal dialog instead of a chat.
		assertEquals("不能添加自己为好友", message());
	}

	@Test
	public void scanFromTheList() throws Exception {
		login("13800000001", "abc123");
		MerchantActivity a = merchants();
		((ViewGroup) a.findViewById(R.id.title_bar)).getChildAt(1).performClick();
		// The title bar's second child starts the scanner, and started(a) takes the intent it
		// sent.
		Intent scan = started(a);
		assertEquals(QRRecordCodeScanActivity.class.getName(), scan.getComponent().getClassName());
		// A "shopId:" result opens that shop's page on tab 1, and shop 2's rebate of 8.5 proves
		// the right shop loaded.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "shopId:2"));
		MerchantItemActivity m = follow(a);
		assertEquals(1, ((ViewPager) m.findViewById(R.id.aviewpager)).getCurrentItem());
		Server.await(() -> ("8.5" + s(R.string.text_discounted)).equals(text(m, R.id.tv_rebate)));

		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://www.example.com/a"));
		// A URL result is opened as it stands.
		assertEquals("http://www.example.com/a", started(a).getDataString());
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "hello world"));
		// Any other text becomes a web search with the text URL-encoded, a space giving %20.
		assertEquals("https://www.baidu.com/s?wd=hello%20world", started(a).getDataString());

		// With isShop set to "1" the user counts as a shop, and scanning a shop gives
		// error_is_shop instead of opening it.
		prefs().edit().putString("isShop", "1").commit();
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "shopId:2"));
		assertEquals(s(R.string.error_is_shop), toast());
	}
}
