/*
 * Shows the SMS-code step of binding a bank card and posts the bind request once the user has
 * entered a code. Card details come in as intent extras, while the login id and real-name state
 * are read from the "Sjt" preferences. The countdown button sends the code request, and
 * saveBindBankCard sends the bind request. When binding succeeds, real-name data may be stored and
 * the user is routed to one of three screens chosen by inPutType. All three requests go through
 * one Volley queue, which is stopped in onDestroy, and each sends a Cookie header built from
 * stored preferences.
 */
package com.bradanor.sjt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TimeButton;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddBankCheckActivity extends BaseActivity {
    private EditText etVcode;
    private EditText etPhome;
    private TimeButton btnGetVCode;
    private EaseTitleBar titleBar;
    private RequestQueue mQueue;
    private String userName;
    private String bankCardNo;
    private String cardType;
    private String idCard;
    private String phone;
    private String userId;
    private String name;
    /**
     * Chooses the screen opened after a successful bind: "1", "2" or "3". onCreate overwrites it
     * from an extra and falls back to "3" when that extra is null or empty.
     */
    private String inPutType = "3";
    /**
     * Read from preferences in initEvents and defaults to "" when absent. "1" makes the stored
     * idCard replace the extra, and "0" triggers getRealNameInfo after binding. Any other value
     * does neither.
     */
    private String isRealName;
    /**
     * Static, so every instance shares it. It is assigned in onCreate and written in
     * getRealNameInfo's success handler.
     */
    public static SharedPreferences mainSharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sjt_message_nonumber);
        mQueue = Volley.newRequestQueue(this);
        Intent intent = getIntent();
        // A missing extra leaves its field null. These values are sent unchanged in both the code
        // request and the bind request.
        bankCardNo = intent.getStringExtra("bankCardNo");
        cardType = intent.getStringExtra("cardType");
        idCard = intent.getStringExtra("idCard");
        phone = intent.getStringExtra("phone");
        userName = intent.getStringExtra("userName");
        // The extra key is spelled "inPuttype", so callers must use exactly that key.
        inPutType = intent.getStringExtra("inPuttype");
        if(inPutType == null || inPutType.equals("")){
            inPutType = "3";
        }
        Log.e("in",inPutType);
        btnGetVCode = (TimeButton) findViewById(R.id.btn_get_sms_check);
        // Assigned before any request can run, because getRealNameInfo's response handler writes
        // through it.
        mainSharedPreferences = getSharedPreferences("Sjt",
                MODE_PRIVATE);
        btnGetVCode.onCreate(savedInstanceState);
        // initViews must run before initEvents, which uses titleBar, and before etPhome is filled
        // below.
        initViews();
        initEvents();
        // Only displays the phone extra. Both requests send the phone field, not whatever is typed
        // into this EditText.
        etPhome.setText(phone);
        //默认60秒
        btnGetVCode.setTextAfter(getResources().getString(R.string.btn_second))
                .setTextBefore(
                        getResources().getString(R.string.btn_get_verification_code))
                .setLenght(60 * 1000);
        // onCreate itself never calls sendAuthCode. A code request goes out only from the click
        // listener registered in btnSmsVcode.
        btnGetVCode.OnStart();
    }

    private void initViews() {
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        etVcode = (EditText) findViewById(R.id.et_vcode);
        etPhome = (EditText)findViewById(R.id.et_phone);
    }

    private void initEvents() {
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences("Sjt",
                MODE_PRIVATE);
        // Defaults to "" when no user is stored, and is then sent as loginId.
        userId = sharedPreferences.getString("userId", "");
        isRealName = sharedPreferences.getString("isRealName", "");
        // For an already verified user, the stored idCard replaces the one passed in the intent,
        // so both requests send the stored value.
        if (isRealName.equals("1")){
            idCard = sharedPreferences.getString("idCard", "");
            name = sharedPreferences.getString("name", "");
        }
        // Safe to call here because btnGetVCode was already found in onCreate before initEvents
        // ran.
        btnSmsVcode();
    }

    /**
     * 下一步，校验验证码后调用绑定银行卡接口
     * @param view
     */
    public void saveBindBankCard(View view){
        // Rejects an empty code or any code shorter than 6 characters. For example, "12345" shows
        // the error and "123456" proceeds. Longer codes are not rejected here.
        if(etVcode.getText().toString().equals("")||etVcode.length()<6)
            TipUtil.showToast(getResources().getString(R.string.code_defeat), this, 1);
        else{
            bindBankCard();
        }
    }

    // 发送验证码接口
    public void btnSmsVcode() {
        btnGetVCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone and start flag are handed to the countdown button before the request
                // is queued. The result of sendAuthCode does not reset the countdown.
                btnGetVCode.setaPhome(phone);
                btnGetVCode.setStart(true);
                sendAuthCode();
            }
        });
    }
    /**
     * @Method: sendAuthCode.
     * @Description: 绑定银行卡发送验证码的接口
     */
    private void sendAuthCode() {
        // Re-applies the button texts and the 60 000 ms length on every send, the same values set
        // in onCreate.
        btnGetVCode.setTextAfter(getResources().getString(R.string.btn_second))
                .setTextBefore(
                        getResources().getString(R.string.btn_get_verification_code))
                .setLenght(60 * 1000);
        // This dialog is closed by both the success listener and the error listener.
        TipUtil.openProgressDialog("世纪通", getResources().getString(R.string.error_please_waitting), this);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.mobile-pay.example/century/app/account/sendAuthCode",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Closing the dialog before parsing means it is dismissed even when
                            // the body is not valid JSON.
                            TipUtil.closeProgressDialog();
                            TipUtil.log("绑定银行卡发送验证码接口成功返回", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            // getString throws JSONException when "code" or "message" is missing,
                            // and the catch below then shows the service-error toast.
                            String code = res.getString("code");
                            String message = res.getString("message");
                            // Both branches toast the server's message. Nothing else changes on
                            // success, and the user still has to enter the received code.
                            if (code.equals("200")) {
                                TipUtil.showToast(message, AddBankCheckActivity.this, 1);
                            } else {
                                TipUtil.showToast(message, AddBankCheckActivity.this, 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), AddBankCheckActivity.this, 1);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(getResources().getString(R.string.error_network), AddBankCheckActivity.this, 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as the form body of the POST. loginId comes from preferences,
                // and the other values are the intent extras.
                Map<String, String> map = new HashMap<>();
                map.put("loginId", userId);
                map.put("userName", userName);
                map.put("idCard", idCard);
                map.put("bankCardNo", bankCardNo);
                map.put("phone", phone);
                map.put("cardType", cardType);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences sharedPreferences = getSharedPreferences("Sjt",
                        MODE_PRIVATE);
                String cookie = sharedPreferences.getString("cookie", "");
                String rememberMe = sharedPreferences.getString("rememberMe", "");
                HashMap<String, String> headers = new HashMap<String, String>();
                // Joins the two stored values with ";". For example, "a=1" and "b=2" give
                // "a=1;b=2". When neither is stored, the header is just ";".
                String coo = cookie + ";" + rememberMe;
                headers.put("Cookie", coo);
                return headers;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * 绑定银行卡(接口)
     *
     */
    private void bindBankCard() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.mobile-pay.example/century/app/account/bindBankCard",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            TipUtil.closeProgressDialog();
                            TipUtil.log("绑定银行卡接口成功返回", response.toString(), 1);
                            // Parsing follows the same steps as sendAuthCode. A missing "code" or
                            // "message" lands in the catch and shows the service error.
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            if (code.equals("200")) {
                                Log.e("isRealName",isRealName);
                                // getRealNameInfo is only queued here, and navigation below does
                                // not wait for its response. A value of "" or "1" skips it.
                                if (isRealName.equals("0")){
                                    getRealNameInfo();
                                }
                                    // Each case starts its target with payType "2". Any value
                                    // other than "1", "2" or "3" starts no screen. This activity
                                    // is not finished here in either case.
                                    switch (inPutType) {
                                        case "1": // 添加银行卡到钱包充值
                                            Intent it = new Intent();
                                            // With FLAG_ACTIVITY_CLEAR_TOP, if the target is
                                            // already in the task, the activities above it,
                                            // including this one, are closed.
                                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            it.putExtra("payType", "2");
                                            it.setClass(AddBankCheckActivity.this,
                                                    WalletRechareActivity.class);
                                            startActivity(it);
                                            break;
                                        case "2": // 钱包到店消费
                                            Intent intent2 = new Intent();
                                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent2.putExtra("payType", "2");
                                            intent2.setClass(AddBankCheckActivity.this,
                                                    WalletToCosumeActivity.class);
                                            startActivity(intent2);
                                            break;
                                        case "3": // 添加银行卡到提现到银行
                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("payType", "2");
                                            intent.setClass(AddBankCheckActivity.this,
                                                    BankcardActivity.class);
                                            startActivity(intent);
                                            break;
                                    }

                            } else {
                                TipUtil.showToast(message, AddBankCheckActivity.this, 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), AddBankCheckActivity.this, 1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(getResources().getString(R.string.error_network), AddBankCheckActivity.this, 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("loginId", userId);
                map.put("userName", userName);
                map.put("idCard", idCard);
                map.put("bankCardNo", bankCardNo);
                map.put("cardType", cardType);
                map.put("phone", phone);
                // The code is read from the field when Volley builds the body, which happens after
                // saveBindBankCard has checked its length.
                map.put("verificationCode", etVcode.getText().toString());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences sharedPreferences = getSharedPreferences("Sjt",
                        MODE_PRIVATE);
                String cookie = sharedPreferences.getString("cookie", "");
                String rememberMe = sharedPreferences.getString("rememberMe", "");
                HashMap<String, String> headers = new HashMap<>();
                String coo = cookie + ";" + rememberMe;
                headers.put("Cookie", coo);
                return headers;
            }
        };
        // Sets a 20 000 ms timeout with 0 retries, so a bind request that times out is never
        // resent automatically. The backoff multiplier has no effect with zero retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }

    /**
     * @Method: getRealNameInfo.
     * @Description: 获取实名认证信息接口，成功后保存实名信息
     */
    private void getRealNameInfo() {
        // Opens its own progress dialog, which its success and error listeners close.
        TipUtil.openProgressDialog("世纪通", getResources().getString(R.string.error_please_waitting), this);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.mobile-pay.example/century/app/sys/user/getRealNameInfo",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            TipUtil.closeProgressDialog();
                            TipUtil.log("接口成功返回", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            if (code.equals("200")) {

                                // Stores the idCard and userName held by this activity, not values
                                // from the response body. It also sets isRealName to "1", so the
                                // next initEvents takes the verified branch. commit writes
                                // synchronously.
                                SharedPreferences.Editor editor = mainSharedPreferences
                                        .edit();
                                editor.putString("idCard", idCard);
                                editor.putString("name", userName);
                                editor.putString("isRealName", "1");
                                editor.commit();
                            } else {
                                TipUtil.showToast(message, AddBankCheckActivity.this, 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), AddBankCheckActivity.this, 1);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(getResources().getString(R.string.error_network), AddBankCheckActivity.this, 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The only parameter is the login id, and the same Cookie header as the other
                // requests is attached.
                map.put("loginId", userId);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences sharedPreferences = getSharedPreferences("Sjt",
                        MODE_PRIVATE);
                String cookie = sharedPreferences.getString("cookie", "");
                String rememberMe = sharedPreferences.getString("rememberMe", "");
                HashMap<String, String> headers = new HashMap<>();
                String coo = cookie + ";" + rememberMe;
                headers.put("Cookie", coo);
                return headers;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared queue's dispatchers, so requests still waiting in the queue are not
        // processed after the screen is destroyed.
        mQueue.stop();
    }
}
