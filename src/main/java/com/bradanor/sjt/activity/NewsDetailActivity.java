/*
 * Shows a news article in a WebView, loaded from the id in the "sysid" extra. The right title-bar
 * button shares the article through OnekeyShare, using the url, image and title extras set by the
 * caller.
 */
package com.bradanor.sjt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.easemob.easeui.widget.EaseTitleBar;

public class NewsDetailActivity extends Activity {
	private WebView mWVcontent;
	private TextView mTVtitle;
	private LinearLayout leftLinLayout;
	private ImageButton btnSys;
	private TextView mTitle;
	private RequestQueue mNewsDetailQueue;

	private String shareContent = null;// 分享内容
	private String sharethemePic1 = null;// 分享图片唯一标识符
	private EaseTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNewsDetailQueue = Volley.newRequestQueue(this);

		setContentView(R.layout.sjt_transactiondata_activity);
		mWVcontent = (WebView) findViewById(R.id.news_detail_webview);
		
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(getResources().getString(R.string.tab_news_detail));
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener (new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleBar.setRightImageResource(R.mipmap.share_360);

		Intent intent = getIntent();
		// Only newsId decides which page is loaded; url, image and title are used just for
		// sharing.
		String newsId = intent.getStringExtra("sysid");
		final String url = intent.getStringExtra("url");
		final String image = intent.getStringExtra("image");
		final String title = intent.getStringExtra("title");
		WebSettings settings = mWVcontent.getSettings();
		// JavaScript is on for the article page, network images are allowed, and SINGLE_COLUMN
		// fits the content to the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(false);
		settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		titleBar.setRightLayoutClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title is passed as both the second and third arguments. showShare uses the
				// third one as the share text.
				showShare(image, title,title, url);
			}
		});
		mWVcontent.loadUrl("https://app.example/century/api/newscast/news?newsId=" + newsId);
	}

	// 分享功能
	public void showShare(String LogoURL, String inviteTitle, String inviteContent, String inviteUrl) {
		shareContent = getResources().getString(R.string.app_name);
		sharethemePic1 = "20160218100000001280";
		// The SDK is initialised on each share, before the OnekeyShare object is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// titleUrl是标题的网络链接
		oks.setTitleUrl(inviteUrl);
		oks.setTitle("来至星辰的分享");

		// imageUrl是图片的网络路径
		String ImgUrl = "https://app.example" + LogoURL;
		Log.e("img", ImgUrl);

		// LogoURL is appended directly to the host, so the caller must pass a server-relative
		// path; for example, "/a.png" becomes the host followed by "/a.png".
		oks.setImageUrl(ImgUrl);

		// text是分享文本
		oks.setText(inviteContent);
		// url是分享内容的链接
		oks.setUrl(inviteUrl);
		oks.show(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue this activity created in onCreate.
		mNewsDetailQueue.stop();
	}
}
