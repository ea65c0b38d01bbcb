/*
 * Drives the my-orders screen under Robolectric for three logins: a payer, a user with no records
 * and a merchant. It checks what each tab lists, what a row's detail page shows, and how refunds
 * and paging change the rows. Each test logs in, opens the screen through orders and waits for the
 * shown tab's list through list. It then reads rows through row, which binds a fresh view, or
 * follows a row through tap into the detail WebView, whose page text is fetched again from the URL
 * it was given.
 */
package com.bradanor.sjt.activity;

import static com.bradanor.sjt.activity.WalletTest.dialog;
import static com.bradanor.sjt.activity.WalletTest.open;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.adapter.PayTransactionRecordAdapter;
import com.bradanor.sjt.adapter.PaydayTransactionRecordAdapter;
import com.bradanor.sjt.adapter.PaynoTransactionRecordAdapter;
import com.bradanor.sjt.adapter.mPaynoTransactionAdapter;
import com.bradanor.sjt.fragment.PayNoTransactionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	@Before
	public void setUp() {
		// Server.reset runs before each test; settledEmptyOrExpired calls it again mid-test, after
		// which the screen asks for a new login.
		Server.reset();
	}

	/** My orders as Me opens it (no extras), on the first or the second tab. */
	static MyOrderActivity orders(int tab) {
		MyOrderActivity a = Robolectric.setupActivity(MyOrderActivity.class);
		// Any value but 2 leaves the first tab shown, so orders(1) and orders(0) behave alike.
		if (tab == 2) {
			a.findViewById(R.id.tv_order_tab2).performClick();
		}
		return a;
	}

	/** The tab's list once its adapter holds the rows. */
	static ListView list(MyOrderActivity a, Class<?> adapter, int rows) {
		// The adapter class check matters because both tabs' lists share one id, and a merchant's
		// tabs use different adapter classes than a payer's.
		Server.await(() -> {
			ListView l = shown(a);
			return l != null && adapter.isInstance(l.getAdapter()) && l.getAdapter().getCount() == rows;
		});
		// The lambda cannot hand its local out, so the list is looked up again once the wait ends.
		return shown(a);
	}

	/** The list of the tab that is shown (both tabs' lists have the same id). */
	static ListView shown(MyOrderActivity a) {
		// Returns the first visible fragment's list, or null while no fragment is visible yet,
		// which the wait in list treats as not ready.
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f.getView().findViewById(R.id.list_pt_record);
			}
		}
		return null;
	}

	static View row(ListView list, int i) {
		// A null recycled view makes the adapter inflate and bind a new row, so assertions read
		// the adapter's current data even for rows not on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the row; the HTML of the page the detail screen's WebView was given. */
	static String tap(MyOrderActivity a, ListView list, int i) throws Exception {
		// The row's position serves as both position and id; the click must start the detail
		// Activity, whose Intent started takes from the screen.
		list.performItemClick(row(list, i), i, i);
		return page(started(a));
	}

	static String page(Intent detail) throws Exception {
		// The detail screen is built from the Intent, then polled until its WebView has been
		// handed a URL. The test opens that URL itself and decodes the body as UTF-8, because
		// Robolectric's WebView only records the URL it was given.
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, detail).setup().get();
		WebView wv = w.findViewById(R.id.wv_content);
		Server.await(() -> shadowOf(wv).getLastLoadedUrl() != null);
		try (InputStream in = new URL(shadowOf(wv).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void settledListsTheWithdrawalAndItsPage() throws Exception {
		login("13800000002", "abc123");
		// Opens the wallet, its balance screen and the consume screen. The balance must show
		// 500.00 before the form is filled, and a 100 withdrawal must show a fee of 2.00 before
		// paying.
		WalletToCosumeActivity w = open(open(wallet(), R.id.layout_wallet_balance), R.id.btn_wb_consume);
		Server.await(() -> "500.00".equals(text(w, R.id.c_amount)));
		w.findViewById(R.id.c_layout_pay_type).performClick();
		pick(1);
		type(w, R.id.c_cosume, "100");
		Server.await(() -> "2.00".equals(text(w, R.id.et_fee)));
		w.findViewById(R.id.c_btn_pay).performClick();
		started(w);

		// The withdrawal just made is this user's only settled row, with deal number W1.
		MyOrderActivity a = orders(1);
		ListView list = list(a, PayTransactionRecordAdapter.class, 1);
		assertEquals("提现", text(row(list, 0), R.id.pay_tj));
		assertEquals("￥100.00", text(row(list, 0), R.id.pay_je));
		assertEquals(s(R.string.text_deal_number) + "：W1", text(row(list, 0), R.id.pay_payid));
		String page = tap(a, list, 0);
		assertTrue(page, page.contains("W1") && page.contains("提现") && page.contains("￥100.00"));
		// 交易记录单独成页时，行也带着记录的内容
		PayTransactionActivity own = Robolectric.setupActivity(PayTransactionActivity.class);
		ListView rows = own.findViewById(R.id.list_pt_record);
		// Waits for the single row before binding it.
		Server.await(() -> rows.getAdapter().getCount() == 1);
		assertEquals(s(R.string.text_deal_number) + "：W1", text(row(rows, 0), R.id.pay_payid));
	}

	@Test
	public void settledEmptyOrExpired() {
		login("13800000001", "abc123");
		// This user has no settled records, so the screen reports that with a toast instead of
		// rows.
		orders(1);
		Server.await(() -> s(R.string.error_pay_transaction_noting).equals(toast()));
		// 会话失效：407 → 重新登录
		Server.reset();
		orders(1);
		assertEquals(s(R.string.text_remote_login), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void unsettledOrderOpensItsPage() throws Exception {
		login("13800000002", "abc123");
		MyOrderActivity a = orders(2);
		ListView list = list(a, PaynoTransactionRecordAdapter.class, 2);
		// Row 1 holds order C1001; row 0 is C1003, as askRefund shows.
		assertEquals(s(R.string.text_order_number) + "C1001", text(row(list, 1), R.id.pay_payid));
		// 滚到底：要下一页时转圈，空页答复后停，已有的行留着
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
		SocialZoneTest.drag(list);
		Server.await(() -> !swipe.isRefreshing());
		assertEquals(2, list.getAdapter().getCount());
		// 每页一行时：下拉刷新只剩第一页，滚到底第二页接在后面
		ReflectionHelpers.setField(a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PayNoTransactionFragment)
				.findFirst().get(), "pageSize", "1");
		SocialZoneTest.pull(list);
		list(a, PaynoTransactionRecordAdapter.class, 1);
		SocialZoneTest.drag(list);
		list(a, PaynoTransactionRecordAdapter.class, 2);
		// Taps the appended second row to check that paging kept its order data.
		String page = tap(a, list, 1);
		assertTrue(page, page.contains("C1001") && page.contains("王五小店") && page.contains("￥95.00"));
	}

	@Test
	public void askRefund() {
		login("13800000002", "abc123");
		ListView list = list(orders(2), PaynoTransactionRecordAdapter.class, 2);
		// C1003 已申请退款：只显示状态；C1001 可退款
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.pay_zt).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.pay_btn).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.pay_zt).getVisibility());
		// Opens the refund confirmation; its positive button sends the request.
		row(list, 1).findViewById(R.id.pay_btn).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Server.await(() -> s(R.string.error_in_refund_success).equals(toast()));
		// The status shows only after the server answers, so each poll rebinds row 1 until it
		// appears.
		Server.await(() -> row(list, 1).findViewById(R.id.pay_zt).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.pay_btn).getVisibility());
	}

	@Test
	public void merchantApprovesRefund() throws Exception {
		login("13800000003", "abc123");
		MyOrderActivity a = orders(1);
		// The merchant's first tab lists four of the shop's orders, under an adapter class of its
		// own.
		ListView list = list(a, mPaynoTransactionAdapter.class, 4);
		assertEquals(s(R.string.text_order_number) + "C1003", text(row(list, 1), R.id.pay_payid));
		// Row 0 offers no approve button; row 1, C1003, whose refund was requested, does.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.pay_btn).getVisibility());
		row(list, 1).findViewById(R.id.pay_btn).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Server.await(() -> s(R.string.submit_success).equals(toast()));
		// Approval removes the row, leaving 3.
		assertEquals(3, list.getAdapter().getCount());
		// 商家也能看本店订单的详情页
		String page = tap(a, list, 0);
		assertTrue(page, page.contains("C1004") && page.contains("张三"));

		// 付款人的余额多了实付金额 57.00
		prefs().edit().putString("isLogin", "0").commit();
		login("13800000002", "abc123");
		WalletActivity w = wallet();
		assertEquals("557.00", text(w, R.id.tv_wallet_account_balance));
	}

	@Test
	public void merchantDailyTotals() {
		login("13800000003", "abc123");
		// The merchant's second tab has one row per day with that day's total, the later day
		// first.
		ListView list = list(orders(2), PaydayTransactionRecordAdapter.class, 2);
		assertEquals("2024-06-02", text(row(list, 0), R.id.pay_time));
		assertEquals("￥76.00", text(row(list, 0), R.id.pay_je));
		assertEquals("2024-06-01", text(row(list, 1), R.id.pay_time));
		assertEquals("￥133.00", text(row(list, 1), R.id.pay_je));
	}

	@Test
	public void chatMessageOpensOnlyOwnOrders() throws Exception {
		login("13800000001", "abc123");
		// 聊天消息带 ext_orderId 时 ChatFragment 给的参数
		Intent i = new Intent().putExtra("payType", "5").putExtra("txNo", "C1001").putExtra("Type", "1").putExtra("orderId", "C1001")
				.putExtra("title", s(R.string.tab_pay_picture));
		// C1001 is not this user's order, so the screen toasts an error and never loads a URL.
		WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		Server.await(() -> "订单不存在".equals(toast()));
		assertNull(shadowOf((WebView) other.findViewById(R.id.wv_content)).getLastLoadedUrl());
		// Reuses the same Intent, overwriting txNo and orderId with this user's own order, C1002.
		String page = page(i.putExtra("txNo", "C1002").putExtra("orderId", "C1002"));
		assertTrue(page, page.contains("C1002") && page.contains("￥38.00"));
	}
}
