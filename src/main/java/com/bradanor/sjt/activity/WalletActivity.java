/*
 * Shows the user's wallet screen. Each resume posts to the getPayMethodInfo endpoint, shows the
 * returned balance, keeps it in Bamount and adds the returned cards to mDatalist. The balance and
 * bank card rows open WalletBalanceActivity or BankcardActivity. When the stored flags mark a shop
 * that is not a merchant (isShop "1", isMerchant "0"), those rows are blocked instead. A reply
 * code of "407" opens a login prompt that resets the login flag. Requests share one Volley queue,
 * are tagged with the activity, and are cancelled in onDestroy.
 */
package com.bradanor.sjt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.BankCard;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.ui.LoginActivity;
import com.bradanor.sjt.util.MyGridAdapter;
import com.bradanor.sjt.util.MyGridView;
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

public class WalletActivity extends BaseActivity {
	private EaseTitleBar titleBar;
	private MyGridView gridview;
	private RequestQueue mQueue;
	private TextView tvBalance;
	private LinearLayout layoutBalance;
	private LinearLayout layoutBankCard;
	private List<BankCard> mDatalist;
	private Context mContext;
	/**
	 * isShop and isMerchant are copied from the "Sjt" preferences in initView, and both row click
	 * handlers test them. Bamount holds the last balance parsed from getPayMethodInfo and is
	 * passed to the balance screen as an extra.
	 */
	private String isShop, isMerchant,Bamount;
	private FrameLayout Show_Bankcard, Show_YE;
	private MyGridAdapter gridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_wallet_activity);
		// The queue must exist before onResume, because getBindBankCard adds to it there and
		// onDestroy cancels and stops it.
		mQueue = Volley.newRequestQueue(this);
		initGrigView();
		initView();
	}

	private void initView() {
		mContext = this;
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		tvBalance = (TextView) findViewById(R.id.tv_wallet_account_balance);
		layoutBalance = (LinearLayout) findViewById(R.id.layout_wallet_balance);
		layoutBankCard = (LinearLayout) findViewById(R.id.layout_wallet_bankcard);
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The flags are read only once, when the activity is created, so a later change in
		// preferences is not seen until the activity is created again.
		SharedPreferences sp = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
		isShop = sp.getString("isShop", "");
		isMerchant = sp.getString("isMerchant", "");
		
		layoutBalance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For a shop that is not a merchant the tap does nothing. Otherwise Bamount is
				// forwarded, and it is still null if no getPayMethodInfo reply has set it yet.
				if ("1".equals(isShop) && "0".equals(isMerchant)) {
					
				} else {
					Intent intent = new Intent();
					intent.putExtra("Bamount", Bamount);
					intent.setClass(WalletActivity.this, WalletBalanceActivity.class);
					startActivity(intent);
				}
				 
			}
		});
		
		layoutBankCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The same flag pair shows a toast here instead of opening BankcardActivity.
					if ("1".equals(isShop) && "0".equals(isMerchant)) {
						TipUtil.showToast("暂不支持分店绑定银行卡", mContext, 1);
					} else {
					Intent intent = new Intent();
					intent.setClass(WalletActivity.this, BankcardActivity.class);
					startActivity(intent);
				}
			}
		});
		// The list starts empty and is filled only by the "200" branch of getBindBankCard.
		mDatalist = new ArrayList<BankCard>();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Running on every resume refreshes the balance and card data after the user returns from
		// the balance or bank card screens.
		getBindBankCard();
		
	}

	private void initGrigView() {
		gridview = (MyGridView) findViewById(R.id.gridview);
		gridAdapter = new MyGridAdapter(this,Bamount);
		gridview.setAdapter(gridAdapter);
	}
	
	private void queryBalance() {
		TipUtil.openProgressDialog("示例钱包", getResources().getString(R.string.error_please_waitting),this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.wallet.example/century/app/account/queryBalance",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							TipUtil.closeProgressDialog();
							TipUtil.log("获取用户余额成功", response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
							String code = res.getString("code");
							String message = res.getString("message");
							if (code.equals("200")) {
								JSONObject data = res.getJSONObject("data");
								String amount = data.getString("amount");
								tvBalance.setText(amount);
							} else {
								TipUtil.showToast(message, WalletActivity.this,1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							TipUtil.showToast(getResources().getString(R.string.error_service),WalletActivity.this, 1);
							
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(getResources().getString(R.string.error_network),WalletActivity.this, 1);
						TipUtil.closeProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences sp = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String loginId = sp.getString("userId", "");
				map.put("loginId", loginId );
				return map;
			}
			
			/**
			 * 重写getHeaders方法
			 */
			@Override 
			public Map<String, String> getHeaders() throws AuthFailureError { 
				SharedPreferences sp = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String cookie = sp.getString("cookie", "");
				String rememberMe = sp.getString("rememberMe", "");
				Map<String, String> headers = new HashMap<String, String>(); 
				String cookie1 = cookie + ";"  + rememberMe;
				headers.put("Cookie",cookie1); 
				return headers; 
			} 
			
		};
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	private void getBindBankCard() {
		// The progress dialog opened here is closed either by the error listener or after the
		// response handling at the end of onResponse.
		TipUtil.openProgressDialog("示例钱包", getResources().getString(R.string.error_please_waitting),this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.wallet.example/century/app/account/getPayMethodInfo",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							TipUtil.log("获取绑定的银行卡接口成功返回", response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
							String code = res.getString("code");
							String message = res.getString("message");
							// A "407" reply skips all data parsing and only raises the login
							// prompt.
							if (code.equals("407")) {
								showAppayRes();
							} else 
							
							{
								// For any code other than "407", data.balance is read before the
								// "200" check. A reply that lacks data or balance throws
								// JSONException, which the catch below turns into the service
								// error toast.
								JSONObject data = res.getJSONObject("data");
								Bamount =  data.getString("balance");
								tvBalance.setText(Bamount);
								if (code.equals("200")) {
									// 赋予数据
									JSONArray array = data.getJSONArray("cardList");
								// Each card object must carry all seven keys. A missing key throws
								// and stops the loop, so cards already added stay in the list.
								if (array.length() != 0) {
									
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = (JSONObject) array.get(i);
										BankCard bankCard = new BankCard();
										bankCard.setBankCardNo(obj.getString("bankCardNo"));
										bankCard.setPhone(obj.getString("phone"));
										bankCard.setCardType(obj.getString("accountType"));
										bankCard.setAvailable(obj.getString("available"));
										bankCard.setLimit(obj.getString("limit"));
										bankCard.setCardName(obj.getString("cardName"));
										bankCard.setBankCode(obj.getString("bankCode"));
										// Each card is inserted at index i. For example, a reply
										// with two cards puts them at positions 0 and 1, in reply
										// order.
										mDatalist.add(i, bankCard);
									}
								}
									
								} else {
									TipUtil.showToast(message, WalletActivity.this,1);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							TipUtil.showToast(getResources().getString(R.string.error_service),WalletActivity.this, 1);
							
						}
						// This sits outside the try, so the dialog closes both after normal
						// parsing and after a caught JSONException.
						TipUtil.closeProgressDialog();

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(getResources().getString(R.string.error_network),WalletActivity.this, 1);
						TipUtil.closeProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				// The form body holds only loginId, taken from the stored userId, or "" when none
				// is saved.
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences sp = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String loginId = sp.getString("userId", "");
				map.put("loginId", loginId );
				return map;
			}
			
			/**
			 * 重写getHeaders方法
			 */
			@Override 
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The Cookie header joins the stored cookie and rememberMe values with ";". For
				// example, "a=1" and "b=2" give "a=1;b=2", and when neither is saved the header is
				// just ";".
				SharedPreferences sp = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String cookie = sp.getString("cookie", "");
				String rememberMe = sp.getString("rememberMe", "");
				Map<String, String> headers = new HashMap<String, String>(); 
				String cookie1 = cookie + ";"  + rememberMe;
				headers.put("Cookie",cookie1); 
				return headers; 
			} 
			
		};
		// The tag lets cancelAll(this) in onDestroy drop this request if it is still pending.
		stringRequest.setTag(this);
		mQueue.add(stringRequest);

	}

	@Override
	protected void onDestroy() {
		// Pending tagged requests are cancelled so their listeners do not touch views after
		// destruction, and then the queue's worker threads are stopped.
		mQueue.cancelAll(this);
		mQueue.stop();
		super.onDestroy();
	}
	/**
	 * 弹出登录失效提示窗口
	 */
	public void showAppayRes() {
		// The dialog is made non-cancelable below, so only its positive button can close it.
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setTitle(getResources().getString(R.string.text_prompt));
		normalDia.setMessage(getResources().getString(R.string.text_remote_login));
		normalDia.setPositiveButton( getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// commit() writes isLogin "0" synchronously, so the flag is stored before
				// LoginActivity starts. This activity stays in the back stack.
				getSharedPreferences("Sjt", 0).edit().putString("isLogin", "0").commit();
				Intent intent = new Intent();
				intent.setClass(WalletActivity.this, LoginActivity.class );
				startActivity(intent);
			}
		});
		normalDia.setCancelable(false);
		normalDia.create().show();
	}
	
}
