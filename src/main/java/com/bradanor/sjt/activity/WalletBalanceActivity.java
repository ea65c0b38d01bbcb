/*
 * Shows the account balance fetched from the queryBalance endpoint on each resume, and offers
 * buttons that open the recharge and consume screens. The isShop and isMerchant preference flags
 * are read before the views are set up, because initView uses them to hide the recharge button.
 * The request sends loginId as a form field and a Cookie header built from stored preferences, on
 * a Volley queue owned by this activity.
 */
package com.bradanor.sjt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WalletBalanceActivity extends BaseActivity {
	private EaseTitleBar titleBar;
	private TextView tvBalance;
	private RequestQueue mQueue;
	private Button btnRecharge, btnConsume;
	private String isShop, isMerchant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_balance);
		mQueue = Volley.newRequestQueue(this);	
		// The flags must be loaded before initView runs, since the visibility check at its end
		// depends on them.
		SharedPreferences sp = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
		isShop = sp.getString("isShop", "");
		isMerchant = sp.getString("isMerchant", "");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying on every resume shows a fresh balance after returning from the recharge or
		// consume screens.
		queryBalance(); // 获取余额
	}

	private void initView() {
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		tvBalance = (TextView) findViewById(R.id.tv_wb_balance);
		btnRecharge = (Button) findViewById(R.id.btn_wb_recharge);
		btnConsume = (Button) findViewById(R.id.btn_wb_consume);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WalletBalanceActivity.this, WalletRechareActivity.class);
				startActivity(intent);
			}
		});

		btnConsume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WalletBalanceActivity.this, WalletToCosumeActivity.class);
				startActivity(intent);
			}
		});
		
		// If either flag equals "1", the recharge button is hidden. GONE also removes the space it
		// takes in the layout.
		if ("1".equals(isShop) || "1".equals(isMerchant)) {
			btnRecharge.setVisibility(View.GONE);
		}
		
	}

	private void queryBalance() {
		// The dialog is closed as the first step of onResponse and in the error listener, so it
		// also closes when parsing fails.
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
							// Only code "200" reads data.amount into the text view. Any other code
							// shows the server's message as a toast.
							if (code.equals("200")) {
								JSONObject data = res.getJSONObject("data");
								String amount = data.getString("amount");
								tvBalance.setText(amount);
							} else {
								TipUtil.showToast(message, WalletBalanceActivity.this,1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							TipUtil.showToast(getResources().getString(R.string.error_service),WalletBalanceActivity.this, 1);
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(getResources().getString(R.string.error_network),WalletBalanceActivity.this, 1);
						TipUtil.closeProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences sp = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String loginId = sp.getString("userId", "");
				map.put("loginId", loginId);
				return map;
			}

			/**
			 * 重写getHeaders方法
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The header is built the same way as in WalletActivity, with the cookie and
				// rememberMe values joined by ";". With neither value saved it is ";".
				SharedPreferences sp = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String cookie = sp.getString("cookie", "");
				String rememberMe = sp.getString("rememberMe", "");
				Map<String, String> headers = new HashMap<String, String>();
				String cookie1 = cookie + ";" + rememberMe;
				headers.put("Cookie", cookie1);
				return headers;
			}

		};

		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		// Requests tagged with this activity are cancelled, and then stop() halts the queue's
		// dispatch threads before the base class teardown.
		mQueue.cancelAll(this);
		mQueue.stop();
		super.onDestroy();
	}

}
