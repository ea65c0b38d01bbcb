/*
 * Shows one activity's details and lets the user register for it. onCreate reads the "sysid" extra
 * and posts to the activity detail endpoint with that id on the path. When the reply's "code" is
 * "200", it copies the fields of "data" into the title, WebView and date/time views. joinActivity
 * posts a registration for the same id, sending the stored user id as the "loginId" form field and
 * the stored cookie values as a Cookie header. It then shows the outcome in a toast and, on a
 * "200" or "500" code, closes the screen. Both requests go through the Volley queue held in
 * mQueqe.
 */
package com.bradanor.sjt.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ActivityDetailActivity extends Activity {

    /**
     * Volley queue for this screen; onCreate creates it, and joinActivity replaces it with a new
     * queue on every call.
     */
    private RequestQueue mQueqe;

    private TextView mTVtitle;
    private WebView mWVcontent;
    private TextView mTVactivityCast;
    private TextView mTVreward;
    private TextView mTVstartDate;
    private TextView mTVstartTime;
    private TextView mTVendDate;
    private TextView mTVendTime;
    private EaseTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);

        mTVtitle = (TextView) findViewById(R.id.activity_detail_title);
        mWVcontent = (WebView) findViewById(R.id.activity_detail_webview);
        mTVactivityCast = (TextView) findViewById(R.id.activity_detail_activityCast);
        mTVreward = (TextView) findViewById(R.id.activity_detail_reward);
        mTVstartDate = (TextView) findViewById(R.id.activity_detail_startDate);
        mTVstartTime = (TextView) findViewById(R.id.activity_detail_startTime);
        mTVendDate = (TextView) findViewById(R.id.activity_detail_endDate);
        mTVendTime = (TextView) findViewById(R.id.activity_detail_endTime);
        //标题
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        // The back arrow on the left of the title bar just finishes the activity.
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mQueqe = Volley.newRequestQueue(this);
        // Id of the activity to show, put into the Intent by the list screen; string concatenation
        // turns a missing extra into a path ending in "null".
        String adId = getIntent().getStringExtra("sysid");
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.app.example/century/api/activity/activityDetail/" + adId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //这个方法会在请求成功后被调用
                        try {
                            // The body is parsed as a JSON object and its "code" is read as a
                            // string, since getString converts a numeric 200 to "200"; any other
                            // code leaves the views untouched.
                            JSONTokener jsonTokener = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonTokener);
                            String code = res.getString("code");

                            if (code.equals("200")) {
                                Log.e("获取成功", response);
                                JSONObject data = res.getJSONObject("data");
                                String title = data.getString("title");
                                String content = data.getString("content");
                                String activityCast = data.getString("activityCast");
                                String reward = data.getString("reward");
                                String startDate = data.getString("startDate");
                                String startTime = data.getString("startTime");
                                String endDate = data.getString("endDate");
                                String endTime = data.getString("endTime");

                                mTVtitle.setText(title);
                                // The HTML content is prefixed with eight &nbsp sequences so its
                                // first line appears indented, and is loaded with an empty base
                                // URL and history URL.
                                mWVcontent.loadDataWithBaseURL("", "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp"+content, "text/html", "utf-8", "");
                                mTVactivityCast.setText(activityCast);
                                mTVreward.setText(reward);
                                mTVstartDate.setText(startDate);
                                mTVstartTime.setText(startTime);
                                mTVendDate.setText(endDate);
                                mTVendTime.setText(endTime);
                            }

                        } catch (JSONException e) {
                            // Every field is read before any view is set, so a missing field or a
                            // malformed body leaves all views unchanged.
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed request is ignored, so the screen keeps whatever the layout shows.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //这个方法会在请求失败后被调用
                    }
                }
        ) {
        }
                ;
        mQueqe.add(stringRequest);

    }


    /**
     * Click handler taking the clicked View; it registers the current user for the activity named
     * by the "sysid" extra.
     */
    public void joinActivity(View view) {
        mQueqe = Volley.newRequestQueue(this);
        final String activityId = getIntent().getStringExtra("sysid");
        // The user id stored under "userId" in the "Sjt" preferences doubles as the login check:
        // an absent or empty value shows the not-logged-in toast and sends nothing.
        final String loginid = getSharedPreferences("Sjt", MODE_PRIVATE).getString("userId", "");
        if (loginid.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.text_no_loging), Toast.LENGTH_LONG).show();
        } else {
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://www.app.example/century/app/activity/activityRegister/" + activityId,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.e("参加成功", s);
                            try {
                                JSONTokener jsonTokener = new JSONTokener(s);
                                JSONObject activityCAll = new JSONObject(jsonTokener);
                                String code = activityCAll.getString("code");
                                // Only "200" and "500" produce a toast and close the screen; any
                                // other code leaves the screen open with no message.
                                if (code.equals("200")) {
                                    Toast.makeText(ActivityDetailActivity.this, getResources().getString(R.string.text_join_success), Toast.LENGTH_LONG).show();
                                    finish();
                                } else if (code.equals("500")) {
                                    Toast.makeText(ActivityDetailActivity.this, getResources().getString(R.string.text_join_fail), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // An unparseable reply shows the service-error toast and keeps the
                                // screen open so the user can retry.
                                Toast.makeText(ActivityDetailActivity.this, getResources().getString(R.string.error_service), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.d("volleyError:", volleyError.getMessage(), volleyError);
                            Toast.makeText(ActivityDetailActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                // Sent as the POST form body; Volley calls this when it builds the request body.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("loginId", loginid);
                    return map;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    SharedPreferences sp = getSharedPreferences("Sjt", MODE_PRIVATE);
                    String cookie = sp.getString("cookie", "");
                    String rememberme = sp.getString("rememberMe", "");
                    HashMap headers = new HashMap();
                    // The stored cookie and rememberMe values are joined with ";" into a single
                    // Cookie header.
                    String cookies = cookie + ";" + rememberme;
                    headers.put("Cookie", cookies);
                    return headers;
                }
            };
            mQueqe.add(stringRequest);
        }
    }
}
