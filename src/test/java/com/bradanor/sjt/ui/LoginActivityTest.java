package com.bradanor.sjt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		Server.reset();
	}

	static LoginActivity type(String mobile, String password) {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		((EditText) a.findViewById(R.id.username)).setText(mobile);
		((EditText) a.findViewById(R.id.password)).setText(password);
		return a;
	}

	/** Logs in through the login screen and returns the started MainActivity intent. */
	public static Intent login(String mobile, String password) {
		LoginActivity a = type(mobile, password);
		a.login(null);
		Server.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void loginReachesMainWithPrefsFilled() {
		Intent main = login("13800000001", "abc123");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("loging", main.getStringExtra("id"));
		SharedPreferences prefs = Robolectric.setupActivity(LoginActivity.class).getSharedPreferences("Sjt", 0);
		assertEquals("10001", prefs.getString("userId", ""));
		assertEquals("1", prefs.getString("isLogin", ""));
		assertEquals(3, prefs.getInt("level", 0));
		assertNotNull(prefs.getString("cookie", null));
	}
}
