/*
 * Shows the introduction text from the "aboutSJT" extra as HTML in a WebView under a title bar
 * with a back button. The page needs the parent to pass that extra, because initViews reads its
 * content at once.
 */
package com.bradanor.sjt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.AboutSJT;
import com.bradanor.sjt.ui.BaseActivity;
import com.easemob.easeui.widget.EaseTitleBar;

public class AboutSJTJJActivity extends BaseActivity {
    private WebView tvComment;
    private AboutSJT mAboutSJT;
    private EaseTitleBar titleBar;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_sjt_jj_activity);
        mQueue = Volley.newRequestQueue(this);
        mAboutSJT = (AboutSJT) getIntent().getSerializableExtra("aboutSJT");// 父页传过来的数据
        initViews();
    }

    private void initViews() {
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setTitle(getResources().getString(R.string.tab_about_sjt_introduce));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvComment = (WebView) findViewById(R.id.news_detail_webview);
        // Null or empty content loads an empty document, so the WebView is blank rather than
        // keeping a stale page. Otherwise the content is rendered as UTF-8 HTML with an empty base
        // URL, so relative links and images in it have no host to resolve against.
        if(mAboutSJT.getContent()==null||"".equals(mAboutSJT.getContent())){
            tvComment.loadDataWithBaseURL("", "", "text/html",
                    "utf-8", "");
        }else{
            tvComment.loadDataWithBaseURL("",
                    mAboutSJT.getContent(), "text/html",
                    "utf-8", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue this activity created in onCreate.
        mQueue.stop();
    }
}
