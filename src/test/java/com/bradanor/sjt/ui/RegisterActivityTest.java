/*
 * Tests registration through the register screen. askCode types a mobile, taps the get-code button
 * and waits for the toast that answers. One test completes registration with the code the server
 * sent and then logs in; the other checks that a wrong code and an already registered mobile are
 * refused.
 */
package com.bradanor.sjt.ui;

import static com.bradanor.sjt.ui.LoginActivityTest.loginToast;
import static com.bradanor.sjt.ui.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() {
		Server.reset();
	}

	private RegisterActivity askCode(String mobile) {
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		text(a, R.id.reg_phone, mobile);
		a.findViewById(R.id.btn_get_reg_check).performClick();
		// Any toast ends the wait, whether it reports the code as sent or reports a refusal.
		Server.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	@Test
	public void registeredUserLogsIn() {
		RegisterActivity a = askCode("13900000009");
		text(a, R.id.reg_yzm, Server.sms("13900000009"));
		text(a, R.id.reg_pwd, "secret9");
		a.findViewById(R.id.btn_reg_submit).performClick();
		// On success the screen finishes with RESULT_OK, and the server's user record then holds
		// the new password.
		Server.await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(Server.get("user/13900000009").contains("secret9"));
		assertNull(loginToast("13900000009", "secret9"));
	}

	@Test
	public void wrongCodeAndKnownMobileAreRefused() {
		RegisterActivity a = askCode("13900000008");
		// Clears the code-request toast so that the wait below catches only the submit answer.
		ShadowToast.reset();
		// Chooses "111111" when the sent code is "000000", otherwise "000000", so the code never
		// matches.
		text(a, R.id.reg_yzm, "000000".equals(Server.sms("13900000008")) ? "111111" : "000000");
		text(a, R.id.reg_pwd, "secret8");
		a.findViewById(R.id.btn_reg_submit).performClick();
		Server.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// This mobile already exists on the server, so asking for a code is refused before any SMS
		// step.
		askCode("13800000001");
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
	}
}
