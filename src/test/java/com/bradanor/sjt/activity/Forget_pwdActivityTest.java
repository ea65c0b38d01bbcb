/*
 * Tests the forgot-password screen: ask for an SMS code, read it back with Server.sms, enter it
 * with a new password and submit. Each success is then confirmed by logging in or by reading the
 * stored user. One test opens the screen from the login screen, another from the password settings
 * screen, where the field shows a masked number yet the real one reaches the server. The last two
 * tests cover input that is turned down locally and a number that is not registered.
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

import android.content.Intent;
import android.widget.EditText;

import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.util.TipUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Forget_pwdActivityTest {

	@Before
	public void setUp() {
		Server.reset();
	}

	/** Asks for a code, types it and the new password, submits; the screen closes on success. */
	private static Forget_pwdActivity reset(Forget_pwdActivity a, String newPassword) {
		// The code request must succeed, shown by its toast, before the SMS can be read back; the
		// code is then typed with the new password.
		a.findViewById(R.id.btn_get_pwdf_check).performClick();
		Server.await(() -> string(R.string.error_smsvcode_success).equals(ShadowToast.getTextOfLatestToast()));
		text(a, R.id.pwdf_yzm, Server.sms("13800000001"));
		text(a, R.id.pwdf_newpwd, newPassword);
		a.findViewById(R.id.btn_pwdf_submit).performClick();
		// Waiting for finish is the success signal, since the screen closes only when the server
		// accepts the reset.
		Server.await(a::isFinishing);
		return a;
	}

	@Test
	public void resetFromLoginScreen() {
		Forget_pwdActivity a = Robolectric.setupActivity(Forget_pwdActivity.class);
		text(a, R.id.pwdf_phone, "13800000001");
		reset(a, "newpass1");
		// The old password must now fail, and loginToast must give null for the new one, meaning
		// the login showed no toast.
		assertEquals(string(R.string.login_defeat), loginToast("13800000001", "abc123"));
		assertNull(loginToast("13800000001", "newpass1"));
	}

	@Test
	public void resetFromPasswordScreenSendsTheRealMobile() {
		login("13800000001", "abc123");
		Setting_pwdActivity settings = Robolectric.setupActivity(Setting_pwdActivity.class);
		settings.findViewById(R.id.text_wangjiMM).performClick();
		Intent forgot = shadowOf(settings).getNextStartedActivity();
		Forget_pwdActivity a = Robolectric.buildActivity(Forget_pwdActivity.class, forgot).setup().get();
		// Opened from settings, the field shows the logged-in number with its middle four digits
		// masked.
		assertEquals("138****0001", ((EditText) a.findViewById(R.id.pwdf_phone)).getText().toString());
		reset(a, "newpass2");
		// Even so, the reset must reach the real number's record on the server.
		assertTrue(Server.get("user/13800000001").contains("\"password\":\"newpass2\""));
	}

	@Test
	public void invalidInputAfterARefusedSubmitIsNotSent() {
		Forget_pwdActivity a = Robolectric.setupActivity(Forget_pwdActivity.class);
		text(a, R.id.pwdf_phone, "13800000001");
		text(a, R.id.pwdf_newpwd, "newpass1");
		text(a, R.id.pwdf_yzm, "000000");
		// The wrong code 000000 is submitted first so that the server turns it down.
		a.findViewById(R.id.btn_pwdf_submit).performClick();
		Server.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// A 3-character password must then be rejected locally with the length toast, and no
		// progress dialog may be counted as open.
		text(a, R.id.pwdf_newpwd, "123");
		a.findViewById(R.id.btn_pwdf_submit).performClick();
		assertEquals(string(R.string.error_isno_6or16_password), ShadowToast.getTextOfLatestToast());
		assertFalse(TipUtil.progressDialogCount > 0);
	}

	@Test
	public void typedNumberIsChecked() {
		Forget_pwdActivity a = Robolectric.setupActivity(Forget_pwdActivity.class);
		// Typing an unregistered number alone triggers the check. The toast wraps the number
		// between two string resources.
		text(a, R.id.pwdf_phone, "13900000009");
		Server.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(string(R.string.text_phome_isno) + "13900000009" + string(R.string.text_isno_r), ShadowToast.getTextOfLatestToast());
	}
}
