/*
 * Lets the user pay a merchant an entered amount at the merchant's discount, either from the
 * account balance or through a bank card payment. On activity creation it reads the merchant and
 * pay type from the host activity's intent, binds the views and requests the shop detail. Only
 * when that request returns code 200 does countAmount pick the discount and initEvents attach the
 * amount watcher and pay listeners. onResume reloads the pay-method list that the selection dialog
 * shows; the dialog's choice sets toPayType and cardNo, which BuyPay reads to route to the balance
 * popup or the card consume request. Every request goes through one Volley queue, tagged with the
 * fragment and cancelled in onDestroy.
 */
package com.bradanor.sjt.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayAssistEx;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.AddBankActivity;
import com.bradanor.sjt.activity.Setting_pwdPayActivity;
import com.bradanor.sjt.adapter.ChoosePayAdapter;
import com.bradanor.sjt.entity.BankCard;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.util.SrcUtil;
import com.bradanor.sjt.util.TipUtil;
import com.bradanor.sjt.window.SelectPicPopupWindow;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 商家详情页面支付fragment
 */
public class MerchantItemPayFragment extends BaseFragment {

    /**
     * Returns the order number taken from a successful card consume response, or "" if no such
     * response has arrived yet.
     */
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    private LinearLayout tvBalanceLayout, VIPrebateLayout;
    private Handler mHandler;
    SelectPicPopupWindow menuWindow;
    private String orderNo = "";
    private EditText etAccountRebate, etAccountAmount;
    /**
     * Hold the entered amount, the discount fraction and their product; bigDecimalMultiply stays
     * null until the amount field first holds text, and BuyPay sends its string form as the
     * discount amount.
     */
    private BigDecimal bigDecimal, bigDecimal2, bigDecimalMultiply;// 返利扣商家支付金额
    private String payType, isVIP = "";
    private ChoosePayAdapter adapter;
    private List<BankCard> mDatalist;
    private LinearLayout Layout_addBankPay, accountLayout, rebateLayout, payTypeLayout;
    private ListView listView;
    private TextView tvBalance, tvRebate, tvPayS, VIPrebate;
    /**
     * cardNo holds the chosen entry's number, prefixed with ￥ when the balance entry is chosen;
     * merchantId is set only from the shop detail response.
     */
    private String Bamount, balance, amount, aBalance, cardNo = "", merchantId, aRebateAccount;
    private Button btnPay;
    /**
     * Discount divided by 10, set in initEvents; for example "9.5" becomes 0.95.
     */
    private Double rebates = 0.0;
    private Double account = 0.0; // etAccountAmount实际输入添加
    private Double multiply = 0.0; // 返利金额
    private Context mContext;
    private View view0, view1, view2;
    private RequestQueue mQueue;
    private MerchantList aMerchant;
    /**
     * Overwritten field by field with the entry picked in the pay-method dialog.
     */
    private final BankCard payBack = new BankCard();// 选择支付方式
    /**
     * Starts at "1", so if nothing is picked in the dialog, BuyPay takes the balance path.
     */
    private String toPayType = "1";// 转账类型（1余额，2银行卡）

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.sjt_merchant_pay_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mQueue = Volley.newRequestQueue(getActivity());
        // 接收传过来的支付类型及商家
        Intent intent = getActivity().getIntent();
        payType = intent.getStringExtra("payType");
        aMerchant = (MerchantList) intent.getSerializableExtra("Merchant");
        // Must run before shopDetail, because the response handlers write to the views looked up
        // here.
        initViews(); // 初始化
        // The intent's merchant supplies only the shop id; the shop detail response then replaces
        // aMerchant.
        shopDetail(aMerchant.getShopId());// 获得商家详情及返利比例
    }

    /**
     * 初始化事件
     *
     * @return void
     */
    private void initEvents(final String rebate) {
        // 转换成小数
        rebates = Double.parseDouble(rebate);
        // A discount string of "9.5" gives 0.95, and "10" gives 1.0, so the amount stays
        // unchanged.
        rebates = rebates / 10;

        // Builds a new selection dialog on each tap, showing the current contents of mDatalist.
        payTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        // 支付结束
        etAccountAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The keyboard's Next action submits the payment just like the pay button;
                // returning true consumes the event so focus does not move.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {// 下一步
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    // 发送
                    BuyPay(rebate);
                    return true;
                }
                return false;
            }
        });
        // 添加监听事件
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen discount string is passed through unchanged and sent as the discount
                // parameter.
                BuyPay(rebate);
            }
        });
        // 返利金额
        etAccountAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Cuts input to two decimals, e.g. "12.345" becomes "12.34"; setText re-enters
                // this watcher, and the second pass finds nothing to cut, and setSelection keeps
                // the cursor at the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                        etAccountAmount.setText(s);
                        etAccountAmount.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    etAccountAmount.setText(s);
                    etAccountAmount.setSelection(2);
                }

                // A leading zero followed by anything but a dot is reduced to "0", e.g. "05"
                // becomes "0"; returning skips further checks for this edit.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        etAccountAmount.setText(s.subSequence(0, 1));
                        etAccountAmount.setSelection(1);
                        return;
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every change, including programmatic setText, so clearing the field
                // in paytoBankCard also blanks the rebate field.
                amount = etAccountAmount.getText().toString();
                if (!amount.equals("") && amount != null) {
                    account = Double.parseDouble(etAccountAmount.getText().toString());
                    // Going through Double.toString gives the decimal as written, so 0.95 becomes
                    // exactly 0.95 rather than its longer binary expansion.
                    bigDecimal = new BigDecimal(Double.toString(account));
                    bigDecimal2 = new BigDecimal(Double.toString(rebates));
                    bigDecimalMultiply = bigDecimal.multiply(bigDecimal2);
                    // Rounds half up to two places: 100 × 0.95 = 95.00, and 12.35 × 0.9 = 11.115
                    // becomes 11.12.
                    bigDecimalMultiply = bigDecimalMultiply.setScale(2, BigDecimal.ROUND_HALF_UP);
                    multiply = bigDecimalMultiply.doubleValue();
                    // 返利款
                    NumberFormat formatterr = NumberFormat.getCurrencyInstance();
                    formatterr.setMinimumFractionDigits(2);// 小数点最少两位
                    formatterr.setMaximumFractionDigits(2);// 小数点最多两位
                    // Formats with the default locale's currency symbol; the text is kept in
                    // aRebateAccount and not shown here.
                    aRebateAccount = formatterr.format(multiply);
                    if (account * rebates < 0) { // 返利不能低于0元
                        etAccountRebate.setText(" ");
                    } else {
                        // Shows the double form, so 95.00 displays as "95.0 " with a trailing
                        // space.
                        etAccountRebate.setText(String.valueOf(multiply) + " ");
                    }
                } else {
                    // An empty amount blanks the rebate field but leaves bigDecimalMultiply at its
                    // last value.
                    etAccountRebate.setText(" ");
                }
            }
        });

    }

    private void initViews() {
        // Replaces the queue created just before in onActivityCreated; all later requests, and the
        // cancel in onDestroy, use this one.
        mQueue = Volley.newRequestQueue(getActivity());
        // getView is non-null here because this runs from onActivityCreated, after onCreateView
        // has returned the layout.
        btnPay = (Button) getView().findViewById(R.id.btn_pay);
        tvBalance = (TextView) getView().findViewById(R.id.tv_balance);
        tvBalanceLayout = (LinearLayout) getView().findViewById(R.id.tv_balance_layout);
        etAccountAmount = (EditText) getView().findViewById(R.id.et_accountamount);
        tvRebate = (TextView) getView().findViewById(R.id.tv_rebate);
        tvPayS = (TextView) getView().findViewById(R.id.id_tv_payselect);
        etAccountRebate = (EditText) getView().findViewById(R.id.et_account_rebate);
        accountLayout = (LinearLayout) getView().findViewById(R.id.layout_account_rebate);
        // 优惠布局
        rebateLayout = (LinearLayout) getView().findViewById(R.id.layout_rebate);
        payTypeLayout = (LinearLayout) getView().findViewById(R.id.layout_pay_type);
        view0 = getView().findViewById(R.id.view_0);
        view1 = getView().findViewById(R.id.view_1);
        view2 = getView().findViewById(R.id.view_2);
        // Handed to the adapter in initData; getData refills this same list in place, so the
        // adapter reads its current entries.
        mDatalist = new ArrayList<BankCard>();
        VIPrebate = (TextView) getView().findViewById(R.id.tv_vip_rebate);//VIP优惠
        VIPrebateLayout = (LinearLayout) getView().findViewById(R.id.layout_vip_rebate);//VIP优惠布局
    }

    /**
     * 选择支付方式
     *
     * @return void
     */
    private void initData() {
        // The dialog is shown before its window content is set, because show creates the window
        // content that setContentView then replaces.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.app_selectpay_alertdialog);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
        tv_title.setText(getResources().getString(R.string.tab_alertdialog_pay));
        listView = (ListView) window.findViewById(R.id.lv_listview);
        Layout_addBankPay = (LinearLayout) window.findViewById(R.id.layout_addbankpay);
        // Passed to the adapter; a message with what == 1 refreshes the list, and any other code
        // is ignored.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };
        adapter = new ChoosePayAdapter(getActivity(), mDatalist, mQueue, mHandler, "1");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Copies the picked entry's fields, so later list refills do not change the chosen
                // method.
                payBack.setPhone(mDatalist.get(position).getPhone());
                payBack.setCardName(mDatalist.get(position).getCardName());
                payBack.setBankCardNo(mDatalist.get(position).getBankCardNo());
                payBack.setBankCode(mDatalist.get(position).getBankCode());
                cardNo = mDatalist.get(position).getBankCardNo();
                // The balance entry carries the balance as its card number, so a dot marks it:
                // "123.45" shows "￥123.45" and selects type "1", while a card number without a dot
                // hides the balance and selects type "2".
                if (cardNo.indexOf(".") != -1) {
                    tvBalance.setVisibility(View.VISIBLE);
                    cardNo = "￥" + cardNo;
                    tvBalance.setText(cardNo);
                    toPayType = "1";
                } else {
                    tvBalance.setText("");
                    tvBalance.setVisibility(View.GONE);
                    toPayType = "2";
                }
                tvPayS.setText(payBack.getCardName());
                alertDialog.dismiss();
            }
        });
        // Opens AddBankActivity; when the user returns, onResume reloads the list with any new
        // card.
        Layout_addBankPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 切换activity
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddBankActivity.class);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });

    }
    /**
     * 获取银行卡列表及账户余额
     *
     * @return void
     */
    private void getData() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Sjt", Context.MODE_PRIVATE);
        // 获取保存的注册号
        final String phone = sharedPreferences.getString("phone", "");

        // 账户余额和银行卡
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://merchant-pay.example/century/app/account/getPayMethodInfo", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The response is logged before parsing, so it is recorded even when parsing
                // fails.
                try {
                    TipUtil.log("接口成功返回", response.toString(), 1);
                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject res = new JSONObject(jsonParser);
                    String code = res.getString("code");
                    String message = res.getString("message");
                    // data is read before code is checked, so a non-200 response without data goes
                    // to the catch and shows error_service instead of the server message.
                    JSONObject aData = res.getJSONObject("data");
                    // 账户余额
                    aBalance = aData.getString("balance");
                    // Shows the raw balance, without the ￥ prefix that a dialog choice adds.
                    tvBalance.setText(aBalance);
                    // 设置账户余额
                    BankCard balanceCard = new BankCard();
                    // The balance entry uses the balance as its card number; that is what the dot
                    // test in the dialog relies on.
                    balanceCard.setPhone("phone");
                    balanceCard.setCardName(getResources().getString(R.string.tab_balance_pay));
                    balanceCard.setBankCode("mepay");
                    balanceCard.setBankCardNo(aBalance);
                    balanceCard.setBankCode("mepay");
                    // 选择其他支付方式
                    BankCard otherPayCard = new BankCard();
                    // The "BankCardNo" placeholder marks this entry; payBankCard checks for it and
                    // uses the server's card number instead.
                    otherPayCard.setBankCardNo("BankCardNo");
                    otherPayCard.setPhone("Phone");
                    otherPayCard.setAvailable("");
                    otherPayCard.setLimit("");
                    otherPayCard.setCardName(getResources().getString(R.string.tab_other_pay));
                    otherPayCard.setBankCode("bankCode");
                    if (code.equals("200")) {
                        // onResume calls getData each time, so the list is cleared before the two
                        // fixed entries are added.
                        mDatalist.clear();// 是清除在添加，否则数据会重复
                        mDatalist.add(0, balanceCard);
                        mDatalist.add(1, otherPayCard);
                        // 获得银行卡列表
                        JSONArray aDataList = aData.getJSONArray("cardList");
                        for (int i = 0; i < aDataList.length(); i++) {
                            JSONObject item = (JSONObject) aDataList.get(i);
                            BankCard aDataItem = new BankCard();
                            aDataItem.setPhone(item.getString("phone"));
                            aDataItem.setCardName(item.getString("cardName"));
                            aDataItem.setBankCardNo(item.getString("bankCardNo"));
                            aDataItem.setBankCode(item.getString("bankCode"));
                            aDataItem.setCardType(item.getString("accountType"));
                            // Cards follow the balance entry at index 0 and the other-pay entry at
                            // index 1.
                            mDatalist.add(i + 2, aDataItem);
                        }
                    } else {
                        TipUtil.showToast(message, getActivity(), 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    TipUtil.showToast(getResources().getString(R.string.error_service), getActivity(),
                            1);
                }
                // Runs after both the success and the parse-failure paths.
                TipUtil.closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                TipUtil.showToast(getResources().getString(R.string.error_network), getActivity(), 1);

                TipUtil.closeProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // The login id is stored under the "userId" key.
                String loginId = getActivity().getSharedPreferences("Sjt", Context.MODE_PRIVATE).getString("userId", "");
                params.put("loginId", loginId);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Sends the saved cookie and rememberMe values joined by ";" as one Cookie header,
                // as the other two requests do.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String cookie = sharedPreferences.getString("cookie", "");
                String rememberMe = sharedPreferences.getString("rememberMe", "");
                Map<String, String> headers = new HashMap<String, String>();
                String cookieValue = cookie + ";" + rememberMe;
                headers.put("Cookie", cookieValue);
                return headers;
            }
        };

        // The tag lets onDestroy cancel this request with cancelAll.
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Refreshes the pay methods on every resume, including after returning from
        // AddBankActivity or Setting_pwdPayActivity.
        getData();
    }

    @Override
    public void onDestroy() {
        // Volley delivers no responses for cancelled requests, so no listener here runs after the
        // fragment is destroyed.
        mQueue.cancelAll(this);
        mQueue.stop();
        super.onDestroy();
    }

    /**
     * 支付
     *
     * @return void
     */
    private void BuyPay(String rebate) {
        // 检查是否已设置支付密码
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Sjt", Context.MODE_PRIVATE);
        String cashPwdSet = sharedPreferences.getString("isCashPwdSet", "");
        // Only "1" counts as a set pay password; any other value, including an absent key, opens
        // the prompt dialog.
        if (cashPwdSet.equals("1")) {
            // 添加数据校验，需要制定数量 主要为了防止抛出异常
            String accountAmount = etAccountAmount.getText().toString();
            // Rejects only "" and "0"; inputs such as "0.0" or "0.00" pass this check.
            if (accountAmount.equals("") || accountAmount.equals("0")) {
                TipUtil.showToast(getResources().getString(R.string.error_please_input_amount), getActivity(),
                        1);
            } else {
                // When SrcUtil.toAcoument returns true, the error_amount_greater_million toast is
                // shown and nothing is sent.
                if (SrcUtil.toAcoument(accountAmount)) {
                    TipUtil.showToast(getResources().getString(R.string.error_amount_greater_million), getActivity(),
                            1);
                } else { // 转账方式1余额,2银行卡
                    // bigDecimalMultiply has scale 2, so its string is like "95.00"; the switch
                    // matches no case for any toPayType other than "1" or "2".
                    switch (toPayType) {
                        case "1":
                            paytoAcoument(rebate, bigDecimalMultiply.toString(), accountAmount, aBalance, payType);// 余额
                            break;
                        case "2":
                            paytoBankCard(rebate, bigDecimalMultiply.toString(), accountAmount, cardNo, payType);// 银行卡支付
                            break;
                    }
                }

            }
        } else {
            // The prompt cannot be dismissed by back or an outside tap; the positive button opens
            // Setting_pwdPayActivity.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.text_prompt));
            builder.setMessage(getResources().getString(R.string.text_hint_notset_password));
            builder.setPositiveButton(getResources().getString(R.string.btn_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            // 切换activity
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), Setting_pwdPayActivity.class);
                            startActivity(intent);
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.btn_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    // 银行卡转账
    private void paytoBankCard(String discount, String discountAmount, String orderAmount, String bankCardNo,
                                String payType) {
        Log.e("pay", "merchantId" + merchantId + "discount" + discount + "discountAmount" + discountAmount + "orderAmount" + orderAmount);
            // Uses merchantId from the shop detail and the card number chosen in the dialog; the
            // payType argument is not forwarded.
            payBankCard(merchantId, discount, discountAmount, orderAmount, bankCardNo);
        // Clears the amount right after the request is queued, before any response arrives.
        etAccountAmount.setText("");
    }

    // 转到支付账户
    private void paytoAcoument(String discount, String discountAmount, String orderAmount, String mBlance,
                                String payType) {
        // 判断余额（余额没取到时交给服务器判断）
        double balance = mBlance == null ? 0 : Double.parseDouble(mBlance);
        double account = Double.parseDouble(orderAmount);
        // With balance "50.00" and amount "80" the toast is shown; a balance of 0 always shows it.
        if (mBlance != null && (balance == 0 || (account > balance))) {
            TipUtil.showToast(getResources().getString(R.string.error_balance_not_enough), getActivity(),
                    1);
        } else {
            // The payment continues in the popup, which receives the merchant, both amounts and
            // the balance.
            menuWindow = new SelectPicPopupWindow(getActivity(), merchantId, discount, discountAmount,
                    orderAmount, mBlance, aMerchant);
            // Anchored to the paymacth view in the host activity's layout, at the bottom centre.
            menuWindow.showAtLocation((View) getActivity().findViewById(R.id.paymacth),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    // 银行卡支付下单
    private void payBankCard(final String merchantId, final String discount, final String discountAmount,
                              final String orderAmount, final String bankCardNo) {
        TipUtil.openProgressDialog("支付助手",
                mContext.getResources().getString(R.string.error_please_waitting), getActivity());
        // Sent with a 20-second timeout and no retries, so a timed-out consume request is reported
        // as a network error rather than sent again.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://merchant-pay.example/century/app/account/applyConsume",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            // Closed first, so the progress dialog goes away even if parsing
                            // fails.
                            TipUtil.closeProgressDialog();
                            TipUtil.log("确认支付接口成功返回", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            if (code.equals("200")) {
                                // Every key below is read with getString, so any missing key
                                // throws JSONException and shows the error_service toast.
                                JSONObject data = res.getJSONObject("data");
                                String issuerId = data.getString("issuerId");
                                String tradeNature = data.getString("tradeNature");
                                String signType = data.getString("signType");
                                String orderCurrency = data.getString("orderCurrency");
                                String version = data.getString("version");
                                String cardNo = data.getString("cardNo");
                                String receiveUrl = data.getString("receiveUrl");
                                String inputCharset = data.getString("inputCharset");
                                setOrderNo(data.getString("orderNo"));
                                orderNo = data.getString("orderNo");
                                data.getString("ext1");
                                String orderAmount = data.getString("orderAmount");
                                String signMsg = data.getString("signMsg");
                                String payType = data.getString("payType");
                                String merchantId = data.getString("merchantId");
                                String language = data.getString("language");
                                String orderDatetime = data.getString("orderDatetime");
                                String productName = data.getString("productName");

                                // With no issuerId, the whole data object is passed to startPay
                                // with mode "00".
                                if (issuerId == null || issuerId.equals("")) {
                                    APPayAssistEx.startPay(getActivity(), data.toString(), "00");

                                } else {
                                    // When issuerId is present but tradeNature is empty, no
                                    // payment is launched.
                                    if (tradeNature != null && !tradeNature.equals("")) {
                                        // 根据返回数据拼装支付参数
                                        JSONObject paaParams = new JSONObject();
                                        try {
                                            paaParams.put("inputCharset", inputCharset);
                                            paaParams.put("receiveUrl", receiveUrl);
                                            paaParams.put("version", version);
                                            paaParams.put("signType", signType);
                                            paaParams.put("merchantId", merchantId);
                                            paaParams.put("orderNo", orderNo);
                                            paaParams.put("orderAmount", orderAmount);
                                            paaParams.put("orderCurrency", orderCurrency);
                                            paaParams.put("orderDatetime", orderDatetime);
                                            paaParams.put("productName", productName);
                                            paaParams.put("payType", payType);
                                            paaParams.put("language", language);
                                            // The other-pay entry carries the "BankCardNo"
                                            // placeholder, so the card number from the server is
                                            // used instead.
                                            if (!bankCardNo.equals("BankCardNo")) {
                                                paaParams.put("cardNo", bankCardNo);
                                            } else {
                                                paaParams.put("cardNo", cardNo);
                                            }
                                            paaParams.put("signMsg", signMsg);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        APPayAssistEx
                                                .startPay(getActivity(), paaParams.toString(), "00");
                                    }
                                }
                            } else {
                                TipUtil.showToast(message, getActivity(), 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TipUtil.showToast(mContext.getResources().getString(R.string.error_service), getActivity(),
                                    1);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                TipUtil.showToast(mContext.getResources().getString(R.string.error_network), getActivity(),
                        1);
                TipUtil.closeProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // 获取保存的loginId
                String loginId = getActivity().getSharedPreferences("Sjt", Context.MODE_PRIVATE).getString("userId",
                        "");
                // The same login id is sent as both loginId and payerId.
                params.put("loginId", loginId);
                params.put("payerId", loginId);
                // The receiver is the shop id taken from the shop detail response.
                params.put("recieverId", merchantId);
                params.put("orderAmount", orderAmount);
                params.put("discount", discount);
                params.put("discountAmount", discountAmount);
                // The whole discounted amount goes on the card, with nothing from the account and
                // no fee; payMethod "2" is the same code toPayType uses for cards.
                params.put("accountAmount", "0");
                params.put("cardAmount", discountAmount);
                params.put("fee", "0");
                params.put("payMethod", "2");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String cookie = sharedPreferences.getString("cookie", "");
                String rememberMe = sharedPreferences.getString("rememberMe", "");
                Map<String, String> headers = new HashMap<String, String>();
                String cookieValue = cookie + ";" + rememberMe;
                headers.put("Cookie", cookieValue);
                return headers;
            }
        };

        // 第一个参数是超时时间，第二个参数是超时最大重试次数，第三个参数是超时时间延迟增加的因子
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

    /**
     * 展示商家详情页
     *
     * @return void
     */
    private void shopDetail(final String shopId) {
        // Closed in both the success listener and the error listener.
        TipUtil.openProgressDialog("支付助手",
                getResources().getString(R.string.error_please_waitting), getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://merchant-pay.example/century/api/shop/shopDetail",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            TipUtil.closeProgressDialog();
                            TipUtil.log("接口返回成功", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            // A 407 code calls TipUtil.showAppayRes; since it is not 200, it then
                            // also falls to the else branch and shows the server message.
                            if (code.equals("407")) {
                                TipUtil.showAppayRes(getActivity());
                            }
                            if (code.equals("200")) {
                                JSONObject aData = res.getJSONObject("data");
                                MerchantList merchantList = new MerchantList();
                                merchantList.setShopId(aData.getString("shopId"));
                                merchantList.setShopName(aData.getString("shopName"));
                                merchantList.setLogo(aData.getString("logo"));
                                merchantList.setDiscount(aData.getString("discount"));
                                merchantList.setAddress(aData.getString("address"));
                                merchantList.setTelephone(aData.getString("telephone"));
								merchantList.setTelephoneOne(aData.getString("telephoneOne"));
                                merchantList.setMobile(aData.getString("mobile"));
                                merchantList.setDesc(aData.getString("desc"));
                                merchantList.setCity(aData.getString("city"));
                                merchantList.setImage(aData.getString("image"));
                                merchantList.setUserId(aData.getString("userId"));
                                // vipDiscount is read even for non-VIP users; countAmount parses
                                // it in every case.
                                merchantList.setVipdiscount(aData.getString("vipDiscount"));// VIP优惠
                                // 若isVip非空，则记录VIP状态
                                if (!(aData.getString("isVip") == null | "".equals(aData.getString("isVip")))) {
                                    isVIP = aData.getString("isVip");
                                }

                                // Replaces the merchant from the intent; merchantId, used by both
                                // pay paths, comes only from here.
                                aMerchant = merchantList;
                                merchantId = aMerchant.getShopId();
                                // 显示优惠并初始化事件
                                countAmount(aMerchant);
                            } else {
                                TipUtil.showToast(message, getActivity(), 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service),
                                    getActivity(), 1);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                TipUtil.showToast(getResources().getString(R.string.error_network),
                        getActivity(), 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("shopId", shopId);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String cookie = sharedPreferences.getString("cookie", "");
                String rememberMe = sharedPreferences.getString("rememberMe", "");
                Map<String, String> headers = new HashMap<String, String>();
                String cookieValue = cookie + ";" + rememberMe;
                headers.put("Cookie", cookieValue);
                return headers;
            }
        };

        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

    /**
     * Shows both discounts, chooses the effective one and passes it to initEvents; shopDetail
     * calls it after each successful response.
     */
    public void countAmount(MerchantList Merchant) {
        String discount = Merchant.getDiscount();
        // VIP优惠
        String vipDiscount = Merchant.getVipdiscount();
        tvRebate.setText(discount + getResources().getString(R.string.text_discounted));
        // VIP优惠
        VIPrebate.setText(vipDiscount + getResources().getString(R.string.text_discounted));
        // 当没有优惠时隐藏
        if (discount.equals("10")) {
            rebateLayout.setVisibility(View.GONE);
            view0.setVisibility(View.GONE);

        }

        // 初始化事件
        // 可理解为：如果VIP用户VIP优惠小于原优惠则享受VIP优惠，否则享受原优惠
        double mdiscount = Double.parseDouble(discount);
        double mvipDiscount = Double.parseDouble(vipDiscount);
        // For VIP users the smaller value wins and the other is struck through: discount 9.5 and
        // VIP 8.8 give 8.8; equal values use the VIP discount.
        if ("1".equals(isVIP)) {// VIP
            VIPrebateLayout.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);

            if (mdiscount < mvipDiscount) {
                // setFlags replaces all of the paint's flags with only the strike-through flag.
                VIPrebate.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                initEvents(discount);
            } else {
                tvRebate.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                initEvents(vipDiscount);
            }
        } else {
            // Non-VIP users get the normal discount; the VIP row keeps whatever visibility the
            // layout gives it.
            initEvents(discount);
        }
    }

}
