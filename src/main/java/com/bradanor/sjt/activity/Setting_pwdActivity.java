/*
 * Changes the logged-in user's password. The submit button validates the three fields, then
 * queryPassWard posts the old and new passwords, Base64-encoded, along with the stored session
 * cookies. The click handler sets the NewPassword and OldPassWord fields before the request reads
 * them. A 200 code resets the stored login flag and brings MainActivity to the top, while any
 * other code shows the server's message. A link opens the forgot-password screen, and the title
 * bar's back button closes this one.
 */
package com.bradanor.sjt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.ui.MainActivity;
import com.bradanor.sjt.util.Base64Utils;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 修改密码
 */
public class Setting_pwdActivity extends BaseActivity {
	private EditText Old_Pwd, New_Pwd, New_Pwd2;
	/**
	 * Both fields are written only by the submit click, just before queryPassWard reads them.
	 */
	private String NewPassword;// 新密码
	private String OldPassWord;// 旧密码
	private TextView Forget_Pwd;
	private Button Btn_Submit;
	private EaseTitleBar titleBar;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_modify_pws_activity);
		mQueue = Volley.newRequestQueue(this);
		initView();
	}

	private void initView() {
		Old_Pwd = (EditText) findViewById(R.id.t_oldpwd);
		New_Pwd = (EditText) findViewById(R.id.t_newpwd);
		New_Pwd2 = (EditText) findViewById(R.id.t_newpwd2);
		Forget_Pwd = (TextView) findViewById(R.id.text_wangjiMM);
		Btn_Submit = (Button) findViewById(R.id.btn_sunmit_pwd);
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		Btn_Submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				NewPassword = New_Pwd.getText().toString(); // 不能为空,小于6或大于16
				OldPassWord = Old_Pwd.getText().toString(); // 不能为空
				// The checks run in this order (old empty, new empty, length, confirmation), and
				// the first failure shows a toast and returns without sending anything.
				if (OldPassWord == null || OldPassWord.equals("")) {
					TipUtil.showToast(getResources().getString(R.string.error_no_old_password), Setting_pwdActivity.this, 1);
					return;
				}
				if (NewPassword == null || NewPassword.equals("")) {
					TipUtil.showToast(getResources().getString(R.string.error_no_new_password), Setting_pwdActivity.this, 1);
					return;
				}
				// Length is counted in chars, so 6 and 16 pass while 5 and 17 fail.
				if (NewPassword.length() < 6 || NewPassword.length() > 16) {
					TipUtil.showToast(getResources().getString(R.string.error_is_6or16_new_password), Setting_pwdActivity.this, 1);
					return;
				}
				// The confirmation field must match the new password exactly, with no trimming.
				if (!New_Pwd2.getText().toString().equals(NewPassword)) {
					TipUtil.showToast(getResources().getString(R.string.error_again_password), Setting_pwdActivity.this, 1);
					return;
				}

				queryPassWard();
			}
		});

		Forget_Pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes setpwd as "0" to the forgot-password screen, which decides what that
				// value selects.
				intent.putExtra("setpwd", "0");
				intent.setClass(Setting_pwdActivity.this, Forget_pwdActivity.class);
				startActivity(intent);
			}
		});
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Setting_pwdActivity.this.finish();
			}
		});
	}

	private void queryPassWard() {
		// getBytes uses the platform default charset, so non-ASCII passwords are encoded with it
		// before Base64.
		byte[] bc = NewPassword.getBytes();
		// Kept in final locals so the anonymous request subclass can read them in getParams.
		final String npwd = Base64Utils.encode(bc);

		byte[] ob = OldPassWord.getBytes();
		final String olpwd = Base64Utils.encode(ob);
		TipUtil.openProgressDialog("示例应用", getResources().getString(R.string.error_please_waitting), Setting_pwdActivity.this);
		final String PostUrl = "https://www.service.example/backend/app/sys/user/changePwd";
		StringRequest stringRequest = new StringRequest(Method.POST, PostUrl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Closed at the start of the success path, whatever the parse result.
					TipUtil.closeProgressDialog();
					TipUtil.log("获取成功", response.toString(), 1);
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser);
					String code = res.getString("code");
					Log.d("code", code);
					String message = res.getString("message");
					// On success isLogin becomes "0", as with SettingActivity's log-off, and
					// CLEAR_TOP finishes any activities above an existing MainActivity in the
					// task.
					if (code.equals("200")) {
						TipUtil.showToast(getResources().getString(R.string.setting_success), Setting_pwdActivity.this, 1);
						SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt", 0);
						SharedPreferences.Editor editor = mainSharedPreferences.edit();
						editor.putString("isLogin", "0");
						editor.commit();
						Intent intent = new Intent(Setting_pwdActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						TipUtil.showToast(message, Setting_pwdActivity.this, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					TipUtil.showToast(getResources().getString(R.string.error_service), Setting_pwdActivity.this, 1);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network), Setting_pwdActivity.this, 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mPrefs = getSharedPreferences("Sjt", 0);
				// Falls back to the empty string when no userId is stored; it is sent as loginId.
				String userId = mPrefs.getString("userId", "");
				map.put("loginId", userId);
				map.put("password", npwd.trim());
				map.put("oldPassword", olpwd.trim());
				// only the parameter names are logged, never the passwords
				Log.d("top", map.keySet().toString());
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences mPrefs = Setting_pwdActivity.this.getSharedPreferences("Sjt", 0);
				String cookie = mPrefs.getString("cookie", "");
				String rememberCookie = mPrefs.getString("rememberMe", "");

				HashMap<String, String> localHashMap = new HashMap<String, String>();
				// Joins the two stored values into one Cookie header, so cookie A=1 and rememberMe
				// B=2 give A=1;B=2, and if both are missing the header is just a semicolon.
				String cookieValue = cookie + ";" + rememberCookie;
				localHashMap.put("Cookie", cookieValue);
				return localHashMap;
			}
		};
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		// Cancels requests tagged with this activity, then stops the queue created in onCreate.
		mQueue.cancelAll(this);
		mQueue.stop();
		super.onDestroy();
	}
}
