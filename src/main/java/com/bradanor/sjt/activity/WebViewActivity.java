/*
 * Shows a transaction record as a web page. onCreate reads the record id, title and payType from
 * the intent and the login id from the "Sjt" preferences, then builds the page address from
 * payType. Types "1" and "3" use the transDetail address with txNo, and "2" and "4" use
 * settlingTransDetail with orderId. Type "5" first posts to settlingTransDetail and loads the page
 * only after a "200" reply. initEvent configures the ProgressWebView and loads the chosen address,
 * and onDestroy cancels tagged requests before stopping the queue.
 */
package com.bradanor.sjt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import com.bradanor.sjt.widget.ProgressWebView;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 交易记录
 * 
 * 
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private EaseTitleBar titleBar;
	private ProgressWebView wvContent;
	private String url;
	private String orderId;
	private String title;
	private RequestQueue mQueue;
	private String txNo;
	private String isShop;
	private String isMerchant;
	private String payType;
	private String tradeType;
	private String TransUrl="https://www.api-host.example/century/app/account/transDetail";
	private String SettingTransUrl="https://www.api-host.example/century/app/account/settlingTransDetail";
	private boolean onShop=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		Intent intent = getIntent();// 获取页面携带参数
		// The intent key "txNo" fills orderId, which every address below uses; the txNo field is
		// not assigned from it.
		orderId = intent.getStringExtra("txNo");
		title = intent.getStringExtra("title");
		mQueue = Volley.newRequestQueue(this);
		SharedPreferences shp = getSharedPreferences("Sjt",
				Context.MODE_PRIVATE);// 获取登录信息
		String userId=shp.getString("userId", "");
		isShop=shp.getString("isShop", "");
		isMerchant=shp.getString("isMerchant","");
		// A value other than "0" in either flag sets onShop; missing flags default to "", so they
		// count as not "0".
		if(!"0".equals(isShop)||!"0".equals(isMerchant)){
			onShop=true;
		}
		
		// A missing or empty payType falls back to "0", which matches no case below and leaves url
		// unset.
		if (!"".equals(intent.getStringExtra("payType"))&&intent.getStringExtra("payType")!=null) {
			payType = intent.getStringExtra("payType");
		}else{
			payType="0";
		}
		if(txNo!=null||!"".equals(txNo)){
			// The fallback above guarantees payType is non-null, which a switch on a String
			// requires.
			switch (payType) {
			case "1":
				url=TransUrl+"?txNo="+orderId+"&loginId="+userId;
				break;
			case "2": 
				url=SettingTransUrl+"?orderId="+orderId+"&loginId="+userId;
				break;
			case "3":
				url=TransUrl+"?txNo="+orderId+"&loginId="+userId;
				break;
			case "4":
				url=SettingTransUrl+"?orderId="+orderId+"&loginId="+userId;
				break;
			case "5":
				// In this case url is not assigned; the response listener loads the page instead.
				getNoTaransaction(orderId);
				break;
			}	
		}		
		initView();
		initEvent();
		initData();
	}

	/**
	 * 控件加载
	 */
	protected void initView() {
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		wvContent = (ProgressWebView) findViewById(R.id.wv_content);
	}

	/**
	 * 事件处理
	 */
	protected void initEvent() {
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleBar.setTitle(title);
		WebSettings webSettings = wvContent.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wvContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Runs after onCreate's switch, so url already holds the address for payTypes "1" to "4".
		wvContent.loadUrl(url);
		
	}

	/**
	 * 数据加载
	 */
	protected void initData() {

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only a view with the leftLinLayout id finishes the screen; any other id is ignored.
		case R.id.leftLinLayout:
			finish();
			break;
		}

	}
	/**
	 * 结算中待确认交易记录
	 */
	private void getNoTaransaction(final String orderId) {
		TipUtil.openProgressDialog("世纪通", getResources().getString(
				 R.string.error_please_waitting), this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.api-host.example/century/app/account/settlingTransDetail",new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							TipUtil.closeProgressDialog();
							TipUtil.log("接口成功返回",
									response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
							String code = res.getString("code");
							String message = res.getString("message");
							if (code.equals("200")) {
								// A reply without "data" throws here and goes to the catch, even
								// when code is "200".
								JSONObject data = res.getJSONObject("data");
								// Reloads the settling detail page with the same orderId and the
								// login id read again from preferences.
								wvContent.loadUrl(SettingTransUrl + "?orderId=" + orderId + "&loginId=" + getSharedPreferences("Sjt", Context.MODE_PRIVATE).getString("userId", ""));
							} else {
								TipUtil.showToast(message, WebViewActivity.this, 1);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
							TipUtil.showToast(
									getResources().getString(
											R.string.error_service),
											WebViewActivity.this, 1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(
								getResources().getString(
										R.string.error_network),
										WebViewActivity.this, 1);
								TipUtil.closeProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences preferences = getSharedPreferences("Sjt",
						Context.MODE_PRIVATE);
				String loginId= preferences.getString("userId", "");
				map.put("loginId",loginId);
				map.put("orderId",orderId);
				return map;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences preferences = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String sessionId = preferences.getString("cookie", "");
				String rememberMe = preferences.getString("rememberMe", "");
				HashMap<String, String> headers = new HashMap<String, String>();
				String session = sessionId + ";" + rememberMe;
				headers.put("Cookie", session);
				return headers;
			}
		};
		// Tagging the request with the activity lets onDestroy remove it through cancelAll(this).
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
		
	}

	@Override
	protected void onDestroy() {
		// Cancelling before stopping keeps the listeners of pending tagged requests from running
		// after the activity is destroyed.
		mQueue.cancelAll(this);
		mQueue.stop();
		super.onDestroy();
	}

	
	
}
