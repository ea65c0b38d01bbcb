/*
 * Confirms a payment (type "1") or a transfer (type "2") with an SMS code. onCreate reads the
 * amount, merchant and discount extras, and picks the title and endpoint by type. It then wires
 * the code button, which checks the stored mobile number, starts the button's one-minute countdown
 * and POSTs the apply request. A successful reply to that request supplies orderNo. The pay button
 * checks that an orderNo has been received and that a code was typed. Each request carries the
 * user id from the "Sjt" preferences and a Cookie header built from the stored cookie and
 * remember-me value.
 */
package com.bradanor.sjt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.bradanor.sjt.util.Check;
import com.bradanor.sjt.util.TimeButton;
import com.bradanor.sjt.util.TipUtil;
import com.bradanor.sjt.window.SelectPicPopupWindow;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 支付、汇款界面
 */
public class PaymentActivity extends BaseActivity {
    private EditText etPhone;
    private EditText etVcode;
    private Button btnPay;
    private Handler mHandler;
    private RequestQueue mQueue;
    /**
     * Filled from preferences in initEvents, before any tap on the code button can read it.
     */
    private String mobile = "";
    /**
     * Stays empty until a code request succeeds; the pay button treats empty as "no code requested
     * yet".
     */
    private String orderNo = "";
    private String cashPwd = "";

    /**
     * Amount, receiver, type and discount values are copied from the intent extras in onCreate and
     * sent by sendAuthCode.
     */
    private String orderAmount;
    private String merchantId;
    private String type;
    private int times;

    private String toPayType;

    private String discount;
    private String discountAmount;
    private String amount;
    private String bankCardNo;

    private TimeButton btnGetVCode;
    /**
     * Endpoint set in onCreate by type; for any type other than "1" or "2" it stays empty and the
     * code button gets no click listener.
     */
    private String webHost = "";
    TimerTask task;
    Timer timer;

    private EaseTitleBar titleBar;
    SelectPicPopupWindow menuWindow; //弹出框

    //弹出框的点击事件：关闭弹出框
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Intent intent = getIntent();
        orderAmount = intent.getStringExtra("orderAmount");
        merchantId = intent.getStringExtra("merchantId");
        type = intent.getStringExtra("type");
        discount = intent.getStringExtra("discount");
        discountAmount = intent.getStringExtra("discountAmount");
        toPayType = intent.getStringExtra("toPayType");

        mQueue = Volley.newRequestQueue(this);
        btnGetVCode = (TimeButton) findViewById(R.id.btn_get_sms_check);
        Log.e("pay", orderAmount + "&" + merchantId + "&" + discount + "&" + discountAmount);
        // Hands the saved state on to the countdown button before the views are wired.
        btnGetVCode.onCreate(savedInstanceState);
        initView();
        initEvents();
        // The title, endpoint and code-button listener are set only for types "1" and "2".
        if (type.equals("1")) {
            titleBar.setTitle(getResources().getString(R.string.tab_confirm_pay));
            webHost = "https://www.sampleserver.example/server/app/account/applyConsume";
            btnSmsVcode();
        } else if (type.equals("2")) {
            titleBar.setTitle(getResources().getString(R.string.tab_confirm_giro));
            webHost = "https://www.sampleserver.example/server/app/account/applyTransfer";
            btnSmsVcode();
        }

    }

    private void initEvents() {
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //获取手机号
        SharedPreferences sharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "");
        // Masks the number for display, keeping the first three and last four digits:
        // "12345678901" shows as "123 **** 8901".
        etPhone.setText(mobile.substring(0, 3) + " **** " + mobile.substring(mobile.length() - 4, mobile.length()));
        
        btnPay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String verificationCode = etVcode.getText().toString();
                // Checks run in order: a missing orderNo is reported first, then an empty code.
                if (orderNo.equals("")) {
                    TipUtil.showToast(getResources().getString(R.string.error_again_get_vcode), PaymentActivity.this, 1);
                } else if (verificationCode.equals("")) {
                    TipUtil.showToast(getResources().getString(R.string.code_defeat), PaymentActivity.this, 1);
                }
                
            }
        });

    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);

        etPhone = (EditText) findViewById(R.id.et_phone);
        btnPay = (Button) findViewById(R.id.btn_pay);
        etVcode = (EditText) findViewById(R.id.et_vcode);
    }

    public void btnSmsVcode() {
        btnGetVCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is given the number before it is validated.
                btnGetVCode.setaPhome(mobile);
                if (!Check.isMobileNO(mobile)) {
                    TipUtil.showToast(getResources().getString(R.string.error_phone), PaymentActivity.this, 1);
                } else {
                    // The countdown is started before the request is sent, so the button waits out
                    // its period whether or not the request succeeds.
                    btnGetVCode.setStart(true);
                    sendAuthCode();
                }
            }
        });
    }


    private void sendAuthCode() {
        TipUtil.openProgressDialog("SamplePay", this.getResources().getString(R.string.error_please_waitting), this);
        // Sets the countdown texts and its length: 1 * 60000L ms, i.e. 60 seconds.
        btnGetVCode.setTextAfter(PaymentActivity.this.getResources().getString(R.string.btn_second)).setTextBefore(PaymentActivity.this.getResources().getString(R.string.btn_get_verification_code)).setLenght(1 * 60000L);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, webHost, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    // The dialog is closed first, so it closes even if parsing then throws.
                    TipUtil.closeProgressDialog();
                    TipUtil.log("支付验证码发送接口成功返回", response.toString(), 1);
                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject res = new JSONObject(jsonParser);
                    String code = res.getString("code");
                    String message = res.getString("message");

                    if (code.equals("200")) {
                        TipUtil.showToast(PaymentActivity.this.getResources().getString(R.string.error_sending_success), PaymentActivity.this, 1);
                        JSONObject data = res.getJSONObject("data");
                        // orderNo is taken from data.orderNo of a "200" reply; a later successful
                        // request overwrites it.
                        orderNo = data.getString("orderNo");
                    } else {
                        TipUtil.showToast(message, PaymentActivity.this, 1);
                        TipUtil.log(PaymentActivity.this.getResources().getString(R.string.error_sending_fail), message.toString(), 1);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    TipUtil.showToast(PaymentActivity.this.getResources().getString(R.string.error_service), PaymentActivity.this, 1);
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(PaymentActivity.this.getResources().getString(R.string.error_network), PaymentActivity.this, 1);
                // Network errors close the dialog but leave orderNo as it was.
                TipUtil.closeProgressDialog();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                SharedPreferences mainSharedPreferences = PaymentActivity.this.getSharedPreferences("Sjt", MODE_PRIVATE);
                String userId = mainSharedPreferences.getString("userId", "");
                // Payments also send the discounted amount and the discount; transfers send only
                // payer, login, amount and receiver. Key spellings such as "recieverId" and
                // "Discount" are sent exactly as written.
                if (type.equals("1")) {
                    map.put("payerId", userId);
                    map.put("loginId", userId);
                    map.put("accountAmount", orderAmount);
                    map.put("recieverId", merchantId);
                    map.put("afterDiscountAmount", discountAmount);
                    map.put("Discount", discount);
                } else {
                    map.put("payerId", userId);
                    map.put("loginId", userId);
                    map.put("accountAmount", orderAmount);
                    map.put("recieverId", merchantId);
                }
                TipUtil.log("message" + webHost, map.toString(), 1);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = PaymentActivity.this.getSharedPreferences("Sjt", MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");//抓取RememberMe值
                Map<String, String> headers = new HashMap<String, String>();
                // Joins the stored cookie and remember-me value with ";"; with neither stored the
                // header is just ";".
                cookie = cookie + ";" + rememberMeValue;
                headers.put("Cookie", cookie);
                return headers;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's threads once the activity is destroyed.
        mQueue.stop();
    }
}
