/*
 * Walks the settings screens: login and payment password changes, log-off, cache clearing, the
 * about page, the customer-service call and the chat speaker setting. Screens are reached through
 * open, which clicks a row, checks which Activity was started and builds it from that Intent, so
 * navigation is tested too. Server-backed actions go through submitted, which waits for the toast
 * that reports the answer.
 */
package com.bradanor.sjt.activity;

import static com.bradanor.sjt.ui.LoginActivityTest.login;
import static com.bradanor.sjt.ui.LoginActivityTest.loginToast;
import static com.bradanor.sjt.ui.LoginActivityTest.string;
import static com.bradanor.sjt.ui.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.ui.LoginActivity;
import com.bradanor.sjt.ui.MainActivity;
import com.bradanor.sjt.util.Constant;
import com.jungly.gridpasswordview.GridPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() {
		Server.reset();
	}

	/** Opens the row's screen from the one given, as the app starts it. */
	static <T extends Activity> T open(Activity from, int row, Class<T> type) {
		from.findViewById(row).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Building from the started Intent means the new screen sees the extras the app passed.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void grid(Activity a, int id, String digits) {
		((EditText) ((ViewGroup) a.findViewById(id)).getChildAt(0)).setText(digits);
	}

	private static String submitted(Activity a, int button) {
		// Clearing toasts first keeps an earlier toast from being read as this answer.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		Server.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changeLoginPassword() {
		login("13800000001", "abc123");
		Setting_pwdActivity a = open(open(Robolectric.setupActivity(SettingActivity.class), R.id.set_ma, Set_pwdActivity.class),
				R.id.set_login_pwd, Setting_pwdActivity.class);
		text(a, R.id.t_oldpwd, "wrong12");
		text(a, R.id.t_newpwd, "newpass3");
		text(a, R.id.t_newpwd2, "newpass3");
		// A wrong old password is refused with the server's own message.
		assertEquals("原密码错误", submitted(a, R.id.btn_sunmit_pwd));
		text(a, R.id.t_oldpwd, "abc123");
		assertEquals(string(R.string.setting_success), submitted(a, R.id.btn_sunmit_pwd));
		// A changed password logs the user out (isLogin 0) and returns to MainActivity.
		assertEquals("0", RuntimeEnvironment.getApplication().getSharedPreferences("Sjt", 0).getString("isLogin", ""));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Logging in with the new password must produce no toast.
		assertNull(loginToast("13800000001", "newpass3"));
	}

	@Test
	public void setChangeAndResetPaymentPassword() {
		login("13800000001", "abc123");
		Set_pwdActivity menu = Robolectric.setupActivity(Set_pwdActivity.class);
		Setting_pwdPayActivity a = open(menu, R.id.set_pay_pwd, Setting_pwdPayActivity.class);
		// No payment password exists yet, so the first open fills only the new and repeat grids,
		// and a mismatch is refused.
		grid(a, R.id.paypwd_new, "112233");
		grid(a, R.id.paypwd_new2, "112234");
		assertEquals(string(R.string.error_again_new_password), submitted(a, R.id.btn_submit_paypwd));
		grid(a, R.id.paypwd_new2, "112233");
		assertEquals(string(R.string.setting_success), submitted(a, R.id.btn_submit_paypwd));
		assertTrue(Server.get("user/13800000001").contains("\"cashPwd\":\"112233\""));

		// Reopened from the same menu, the screen now takes the old password and reports a change
		// rather than a set.
		a = open(menu, R.id.set_pay_pwd, Setting_pwdPayActivity.class);
		grid(a, R.id.paypwd_old, "112233");
		grid(a, R.id.paypwd_new, "445566");
		grid(a, R.id.paypwd_new2, "445566");
		assertEquals(string(R.string.modify_success), submitted(a, R.id.btn_submit_paypwd));
		assertTrue(Server.get("user/13800000001").contains("\"cashPwd\":\"445566\""));

		Forget_pwdPayActivity f = open(open(menu, R.id.set_pay_pwd, Setting_pwdPayActivity.class), R.id.text_wangjiMM, Forget_pwdPayActivity.class);
		// Requests an SMS code; Server.sms gives the code sent to that number, which is typed into
		// the form.
		assertEquals(string(R.string.error_smsvcode_success), submitted(f, R.id.btn_get_payf_check));
		text(f, R.id.paypwdf_yzm, Server.sms("13800000001"));
		grid(f, R.id.paypwdf_new, "778899");
		assertEquals(string(R.string.reset_success), submitted(f, R.id.btn_payf_submit));
		assertTrue(Server.get("user/13800000001").contains("\"cashPwd\":\"778899\""));
	}

	@Test
	public void logOffSendsMainToLogin() {
		login("13800000001", "abc123");
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		s.findViewById(R.id.btn_set_retun).performClick();
		// Logging off finishes the settings screen, and a new MainActivity then sends the user to
		// the login screen.
		assertTrue(s.isFinishing());
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearCacheAboutAndCustomerService() throws Exception {
		login("13800000001", "abc123");
		new File(Constant.CAMERA_PICTURE_PATH).mkdirs();
		try (FileOutputStream out = new FileOutputStream(Constant.CAMERA_PICTURE_PATH + "/a.jpg")) {
			// 2048 zero bytes in the camera picture folder show as 2048 / 1024 = 2.00KB.
			out.write(new byte[2048]);
		}
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		TextView size = s.findViewById(R.id.tv_delete_cache);
		assertEquals("2.00KB", size.getText().toString());
		s.findViewById(R.id.clean_hc).performClick();
		yes();
		assertEquals("0B", size.getText().toString());
		// Clearing empties the folder but keeps the directory.
		assertTrue(new File(Constant.CAMERA_PICTURE_PATH).isDirectory());

		// Waits for the clear dialog to close, so the later yes() finds the contact dialog as the
		// latest one.
		Server.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		About_sjtActivity about = open(s, R.id.about_sjt, About_sjtActivity.class);
		assertEquals("北京市朝阳区建国路 1 号", ((TextView) about.findViewById(R.id.sjt_about_address)).getText().toString());
		assertEquals("4008001234", ((TextView) about.findViewById(R.id.sjt_about_phome)).getText().toString());
		s.findViewById(R.id.contact_sjt).performClick();
		yes();
		// Confirming the contact dialog opens the dialler with the support number and places no
		// call.
		Intent dial = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}

	@Test
	public void chatSettingIsKept() {
		ChatSttingActivity a = Robolectric.setupActivity(ChatSttingActivity.class);
		((CheckBox) a.findViewById(R.id.cb_speaker)).performClick();
		a = Robolectric.setupActivity(ChatSttingActivity.class);
		// One click unchecks the speaker option, and a new instance reads it back unchecked.
		assertFalse(((CheckBox) a.findViewById(R.id.cb_speaker)).isChecked());
	}
}
