/*
 * Runs the first step of binding a bank card: the user fills in card number, holder name, ID
 * number and phone, the card number is looked up to fill in the card type, and a verification code
 * is requested before moving on to the confirmation screen. Two Volley POSTs share one request
 * queue; both read the login id, cookie and remember-me token from the "Sjt" preferences when the
 * request is built. The auth-code request stores the login id in a field while building its form,
 * and its success handler then reads that field to pass it forward with the entered values and the
 * launch type.
 */
package com.bradanor.sjt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.BankCard;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.Check;
import com.bradanor.sjt.util.TimeButton;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen for entering a new bank card; network calls are queued on mQueue, which lives from
 * onCreate until onDestroy.
 */
public class AddBankActivity extends BaseActivity {
    private EaseTitleBar titleBar;
    private EditText etBankCardNo;
    private EditText etUserName;
    private EditText etIdCard;
    private EditText etPhone;
    private EditText etBankType;
    private EditText etVcode;
    private TimeButton btnGetVCode;
    /**
     * Filled only while a request builds its form parameters, then reused by the auth-code success
     * handler for the forwarded intent.
     */
    private String userId;
    private Button btn_Next;
    private RequestQueue mQueue;
    /**
     * For real-name users this keeps the full stored ID number while the field shows a masked
     * copy; otherwise it is replaced by the typed value on submit.
     */
    private String idCard;
    private String name;
    /**
     * Compared with "1" to decide whether name and ID are locked to stored values.
     */
    private String isRealName;
    private  String mBackCardType; //银行卡类型
    private LinearLayout lyBackCardType;
    /**
     * Launch type passed through to the confirmation screen as "inPuttype".
     */
    private String Type="0";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sjt_bank_card_add);
        // The queue is created before any listener can fire, so the lookup and submit handlers can
        // always add to it.
        mQueue = Volley.newRequestQueue(this);
        Type = getIntent().getStringExtra("type");
        // A missing or empty "type" extra falls back to "3", so the value forwarded later is never
        // null.
        if(Type == null || Type.equals("")){
            Type="3";
        }
        Log.e("type",Type);
        initViews();
        initEvents();
    }

    private void initViews() {
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        etBankCardNo = (EditText) findViewById(R.id.et_bankcardno);
        etUserName = (EditText) findViewById(R.id.et_username);
        etIdCard = (EditText) findViewById(R.id.et_idcard);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etBankType = (EditText) findViewById(R.id.et_bankcardtype);
        btn_Next = (Button) findViewById(R.id.btn_addnext_bank);
        lyBackCardType =(LinearLayout)findViewById(R.id.addback_cardtype);
    }

    /**
     * Wires the back button, the card-type lookup triggers and the submit button, then pre-fills
     * identity fields from preferences.
     */
    private void initEvents() {
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tapping the card-type row looks up the card only once at least 16 characters are
        // entered, e.g. 15 digits does nothing, 16 sends a request.
        lyBackCardType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etBankCardNo.getText().length()>15) {
                    GetCardBin(etBankCardNo.getText().toString());
                }
            }
        });
        // Leaving the card-number field triggers the same lookup with the same 16-character
        // minimum, so the type is usually filled before the user reaches it.
        etBankCardNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Log.e("catype", "ll");
                    if (etBankCardNo.getText().length() > 15) {
                        GetCardBin(etBankCardNo.getText().toString());
                    }
                }
            }
        });
        btn_Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBindBankCard();
            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
        idCard = sharedPreferences.getString("idCard","");
        name = sharedPreferences.getString("name","");
        isRealName = sharedPreferences.getString("isRealName","");
        // For users marked real-name ("1") the name and ID fields are disabled and filled from
        // preferences so they cannot be edited.
        if (isRealName.equals("1")){
            etUserName.setEnabled(false);
            etIdCard.setEnabled(false);
            etUserName.setText(name);
            // Shows only the first and last four characters, e.g. an 18-character ID becomes its
            // first 4 characters, " **** **** ", and its last 4.
            etIdCard.setText(idCard.substring(0,4)+" **** **** " +
                    idCard.substring(idCard.length()-4,idCard.length()));
        }
    }

    /**
     * 判断绑定银行卡的参数是否正确
     */
    public void saveBindBankCard() {
        // Non-real-name users supply the ID by typing it; real-name users keep the full stored ID
        // instead of the masked text in the field.
        if(!isRealName.equals("1")){
            idCard = etIdCard.getText().toString();
        }
        // Checks run in a fixed order and stop at the first failure, showing one toast: card
        // number, card length, name, ID, phone presence, then phone format.
        if (etBankCardNo.getText().toString() != null && !etBankCardNo.getText().toString().equals("")) {// 银行卡号
            // The card number must be 16 to 19 characters, so 15 fails with the length error and
            // 19 passes while 20 fails.
            if (etBankCardNo.length() >= 16 && etBankCardNo.length() <= 19) {// 银行卡号
                if (etUserName.getText().toString() != null && !etUserName.getText().toString().equals("")) {// 用户名
                    if (etIdCard.getText().toString() != null && !etIdCard.getText().toString().equals("")) {// 身份证号
                        if (etPhone.getText().toString() != null && !etPhone.getText().toString().equals("")) {// 手机号
                            if (!Check.isMobileNO(etPhone.getText().toString())) {
                                TipUtil.showToast(getResources().getString(R.string.error_phone),this,1);
                            } else {
                                // Only input that passed every check reaches the network; nothing
                                // is sent otherwise.
                                sendAuthCode();// 发送验证码
                            }
                        } else {
                            TipUtil.showToast(getResources().getString(R.string.error_no_phone),this,1);
                        }
                    } else {
                        TipUtil.showToast(getResources().getString(R.string.error_no_idcard),this,1);
                    }
                } else {
                    TipUtil.showToast(getResources().getString(R.string.error_no_name),this,1);
                }
            } else {
                TipUtil.showToast(getResources().getString(R.string.error_bankcard),this,1);
            }
        } else {
            TipUtil.showToast(getResources().getString(R.string.error_no_bankno),this,1);
        }
    }

    /**
     * 绑定银行发送验证码接口
     */
    private void sendAuthCode(){
        // Blocks with a progress dialog until the response or error handler closes it.
        TipUtil.openProgressDialog("示例支付",getResources().getString(R.string.error_please_waitting),this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/century/app/account/sendAuthCode",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is closed before parsing so a JSON error still leaves the
                            // screen usable.
                            TipUtil.closeProgressDialog();
                            TipUtil.log("绑定银行卡发送验证码接口成功返回",response.toString(),1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            // Only a "code" of "200" counts as success; any other code shows the
                            // server's message and stays on this screen.
                            if (code.equals("200")) {
                                TipUtil.showToast(message,AddBankActivity.this,1);
                                // Forwards the same trimmed values that were posted, plus the
                                // login id captured during getParams and the launch type, to the
                                // confirmation screen.
                                Intent intent = new Intent();
                                intent.putExtra("payType","2");
                                intent.putExtra("loginId",userId);
                                intent.putExtra("userName",etUserName.getText().toString().trim());
                                intent.putExtra("idCard",idCard.trim());
                                intent.putExtra("bankCardNo",etBankCardNo.getText().toString().trim());
                                intent.putExtra("phone",etPhone.getText().toString().trim());
                                intent.putExtra("cardType",etBankType.getText().toString().trim());
                                intent.putExtra("inPuttype",Type);
                                intent.setClass(AddBankActivity.this ,AddBankCheckActivity.class);
                                startActivity(intent);
                            }else {
                                TipUtil.showToast(message,AddBankActivity.this,1);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service),AddBankActivity.this,1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(getResources().getString(R.string.error_network),AddBankActivity.this,1);
                TipUtil.closeProgressDialog();
            }
        }) {

            // Builds the form body when the request is sent; the login id is read fresh from
            // preferences and also stored in userId for the success handler.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                SharedPreferences sharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                userId = sharedPreferences.getString("userId","");
                map.put("loginId",userId);
                map.put("userName",etUserName.getText().toString().trim());
                // Uses the idCard field, so real-name users send the full stored ID rather than
                // the masked text shown.
                map.put("idCard",idCard.trim());
                map.put("bankCardNo",etBankCardNo.getText().toString().trim());
                map.put("phone",etPhone.getText().toString().trim());
                map.put("cardType",etBankType.getText().toString().trim());
                return map;
            }
            // Sends the stored session cookie and remember-me value together in one Cookie header,
            // joined by a semicolon.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences sharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String cookie = sharedPreferences.getString("cookie", "");
                String rememberMe = sharedPreferences.getString("rememberMe", "");
                HashMap mHashMap = new HashMap<>();
                String allC = cookie + ";" + rememberMe;
                mHashMap.put("Cookie", allC);
                return mHashMap;
            }

        };
        // 20-second timeout with zero retries, so a slow server produces one error callback
        // instead of a duplicate submission.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }

    /**
     * 获取银行卡信息接口
     */
    private void GetCardBin(final String BankCard){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/century/app/account/getCardBin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // No dialog is opened by this lookup; this closes whatever progress
                            // dialog may still be showing.
                            TipUtil.closeProgressDialog();
                            TipUtil.log("接口成功返回",response.toString(),1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            // On "200" the "data" object must contain bankCardNo, bankName,
                            // bankCode and cardTypeName, otherwise getString throws and the
                            // service error toast appears.
                            if (code.equals("200")){
                                JSONObject Data =res.getJSONObject("data");
                                Log.e("data",Data.toString());
                                BankCard bankCard = new BankCard();
                                bankCard.setPhone(Data.getString("bankCardNo"));
                                bankCard.setCardName(Data.getString("bankName"));
                                bankCard.setBankCardNo(Data.getString("bankCardNo"));
                                bankCard.setBankCode(Data.getString("bankCode"));
                                bankCard.setCardTypeName(Data.getString("cardTypeName"));
                                // Only the type name reaches the UI; it is later read back from
                                // the field and posted as "cardType".
                                etBankType.setText(bankCard.getCardTypeName());
                            }else {
                                TipUtil.showToast(message,AddBankActivity.this,1);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service),AddBankActivity.this,1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(getResources().getString(R.string.error_network),AddBankActivity.this,1);
                TipUtil.closeProgressDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                SharedPreferences sharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                userId = sharedPreferences.getString("userId","");
                map.put("loginId",userId);
                // Posts the number captured when the lookup was triggered, not the field's current
                // text.
                map.put("bankCardNo",BankCard);
                return map;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences sharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String cookie = sharedPreferences.getString("cookie", "");
                String rememberMe = sharedPreferences.getString("rememberMe", "");
                HashMap mHashMap = new HashMap<>();
                String allC = cookie + ";" + rememberMe;
                mHashMap.put("Cookie", allC);
                return mHashMap;
            }

        };
        // Same single-attempt 20-second policy as the auth-code request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }



    /**
     * Shows a non-cancelable notice with one button that only dismisses it.
     */
    public void showAppayRes(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.text_prompt));
        builder.setMessage(getResources().getString(R.string.text_unsupported_credit_bank));
        builder.setPositiveButton(getResources().getString(R.string.btn_yes),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);//设置创建的 alert dialog 是否可取消，如果设为false ,则只能通过设定的按钮来取消。
        //使用builder创建出对话框对象
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Stopping the queue halts its dispatchers when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so any response still pending is not delivered afterwards.
        mQueue.stop();
    }
}
