/*
 * Shows a fixed transfer screen whose title bar has a back arrow that finishes the activity and a
 * title taken from the tab_transfer_sjct string.
 */
package com.bradanor.sjt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;
import com.easemob.easeui.widget.EaseTitleBar;

public class WalletTransaction_toSJCT extends BaseActivity {
    private EaseTitleBar titleBar;
    private Button Btn_Rechare;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sjt_wallet_transaction_sjct);
        titleBar = (EaseTitleBar)findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The title is set only after setContentView, so the title bar view exists to receive it.
        titleBar.setTitle(getResources().getString(R.string.tab_transfer_sjct));
    }

}
