/*
 * Tests the address list end to end against the test server. An empty list prompts adding; the
 * first added address becomes default; the default can be moved; an edit is saved; and deleting
 * the default row leaves the other row as default.
 */
package com.bradanor.sjt.activity;

import static com.bradanor.sjt.activity.MydataActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.entity.Address;
import com.bradanor.sjt.ui.LoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressManageActivityTest {

	@Before
	public void setUp() {
		Server.reset();
	}

	/** Fills the address form, submits it and waits for the way back to the list. */
	static void submit(AddressAddActivity a, String name, String phone, String address) {
		((EditText) a.findViewById(R.id.et_name)).setText(name);
		((EditText) a.findViewById(R.id.et_phome)).setText(phone);
		((EditText) a.findViewById(R.id.et_address)).setText(address);
		// Submitting should end with the form starting the list page again, which the test waits
		// for and checks.
		a.findViewById(R.id.btn_submit).performClick();
		Server.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so later peeks see only newer starts.
		assertEquals(AddressManageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog's button.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String rows(ListAdapter adapter) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Address a = (Address) adapter.getItem(i);
			// Each row becomes its consignee, phone and default flag followed by a semicolon, so a
			// whole list compares as one string.
			s.append(a.getConsignee()).append(' ').append(a.getPhone()).append(' ').append(a.getIsDefault()).append(';');
		}
		return s.toString();
	}

	@Test
	public void addEditDefaultAndDeleteAddresses() {
		LoginActivityTest.login("13800000001", "abc123");
		MydataActivity m = Robolectric.setupActivity(MydataActivity.class);
		m.findViewById(R.id.layout_addressmanage).performClick();
		// The list page is built from the intent that the click recorded, so it opens as it would
		// from the data page.
		ActivityController<AddressManageActivity> c = Robolectric.buildActivity(AddressManageActivity.class,
				shadowOf(m).getNextStartedActivity()).setup();
		AddressManageActivity l = c.get();
		ListView list = l.findViewById(R.id.list_address);
		// 空列表：提示去添加
		Server.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		confirm();
		// Confirming the empty-list prompt opens the form with Type 3.
		assertEquals("3", shadowOf(l).peekNextStartedActivity().getStringExtra("Type"));
		AddressAddActivity add = next(l, AddressAddActivity.class);
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals(l.getString(R.string.error_no_receipt_name), ShadowToast.getTextOfLatestToast());
		submit(add, "张三", "13800000001", "北京路1号");
		l.findViewById(R.id.layout_add_address).performClick();
		submit(next(l, AddressAddActivity.class), "李四", "13900000000", "上海路2号");
		// The test relies on pausing and resuming the list page to show the two new rows, then
		// waits for them.
		c.pause().resume();
		Server.await(() -> list.getAdapter().getCount() == 2);
		// The first address became default (1) and the second did not (0).
		assertEquals("张三 13800000001 1;李四 13900000000 0;", rows(list.getAdapter()));
		TextView flag = list.getAdapter().getView(0, null, list).findViewById(R.id.item_check_text);
		assertEquals(l.getString(R.string.text_address_default), flag.getText().toString());
		// 李四的行复用给默认的张三：不能借李四那一行的监听把李四设为默认
		View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertTrue(reused.findViewById(R.id.item_check).isEnabled());

		list.getAdapter().getView(1, null, list).findViewById(R.id.item_layout_setcheck).performClick();
		// A list ending in "0 1;" means the default moved to the second row.
		Server.await(() -> rows(list.getAdapter()).endsWith("0 1;"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_layout_edit).performClick();
		AddressAddActivity edit = next(l, AddressAddActivity.class);
		submit(edit, "张三", "13700000000", "北京路1号");
		c.pause().resume();
		// The exact string shows both the new phone and the default kept on the second row.
		Server.await(() -> rows(list.getAdapter()).equals("张三 13700000000 0;李四 13900000000 1;"));

		list.getAdapter().getView(1, null, list).findViewById(R.id.item_layout_delete).performClick();
		confirm();
		Server.await(() -> list.getAdapter().getCount() == 1);
		// Deleting the default second row leaves the remaining address marked as default.
		assertEquals("张三 13700000000 1;", rows(list.getAdapter()));
		assertEquals(l.getString(R.string.error_delete_success), ShadowToast.getTextOfLatestToast());
	}
}
