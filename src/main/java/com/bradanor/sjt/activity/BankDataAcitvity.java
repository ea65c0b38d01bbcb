/*
 * Shows one bound bank card, passed in through intent extras, and lets the user unbind it.
 * onCreate reads the extras, creates the Volley queue, finds the views, then wires events, a step
 * that also fills the views from those extras. The card number is masked for display, and the bank
 * code is matched against a resource array to pick an icon. Unbinding asks for confirmation, then
 * posts the card number with the session cookie; the screen closes when the server answers "200".
 */
package com.bradanor.sjt.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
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
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @Description:TODO 绑定银行卡商品详情
 */
public class BankDataAcitvity extends BaseActivity{

	private EaseTitleBar titleBar;
	 private TextView tvBankName,tvCardType, tvBankCardNo;
	 private ImageView tvBankImage;
	 private LinearLayout layoutBank,Btn_DleteCard;
	 private RequestQueue mQueue;
	/**
	 * Filled from the launching intent's extras, which BankcardActivity sets from the tapped card;
	 * they stay null when the intent has no extras.
	 */
	private String  phone,bankCardNo,bankCode,bankName,bankType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_bank_card_data);
		// getExtras returns null when the intent carries no extras, hence the check.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			phone = bundle.getString("phone");
			bankCardNo = bundle.getString("bankCardNo");
			bankCode = bundle.getString("bankCode");
			bankName = bundle.getString("bankName");
			bankType = bundle.getString("bankType");
		}
		mQueue = Volley.newRequestQueue(this);
		
		// initViews must come first, because initEnents writes into the views it looks up.
		initViews();
		initEnents();
	}
	
	/**
	 * @Description:TODO 初始化事件
	 */
	private void initEnents() {
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		tvBankName.setText(bankName);
		tvCardType.setText(bankType);
		
		//拼接银行卡号，显示星号
		String cardNo = bankCardNo;
		// Keeps the first and last four characters, so "6222021234567890" becomes "6222 ****
		// 7890". The number must be non-null and at least four characters long, or substring
		// throws.
		cardNo = cardNo.substring(0, 4)+" **** "+cardNo.substring((cardNo.length()-4),cardNo.length());
		tvBankCardNo.setText(cardNo);
		
		//获取银行卡对应的小图标
		tvBankImage.setImageResource(R.mipmap.yl);
		// R.mipmap.yl stays as the icon unless bankCode matches an entry. bankcode and bankicon
		// are read as parallel arrays, so index i in one must match index i in the other.
		String[] bankCodes =getResources().getStringArray(R.array.bankcode);
		TypedArray ar = getResources().obtainTypedArray(R.array.bankicon);
		for (int i = 0; i < bankCodes.length; i++) {
			if (bankCodes[i].toString().equals(bankCode)) {// 银行代码相同时,
				// The loop stops at the first matching code; getResourceId gives 0 if that entry
				// is not a resource.
				tvBankImage.setImageResource(ar.getResourceId(i, 0));// 显示当前对应的图片资源文件
				break;
			}
		}
		
		Btn_DleteCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back or outside taps cannot dismiss this dialog; only "yes" goes on to
				// unbindBankCard.
				AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(BankDataAcitvity.this);
				builder.setTitle(getResources().getString(R.string.text_prompt));
				builder.setMessage(getResources().getString(R.string.error_is_delete_bankcard));
				builder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						unbindBankCard();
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
		});
		
	}
	
	/**
	 * @Description:TODO 解除绑定银行卡
	 */
	private void unbindBankCard() {
		// The progress dialog is closed at the start of both callbacks, so it goes away whatever
		// the outcome.
		TipUtil.openProgressDialog("示例应用", getResources().getString(R.string.error_please_waitting), this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.example/app/account/unbindBankCard",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							TipUtil.closeProgressDialog();
							TipUtil.log("解除绑定银行卡接口成功返回", response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
							String code = res.getString("code");
							String message = res.getString("message");
							if (code.equals("200")) {
							   // On success the screen closes, and BankcardActivity reloads its
							   // list in onResume, so the unbound card drops out.
							   finish();
							} else {
								TipUtil.showToast(message, BankDataAcitvity.this, 1);
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
							TipUtil.showToast(getResources().getString(R.string.error_service), BankDataAcitvity.this, 1);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(getResources().getString(R.string.error_network), BankDataAcitvity.this, 1);
						TipUtil.closeProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences preferences = getSharedPreferences("Sjt",MODE_PRIVATE);
				String userId = preferences.getString("userId", "");
				map.put("loginId", userId);
				// Sends the full bankCardNo from the extras, not the masked text shown on screen.
				map.put("bankCardNo", bankCardNo);
				return map;
			}
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt",MODE_PRIVATE);
				String cookie = mainSharedPreferences.getString("cookie", "");
				String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
				HashMap<String, String> localHashMap = new HashMap<String, String>();
				// Same header shape as the other screens: the stored cookie and rememberMe values
				// joined by ";".
				String cookieValue = cookie + ";" + rememberMeValue;
				localHashMap.put("Cookie", cookieValue);
				return localHashMap;
			}
		};
		mQueue.add(stringRequest);
	}
	

	/**
	 * @Description:TODO 初始化控件
	 */
	private void initViews() {
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		Btn_DleteCard = (LinearLayout) findViewById(R.id.btn_bank_delete);
		tvBankName = (TextView) findViewById(R.id.tv_bankname);
		tvCardType = (TextView) findViewById(R.id.tv_cardtype);
		tvBankCardNo = (TextView) findViewById(R.id.tv_bankcardno);
		tvBankImage = (ImageView) findViewById(R.id.a_yh_image);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
