/*
 * Edits the remark kept for one friend. The friend's id and current remark come from intent extras
 * and are shown in the text field. On save, the trimmed text is posted with Volley, along with the
 * login id and a Cookie header built from the "Sjt" shared preferences. A "200" code triggers a
 * contact resync through SjtHelper and closes the screen; any other code shows the server's
 * message.
 */
package com.bradanor.sjt.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 修改好友备注
 * */

public class RemarkActivity extends BaseActivity {

    /**
     * 网络请求工具类
     */
    private RequestQueue mQueue;
    /**
     * Read from the "userId" extra and sent as the friendId parameter.
     */
    private String friendId="";
    /**
     * Holds only the initial remark; the edited text reaches the request through
     * editFriendRemark's parameter.
     */
    private String remark = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_remark);
        // Expects extras to be present with "userId" and "remark" keys.
        friendId = getIntent().getExtras().getString("userId");
        remark = getIntent().getExtras().getString("remark");
        mQueue = Volley.newRequestQueue(this);
        getEtRemark().setText(remark);
    }

    /**
     * Looks the view up again on each call instead of caching it.
     */
    private EditText getEtRemark() {
        return (EditText) findViewById(R.id.et_remark);
    }

    @Override
    public void back(View v) {
        finish();
    }

    public void save(View view) {
        // Leading and trailing spaces are dropped; an empty result is still sent.
        String remark = getEtRemark().getText().toString().trim();
        editFriendRemark(remark);
    }

    /**
     * 修改备注
     */
    private void editFriendRemark(final String remark) {
        // The dialog opened here is closed in both the success and error callbacks.
        TipUtil.openProgressDialog("示例应用", getResources().getString(R.string.error_please_waitting), this);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                "https://www.service.example/century/app/friend/editFriendRemark",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Closing the dialog first means it goes away even when parsing below
                            // throws.
                            TipUtil.closeProgressDialog();
                            TipUtil.log("修改备注", response.toString(), 1);
                            // 解析json
                            JSONTokener jsonParser = new JSONTokener(
                                    response);
                            JSONObject res = new JSONObject(jsonParser);
                            // getString throws if "code" or "message" is missing, which lands in
                            // the catch and shows the service-error toast.
                            String code = res.getString("code");
                            String message = res.getString("message");
                            if (code.equals("200")) {
                                // The syncing flag is cleared before a server fetch is started
                                // with a null argument; the activity then finishes without waiting
                                // for that fetch.
                                SjtHelper.getInstance().setSyncingContactsWithServer(false);
                                SjtHelper.getInstance().asyncFetchContactsFromServer(null);
                                finish();
                            }else {
                                TipUtil.showToast(message,RemarkActivity.this,1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service),
                                    RemarkActivity.this,1);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        TipUtil.showToast(getResources().getString(R.string.error_network),
                                RemarkActivity.this, 1);
                        TipUtil.closeProgressDialog();

                    }
                }) {
            @Override
            protected java.util.Map<String, String> getParams()
                    throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                // The stored login id, or "" if absent, is sent as both loginId and userId.
                String userId = getSharedPreferences("Sjt", MODE_PRIVATE).getString("userId", "");
                map.put("loginId", userId);
                map.put("userId",userId);
                map.put("friendId", friendId);
                // This remark is the captured final parameter, the trimmed edited text, not the
                // field.
                map.put("remark", remark);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");

                HashMap<String, String> localHashMap = new HashMap<String, String>();
                // The header is the stored cookie, a semicolon, then the rememberMe value: "a=1"
                // and "b=2" give "a=1;b=2".
                cookie += (";" + rememberMeValue);
                localHashMap.put("Cookie", cookie);
                return localHashMap;
            }


        };

        mQueue.add(stringRequest);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }
}
