/*
 * Transfer screen for sending money to a user identified by the "username" extra. Each onResume
 * posts to transferInfo with that username and fills in the recipient's id, nickname and avatar
 * plus the balance. The button checks that a payment password is set and that the amount is
 * non-zero, within the balance and not over the limit. It then starts PaymentActivity with the
 * amount, the recipient id and type "2"; if no password is set, it offers to open
 * Setting_pwdPayActivity. A TextWatcher keeps the amount to at most two decimals and strips
 * redundant leading zeros.
 */
package com.bradanor.sjt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.FileUtil;
import com.bradanor.sjt.util.SrcUtil;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 汇款界面
 */
public class RemitMoneyActivity extends BaseActivity {
    /**用户头像*/
    private ImageView civHeadImage;
    /**用户名*/
    private TextView tvUsername;
    /**
     * Filled from the server's "balance" field and parsed as a double when the button is pressed.
     */
    private TextView tvBalance;
    private EditText etAccountAmount;
    /**网络请求工具类*/
    private RequestQueue mQueue;
    /**用户uid*/
    private String userId="";
    /**头部标题栏*/
    private EaseTitleBar titleBar;
    /**手机号*/
    private TextView tvMobile;
    /**入帐*/
    private Button btnRemintMoney;
    /**传递过来的手机号码*/
    private String username;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_money);
        username = getIntent().getStringExtra("username");
        // The extra must be non-null. finish() only schedules closing, so the rest of onCreate
        // still runs.
        if (username.equals("isFinish")){
           finish();
        }
        mQueue = Volley.newRequestQueue(this);
        initViews();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**查询转账信息*/
        transferInfo();
    }

    /**
     * 初始化事件
     * */
    private void initEvents(){
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvMobile.setText(username);

        btnRemintMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "1" counts as set; a missing key reads "" and opens the
                // dialog instead.
                boolean isSet =  getSharedPreferences("Sjt",MODE_PRIVATE).
                        getString("isCashPwdSet","").equals("1");
                /**判断有未设定支付密码*/
                if (isSet){
                    String accountAmount = etAccountAmount.getText().toString();

                    String balance = tvBalance.getText().toString();
                    // Only "" and "0" are rejected here; a value such as "0.00" moves on to the
                    // later checks.
                    if (accountAmount.equals("") || accountAmount.equals("0")){
                        TipUtil.showToast(getResources().getString(R.string
                                .error_please_input_pay_amount),RemitMoneyActivity.this,1);
                    }else {
                        // Both texts must parse as numbers, or parseDouble throws
                        // NumberFormatException.
                        double abalance = Double.parseDouble(balance);
                        double account = Double.parseDouble(accountAmount);
                        // userId stays "" until transferInfo succeeds, so a press before that does
                        // nothing.
                        if (!userId.equals("")){
                            // For example, a balance of 50 with an amount of 80 shows the
                            // not-enough toast, and a zero balance blocks any amount.
                            if (abalance == 0 || abalance < account){
                                TipUtil.showToast(getResources().getString(R.string.error_balance_not_enough),
                                        RemitMoneyActivity.this,1);
                            }else {
                                // When SrcUtil.toAcoument returns true, the over-a-million toast
                                // is shown instead of continuing.
                                if (SrcUtil.toAcoument(accountAmount)){
                                    TipUtil.showToast(getResources().getString(
                                            R.string.error_amount_greater_million),RemitMoneyActivity.this,1);
                                }else {
                                    Intent intent = new Intent();
                                    intent.setClass(RemitMoneyActivity.this,PaymentActivity.class);
                                    intent.putExtra("accountAmount",accountAmount);
                                    intent.putExtra("merchantId",userId);
                                    /**type为2表示转账*/
                                    intent.putExtra("type","2");
                                    startActivity(intent);
                                    // Clears the field after launching the payment, so returning
                                    // shows an empty amount.
                                    etAccountAmount.setText("");
                                }
                            }
                        }


                    }
                    /**未设定*/
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RemitMoneyActivity.this);
                    builder.setTitle(getResources().getString(R.string.text_prompt));
                    builder.setMessage(getResources().getString(R.string.text_hint_notset_password));
                    builder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(RemitMoneyActivity.this,Setting_pwdPayActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Back cannot dismiss the dialog; the user must press yes or no.
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
        });

        etAccountAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().contains(".")) {
                    // Digits after the decimal point are counted: "12.345" has length 6 and the
                    // point at 2, giving 6-1-2 = 3 > 2, so it is cut to subSequence(0, 5) =
                    // "12.34" and the cursor moves to the end.
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                        charSequence = charSequence.toString()
                                .subSequence(0,
                                        charSequence.toString().indexOf(".") + 3);
                        // setText re-enters this watcher with the shortened text, which then
                        // passes the checks.
                        etAccountAmount.setText(charSequence);
                        etAccountAmount.setSelection(charSequence.length());
                    }
                }
                // Text that is exactly "." becomes "0." with the cursor placed after the point.
                if (charSequence.toString().trim().substring(0).equals(".")) {
                    charSequence = "0" + charSequence;
                    etAccountAmount.setText(charSequence);
                    etAccountAmount.setSelection(2);
                }

                // A leading zero followed by anything but a point is cut back to "0": "05" becomes
                // "0", while "0.5" is kept.
                if (charSequence.toString().startsWith("0")
                        && charSequence.toString().trim().length() > 1) {
                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                        etAccountAmount.setText(charSequence.subSequence(0, 1));
                        etAccountAmount.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * 初始化布局
     * */
    private void initViews(){
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        tvUsername = (TextView) findViewById(R.id.tv_username);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        btnRemintMoney = (Button) findViewById(R.id.btn_remint_money);
        btnRemintMoney = (Button) findViewById(R.id.btn_remint_money);
        etAccountAmount = (EditText) findViewById(R.id.et_account_amount);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        civHeadImage = (ImageView) findViewById(R.id.civ_headimage);
    }

    /**
     * 查询转账信息接口
     * */
    private void transferInfo() {
        TipUtil.openProgressDialog("示例应用",
                getResources().getString(R.string.error_please_waitting), this);
        // The recipient's username is appended to the path; the body carries only the logged-in
        // loginId.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                "https://www.service.example/century/app/sys/user/transferInfo/"+username,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            TipUtil.log("查询转账信息接口成功返回"
                                    , response.toString(), 1);
                            // 解析json

                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");

                            if (code.equals("200")) {
                                JSONObject data = res.getJSONObject("data");
                                // The recipient's id is stored here and later passed to
                                // PaymentActivity as merchantId; it also unlocks the button logic.
                                userId = data.getString("userId");
                                String image = data.getString("image");
                                tvBalance.setText(data.getString("balance"));
                                tvUsername.setText(data.getString("nickName"));
                                // The avatar is loaded only when the server returns a non-empty
                                // image path.
                                if (!"".equals(image)) {
                                    FileUtil.setupBigImage(image,
                                            mQueue, civHeadImage);

                                }
                            }else {
                                TipUtil.showToast(message,RemitMoneyActivity.this,1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service),
                                    RemitMoneyActivity.this,1);
                        }
                        // Placed after the try/catch, so the dialog closes after either a good
                        // parse or a JSONException.
                        TipUtil.closeProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        TipUtil.showToast(getResources().getString(R.string.error_network),
                                RemitMoneyActivity.this,1);
                        TipUtil.closeProgressDialog();
                    }
                }) {
            @Override
            protected java.util.Map<String, String> getParams()
                    throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                // This local variable shadows the field: it is the logged-in user's id, not the
                // recipient's.
                String userId = getSharedPreferences("Sjt", MODE_PRIVATE).getString("userId","");
                map.put("loginId",userId);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt",MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie","");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe","");

                HashMap<String, String> localHashMap = new HashMap<String, String>();
                // Same Cookie format as elsewhere: the stored cookie, a semicolon, then the
                // rememberMe value.
                cookie +=   (";"+rememberMeValue);
                localHashMap.put("Cookie", cookie);
                return localHashMap;
            }
        };
        mQueue.add(stringRequest);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue used for both the info request and the avatar load.
        mQueue.stop();
    }
}
