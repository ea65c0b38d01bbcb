/*
 * Shows the function-explanation page, whose text and rows all come from its layout. The only
 * handled action is the title-bar back button, which finishes the activity. The page takes no
 * extras, so it can be opened without any server data.
 */
package com.bradanor.sjt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * sjt关于说明页面
 */
public class AboutSJTSMActivity extends BaseActivity {
    private LinearLayout layoutJJ;
    private LinearLayout layoutSM;
    private LinearLayout layoutFW;
    private EaseTitleBar titleBar;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_sjt_sm_activity);
        // The queue is created here and stopped in onDestroy.
        mQueue = Volley.newRequestQueue(this);
        initViews();
    }

    private void initViews() {
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        // The title comes from a string resource, so it follows the device language like the
        // layout text does.
        titleBar.setTitle(getResources().getString(R.string.tab_about_sjt_explain));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layoutJJ = (LinearLayout) findViewById(R.id.about_sjt_jj);
        layoutSM = (LinearLayout) findViewById(R.id.about_sjt_gnsh);
        layoutFW = (LinearLayout) findViewById(R.id.about_sjt_khfu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue created in onCreate.
        mQueue.stop();
    }
}
