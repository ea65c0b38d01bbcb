/*
 * Drives the wallet screens from end to end under Robolectric. Each test logs in through the login
 * screen, opens the wallet, then clicks through to the balance, bank card, recharge and withdraw
 * screens, checking texts, toasts, started intents and server records. Server.reset runs before
 * each test. Small static helpers read views, type text, wait for a started activity or an alert
 * dialog, then build the next screen from that intent, so one screen's result feeds the next. The
 * preferences file "Sjt" carries the login and shop flags that both the test and the app read.
 */
package com.bradanor.sjt.activity;

import static com.bradanor.sjt.ui.LoginActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allinpay.appayassistex.TestPay;
import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.ui.LoginActivity;
import com.bradanor.sjt.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() {
		Server.reset();
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String text(Object in, int id) {
		// Accepts either an Activity or a View, since both offer findViewById; any other object
		// fails the cast, as does a view that is not a TextView.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE, the same file name the login tests read.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Sjt", 0);
	}

	static Intent started(Activity from) {
		// The wait only peeks so the intent stays queued; the next line then takes it off the
		// queue, so one started activity is returned once.
		Server.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens the screen the activity started, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) throws Exception {
		Intent i = started(from);
		// The class named by the intent's component is built with that same intent, so its extras
		// reach the new screen, and setup() carries it through create, start, resume and visible.
		// The cast to T is unchecked, so a caller expecting the wrong screen fails at its own
		// assignment.
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	static AlertDialog dialog() {
		// Waits until the latest dialog is an AlertDialog, so an earlier non-alert dialog is not
		// returned.
		Server.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The wallet as Me opens it (no extras), once its answer is in; then the screen behind the row or button. */
	static WalletActivity wallet() {
		WalletActivity w = Robolectric.setupActivity(WalletActivity.class);
		// The balance text is empty until the wallet's answer has filled it, so a non-empty
		// balance marks the screen as ready.
		Server.await(() -> !text(w, R.id.tv_wallet_account_balance).isEmpty());
		return w;
	}

	static <T extends Activity> T open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return follow(from);
	}

	/** Picks a row of the card dialog the screen shows. */
	static void pick(int row) {
		ListView cards = dialog().findViewById(R.id.lv_listview);
		// Position and id are both the row index; no row view is passed.
		cards.performItemClick(null, row, row);
	}

	@Test
	public void openWallet() throws Exception {
		login("13800000002", "abc123");
		WalletActivity a = wallet();
		assertEquals("500.00", text(a, R.id.tv_wallet_account_balance));
		GridView grid = a.findViewById(R.id.gridview);
		// The adapter builds the view for grid position 1, and that cell's click is expected to
		// start the withdraw screen.
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals(WalletToCosumeActivity.class.getName(), started(a).getComponent().getClassName());

		// 分店不能绑卡
		prefs().edit().putString("isShop", "1").putString("isMerchant", "0").commit();
		WalletActivity branch = Robolectric.setupActivity(WalletActivity.class);
		branch.findViewById(R.id.layout_wallet_bankcard).performClick();
		assertEquals("暂不支持分店绑定银行卡", toast());
		// Nothing may have been started: the refusal is only a toast.
		assertNull(shadowOf(branch).getNextStartedActivity());

		// 会话失效：407 → 重新登录
		Server.reset();
		WalletActivity expired = Robolectric.setupActivity(WalletActivity.class);
		AlertDialog d = dialog();
		assertEquals(s(R.string.text_remote_login), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		// The old cookie is kept so that the check after logging in again can show it was
		// replaced.
		String cookie = prefs().getString("cookie", "");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 登录页显示登录表单，不再直接进入主页；重新登录得到新的 cookie
		LoginActivity form = follow(expired);
		assertNotNull(form.findViewById(R.id.username));
		// The form screen starts nothing by itself, unlike a launch while still logged in.
		assertNull(shadowOf(form).getNextStartedActivity());
		// login() builds its own login screen rather than using the form followed above.
		assertEquals(MainActivity.class.getName(), login("13800000002", "abc123").getComponent().getClassName());
		assertNotEquals(cookie, prefs().getString("cookie", ""));
	}

	@Test
	public void checkBalance() throws Exception {
		login("13800000002", "abc123");
		WalletBalanceActivity a = open(wallet(), R.id.layout_wallet_balance);
		Server.await(() -> "500.00".equals(text(a, R.id.tv_wb_balance)));
	}

	@Test
	public void addBankCard() throws Exception {
		login("13800000001", "abc123");
		AddBankActivity add = open(open(wallet(), R.id.layout_wallet_bankcard), R.id.layout_add_bank);
		// This number has 15 digits and must be refused with the card-number error; the next one
		// has 19 digits and is accepted.
		type(add, R.id.et_bankcardno, "622848001122334");
		add.findViewById(R.id.btn_addnext_bank).performClick();
		assertEquals(s(R.string.error_bankcard), toast());
		type(add, R.id.et_bankcardno, "6228480011223344556");
		add.findViewById(R.id.addback_cardtype).performClick();
		// Tapping the card-type field looks the type up, and the result arrives later, so the test
		// waits for the field text.
		Server.await(() -> "借记卡".equals(text(add, R.id.et_bankcardtype)));
		type(add, R.id.et_username, "张三");
		type(add, R.id.et_idcard, "110101199003071234");
		type(add, R.id.et_phone, "13800000001");
		add.findViewById(R.id.btn_addnext_bank).performClick();

		AddBankCheckActivity check = follow(add);
		String code = Server.sms("13800000001");
		// Types a code that is surely different from the one sent: "000001" if the real code is
		// "000000", otherwise "000000".
		type(check, R.id.et_vcode, code.equals("000000") ? "000001" : "000000");
		// Called directly with a null view, as a click handler would be called.
		check.saveBindBankCard(null);
		Server.await(() -> "验证码错误".equals(toast()));
		type(check, R.id.et_vcode, code);
		check.saveBindBankCard(null);
		// A successful bind marks the user as real-name verified in prefs, and the server's user
		// record gains the identity number.
		Server.await(() -> "1".equals(prefs().getString("isRealName", "")));
		assertTrue(Server.get("user/13800000001").contains("\"idCard\":\"110101199003071234\""));

		BankcardActivity listed = follow(check);
		ListView list = listed.findViewById(R.id.lv_listview);
		// This user starts without cards, so the list holds exactly the card just bound.
		Server.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("中国农业银行", text(list.getAdapter().getView(0, null, list), R.id.tv_bankname));
	}

	@Test
	public void unbindBankCard() throws Exception {
		login("13800000002", "abc123");
		BankcardActivity cards = open(wallet(), R.id.layout_wallet_bankcard);
		ListView list = cards.findViewById(R.id.lv_listview);
		// This user has two cards; row 1 shows the masked number, with the first four and last
		// four digits kept.
		Server.await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("6222 **** 3445", text(row, R.id.tv_bankcardno));
		// Clicking the row opens that card's detail screen, and its delete button asks for
		// confirmation through a dialog.
		list.performItemClick(row, 1, 1);
		BankDataAcitvity card = follow(cards);
		card.findViewById(R.id.btn_bank_delete).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Server.await(card::isFinishing);
		// A fresh wallet and card list is opened so the count comes from the server again and not
		// from the old list.
		ListView after = open(wallet(), R.id.layout_wallet_bankcard).findViewById(R.id.lv_listview);
		Server.await(() -> after.getAdapter().getCount() == 1);
		assertEquals("招商银行", text(after.getAdapter().getView(0, null, after), R.id.tv_bankname));
	}

	@Test
	public void recharge() throws Exception {
		// 没有银行卡：提示去添加
		login("13800000001", "abc123");
		WalletRechareActivity none = open(open(wallet(), R.id.layout_wallet_balance), R.id.btn_wb_recharge);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the no-card dialog starts a screen with extra type "1".
		assertEquals("1", started(none).getStringExtra("type"));

		// With isLogin still "1", the login screen would jump straight to the main screen, and
		// login() would fail to read the right intent.
		prefs().edit().putString("isLogin", "0").commit(); // 退出登录
		login("13800000002", "abc123");
		WalletRechareActivity a = open(open(wallet(), R.id.layout_wallet_balance), R.id.btn_wb_recharge);
		// The card preselected for this user shows the credit-card warning, and recharging with it
		// only repeats that warning as a toast, so pick(1) selects another card.
		Server.await(() -> s(R.string.error_nonsupport_credit_card).equals(text(a, R.id.id_tv_payselect)));
		type(a, R.id.et_amount, "100");
		a.findViewById(R.id.btn_rechare).performClick();
		assertEquals(s(R.string.error_nonsupport_credit_card), toast());
		a.findViewById(R.id.layout_pay_type).performClick();
		pick(1);
		assertEquals("中国工商银行", text(a, R.id.id_tv_payselect));
		a.findViewById(R.id.btn_rechare).performClick();
		// allinpay 未支付：充值失败，订单被取消
		Server.await(() -> !ShadowLog.getLogsForTag("depositCancel").isEmpty());
		assertEquals(s(R.string.recharg_fail), toast());

		// The paid flag is restored in the finally block even if the wait fails, so the unpaid
		// default holds elsewhere.
		TestPay.paid(true);
		try {
			a.findViewById(R.id.btn_rechare).performClick();
			WalletActivity wallet = follow(a);
			// Starting from 500.00, a paid recharge of 100 gives 600.00.
			Server.await(() -> "600.00".equals(text(wallet, R.id.tv_wallet_account_balance)));
		} finally {
			TestPay.paid(false);
		}
	}

	@Test
	public void withdraw() throws Exception {
		login("13800000002", "abc123");
		WalletToCosumeActivity a = open(open(wallet(), R.id.layout_wallet_balance), R.id.btn_wb_consume);
		Server.await(() -> "500.00".equals(text(a, R.id.c_amount)));
		a.findViewById(R.id.c_layout_pay_type).performClick();
		pick(1);
		assertEquals("中国工商银行", text(a, R.id.c_bankname));
		type(a, R.id.c_cosume, "499");
		// A withdrawal of 499 shows a fee of 2.50, and 499 + 2.50 = 501.50 exceeds the 500.00
		// balance, so submitting is refused.
		Server.await(() -> "2.50".equals(text(a, R.id.et_fee)));
		a.findViewById(R.id.c_btn_pay).performClick();
		Server.await(() -> "余额不足".equals(toast()));
		type(a, R.id.c_cosume, "100");
		Server.await(() -> "2.00".equals(text(a, R.id.et_fee)));
		a.findViewById(R.id.c_btn_pay).performClick();
		WalletActivity wallet = follow(a);
		assertEquals(s(R.string.error_depositors_submit_success), toast());
		// A withdrawal of 100 with a fee of 2.00 leaves 500.00 − 100 − 2.00 = 398.00.
		Server.await(() -> "398.00".equals(text(wallet, R.id.tv_wallet_account_balance)));
	}

	@Test
	public void withdrawByNextBeforeTheFeeArrives() throws Exception {
		login("13800000002", "abc123");
		WalletToCosumeActivity a = open(open(wallet(), R.id.layout_wallet_balance), R.id.btn_wb_consume);
		Server.await(() -> "500.00".equals(text(a, R.id.c_amount)));
		a.findViewById(R.id.c_layout_pay_type).performClick();
		pick(1);
		type(a, R.id.c_cosume, "100");
		// 手续费还没答复就按键盘的“下一步”：余额由服务器查
		((EditText) a.findViewById(R.id.c_cosume)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		follow(a);
		assertEquals(s(R.string.error_depositors_submit_success), toast());
	}
}
