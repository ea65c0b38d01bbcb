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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
		Server.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Logs in and waits for the answer; the toast shown, or null when MainActivity was started. */
	public static String loginToast(String mobile, String password) {
		ShadowToast.reset();
		LoginActivity a = type(mobile, password);
		a.login(null);
		Server.await(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		return shadowOf(a).peekNextStartedActivity() != null ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginReachesMainWithPrefsFilled() {
		Intent main = login("13800000001", "abc123");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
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

	@Test
	public void loginChecksInputAndPassword() {
		assertEquals(string(R.string.error_no_phone), loginToast("", "abc123"));
		assertEquals(string(R.string.error_phone), loginToast("1380000000", "abc123"));
		assertEquals(string(R.string.error_isno_6or16_password), loginToast("13800000001", "abc"));
		assertEquals(string(R.string.login_defeat), loginToast("13800000001", "wrong12"));
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("Sjt", 0).getString("isLogin", null));
	}
}
