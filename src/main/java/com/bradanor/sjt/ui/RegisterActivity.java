/*
 * Registers in two stages. The send-code button checks the phone number and posts it to request an
 * SMS code while its countdown runs. Submit then checks the fields locally in LocalValid and posts
 * the phone, the Base64-encoded password and the code. Only a response whose code is "200"
 * continues to emRegister. emRegister creates the chat account on a background thread, stores the
 * user name and mobile in the helper, and finishes with RESULT_OK. Server messages, parse errors
 * and network errors each end in a toast.
 */
package com.bradanor.sjt.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.util.Base64Utils;
import com.bradanor.sjt.util.Check;
import com.bradanor.sjt.util.TimeButton;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 注册：手机号、短信验证码、密码，注册成功后创建环信账号
 */
public class RegisterActivity extends BaseActivity {
	private EditText aPhome, Password, Number_YZ;
	private TimeButton getVCode;
	private Button Btn_Subimt;
	/**
	 * Filled from the inputs by the click handlers and read later by each request's getParams, so
	 * they must be set before a request is queued.
	 */
	private String mobile, password, smsVCode;
	private RequestQueue mQueue;
	private EaseTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_register_activity);
		mQueue = Volley.newRequestQueue(this);
		aPhome = (EditText) findViewById(R.id.reg_phone);
		Password = (EditText) findViewById(R.id.reg_pwd);
		Number_YZ = (EditText) findViewById(R.id.reg_yzm);
		Btn_Subimt = (Button) findViewById(R.id.btn_reg_submit);
		getVCode = (TimeButton) findViewById(R.id.btn_get_reg_check);
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		getVCode.onCreate(savedInstanceState);

		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		getVCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = aPhome.getText().toString();
				// The countdown button is given the number and a start flag before the request;
				// the flag is false when Check rejects the number.
				getVCode.setaPhome(mobile);
				if (!Check.isMobileNO(mobile)) {
					getVCode.setStart(false);
					TipUtil.showToast(getResources().getString(R.string.error_phone), RegisterActivity.this, 1);
				} else {
					getVCode.setStart(true);
					smsVcode();
				}
			}
		});
		Btn_Subimt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LocalValid()) {
					register();
				}
			}
		});
	}

	/**
	 * Checks the fields in order and toasts only the first failure: a non-empty 11-character
	 * phone, a non-empty password of 6 to 16 characters, then a 6-character code. For example, the
	 * password abc12 fails the length check and shows the 6-or-16 message.
	 */
	public Boolean LocalValid() {
		mobile = aPhome.getText().toString();
		password = Password.getText().toString();
		smsVCode = Number_YZ.getText().toString();
		if (mobile.equals("")) {
			TipUtil.showToast(getResources().getString(R.string.error_no_phone), this, 1);
		} else if (mobile.length() != 11) {
			TipUtil.showToast(getResources().getString(R.string.error_phone), this, 1);
		} else if (password.equals("")) {
			TipUtil.showToast(getResources().getString(R.string.enter_a_password), this, 1);
		} else if (password.length() < 6 || password.length() > 16) {
			TipUtil.showToast(getResources().getString(R.string.error_isno_6or16_password), this, 1);
		} else if (smsVCode.length() != 6) {
			TipUtil.showToast(getResources().getString(R.string.error_no_vcode), this, 1);
		} else {
			return true;
		}
		return false;
	}

	private void smsVcode() {
		// The countdown lasts 60 * 1000 ms, which is 60 seconds, with before and after labels
		// taken from resources.
		getVCode.setTextAfter(getResources().getString(R.string.btn_second)).setTextBefore(getResources().getString(R.string.btn_get_verification_code))
				.setLenght(60 * 1000L);
		mQueue.add(new StringRequest(Request.Method.POST, "https://api.example/century/api/sys/user/register/sendAuthCode",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						TipUtil.log("获取短信校验码接口返回", response, 1);
						try {
							JSONObject res = new JSONObject(new JSONTokener(response));
							// The server's code field is compared as the string "200"; any other
							// value shows the server's message.
							if (res.getString("code").equals("200")) {
								TipUtil.showToast(getResources().getString(R.string.error_smsvcode_success), RegisterActivity.this, 1);
							} else {
								TipUtil.showToast(res.getString("message"), RegisterActivity.this, 1);
							}
						} catch (Exception e) {
							// Unparsable JSON or missing fields fall back to a generic service
							// error.
							TipUtil.showToast(getResources().getString(R.string.error_service), RegisterActivity.this, 1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(getResources().getString(R.string.error_network), RegisterActivity.this, 1);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Read when Volley builds the request body, after the click handler has set
				// mobile.
				map.put("mobile", mobile);
				return map;
			}
		});
	}

	private void register() {
		// The password's bytes in the platform default charset are Base64 encoded before sending.
		final String npwd = Base64Utils.encode(password.getBytes());
		TipUtil.openProgressDialog("SJT", getResources().getString(R.string.error_please_waitting), this);
		mQueue.add(new StringRequest(Request.Method.POST, "https://api.example/century/api/sys/user/register",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The dialog is closed before parsing, so every outcome, including an
						// exception, dismisses it.
						TipUtil.closeProgressDialog();
						TipUtil.log("注册接口返回", response, 1);
						try {
							JSONObject res = new JSONObject(new JSONTokener(response));
							if (res.getString("code").equals("200")) {
								// The server's userId becomes the chat account's user name.
								emRegister(res.getJSONObject("data").getString("userId"));
							} else {
								TipUtil.showToast(res.getString("message"), RegisterActivity.this, 1);
							}
						} catch (Exception e) {
							TipUtil.showToast(getResources().getString(R.string.error_service), RegisterActivity.this, 1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.closeProgressDialog();
						TipUtil.showToast(getResources().getString(R.string.error_network), RegisterActivity.this, 1);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", mobile.trim());
				map.put("password", npwd);
				map.put("validCode", smsVCode.trim());
				return map;
			}
		});
	}

	/**
	 * 注册环信，密码默认111111
	 */
	private void emRegister(final String username) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.Is_the_registered));
		pd.show();
		// createAccountOnServer blocks, so it runs on a new thread, and every UI change goes back
		// through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(username, "111111");
					runOnUiThread(new Runnable() {
						public void run() {
							// The dialog is dismissed only while the page is not finishing.
							if (!RegisterActivity.this.isFinishing())
								pd.dismiss();
							// The helper stores the new account's name and mobile before the page
							// returns RESULT_OK to its caller.
							SjtHelper.getInstance().setCurrentUserName(username);
							SjtHelper.getInstance().setCurrentMobile(mobile);
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.Registered_successfully), Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (!RegisterActivity.this.isFinishing())
								pd.dismiss();
							int errorCode = e.getErrorCode();
							// Each of four specific SDK error codes maps to its own string
							// resource; any other code shows the generic failure text followed by
							// the exception message.
							if (errorCode == -1001) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1015) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.User_already_exists), Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1021) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.registration_failed_without_permission), Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1025) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.illegal_user_name), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.Registration_failed) + e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		mQueue.cancelAll(this);
		mQueue.stop();
		super.onDestroy();
	}
}
