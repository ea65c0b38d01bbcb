/*
 * Tests the about pages opened without extras or login: the version text, the introduction HTML
 * loaded into the web view, the explanation page title, the service page's complaint line with its
 * dial confirmation, and the receiving bank title.
 */
package com.bradanor.sjt.activity;

import static com.bradanor.sjt.activity.WalletTest.dialog;
import static com.bradanor.sjt.activity.WalletTest.follow;
import static com.bradanor.sjt.activity.WalletTest.started;
import static com.bradanor.sjt.activity.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.Server;
import com.bradanor.sjt.util.TipUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About the company and its receiving bank, as the Discovery tab opens them (no extras, no login). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Before
	public void setUp() {
		// Resetting the server gives each test the same server data.
		Server.reset();
	}

	static String title(android.app.Activity a) {
		// Reads the title as the third child of the title bar, so it depends on that layout's
		// child order.
		return ((TextView) ((ViewGroup) a.findViewById(R.id.title_bar)).getChildAt(2)).getText().toString();
	}

	@Test
	public void aboutShowsVersionIntroServiceAndDialsTheComplaintLine() throws Exception {
		AboutSJTActivity a = Robolectric.setupActivity(AboutSJTActivity.class);
		assertEquals("1.0", text(a, R.id.about_sjt_tvcode));
		// Waiting for the progress dialog to close lets the page's request finish before
		// navigation.
		Server.await(() -> !TipUtil.mProgressDialog.isShowing());

		a.findViewById(R.id.about_sjt_jj).performClick();
		AboutSJTJJActivity jj = follow(a);
		assertEquals("<p>SJT 是一款集钱包、商家付款、社交与聊天于一体的应用。</p>",
				shadowOf((WebView) jj.findViewById(R.id.news_detail_webview)).getLastLoadDataWithBaseURL().data);

		a.findViewById(R.id.about_sjt_gnsh).performClick();
		assertEquals(a.getString(R.string.tab_about_sjt_explain), title(follow(a)));

		a.findViewById(R.id.about_sjt_khfu).performClick();
		AboutSJTFWActivity fw = follow(a);
		assertEquals("投诉电话：4008001234", text(fw, R.id.about_sjt_tvts_phome));
		fw.findViewById(R.id.about_sjt_lts_phome).performClick();
		// The confirmation's positive button must be pressed before a dial intent is started.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent dial = started(fw);
		// ACTION_DIAL only fills in the dialer, so no call permission is involved.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}

	@Test
	public void receivingBankOpensWithItsTitle() {
		assertEquals("收款银行", title(Robolectric.setupActivity(AboutSJTcBank.class)));
	}
}
