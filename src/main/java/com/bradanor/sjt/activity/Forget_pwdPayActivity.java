/*
 * Lets the user reset a six-digit payment password by first requesting an SMS code for the stored
 * phone number and then posting the new password (Base64-encoded) together with that code. The
 * code button checks the number with Check, starts the countdown and calls smsVcode; the submit
 * button calls LocalValid and then forgetPassWard. LocalValid fills the password and smsVCode
 * fields that forgetPassWard and its getParams read, so it must run first. Both requests send the
 * login id from shared preferences and a Cookie header built from the stored cookie and
 * remember-me values. After a successful reset the "setpwd" extra decides whether the settings
 * screen opens or this screen closes.
 */
package com.bradanor.sjt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.Base64Utils;
import com.bradanor.sjt.util.Check;
import com.bradanor.sjt.util.TimeButton;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 找回支付密码
 */
public class Forget_pwdPayActivity extends BaseActivity {
    private EaseTitleBar titleBar;
    private Button Btn_Subimt;//提交
    private TimeButton getVCode;//验证码

    private EditText aPhome;//手机
    private com.jungly.gridpasswordview.GridPasswordView newPwd;//新支付密码
    private EditText Number_YZ;//验证码

    /**
     * Read from the "setpwd" intent extra in onCreate and only compared with "1" after a
     * successful reset.
     */
    private String setPwd;//为"1"时成功后进入设置界面

    private RequestQueue mQueue;
    private String password;//新支付密码
    private String smsVCode;//短信验证码
    private String mobile = "";//手机号码
    /**
     * Result of the last LocalValid call.
     */
    private Boolean isOK = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sjt_paypwd_forget);
        // The starting intent must carry extras, because getExtras() is dereferenced directly.
        setPwd = this.getIntent().getExtras().getString("setpwd");
        mQueue = Volley.newRequestQueue(Forget_pwdPayActivity.this);
        newPwd = (com.jungly.gridpasswordview.GridPasswordView) findViewById(R.id.paypwdf_new);
        aPhome = (EditText) findViewById(R.id.paypwdf_phone);
        Number_YZ = (EditText) findViewById(R.id.paypwdf_yzm);
        Btn_Subimt = (Button) findViewById(R.id.btn_payf_submit);
        getVCode = (TimeButton) findViewById(R.id.btn_get_payf_check);
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);

        getVCode.onCreate(savedInstanceState);
        initView();
    }

    //初始化
    private void initView() {
        // The full number stays in this field and is what both requests send; only the text shown
        // on screen is masked.
        mobile = getSharedPreferences("Sjt", 0).getString("mobile", "");
        // Keeps the first three and last four characters, e.g. "13812345678" is shown as "138 ****
        // 5678".
        aPhome.setText(mobile.substring(0, 3) + " **** " + mobile.substring(mobile.length() - 4, mobile.length()));//初始化手机的显示
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Forget_pwdPayActivity.this.finish();
            }
        });

        //保  存
        Btn_Subimt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (LocalValid()) {
                    forgetPassWard();
                }
            }
        });
        //获取验证码
        getVCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The number is handed to the countdown button before it is validated.
                getVCode.setaPhome(mobile);
                //判断手机号码是否正确
                if (!Check.isMobileNO(mobile)) {
                    TipUtil.showToast(getResources().getString(R.string.error_no_phone), Forget_pwdPayActivity.this, 1);
                } else {
                    // The countdown is started before the request is sent, so it runs whatever the
                    // server answers.
                    getVCode.setStart(true);
                    //发送短信验证码
                    smsVcode(mobile);
                }
            }
        });


    }

    //点击提交按钮进行本地判断
    public Boolean LocalValid() {
        // Reset on each call so that an earlier pass cannot carry over into this one.
        isOK = false;
        // Stores the password and the typed code in fields, which forgetPassWard and its getParams
        // read later.
        password = newPwd.getPassWord();
        smsVCode = Number_YZ.getText().toString();
        // Checks run in order and only the first failure is shown, e.g. a five-digit password
        // gives the new-password error and returns false without checking the code.
        if (mobile.equals("") || mobile.length() != 11) {
            TipUtil.showToast(getResources().getString(R.string.error_no_phone), Forget_pwdPayActivity.this, 1);
        } else if (password.equals("") || password.length() != 6) {
            TipUtil.showToast(getResources().getString(R.string.error_no_new_password), Forget_pwdPayActivity.this, 1);
        } else if (smsVCode.length() != 6) {
            TipUtil.showToast(getResources().getString(R.string.error_no_vcode), Forget_pwdPayActivity.this, 1);
        } else {
            isOK = true;
        }
        return isOK;
    }

    //修改支付密码请求
    private void forgetPassWard() {

        //新密码Base64编码
        byte[] encodePwd = password.getBytes();
        // Encodes the default-charset bytes of the password, e.g. "123456" becomes "MTIzNDU2"; it
        // is declared final so the anonymous getParams can capture it.
        final String npwd = Base64Utils.encode(encodePwd);
        // Both the success and the error listener close this dialog.
        TipUtil.openProgressDialog("世纪通", getResources().getString(R.string.error_please_waitting), Forget_pwdPayActivity.this);
        //建立请求
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.sjt.example/century/app/sys/user/forgetCashPwd",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is closed before parsing, so a malformed reply still
                            // dismisses it.
                            TipUtil.closeProgressDialog();//关闭等待框
                            TipUtil.log("获取成功", response.toString(), 1);

                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            // The code is compared as the string "200"; any other code shows the
                            // server's own message.
                            if (code.equals("200")) {
                                //显示成功Toast
                                TipUtil.showToast(getResources().getString(R.string.reset_success), Forget_pwdPayActivity.this, 1);
                                // On the "1" branch the settings screen is opened and this
                                // activity is not finished.
                                if (setPwd.equals("1")) {
                                    Intent intent = new Intent();
                                    intent.setClass(Forget_pwdPayActivity.this, SettingActivity.class);
                                    startActivity(intent);
                                } else {
                                    Forget_pwdPayActivity.this.finish();
                                }

                            } else {
                                TipUtil.showToast(message, Forget_pwdPayActivity.this, 1);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), Forget_pwdPayActivity.this, 1);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TipUtil.showToast(getResources().getString(R.string.error_network), Forget_pwdPayActivity.this, 1);
                        TipUtil.closeProgressDialog();//关闭等待框
                    }
                }) {
            //这个是发送参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so the fields hold the
                // values from the last LocalValid.
                Map<String, String> map = new HashMap<String, String>();
                String userId = getSharedPreferences("Sjt", 0).getString("userId", "");
                map.put("loginId", userId);
                map.put("mobile", mobile.trim());
                map.put("password", npwd.trim());
                map.put("validCode", smsVCode.trim());

                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt",
                        0);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap();
                // The stored cookie and the remember-me value are joined with ";" into one Cookie
                // header.
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);
                return localHashMap;
            }
        };
        //向volley中 add request
        mQueue.add(stringRequest);
    }

    //获取短信校验码
    private void smsVcode(final String mobile) {
        // Sets the countdown labels and a length of 60000, passed to setLenght, before the request
        // is queued.
        getVCode.setTextAfter(getResources().getString(R.string.btn_second)).setTextBefore(getResources().getString(R.string.btn_get_verification_code)).setLenght(60000);
        StringRequest regStringRequest = new StringRequest(Request.Method.POST, "https://www.sjt.example/century/app/sys/user/forgetCashPwd/sendAuthCode", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    TipUtil.closeProgressDialog();//关闭等待框
                    TipUtil.log("获取短信校验码接口返回", response, 1);

                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject res = new JSONObject(jsonParser);
                    String code = res.getString("code");
                    String message = res.getString("message");
                    if (code.equals("200")) {
                        //显示成功Toast
                        TipUtil.showToast(getResources().getString(R.string.error_smsvcode_success), Forget_pwdPayActivity.this, 1);

                    } else {
                        TipUtil.showToast(message, Forget_pwdPayActivity.this, 1);
                    }
                } catch (JSONException e) {
                    TipUtil.closeProgressDialog();
                    TipUtil.showToast(getResources().getString(R.string.error_service), Forget_pwdPayActivity.this, 1);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                TipUtil.showToast(getResources().getString(R.string.error_network), Forget_pwdPayActivity.this, 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                String userId = getSharedPreferences("Sjt", 0).getString("userId", "");
                map.put("loginId", userId);
                // This is the method parameter, which shadows the field, and it is sent without
                // trimming.
                map.put("mobile", mobile);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt",
                        0);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap();
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);
                return localHashMap;
            }
        };
        mQueue.add(regStringRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        // Cancels requests tagged with this activity and stops the queue created in onCreate.
        mQueue.cancelAll(this);
        mQueue.stop();
        super.onDestroy();

    }
}
