/*
 * Displays a bundled HTML page from the app's assets in a WebView below a title bar whose back
 * button closes the screen.
 */
package com.bradanor.sjt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;
import com.easemob.easeui.widget.EaseTitleBar;

public class TextActivity extends BaseActivity {
	private TextView mTVtitle;
	private WebView mWVcontent;
	private LinearLayout leftLinLayout;
	private RequestQueue mNewsDetailQueue;
	private TextView mTitle;
	private ImageButton btnSys;
	private EaseTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_tesx_activity);
	
		mTVtitle = (TextView) findViewById(R.id.news_detail_title);
		mWVcontent = (WebView) findViewById(R.id.news_detail_webview);
		titleBar = (EaseTitleBar)findViewById(R.id.title_bar);
		
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The page comes from the packaged assets. The plain WebViewClient set next keeps link
		// clicks inside this WebView instead of passing them to a browser, and JavaScript is
		// turned on for the page's scripts.
		mWVcontent.loadUrl("file:///android_asset/text.html");
		// 点击链接进入webview浏览器
		mWVcontent.setWebViewClient(new WebViewClient());

		mWVcontent.getSettings().setJavaScriptEnabled(true);
	}
}
