/*
 * Checks the invite screen that opens with no extras after a login, with Server reset before each
 * test. Account 1 sees invite code A10001 as text and as a QR code that decodes to the invite
 * link, and sharing opens an alert carrying that link; account 2 has no invite right, so an error
 * replaces the code and the share layout is hidden. The invited-people view lists each invitee's
 * reward under a total. Pulling to refresh empties the list, reloads it and stops the spinner,
 * also when the request fails.
 */
package com.bradanor.sjt.activity;

import static com.bradanor.sjt.activity.WalletTest.prefs;
import static com.bradanor.sjt.activity.WalletTest.s;
import static com.bradanor.sjt.activity.WalletTest.text;
import static com.bradanor.sjt.ui.LoginActivityTest.login;
import static com.bradanor.sjt.activity.WalletTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My invitation and the people I invited, as Me opens the screen (no extras) after a login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInviteNumberActivityTest {

	@Before
	public void setUp() {
		Server.reset();
	}

	@Test
	public void inviteCodeQRCodeAndShareOrNoInviteRight() throws Exception {
		login("13800000001", "abc123");
		MyInviteNumberActivity a = Robolectric.setupActivity(MyInviteNumberActivity.class);
		assertEquals("A10001", text(a, R.id.in_show_number));
		assertEquals("https://www.invite.example/portal/invite/A10001", QRCodeTest.decodeShown(a, R.id.minnumberimage));
		a.findViewById(R.id.btn_set_into).performClick();
		// Sharing first shows a ProgressDialog, so the wait skips it and stops at the share
		// AlertDialog itself.
		Server.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		// alertTitle is a framework-internal id, so it is looked up by name.
		int title = share.getContext().getResources().getIdentifier("alertTitle", "id", "android");
		assertEquals("邀请你加入 SJT", ((TextView) share.findViewById(title)).getText().toString());
		String shared = ((TextView) share.findViewById(android.R.id.message)).getText().toString();
		// Only the start of the message is fixed; whatever follows the link is left unchecked.
		assertTrue(shared, shared.startsWith("用我的邀请码注册 SJT，钱包、付款、聊天一个应用就够了。\nhttps://www.invite.example/portal/invite/A10001\n"));

		prefs().edit().clear().commit(); // 退出登录
		login("13800000002", "abc123");
		MyInviteNumberActivity none = Robolectric.setupActivity(MyInviteNumberActivity.class);
		assertEquals(s(R.string.error_isno_invitation_authority), text(none, R.id.in_show_number));
		assertEquals(View.GONE, none.findViewById(R.id.sjt_into_layout).getVisibility());
	}

	@Test
	public void invitedPeopleWithRewardAndTotal() {
		login("13800000001", "abc123");
		MyInviteNumberActivity a = Robolectric.setupActivity(MyInviteNumberActivity.class);
		a.findViewById(R.id.btn_in_people).performClick();
		// The list view exists only after the button is pressed, so the wait checks for it before
		// counting rows.
		Server.await(() -> a.findViewById(R.id.list_pt_record) != null && ((ListView) a.findViewById(R.id.list_pt_record)).getCount() == 2);
		assertEquals("40.00元", text(a, R.id.tv_invite_mamy));
		ListView list = a.findViewById(R.id.list_pt_record);
		// A fresh view of position 1 is the second invitee's row.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("王五", text(row, R.id.inpeople_name));
		assertEquals("13800000003", text(row, R.id.inpeople_phome));
		assertEquals("￥20.00", text(row, R.id.inpeople_amount));
		assertEquals("2016-02-20 15:30:00", text(row, R.id.inpeople_time));
	}

	/** Pulls the list down, as a finger does: the spinner shows and the list reloads. */
	private static void pull(SwipeRefreshLayout swipe) {
		// setRefreshing only shows the spinner and does not call the listener, so onRefresh is
		// called by reflection as a real pull would.
		swipe.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
	}

	@Test
	public void pullToRefreshReloadsAndStopsSpinningOnAnError() {
		login("13800000001", "abc123");
		MyInviteNumberActivity a = Robolectric.setupActivity(MyInviteNumberActivity.class);
		a.findViewById(R.id.btn_in_people).performClick();
		Server.await(() -> a.findViewById(R.id.list_pt_record) != null && ((ListView) a.findViewById(R.id.list_pt_record)).getCount() == 2);
		ListView list = a.findViewById(R.id.list_pt_record);
		SwipeRefreshLayout swipe = a.findViewById(R.id.activity_list_refesh);
		pull(swipe);
		// Runs main-looper tasks one at a time until the reload has cleared the adapter, stopping
		// before the answer can refill it.
		while (list.getAdapter().getCount() != 0) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// 等答复时点一下列表：按下片刻后列表重排它的行（AbsListView 的 CheckForTap）
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
		// Both the two rows coming back and the spinner stopping are required.
		Server.await(() -> list.getCount() == 2 && !swipe.isRefreshing());

		// 登录过期：提示后不再转圈
		prefs().edit().putString("cookie", "x").commit();
		// Clearing old toasts lets toast() != null match only the error from this pull.
		ShadowToast.reset();
		pull(swipe);
		Server.await(() -> toast() != null);
		assertFalse(swipe.isRefreshing());
	}
}
