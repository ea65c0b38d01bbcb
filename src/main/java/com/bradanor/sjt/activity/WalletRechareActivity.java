/*
 * Lets the user top up a wallet from a bank card: it loads the user's cards on every resume, lets
 * them pick a non-credit card, checks the typed amount, asks the server to create a deposit order,
 * and hands the signed order to the payment assistant library. getData fills mDatalist and
 * preselects the first card, initData shows a picker over that same list, and setPay validates
 * before calling queryRecharData, which stores orderNo. onActivityResult reads the payment outcome
 * and, on failure, cancels that order through depositCancel. All three server calls share the
 * Volley queue made in onCreate and send loginId plus a Cookie header read from the "Sjt"
 * preferences.
 */
package com.bradanor.sjt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
import com.bradanor.sjt.adapter.ChoosePayAdapter;
import com.bradanor.sjt.entity.BankCard;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.SrcUtil;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WalletRechareActivity extends BaseActivity {
	private Button Btn_Rechare;
	private EaseTitleBar titleBar;
	private EditText etAmount;
	private LinearLayout payTypeLayout;
	private TextView tvPayS;

	// 添加银行卡
	private LinearLayout Layout_addBankPay;
	private ListView listView;

	/**
	 * Cards returned by getPayMethodInfo, cleared and refilled on each successful getData; the
	 * picker adapter is built over this same list, so it shows the latest contents.
	 */
	private List<BankCard> mDatalist;
	private ChoosePayAdapter adapter;
	private RequestQueue mQueue;
	private Handler mHandler;
	/**
	 * Copy of the card picked in the dialog; only its card name is read back, to label tvPayS.
	 */
	private final BankCard payBack = new BankCard();
	/**
	 * Card number of the current selection, sent as bankCardNo; left as "" when the first loaded
	 * card is a credit card.
	 */
	private String cardNo = "";
	/**
	 * Type code of the current selection; "02" blocks recharge in setPay. It is null until a card
	 * list loads, and "02".equals(null) is false, so setPay does not block then.
	 */
	private String BankcardType;
	/**
	 * Order number from the last applyDeposit response; onActivityResult passes it to
	 * depositCancel when payment fails, and it is "" if no order was created.
	 */
	private String orderNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_wallet_recharge_activity);
		// The queue must exist before initEvents and onResume, because the listeners and getData
		// post to it; onDestroy stops it.
		mQueue = Volley.newRequestQueue(this);

		initViews();
		initEvents();
	}

	private void initViews() {

		Btn_Rechare = (Button) findViewById(R.id.btn_rechare);
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		etAmount = (EditText) findViewById(R.id.et_amount);
		payTypeLayout = (LinearLayout) findViewById(R.id.layout_pay_type);
		tvPayS = (TextView) findViewById(R.id.id_tv_payselect);

		mDatalist = new ArrayList<BankCard>();
	}

	private void initEvents() {

		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		titleBar.setTitle(getResources().getString(R.string.tab_account_reok));

		payTypeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With cards loaded, the picker opens; with none, the user goes straight to
				// AddBankActivity with type "1".
				if (mDatalist.size() > 0) {
					// 跳转到选择支付方式
					initData();

				} else {
					Intent intent = new Intent();

					Bundle bundle = new Bundle();
					bundle.putString("type", "1");
					intent.putExtras(bundle);
					intent.setClass(WalletRechareActivity.this, AddBankActivity.class);
					startActivity(intent);
				}

			}
		});

		Btn_Rechare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPay();

			}
		});

		// The keyboard's Next action behaves like the recharge button; returning true consumes the
		// action so focus does not move.
		etAmount.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isRecared = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					setPay();
					isRecared = true;
				}
				return isRecared;
			}
		});

		etAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// 限制小数点后两位
				if (s.toString().contains(".")) {
					// Trims to two decimals, e.g. "12.345": length 6, dot at 2, 6-1-2=3 > 2, so it
					// becomes subSequence(0, 5) = "12.34". setText fires this watcher again with
					// the shorter text, which then passes.
					if ((s.length() - 1 - s.toString().indexOf(".")) > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						etAmount.setText(s);
						etAmount.setSelection(s.length());
					}
				}

				// 不允许输入小数单独小数点
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					etAmount.setText(s);
					etAmount.setSelection(2);
				}

				// A leading zero followed by anything but "." collapses to "0", e.g. "05" becomes
				// "0", while "0.5" and the "0." made above are kept because their second character
				// is ".".
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						etAmount.setText(s.subSequence(0, 1));
						etAmount.setSelection(1);
					}
				}

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// 判断录入金额是否大于一百W
				if (SrcUtil.toAcoument(etAmount.getText().toString())) {
					TipUtil.showToast(getResources().getString(R.string.error_amount_greater_million),
							WalletRechareActivity.this, 1);

				}
			}
		});

	}

	/**
	 * 接收支付返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results under request code 1356 that carry data are handled; every result still
		// reaches the superclass call below.
		if (1356 == requestCode && null != data) {
			// 获取支付返回参数
			String payRes = null;
			// The extra "result" is a JSON string. A JSONException leaves payRes null, or already
			// set if only a later field is missing, and a null payRes takes the failure branch.
			try {
				JSONObject resultJson = new JSONObject(data.getExtras().getString("result"));
				payRes = resultJson.getString("allinpay_pay_res");

				String payAmount = resultJson.getString("payAmount");
				String payTime = resultJson.getString("payTime");
				String payOrderNo = resultJson.getString("payOrderId");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (payRes != null && payRes.equals("allinpay_pay_success")) {

				Intent intent = new Intent();
				// FLAG_ACTIVITY_CLEAR_TOP means that if a WalletActivity is already in the task,
				// the activities above it, this one included, are closed and it comes to the
				// front.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, WalletActivity.class);
				startActivity(intent);
			} else {
				TipUtil.showToast(getResources().getString(R.string.recharg_fail), this, 1);
				// Cancels the order created by the last queryRecharData call so the unpaid deposit
				// does not stay open on the server.
				depositCancel(orderNo);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 充值请求
	 */
	public void setPay() {

		// Checks run in order: an empty amount, then a credit-card selection ("02"), then the
		// SrcUtil.toAcoument amount limit. Only when all three pass is a deposit order requested.
		if (etAmount.getText() == null || etAmount.getText().toString().equals("")) {
			TipUtil.showToast(getResources().getString(R.string.enter_amount), this, 1);
		} else {
			if ("02".equals(BankcardType)) {
				TipUtil.showToast(getResources().getString(R.string.error_nonsupport_credit_card), this, 1);
			} else {
				// 判断录入金额是否大于一百W
				String etnum = etAmount.getText().toString();
				if (SrcUtil.toAcoument(etAmount.getText().toString())) {
					TipUtil.showToast(getResources().getString(R.string.error_amount_greater_million), this, 1);

				} else {
					queryRecharData(etAmount.getText().toString(), cardNo); // 充值请求

				}
			}
		}

	}

	/**
	 * Shown by getData when the server returns no cards. Yes opens AddBankActivity with type "1",
	 * No just closes, and setCancelable(false) means back or an outside tap cannot dismiss it.
	 */
	public void showAppayRes() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.text_prompt));
		builder.setMessage(getResources().getString(R.string.error_noting_binding_bankcard));
		builder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("type", "1");
				intent.putExtras(bundle);
				intent.setClass(WalletRechareActivity.this, AddBankActivity.class);
				startActivity(intent);

			}
		});
		builder.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * 充值请求支付
	 */
	private void queryRecharData(final String amount, final String BankCard) {
		TipUtil.openProgressDialog("钱包助手", getResources().getString(R.string.error_please_waitting), this);

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.wallet-service.example/api/app/account/applyDeposit", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					TipUtil.closeProgressDialog();
					TipUtil.log("接口返回成功", response.toString(), 1);
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser);
					String code = res.getString("code");
					String message = res.getString("message");
					if (code.equals("200")) {
						JSONObject Data = res.getJSONObject("data");
						String issuerId = Data.getString("issuerId");
						String tradeNature = Data.getString("tradeNature");
						String signType = Data.getString("signType");
						String orderCurrency = Data.getString("orderCurrency");
						String version = Data.getString("version");
						// This local cardNo shadows the field; the server's card number is used
						// only as a fallback below.
						String cardNo = Data.getString("cardNo");
						String receiveUrl = Data.getString("receiveUrl");
						String inputCharset = Data.getString("inputCharset");
						// Written to the field rather than a local so onActivityResult can cancel
						// this order later.
						orderNo = Data.getString("orderNo");
						String orderType = Data.getString("ext1");

						String orderAmount = Data.getString("orderAmount");
						String signMsg = Data.getString("signMsg");
						String payType = Data.getString("payType");
						String merchantId = Data.getString("merchantId");
						String language = Data.getString("language");
						String orderDatetime = Data.getString("orderDatetime");

						String productName = Data.getString("productName");

						// A non-empty issuerId with a non-empty tradeNature rebuilds a parameter
						// object from chosen fields; an empty issuerId passes the whole data
						// object as it arrived.
						if (issuerId != null && !issuerId.equals("")) {

							if (tradeNature != null && !tradeNature.equals("")) {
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
									// 本地选中的卡号有效时优先使用，否则使用服务端返回的卡号
									if (!BankCard.equals("") && BankCard.length() >= 14) {
										paaParams.put("cardNo", BankCard);
									} else {
										paaParams.put("cardNo", cardNo);
									}
									paaParams.put("signMsg", signMsg);
								} catch (JSONException e) {

									e.printStackTrace();
								}
								// Launches the payment screen with the JSON string;
								// onActivityResult handles results under request code 1356.
								APPayAssistEx.startPay(WalletRechareActivity.this, paaParams.toString(), "00");
							}
						} else {
							APPayAssistEx.startPay(WalletRechareActivity.this, Data.toString(), "00");
						}

					} else {
						TipUtil.showToast(message, WalletRechareActivity.this, 1);

					}
				} catch (Exception ex) {
					ex.printStackTrace();
					TipUtil.showToast(getResources().getString(R.string.error_service),
							WalletRechareActivity.this, 1);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network),
						WalletRechareActivity.this, 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// loginId is "" if no userId was ever saved; payMethod is always "1" for this
				// call.
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
				String loginId = mSharedPreferences.getString("userId", "");
				map.put("loginId", loginId);
				map.put("amount", amount);
				map.put("bankCardNo", BankCard);
				map.put("payMethod", "1");

				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences mSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
				String cookie = mSharedPreferences.getString("cookie", "");
				String rememberMe = mSharedPreferences.getString("rememberMe", "");
				HashMap<String, String> localHashMap = new HashMap<String, String>();
				// Both stored values are joined with ";", so with neither saved the header is just
				// ";".
				String Cookies = cookie + ";" + rememberMe;

				localHashMap.put("Cookie", Cookies);
				return localHashMap;
			}

		};
		// A 30-second timeout with zero retries means a timed-out apply request is not sent a
		// second time.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest);

	}

	/**
	 * 取消充值
	 */
	private void depositCancel(final String orderNo) {

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.wallet-service.example/api/app/account/depositCancel", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					TipUtil.closeProgressDialog();
					TipUtil.log("接口返回成功", response.toString(), 1);
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser);
					String code = res.getString("code");
					String message = res.getString("message");
					if (code.equals("200")) {

						Log.e("depositCancel","订单取消成功");
					}

				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
				String loginId = mSharedPreferences.getString("userId", "");
				map.put("loginId", loginId);
				map.put("orderNo", orderNo);

				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences mSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
				String cookie = mSharedPreferences.getString("cookie", "");
				String rememberMe = mSharedPreferences.getString("rememberMe", "");
				HashMap<String, String> localHashMap = new HashMap<String, String>();
				String Cookies = cookie + ";" + rememberMe;

				localHashMap.put("Cookie", Cookies);
				return localHashMap;
			}

		};

		mQueue.add(stringRequest);
	}

	/**
	 * 弹出选择支付银行卡的对话框
	 */
	private void initData() {

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.show();
		Window window = alertDialog.getWindow();

		window.setContentView(R.layout.app_selectpay_alertdialog);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
		tv_title.setText(getResources().getString(R.string.tab_alertdialog_pay));

		listView = (ListView) window.findViewById(R.id.lv_listview);
		Layout_addBankPay = (LinearLayout) window.findViewById(R.id.layout_addbankpay);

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

		adapter = new ChoosePayAdapter(this, mDatalist, mQueue, mHandler, "0");
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Tapping a credit card ("02") does nothing and leaves the dialog open; any other
				// card becomes the selection used by setPay.
				if (!mDatalist.get(index).getCardType().equals("02")) {
					payBack.setPhone(mDatalist.get(index).getPhone());
					payBack.setCardName(mDatalist.get(index).getCardName());
					payBack.setBankCardNo(mDatalist.get(index).getBankCardNo());
					payBack.setBankCode(mDatalist.get(index).getBankCode());
					BankcardType = mDatalist.get(index).getCardType();
					cardNo = mDatalist.get(index).getBankCardNo();
					tvPayS.setText(payBack.getCardName());
					alertDialog.dismiss();
				}

			}
		});
		Layout_addBankPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				bundle.putString("type", "1");
				intent.putExtras(bundle);
				intent.setClass(WalletRechareActivity.this, AddBankActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * Fetches the user's cards on every resume. A "200" reply with cards rebuilds mDatalist and
	 * preselects the first card; an empty list opens the add-card prompt, and other codes show the
	 * server message.
	 */
	private void getData() {
		SharedPreferences mSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
		String phone = mSharedPreferences.getString("phone", "");

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.wallet-service.example/api/app/account/getPayMethodInfo", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					TipUtil.log("接口成功返回", response.toString(), 1);
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser);
					String code = res.getString("code");
					String message = res.getString("message");

					// data is read before code is checked, so a non-200 reply without a data
					// object raises JSONException and shows the service error toast instead of the
					// server message.
					JSONObject aData = res.getJSONObject("data");
					if (code.equals("200")) { // 数据返回成功
						mDatalist.clear();
						JSONArray cardList = aData.getJSONArray("cardList");
						if (cardList.length() == 0) {

							showAppayRes();
						} else {
							for (int i = 0; i < cardList.length(); i++) {
								JSONObject item = (JSONObject) cardList.get(i);
								BankCard bankCard = new BankCard();
								bankCard.setPhone(item.getString("phone"));
								bankCard.setCardName(item.getString("cardName"));
								bankCard.setBankCardNo(item.getString("bankCardNo"));
								bankCard.setBankCode(item.getString("bankCode"));
								bankCard.setCardType(item.getString("accountType"));

								// The list was just cleared, so adding at index i appends in
								// server order.
								mDatalist.add(i, bankCard);
							}
							if (mDatalist.get(0).getCardType().equals("02")) { // 首张为信用卡时不支持充值
								// Clearing cardNo and keeping type "02" makes setPay refuse the
								// recharge until a different card is picked in the dialog.
								cardNo = "";
								tvPayS.setText(getResources().getString(R.string.error_nonsupport_credit_card));
								BankcardType = mDatalist.get(0).getCardType();
							} else {
								cardNo = mDatalist.get(0).getBankCardNo();
								BankcardType = mDatalist.get(0).getCardType();
								tvPayS.setText(mDatalist.get(0).getCardName());
							}

						}

					} else {

						TipUtil.showToast(message, WalletRechareActivity.this, 1);

					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					TipUtil.showToast(getResources().getString(R.string.error_service),
							WalletRechareActivity.this, 1);
				}
				// Runs after success or a JSONException; getData opens no progress dialog of its
				// own.
				TipUtil.closeProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network),
						WalletRechareActivity.this, 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
				String loginId = mSharedPreferences.getString("userId", "");
				map.put("loginId", loginId);

				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences mSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
				String cookie = mSharedPreferences.getString("cookie", "");
				String rememberMe = mSharedPreferences.getString("rememberMe", "");
				HashMap<String, String> localHashMap = new HashMap<String, String>();
				String Cookies = cookie + ";" + rememberMe;

				localHashMap.put("Cookie", Cookies);
				return localHashMap;
			}

		};
		mQueue.add(stringRequest);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here picks up a card added in AddBankActivity, but it also resets the
		// selection to the first card, replacing any card picked in the dialog earlier.
		getData();// 查询银行卡
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads once the screen is destroyed.
		mQueue.stop();
	}
}
