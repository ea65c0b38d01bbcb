/*
 * Shows the customer-service page using the AboutSJT object passed as the "aboutSJT" extra. It
 * shows the complaint-phone row with the number when a telephone is present. Tapping that row
 * opens a confirm dialog, and Yes opens the dialer with the number prefilled. The page sends no
 * network request.
 */
package com.bradanor.sjt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.AboutSJT;
import com.bradanor.sjt.ui.BaseActivity;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * sjt关于服务描述页面
 */
public class AboutSJTFWActivity extends BaseActivity {
    private LinearLayout layoutSJRZ;
    private LinearLayout layoutKHFW;
    private LinearLayout layoutTSDH;
    private LinearLayout layoutTSJY;
    private EaseTitleBar titleBar;
    private RequestQueue mQueue;
    private TextView tvTSPhome;
    private AboutSJT mAboutSJT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_sjt_fw_activity);
        mQueue = Volley.newRequestQueue(this);
        // initViews reads this object right away, so the page needs the parent to pass the
        // "aboutSJT" extra.
        mAboutSJT = (AboutSJT) getIntent().getSerializableExtra("aboutSJT");// 父页传过来的数据
        initViews();
    }

    private void initViews() {
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setTitle(getResources().getString(R.string.tab_about_sjt_khfw));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layoutSJRZ = (LinearLayout) findViewById(R.id.about_sjt_sjrz);
        layoutKHFW = (LinearLayout) findViewById(R.id.about_sjt_khfw);
        layoutTSJY = (LinearLayout) findViewById(R.id.about_sjt_tsjy);
        layoutTSDH = (LinearLayout) findViewById(R.id.about_sjt_lts_phome);
        tvTSPhome = (TextView) findViewById(R.id.about_sjt_tvts_phome);
        // A null or empty telephone disables the text view and leaves its layout text. Otherwise
        // the label is joined to the number by a full-width colon; for telephone 12345 the text
        // becomes label + "：12345".
        if(mAboutSJT.getTelephone()==null||"".equals(mAboutSJT.getTelephone())){
                    tvTSPhome.setEnabled(false);
        }else{
            tvTSPhome.setText(getResources().getString(R.string.text_about_ts_phome) + "："+mAboutSJT.getTelephone().toString());
        }
        // The confirm dialog repeats the label and number and asks before any dialing happens.
        layoutTSDH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AboutSJTFWActivity.this);
                builder.setTitle(getResources().getString(
                        R.string.text_prompt));
                builder.setMessage(getResources().getString(
                        R.string.text_about_ts_phome)
                        + mAboutSJT.getTelephone() + ", "
                        + getResources().getString(R.string.text_prompt_isphome));
                builder.setPositiveButton(
                        getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still places the call, so no call permission is needed. The
                                // tel: URI is built from the same telephone value that is shown.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mAboutSJT.getTelephone()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                builder.setNegativeButton(
                        getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Back and outside taps cannot dismiss the dialog; only Yes or No closes it.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });
   }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }
}
