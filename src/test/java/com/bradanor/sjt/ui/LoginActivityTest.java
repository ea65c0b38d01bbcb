/*
 * Tests the login screen and provides the login helpers that other tests import. type() builds a
 * fresh LoginActivity and fills in the mobile and password fields. login() and loginToast() then
 * call the screen's login handler and wait for either a started MainActivity or a toast. The tests
 * check the prefs saved on success, input validation, and a login for a user registered by raw
 * form posts.
 */
package com.bradanor.sjt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.util.Base64Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		Server.reset();
	}

	public static void text(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static LoginActivity type(String mobile, String password) {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		text(a, R.id.username, mobile);
		text(a, R.id.password, password);
		return a;
	}

	/** Logs in through the login screen and returns the started MainActivity intent. */
	public static Intent login(String mobile, String password) {
		LoginActivity a = type(mobile, password);
		a.login(null);
		// Peeks inside the wait and then takes the intent, so a later caller does not see this one
		// again.
		Server.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Logs in and waits for the answer; the toast shown, or null when MainActivity was started. */
	public static String loginToast(String mobile, String password) {
		// Clears older toasts first, so a toast from an earlier attempt cannot end the wait.
		ShadowToast.reset();
		LoginActivity a = type(mobile, password);
		a.login(null);
		Server.await(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		// A started activity wins over any toast, and it is only peeked, so it stays queued.
		return shadowOf(a).peekNextStartedActivity() != null ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginReachesMainWithPrefsFilled() {
		Intent main = login("13800000001", "abc123");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The main screen is told where it came from by the extra "id".
		assertEquals("loging", main.getStringExtra("id"));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Sjt", 0);
		assertEquals("10001", prefs.getString("userId", ""));
		assertEquals("1", prefs.getString("isLogin", ""));
		assertEquals(3, prefs.getInt("level", 0));
		assertNotNull(prefs.getString("cookie", null));
		// started again, the launcher goes straight to the main screen
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** A user registered on the server whose chat account was never made (say the network dropped then) gets one at login. */
	@Test
	public void loginMakesAMissingChatAccount() throws Exception {
		post("register/sendAuthCode", "mobile=13900000007");
		// The code is read back from the server's sent messages, and the password is posted
		// Base64-encoded.
		post("register", "mobile=13900000007&validCode=" + Server.sms("13900000007") + "&password=" + Base64Utils.encode("secret7".getBytes()));
		// A null result means MainActivity started, so the login, including the chat account step,
		// succeeded.
		assertNull(loginToast("13900000007", "secret7"));
	}

	static void post(String action, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/century/api/sys/user/" + action).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes());
		// The status code is checked before the body is read, and the body is drained so the
		// request completes.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().readAllBytes();
	}

	@Test
	public void loginChecksInputAndPassword() {
		// These cases are an empty mobile, a 10-digit mobile, a 3-character password and a wrong
		// password; each must give its own toast.
		assertEquals(string(R.string.error_no_phone), loginToast("", "abc123"));
		assertEquals(string(R.string.error_phone), loginToast("1380000000", "abc123"));
		assertEquals(string(R.string.error_isno_6or16_password), loginToast("13800000001", "abc"));
		assertEquals(string(R.string.login_defeat), loginToast("13800000001", "wrong12"));
		// None of the failed attempts may have written the login flag.
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("Sjt", 0).getString("isLogin", null));
	}
}
