/*
 * Shows a merchant's qualification images in a grid, with the merchant's description below, taken
 * from the "Merchant" extra. onCreate builds the Volley queue first, then reads the extra, binds
 * views and wires events. The split image array is shared by the grid adapter and the detail
 * screen, so a grid position is also an index into that list. The queue is stopped in onDestroy.
 */
package com.bradanor.sjt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.adapter.QualificationAdapter;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.ui.BaseActivity;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * Business qualification
 */
public class BusinessQualificationActivity extends BaseActivity{

    private EaseTitleBar titleBar;
    private GridView gvImage;
    private TextView tCome;
    private QualificationAdapter adapter;
    private String imgURL;
    private MerchantList aMerchant;
    private RequestQueue mQueue;//volley队列
    /**
     * Pieces of the merchant image string split on "|"; for example "a.jpg|b.jpg" gives two
     * entries, one grid cell each.
     */
    private String[] imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_qualification);
        mQueue = Volley.newRequestQueue(this);
        // initBundle must run before initEvent, which reads aMerchant and imageUrls.
        initBundle();
        initView();
        initEvent();
        initData();
    }

    private void initBundle() {
        // A Merchant extra with a non-null image string is required; both are dereferenced here
        // without checks.
        aMerchant = (MerchantList) getIntent().getSerializableExtra("Merchant");
        imgURL= aMerchant.getImage();
        // split takes a regular expression, so the pipe is escaped; an unescaped "|" would match
        // the empty string and split between every character.
        imageUrls =imgURL.split("\\|") ;
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        gvImage = (GridView)findViewById(R.id.gv_image);
        tCome = (TextView)findViewById(R.id.tv_mcome);
    }

    private void initEvent() {
        titleBar.setTitle(aMerchant.getShopName());
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			public void onClick(View view) {
                finish();
            }
        });

        adapter=new QualificationAdapter(this,imageUrls,mQueue);
        gvImage.setAdapter(adapter);
        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                Intent mIntent = new Intent(BusinessQualificationActivity.this,QualificationDetailActivity.class);
                // position indexes imageUrls because the adapter was built from the same array;
                // the receiving screen must read the key spelled exactly as "defaultPostion".
                mIntent.putExtra("defaultPostion", position);
                mIntent.putExtra("username", aMerchant.getUserId().toString());
                mIntent.putExtra("pictureViewerDatasource", imageUrls);
                startActivity(mIntent);
            }
        });
        tCome.setText(aMerchant.getDesc());
    }

    private void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps pending image requests from being dispatched after the activity
        // is gone.
        mQueue.stop();
    }
}
