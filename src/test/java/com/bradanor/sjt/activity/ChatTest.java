/*
 * Drives the chat screens end to end under Robolectric. The helpers log in a seed user, open the
 * main screen, switch to the contacts or conversations tab and open the screen behind a row; the
 * tests then type, tap and read list rows to check what each side sees. A message from the other
 * side arrives in one of two ways: through the IM SDK while logged in as that user (sendAs), or
 * through a plain HTTP post to the IM send endpoint (replyAs). The helpers switch the logged-in
 * user often. So the order of calls in a test decides whose contacts and conversations SjtHelper
 * holds when an assertion runs.
 */
package com.bradanor.sjt.activity;

import static com.bradanor.sjt.activity.WalletTest.dialog;
import static com.bradanor.sjt.activity.WalletTest.follow;
import static com.bradanor.sjt.activity.WalletTest.prefs;
import static com.bradanor.sjt.activity.WalletTest.s;
import static com.bradanor.sjt.activity.WalletTest.started;
import static com.bradanor.sjt.activity.WalletTest.text;
import static com.bradanor.sjt.activity.WalletTest.toast;
import static com.bradanor.sjt.ui.LoginActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.ui.ChatActivity;
import com.bradanor.sjt.ui.ContactListFragment;
import com.bradanor.sjt.ui.ContextMenuActivity;
import com.bradanor.sjt.ui.ConversationListFragment;
import com.bradanor.sjt.ui.ForwardMessageActivity;
import com.bradanor.sjt.ui.LoginActivity;
import com.bradanor.sjt.ui.MainActivity;
import com.bradanor.sjt.ui.NewFriendsMsgActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.widget.EaseChatMessageList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat and friends: the conversations and contacts tabs of the main screen, friend requests, chatting, a friend's profile. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() {
		// Runs before every test because the tests add friends, messages, addresses and remarks,
		// and later assertions expect the seed state, for example friends/10003 holding only
		// [10001].
		Server.reset();
	}

	/** Logs in as seed user n (1, 2 or 3) and opens the main screen as the login does. */
	static MainActivity as(int n) {
		// Setting isLogin back to "0" first lets a new login replace whoever a previous call left
		// logged in, so one test can act as several seed users in turn.
		prefs().edit().putString("isLogin", "0").commit();
		// The mobile is the fixed prefix plus n, so n=2 gives 13800000002. The matching IM id is
		// "1000" plus n, here 10002, as replyAs builds it.
		return Robolectric.buildActivity(MainActivity.class, login("1380000000" + n, "abc123")).setup().get();
	}

	/** The list of the tab behind the button, once the tab shows it. */
	static ListView tab(MainActivity m, int button, Class<? extends Fragment> tab) {
		// The click only queues a fragment transaction. Executing the pending transactions makes
		// the tab's fragment and its view exist before the loop searches for them.
		m.findViewById(button).performClick();
		m.getSupportFragmentManager().executePendingTransactions();
		for (Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return f.getView().findViewById(R.id.list);
			}
		}
		// No attached fragment is of the requested class, so the test fails with the class name as
		// its message.
		throw new AssertionError(tab.getName());
	}

	/**
	 * Builds each row through the adapter rather than reading laid-out children, so rows count
	 * even when the ListView has not drawn them.
	 */
	static List<String> names(ListView l) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) {
			names.add(text(row(l, i), R.id.name));
		}
		return names;
	}

	static View row(ListView l, int i) {
		// A null convertView makes the adapter inflate a fresh row each call.
		// friendRequestRefusedThenAgreed passes an old row instead to test reuse.
		return l.getAdapter().getView(i, null, l);
	}

	/** Taps the row with the name, once the list has it; the screen it starts. */
	static Intent tap(MainActivity m, ListView l, String name) {
		// Rows load asynchronously, so this waits until the name is listed before taking its
		// index. If a name appears twice, indexOf picks the first.
		Server.await(() -> names(l).contains(name));
		int i = names(l).indexOf(name);
		// Position and id are both the index and the view is null. started then reports the intent
		// the click launched from the main screen.
		l.performItemClick(null, i, i);
		return started(m);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(MainActivity m, ListView l, String name) throws Exception {
		Intent i = tap(m, l, name);
		// The class named in the intent is built, and the caller's variable type picks T. A wrong
		// type fails only as a ClassCastException at the caller's assignment.
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	static ChatActivity chat(int me, String with) throws Exception {
		MainActivity m = as(me);
		return open(m, tab(m, R.id.btn_address_list, ContactListFragment.class), with);
	}

	/**
	 * Fills the input field and presses send. The sent text then appears as a row in said(c).
	 */
	static void send(ChatActivity c, String text) {
		((EditText) c.findViewById(R.id.et_sendmessage)).setText(text);
		c.findViewById(R.id.btn_send).performClick();
	}

	static ListView messages(ChatActivity c) {
		return ((EaseChatMessageList) c.findViewById(R.id.message_list)).getListView();
	}

	/**
	 * Collects each message row's content text in adapter order. Tests compare this order with the
	 * order in which messages were sent or received.
	 */
	static List<String> said(ChatActivity c) {
		ListView l = messages(c);
		List<String> said = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			said.add(text(row(l, i), R.id.tv_chatcontent));
		}
		return said;
	}

	/** Taps the item of the "+" menu. */
	static void extend(ChatActivity c, int item) {
		c.findViewById(R.id.btn_more).performClick();
		// Menu entries are found by view tag, so item must be the tag the input menu gives an
		// entry: 99 for the address entry and 98 for the logistics scan in the tests below.
		c.findViewById(R.id.input_menu).findViewWithTag(item).performClick();
	}

	static View titleButton(ChatActivity c, int i) {
		// Title bar buttons are picked by child index, so the indexes 1, 3 and 4 used below follow
		// the title bar's layout order.
		return ((ViewGroup) c.findViewById(R.id.title_bar)).getChildAt(i);
	}

	/** Seed user n asks the user to be friends, as scanning their code does. */
	static void invite(int n, String userId) {
		MerchantActivity a = merchants(n);
		// Uses the same result handler as a real scan, with request code 16 and an addfriend:
		// payload. The success toast confirms the request went out.
		a.qrRecordCodeResult(16, Activity.RESULT_OK, new Intent().putExtra("result", "addfriend:" + userId));
		Server.await(() -> s(R.string.send_successful).equals(toast()));
	}

	static MerchantActivity merchants(int n) {
		as(n);
		// Waits for the contact list to load after the login, so the scan is checked against the
		// real friends. The already-a-friend dialog in addFriendByScanning relies on this.
		Server.await(() -> !SjtHelper.getInstance().getContactList().isEmpty());
		return Robolectric.buildActivity(MerchantActivity.class, new Intent().putExtra("payType", "1")).setup().get();
	}

	/** The other user, logged in as seed user n, sends a message (with extension attributes) through the IM server. */
	static void sendAs(int n, String to, String text, String... attributes) {
		as(n);
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setTo(to);
		// Attributes come as key, value pairs, so the varargs count must be even. In
		// orderMessageOpensItsRecord, ext_orderId and C1002 become one attribute.
		for (int i = 0; i < attributes.length; i += 2) {
			m.setAttribute(attributes[i], attributes[i + 1]);
		}
		// A one-element array lets the anonymous callback set a flag that the await lambda reads,
		// since both may only capture effectively final locals.
		boolean[] sent = {false};
		EMChatManager.getInstance().sendMessage(m, new EMCallBack() {
			public void onSuccess() {
				sent[0] = true;
			}

			// Errors are ignored here, so a failed send simply never sets the flag.
			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		Server.await(() -> sent[0]);
	}

	/** The first side's chat with the user once the message from them is there, opened from the conversations tab. */
	static ChatActivity received(int me, String from, String text) throws Exception {
		MainActivity m = as(me);
		ListView l = tab(m, R.id.btn_conversation, ConversationListFragment.class);
		// Waits until the first conversation row previews the expected text, so the chat opens
		// only after the message has arrived. It then opens the conversation listed under from.
		Server.await(() -> l.getCount() > 0 && text.equals(text(row(l, 0), R.id.message)));
		return open(m, l, from);
	}

	@Test
	public void addFriendByScanning() {
		MerchantActivity a = merchants(2);
		// As seed user 2 (id 10002), scanning its own id gives the not-add-myself dialog and
		// scanning 10001 gives the already-a-friend dialog. Only 10003 leads to a sent request.
		a.qrRecordCodeResult(16, Activity.RESULT_OK, new Intent().putExtra("result", "addfriend:10002"));
		assertEquals(s(R.string.not_add_myself), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		a.qrRecordCodeResult(16, Activity.RESULT_OK, new Intent().putExtra("result", "addfriend:10001"));
		assertEquals(s(R.string.This_user_is_already_your_friend), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		a.qrRecordCodeResult(16, Activity.RESULT_OK, new Intent().putExtra("result", "addfriend:10003"));
		Server.await(() -> s(R.string.send_successful).equals(toast()));
	}

	/** The invited user's new friends, once the request arrived (the unread count on the contacts tab's first row). */
	static View request(int me) throws Exception {
		return row(requests(me), 0);
	}

	static ListView requests(int me) throws Exception {
		MainActivity m = as(me);
		ListView contacts = tab(m, R.id.btn_address_list, ContactListFragment.class);
		// The first contacts row is the new-friends entry. Its unread badge reaching "1" shows the
		// invitation arrived before that screen is opened.
		Server.await(() -> "1".equals(text(row(contacts, 0), R.id.unread_msg_number)));
		assertEquals(View.VISIBLE, row(contacts, 0).findViewById(R.id.unread_msg_number).getVisibility());
		NewFriendsMsgActivity n = open(m, contacts, s(R.string.text_new_friends));
		ListView l = n.findViewById(R.id.list);
		Server.await(() -> l.getCount() == 1);
		// The single pending request must carry the inviting seed user's nick.
		assertEquals("李四", text(row(l, 0), R.id.name));
		return l;
	}

	@Test
	public void friendRequestRefusedThenAgreed() throws Exception {
		invite(2, "10003");
		View refused = request(3);
		// Takes the dialog count before the tap so the assertion below counts only dialogs that
		// the refusal opens.
		int dialogs = ShadowDialog.getShownDialogs().size();
		refused.findViewById(R.id.user_state2).performClick();
		Server.await(() -> s(R.string.error_refuse_yes).equals(toast()));
		assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size()); // “正在拒绝”，再取好友列表时的“请稍候”
		assertEquals("[10001]", Server.get("friends/10003"));
		assertFalse(SjtHelper.getInstance().getContactList().containsKey("10002"));

		// The same user invites again after the refusal, and this must show up as a new request.
		invite(2, "10003");
		ListView l = requests(3);
		// 滚动时复用刚才已拒绝的那一行：新的申请又有拒绝按钮
		assertEquals(View.VISIBLE, l.getAdapter().getView(0, refused, l).findViewById(R.id.user_state2).getVisibility());
		// user_state accepts and user_state2 refuses, as the success toasts after each tap show.
		row(l, 0).findViewById(R.id.user_state).performClick();
		Server.await(() -> s(R.string.error_add_firiend_success).equals(toast()));
		assertEquals("[10001, 10002]", Server.get("friends/10003"));
		Server.await(() -> SjtHelper.getInstance().getContactList().containsKey("10002"));
		// Back as the inviter, the contacts tab must list the new-friends entry, the new friend
		// and the older friend, in exactly that order.
		MainActivity m = as(2);
		ListView contacts = tab(m, R.id.btn_address_list, ContactListFragment.class);
		Server.await(() -> names(contacts).equals(Arrays.asList(s(R.string.text_new_friends), "王五小店", "张三")));
	}

	@Test
	public void leavingAGroupChat() {
		as(1);
		Intent group = new Intent().putExtra("chatType", EaseConstant.CHATTYPE_GROUP).putExtra("userId", "1001");
		// Only drives a group chat with id 1001 through create to destroy. The test passes if no
		// lifecycle step throws.
		Robolectric.buildActivity(ChatActivity.class, group).setup().pause().stop().destroy();
	}

	@Test
	public void chatBothWays() throws Exception {
		ChatActivity c = chat(1, "李四");
		send(c, "你好");
		send(c, "在吗");
		assertEquals(Arrays.asList("你好", "在吗"), said(c));

		// received logs in as seed user 2, and the opened chat must hold the whole history that
		// user 1 sent.
		ChatActivity other = received(2, "张三", "在吗");
		assertEquals(Arrays.asList("你好", "在吗"), said(other));
		send(other, "收到");
		ChatActivity back = received(1, "李四", "收到");
		assertEquals(Arrays.asList("你好", "在吗", "收到"), said(back));

		// 李四登录后应用重新启动：启动页直接进入主页面，环信已自动登录
		as(2);
		// Re-running the application's onCreate with user 2's login still saved means the launch
		// screen must go straight to the main screen, without credentials being typed.
		RuntimeEnvironment.getApplication().onCreate();
		Intent main = shadowOf(Robolectric.setupActivity(LoginActivity.class)).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		ChatActivity again = open(m, tab(m, R.id.btn_address_list, ContactListFragment.class), "张三");
		send(again, "还在吗");
		// Checks delivery in the recipient's inbox on the server rather than through any screen.
		Server.await(() -> Server.get("inbox/10001").contains("还在吗"));
		// replyAs posts over HTTP without switching the app's login. The app stays as user 2 and
		// must show the reply in the chat that is already open.
		replyAs(1, "10002", "在");
		Server.await(() -> said(again).contains("在"));
		m.findViewById(R.id.btn_discovery).performClick();
		m.getSupportFragmentManager().executePendingTransactions();
		m.findViewById(R.id.ll_my_qr_record_code_scan).performClick();
		// A friend-code scan from Discovery must still work after the restart. The inbox entry for
		// 10003 must name 10002 as the sender.
		MainTabsTest.scan(m, "addfriend:10003");
		Server.await(() -> s(R.string.send_successful).equals(toast()));
		assertTrue(Server.get("inbox/10003").contains("\"from\":\"10002\""));
	}

	/** The other side's own device: seed user n sends the text to the IM server. */
	static void replyAs(int n, String to, String text) throws Exception {
		// Builds the message JSON that the send endpoint takes: id "r" plus n, sender "1000" plus
		// n, TXT type, current time and empty attributes.
		String message = new JSONObject().put("msgId", "r" + n).put("type", "TXT").put("from", "1000" + n).put("to", to)
				.put("msgTime", System.currentTimeMillis()).put("attributes", new JSONObject()).put("text", text).toString();
		HttpURLConnection c = (HttpURLConnection) new URL("http://im.example/im/send").openConnection();
		c.setDoOutput(true);
		// The form body carries the sender's credentials. The JSON is URL-encoded because it holds
		// quotes, colons and non-ASCII text.
		c.getOutputStream().write(("username=1000" + n + "&password=111111&toUser=" + to + "&message=" + URLEncoder.encode(message, "UTF-8")).getBytes());
		// The endpoint reports success as "code":0 in its reply. readAllBytes on an InputStream
		// needs Java 9 or later.
		assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"code\":0"));
	}

	@Test
	public void clearHistoryAndSpeaker() throws Exception {
		ChatActivity c = chat(1, "李四");
		send(c, "你好");
		// 对方不是商家：第二个按钮清空聊天记录
		titleButton(c, 3).performClick();
		// Clearing empties the message adapter at once, with no wait.
		assertEquals(0, messages(c).getAdapter().getCount());
		// Button 1 toggles the speaker setting. The first tap turns the speaker off, as the stored
		// model setting shows.
		titleButton(c, 1).performClick();
		assertEquals("切换为听筒模式", toast());
		assertFalse(SjtHelper.getInstance().getModel().getSettingMsgSpeaker());
		// A second chat built from the same intent must read the stored setting, so its tap turns
		// the speaker back on.
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, c.getIntent()).setup().get();
		titleButton(again, 1).performClick();
		assertEquals("切换为扬声器模式", toast());
		assertTrue(SjtHelper.getInstance().getModel().getSettingMsgSpeaker());
	}

	/** Long-presses the message and picks the menu's choice; the chat gets the result the menu gives. */
	static void menu(ChatActivity c, int row, int choice) {
		// The long press starts ContextMenuActivity for a result. The test builds that activity
		// itself, taps the choice, checks that the menu finished, and hands the menu's result code
		// back with no data intent.
		row(messages(c), row).findViewById(R.id.bubble).performLongClick();
		Intent i = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(ContextMenuActivity.class.getName(), i.getComponent().getClassName());
		ContextMenuActivity menu = Robolectric.buildActivity(ContextMenuActivity.class, i).setup().get();
		menu.findViewById(choice).performClick();
		assertTrue(menu.isFinishing());
		shadowOf(c).receiveResult(i, shadowOf(menu).getResultCode(), null);
	}

	@Test
	public void copyDeleteForward() throws Exception {
		ChatActivity c = chat(1, "李四");
		send(c, "第一条");
		send(c, "第二条");
		// Row 0 is the first message; copy puts its plain text on the clipboard.
		menu(c, 0, R.id.copy);
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第一条", clipboard.getText().toString());
		// After the delete, row 0 is the former second message, and the forward below acts on it.
		menu(c, 0, R.id.delete);
		assertEquals(Arrays.asList("第二条"), said(c));
		menu(c, 0, R.id.forward);
		ForwardMessageActivity f = follow(c);
		ListView contacts = f.findViewById(R.id.list);
		// Position 1 of the forward list must be the contact with id 10003, as the userId of the
		// chat it starts shows.
		contacts.performItemClick(null, 1, 1);
		ChatActivity to = follow(f);
		assertEquals("10003", to.getIntent().getStringExtra("userId"));
		assertEquals(Arrays.asList("第二条"), said(to));
		// Seed user 3 must see the forwarded text in a conversation listed under user 1's nick.
		assertEquals("第二条", said(received(3, "张三", "第二条")).get(0));
	}

	@Test
	public void sendMyAddress() throws Exception {
		ChatActivity c = chat(1, "李四");
		// With no saved address, the await sees the no-address dialog. Its positive button must
		// start the address form with Type "4".
		extend(c, 99);
		Server.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& s(R.string.error_no_one_address).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent add = started(c);
		assertEquals(AddressAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("4", add.getStringExtra("Type"));
		AddressAddActivity a = Robolectric.buildActivity(AddressAddActivity.class, add).setup().get();
		((EditText) a.findViewById(R.id.et_name)).setText("张三");
		((EditText) a.findViewById(R.id.et_phome)).setText("13800000001");
		((EditText) a.findViewById(R.id.et_address)).setText("朝阳区建国路 1 号");
		a.findViewById(R.id.btn_submit).performClick();
		// Submitting saves the address and finishes the form. The next tap on the menu entry then
		// lists exactly that one address.
		Server.await(a::isFinishing);

		extend(c, 99);
		ListView l = ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview);
		Server.await(() -> l.getAdapter().getCount() == 1);
		l.performItemClick(null, 0, 0);
		// Picking the address sends name, phone and address joined by newlines as a single text
		// message.
		assertEquals("张三\n13800000001\n朝阳区建国路 1 号", said(c).get(0));
	}

	/** Scans a waybill number from the "+" menu's logistics item. */
	static void scan(ChatActivity c, String result) {
		extend(c, 98);
		// The logistics entry must start the scanner for a result. The test delivers the scanned
		// text back by hand as RESULT_OK.
		Intent scan = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(QRRecordCodeScanActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(c).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", result));
	}

	@Test
	public void shopSendsShippingInformation() throws Exception {
		ChatActivity c = chat(3, "张三");
		// A 5-digit number is turned down with a toast before any dialog opens.
		scan(c, "12345");
		assertEquals(s(R.string.error_order_is_wrong), toast());
		// A 12-digit number opens the shipping dialog with the number filled in.
		scan(c, "123456789012");
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("123456789012", ((TextView) d.findViewById(R.id.tv_shipping_number)).getText().toString());
		// Sending with the goods fields empty gives the missing-input toast and keeps the dialog
		// open.
		d.findViewById(R.id.btn_send).performClick();
		assertEquals(s(R.string.error_input_isno), toast());
		// Field ids and values are paired by index, so both arrays must keep the same order and
		// length.
		int[] fields = {R.id.et_good_name, R.id.et_good_type, R.id.et_count, R.id.et_specification};
		String[] values = {"保温杯", "日用", "2", "500ml"};
		for (int i = 0; i < fields.length; i++) {
			((EditText) d.findViewById(fields[i])).setText(values[i]);
		}
		d.findViewById(R.id.btn_send).performClick();
		Server.await(() -> said(c).size() == 1);
		// The sent text lists courier, waybill number and the four typed fields, one per line. The
		// courier is never typed by the test, so the app or server supplies it.
		assertEquals("快递公司:顺丰速运\n运单号:123456789012\n商品名称:保温杯\n商品类型:日用\n数量:2\n规格:500ml", said(c).get(0));
		assertFalse(d.isShowing());
	}

	@Test
	public void orderMessageOpensItsRecord() throws Exception {
		// Seed user 3 sends an order notice whose ext_orderId and ext_type attributes must make
		// its bubble open the order record for C1002.
		sendAs(3, "10001", "您在王五小店消费了 38.00 元", "ext_orderId", "C1002", "ext_type", "1");
		ChatActivity c = received(1, "王五小店", "您在王五小店消费了 38.00 元");
		row(messages(c), 0).findViewById(R.id.bubble).performClick();
		WebViewActivity w = follow(c);
		assertEquals("5", w.getIntent().getStringExtra("payType"));
		assertEquals("C1002", w.getIntent().getStringExtra("txNo"));
		Server.await(() -> String.valueOf(shadowOf((android.webkit.WebView) w.findViewById(R.id.wv_content)).getLastLoadedUrl()).contains("C1002"));
	}

	@Test
	public void friendProfile() throws Exception {
		sendAs(2, "10001", "看看我的资料");
		ChatActivity c = received(1, "李四", "看看我的资料");
		// Tapping the sender's avatar on a received message must open that sender's profile.
		row(messages(c), 0).findViewById(R.id.iv_userhead).performClick();
		NewMyTopActivity p = follow(c);
		Server.await(() -> "李四".equals(text(p, R.id.mytop_nick)));
		assertEquals("13800000002", text(p, R.id.mytop_phome));
		assertEquals("你好", text(p, R.id.tv_whatsup));
		// 等级 6：五颗星
		assertEquals(View.VISIBLE, p.findViewById(R.id.img_5).getVisibility());
		// The chat button must start a chat with the profile owner's id, and the home row must
		// start HomepageActivity.
		p.findViewById(R.id.btn_to_chatroom).performClick();
		Intent chat = started(p);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10002", chat.getStringExtra("userId"));
		p.findViewById(R.id.mytop_layout_tohome).performClick();
		assertEquals(HomepageActivity.class.getName(), started(p).getComponent().getClassName());
	}

	@Test
	public void remark() throws Exception {
		as(1);
		Server.await(() -> SjtHelper.getInstance().getContactList().containsKey("10002"));
		ActivityController<NewMyTopActivity> pc = Robolectric.buildActivity(NewMyTopActivity.class, new Intent().putExtra("username", "10002")).setup();
		NewMyTopActivity p = pc.get();
		Server.await(() -> "李四".equals(text(p, R.id.mytop_nick)));
		p.findViewById(R.id.mytop_setlayout_nick).performClick();
		ActivityController<RemarkActivity> r = Robolectric.buildActivity(RemarkActivity.class, started(p)).setup();
		((EditText) r.get().findViewById(R.id.et_remark)).setText("老李 ");
		// save(null) calls the handler directly, standing in for the button tap that would pass
		// the view.
		r.get().save(null);
		Server.await(() -> r.get().isFinishing());
		// Pausing and resuming the profile makes it load the remark again. The trailing space
		// typed above must be trimmed, both on screen and in the cached contact's nick.
		pc.pause().resume();
		Server.await(() -> "老李".equals(text(p, R.id.tv_remark)));
		Server.await(() -> "老李".equals(SjtHelper.getInstance().getContactList().get("10002").getNick()));
	}

	@Test
	public void draftKeptAndDropped() throws Exception {
		MainActivity m = as(1);
		ListView contacts = tab(m, R.id.btn_address_list, ContactListFragment.class);
		Intent chat = tap(m, contacts, "李四");
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, chat).setup();
		((EditText) c.get().findViewById(R.id.et_sendmessage)).setText("还没写完");
		// Destroying the chat with unsent text must keep a draft. The only conversation row then
		// previews it with the draft prefix.
		c.pause().stop().destroy();
		ListView conversations = tab(m, R.id.btn_conversation, ConversationListFragment.class);
		Server.await(() -> conversations.getCount() == 1);
		assertEquals("[草稿] 还没写完", text(row(conversations, 0), R.id.message));

		// Reopening the same chat restores the draft into the input but shows no messages, so a
		// draft is never sent.
		ActivityController<ChatActivity> again = Robolectric.buildActivity(ChatActivity.class, chat).setup();
		assertEquals("还没写完", ((EditText) again.get().findViewById(R.id.et_sendmessage)).getText().toString());
		assertEquals(0, messages(again.get()).getAdapter().getCount());
		((EditText) again.get().findViewById(R.id.et_sendmessage)).setText("");
		again.pause().stop().destroy();
		tab(m, R.id.btn_address_list, ContactListFragment.class);
		tab(m, R.id.btn_conversation, ConversationListFragment.class);
		assertEquals(0, conversations.getCount());
		assertEquals("", text(Robolectric.buildActivity(ChatActivity.class, chat).setup().get(), R.id.et_sendmessage));
	}

	@Test
	public void payIconOpensTheShop() throws Exception {
		ChatActivity c = chat(1, "王五小店");
		// With a shop contact, title button 4 must be visible and open the shop screen with
		// payType "2".
		View pay = titleButton(c, 4);
		assertEquals(View.VISIBLE, pay.getVisibility());
		pay.performClick();
		MerchantItemActivity shop = follow(c);
		assertEquals("2", shop.getIntent().getStringExtra("payType"));
	}
}
