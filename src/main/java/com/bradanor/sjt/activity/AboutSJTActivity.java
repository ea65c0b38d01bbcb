/*
 * Shows the about menu screen: a title bar whose back button finishes the activity, three rows
 * that open sub-pages, and a row with the app version name. Each time the screen resumes, it posts
 * a Volley request to the aboutus endpoint behind a progress dialog. On code "200" it copies
 * content, address, telephone and image from the "data" object into the shared mAboutSJT. The
 * introduction and service rows put that object into the Intent as the "aboutSJT" extra, so a
 * child page gets the fields as they stood at the tap. onDestroy stops the request queue.
 */
package com.bradanor.sjt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.AboutSJT;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * sjt关于首页
 */
public class AboutSJTActivity extends BaseActivity {
    private LinearLayout layoutJJ;
    private LinearLayout layoutSM;
    private LinearLayout layoutFW;
    private LinearLayout layoutCode;
    private TextView tvCode;
    private EaseTitleBar titleBar;
    private RequestQueue mQueue;
    /**
     * Created up front so the row listeners always pass a non-null object, even if they are tapped
     * before the first response has filled any field.
     */
    private AboutSJT mAboutSJT = new AboutSJT();
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_sjt_activity);
        // The queue belongs to this activity; onDestroy stops it.
        mQueue = Volley.newRequestQueue(this);
        mContext=this;
        // Must run after setContentView, because initViews looks up views in the inflated layout.
        initViews();
    }

    private void initViews() {
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setTitle(getResources().getString(R.string.tab_about_sjt));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layoutJJ = (LinearLayout) findViewById(R.id.about_sjt_jj);
        layoutSM = (LinearLayout) findViewById(R.id.about_sjt_gnsh);
        layoutFW = (LinearLayout) findViewById(R.id.about_sjt_khfu);
        tvCode = (TextView) findViewById(R.id.about_sjt_tvcode);
        layoutCode =(LinearLayout) findViewById(R.id.about_sjt_vcode);
        layoutJJ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(AboutSJTActivity.this,AboutSJTJJActivity.class);
                        Bundle mBundle = new Bundle();
                        // The entity is serialized into the extras at tap time, so the child page
                        // sees a copy of the fields as they are now; later responses do not reach
                        // that copy.
                        mBundle.putSerializable("aboutSJT", mAboutSJT);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                });
        layoutSM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explanation page is started without extras because it needs no server data.
                startActivity(new Intent(AboutSJTActivity.this, AboutSJTSMActivity.class));
            }
        });
        layoutFW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AboutSJTActivity.this,AboutSJTFWActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("aboutSJT", mAboutSJT);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });
        layoutCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Shows the installed versionName; getVersion returns an empty string if the lookup
        // throws.
        tvCode.setText(getVersion());
    }

    /**
     * Fetches the about data and fills mAboutSJT in place; the view rows read that object only
     * when they are tapped, so nothing on this screen is redrawn. Every path closes the progress
     * dialog it opens: the JSON path, the parse-error path and the network-error path.
     */
    private void getAboutSJT() {
        TipUtil.openProgressDialog("世纪通", getResources().getString(R.string.error_please_waitting), this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.sample-site.example/century/api/common/aboutus", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is closed here and again after the try block, so it also goes
                    // away when parsing throws partway through.
                    TipUtil.closeProgressDialog();
                    TipUtil.log("接口成功返回", response.toString(), 1);
                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject res = new JSONObject(jsonParser);
                    // getString throws JSONException when "code" or "message" is absent; the catch
                    // then shows the generic service-error toast.
                    String code = res.getString("code");
                    String message = res.getString("message");
                    // Android's getString returns a JSON number as its text, so the code 200 sent
                    // either as a number or as a string reaches this branch.
                    if (code.equals("200")) {
                        JSONObject Data = res.getJSONObject("data");
                        mAboutSJT.setContent(Data.getString("content"));
                        mAboutSJT.setAddress(Data.getString("address"));
                        mAboutSJT.setTelephone(Data.getString("telephone"));
                        mAboutSJT.setImage(Data.getString("image"));
                    } else {
                        TipUtil.showToast(message, AboutSJTActivity.this, 1);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    TipUtil.showToast(getResources().getString(R.string.error_service), AboutSJTActivity.this, 1);

                }
                TipUtil.closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This covers transport failures and HTTP error statuses that Volley reports, so
                // the network-error text is shown instead of a server message.
                TipUtil.showToast(getResources().getString(R.string.error_network), AboutSJTActivity.this, 1);
                TipUtil.closeProgressDialog();
            }
        });
        mQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch repeats on every resume, including the return from a sub-page, so a later tap
        // sends the freshest fields.
        getAboutSJT();
    }

    /**
     * Reads this package's versionName from PackageManager. If the lookup throws, it returns "".
     * If versionName is null, the concatenation yields the text "null".
     */
    public String getVersion()
        {
            String version = "";
        try
        {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
            return version = "" + version;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads that this activity's queue started in onCreate.
        mQueue.stop();
    }
}
