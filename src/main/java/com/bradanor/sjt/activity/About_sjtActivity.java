/*
 * Shows the company details from the "aboutSJT" extra: address and telephone as text, the content
 * as HTML in a WebView, and up to three images. The images come from splitting the image field on
 * "|" and prefixing the site host to each part. getAboutSJT posts to the aboutus endpoint. On code
 * 200 with a non-empty data object, it updates the entity, the two text views and the WebView, but
 * not the images.
 */
package com.bradanor.sjt.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.AboutSJT;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/***
 * 世纪通 - 关于世纪通
 */
public class About_sjtActivity extends BaseActivity {
    private AboutSJT mAboutSJT;//关于世纪通实体
    private Context mContext;
    private RequestQueue mQueue;
    private TextView tAddress;//公司地址
    private TextView tPhmoe; //联系方式
    private ImageView imgA_1; // 图片1
    private ImageView imgA_2; // 图片2
    private ImageView imgA_3; // 图片3
    private EaseTitleBar titleBar;
    private WebView tvComment;
    /**
     * The order img1, img2, img3 sets which image view each split path goes to.
     */
    private List<ImageView> LisetImageView =new ArrayList<>();//图片集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sjt_about_activity);
        mQueue = Volley.newRequestQueue(this);
        // onCreate reads address, telephone, image and content from this object at once, so the
        // extra must be present and image must be non-null for the split below.
        mAboutSJT = (AboutSJT) getIntent().getSerializableExtra("aboutSJT");// 父页传过来的数据
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tAddress = (TextView)findViewById(R.id.sjt_about_address);
        tPhmoe = (TextView)findViewById(R.id.sjt_about_phome);
        imgA_1 = (ImageView)findViewById(R.id.sjt_about_img1);
        imgA_2 = (ImageView)findViewById(R.id.sjt_about_img2);
        imgA_3 = (ImageView)findViewById(R.id.sjt_about_img3);
        tvComment = (WebView) findViewById(R.id.tv_comment_text);
        tAddress.setText(mAboutSJT.getAddress());
        tPhmoe.setText(mAboutSJT.getTelephone());
        LisetImageView.add(imgA_1);
        LisetImageView.add(imgA_2);
        LisetImageView.add(imgA_3);

        // split takes a regex, so the pipe is escaped. For "/a.jpg|/b.jpg" it yields two paths,
        // and trailing empty parts are dropped.
        String[] newsplitstr = mAboutSJT.getImage().split("\\|");

        tvComment.loadUrl(mAboutSJT.getContent());
        // 只显示界面上已有的图片位
        for (int i = 0; i < newsplitstr.length && i < LisetImageView.size(); i++) {
                // Each part must be a path that starts after the host; for "/a.jpg" the URL
                // becomes the host followed by /a.jpg.
                final String aimgUrl = "https://www.sample-site.example" + newsplitstr[i];
                Log.e("img", aimgUrl);
                final ImageView ShowView = LisetImageView.get(i);
                ShowView.setVisibility(View.VISIBLE);
                // Glide loads each image asynchronously, so the views fill in after onCreate
                // returns.
                Glide.with(this).load(aimgUrl).into(ShowView);
        }
        // Null or empty content clears the WebView with an empty document; otherwise the content
        // is rendered as UTF-8 HTML.
        if(mAboutSJT.getContent()==null||"".equals(mAboutSJT.getContent())){
            tvComment.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
        }else{
            tvComment.loadDataWithBaseURL("", mAboutSJT.getContent(), "text/html", "utf-8", "");
        }
    }



    /**
     * Refreshes the entity and the on-screen text from the aboutus endpoint behind a progress
     * dialog. Every response path and the error path close that dialog.
     */
    private void getAboutSJT() {
        TipUtil.openProgressDialog("世纪通", getResources().getString(R.string.error_please_waitting), this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.sample-site.example/century/api/common/aboutus", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is also closed after the try block, so it goes away when parsing
                    // throws.
                    TipUtil.closeProgressDialog();
                    TipUtil.log("接口成功返回", response.toString(), 1);
                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject res = new JSONObject(jsonParser);
                    String code = res.getString("code");
                    String message = res.getString("message");
                    JSONObject Data = res.getJSONObject("data");
                    if (code.equals("200")) {
                        // An empty data object leaves the entity and every view unchanged, even
                        // though the code was 200.
                        if (Data.length()!=0) {
                            mAboutSJT.setContent(Data.getString("content"));
                            mAboutSJT.setAddress(Data.getString("address"));
                            mAboutSJT.setTelephone(Data.getString("telephone"));
                            mAboutSJT.setImage(Data.getString("image"));

                            // The text views are set from the JSON, which holds the same values
                            // just stored in the entity.
                            tAddress.setText(Data.getString("address"));
                            tPhmoe.setText(Data.getString("telephone"));
                            tvComment.loadUrl(mAboutSJT.getContent());
                            // The HTML load is the one that renders the content as markup.
                            tvComment.loadDataWithBaseURL("", mAboutSJT.getContent(), "text/html", "utf-8", "");
                        }
                    } else {
                        // On a non-200 code the server's message is shown and the views keep their
                        // current values.
                        TipUtil.showToast(message, About_sjtActivity.this, 1);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    TipUtil.showToast(getResources().getString(R.string.error_service), About_sjtActivity.this, 1);

                }
                TipUtil.closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures and HTTP error statuses show the network-error text.
                TipUtil.showToast(getResources().getString(R.string.error_network), About_sjtActivity.this, 1);
                TipUtil.closeProgressDialog();
            }
        });
        mQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue created in onCreate.
        mQueue.stop();
    }
}
