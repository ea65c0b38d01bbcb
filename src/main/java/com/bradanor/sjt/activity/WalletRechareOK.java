/*
 * Drives a deposit confirmation screen. It reads the bank card number, phone and amount from the
 * launching intent, masks the phone for display, and lets the user request an SMS code and then
 * confirm. Tapping the countdown button posts an applyDeposit request, and a successful reply
 * stores the order number in orderNo. The pay button refuses to go on until that order number and
 * a typed code both exist, then opens a RechargePopupWindow carrying them. One Volley queue owned
 * by the activity sends every request and is stopped in onDestroy.
 */
package com.bradanor.sjt.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import com.bradanor.sjt.window.RechargePopupWindow;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/***
 *充值页面
 *
 *
 */
public class WalletRechareOK extends BaseActivity {
	private EaseTitleBar titleBar;
	private EditText etPhone;
	private Button btnPay;
	private EditText etVcode;
	/**
	 * Stays empty until an applyDeposit reply with code "200" fills it, so the pay button can tell
	 * whether a code was ever requested.
	 */
	private String orderNo = "";//充值订单号
	private RequestQueue mQueue;
	private TimeButton btnGetVCode;
	private String bankCardNo;
	private String phone;
	private String amount;
	private String cashPwd="";
	RechargePopupWindow menuWindow;// 自定义的布局对象
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_rechare_ok);
		// When extras are absent, phone stays null; initEvents needs phone to be non-null with at
		// least four characters.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			bankCardNo = bundle.getString("bankCardNo");
			phone = bundle.getString("phone");
			amount = bundle.getString("amount");	
		}
		mQueue = Volley.newRequestQueue(this);
		// 定制倒计时按钮
		btnGetVCode = (TimeButton) findViewById(R.id.btn_get_sms_check);
		btnGetVCode.onCreate(savedInstanceState);
		// initView must run before initEvents, which dereferences the title bar, phone, pay and
		// code fields that initView assigns.
		initView();
		btnSmsVcode();
		initEvents();
	}

	/**
	 * 事件添加
	 */
	private void initEvents() {
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Keeps the first three and last four characters, e.g. "13812345678" becomes "138 ****
		// 5678"; a phone shorter than four characters makes substring throw.
		etPhone.setText(phone.substring(0, 3)+" **** "+phone.substring(phone.length()-4, phone.length()));
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String reVcode =etVcode.getText().toString();
				
				// The order number is checked before the typed code, so a user who never requested
				// a code is told to get one rather than that the code is missing.
				if (orderNo.equals("")) {
					TipUtil.showToast(getResources().getString(R.string.error_again_get_vcode),
							WalletRechareOK.this, 1);
					
				}else if(reVcode.equals("")){
					TipUtil.showToast(getResources().getString(R.string.code_defeat),
							WalletRechareOK.this, 1);
					
				}else{
					// The typed code goes in twice, once read afresh from etVcode and once as
					// reVcode; both come from the same field during the same click.
					menuWindow = new RechargePopupWindow(WalletRechareOK.this, itemsOnClick,
							etVcode.getText().toString(), orderNo,reVcode, phone);
					// 显示窗口
					menuWindow.showAtLocation((View) WalletRechareOK.this.findViewById(R.id.reok),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置	
				}
			}
		});
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		etPhone = (EditText) findViewById(R.id.et_phone);
		btnPay = (Button) findViewById(R.id.btn_pay);
		etVcode = (EditText) findViewById(R.id.et_vcode);
	}

	/**
	 * 点击获取验证码操作
	 */
	public void btnSmsVcode() {
		btnGetVCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1.将手机号码传给倒计时按钮
				btnGetVCode.setaPhome(phone);
				// 2.检测手机号码是否有效
				if (Check.isMobileNO(phone)) {
					btnGetVCode.setStart(true);
					sendAuthCode();
				} else {
					// 手机号码无效处理
					TipUtil.showToast(
							getResources().getString(R.string.error_phone),
							WalletRechareOK.this, 1);
					return;
				}
			}
		});

	}

	/**
	 * 发送充值验证码
	 */
	private void sendAuthCode() {
		// Both the response listener and the error listener close this dialog, so every outcome
		// dismisses it; the chained setup below gives the countdown 60 * 1000 = 60000 ms.
		TipUtil.openProgressDialog("世纪通", getResources().getString(
				 R.string.error_please_waitting), this);
		// 设置时间信息
		btnGetVCode
				.setTextAfter(getResources().getString(R.string.btn_second))
				.setTextBefore(
						getResources().getString(
								R.string.btn_get_verification_code))
				.setLenght(60 * 1000);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.api-host.example/century/app/account/applyDeposit", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							TipUtil.closeProgressDialog();
							TipUtil.log("充值验证码发送接口成功返回",
									response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
							// getString throws JSONException when a key is missing, which lands in
							// the catch and shows the generic service error.
							String code = res.getString("code");
							String message = res.getString("message");
							if (code.equals("200")) {
								TipUtil.showToast(
										getResources().getString(
												R.string.error_sending_success),
										WalletRechareOK.this, 1);
								JSONObject data = res.getJSONObject("data");
								// Only a "200" reply replaces orderNo; a failed request leaves any
								// order number from an earlier request in place.
								orderNo = data.getString("orderNo");
							} else {
								TipUtil.showToast(message, WalletRechareOK.this, 1);
								TipUtil.log(getResources().getString(
										R.string.recharg_fail), message
										.toString(), 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							TipUtil.showToast(
									getResources().getString(
											R.string.error_service),
									WalletRechareOK.this, 1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(
								getResources().getString(
										R.string.error_network),
								WalletRechareOK.this, 1);
						TipUtil.closeProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The form fields are rebuilt on each call, and loginId falls back to "" when no
				// userId is saved.
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences preferences = getSharedPreferences("Sjt",
						Context.MODE_PRIVATE);
				String loginId= preferences.getString("userId", "");
				map.put("loginId",loginId);
				map.put("bankCardNo", bankCardNo);// 银行卡号
				map.put("amount", amount);// 充值金额
				Log.d("mian", loginId+"*"+amount);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences preferences = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String sessionId = preferences.getString("cookie", "");
				String rememberMe = preferences.getString("rememberMe","");
				HashMap<String, String> headers = new HashMap<String, String>();
				// Joins the two stored values with ";"; when neither is saved the header is just
				// ";".
				String session = sessionId + ";" + rememberMe;
				headers.put("Cookie", session);
				return headers;
			}
		};
		mQueue.add(stringRequest);

	}
	
	/**
	 * 为弹出窗口实现监听类
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// menuWindow is assigned by the pay button before the popup is shown, so it is set
			// whenever this listener fires.
			menuWindow.dismiss();
			
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
