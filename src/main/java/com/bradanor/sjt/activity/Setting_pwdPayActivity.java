/*
 * Lets the user create or change a six-digit payment password. initView reads the "isCashPwdSet"
 * flag from the "Sjt" preferences. Unless the flag is "1", it hides the old-password row and the
 * forgot link, and submit calls setPassWard. Otherwise submit validates all three fields and calls
 * queryPassWard. Both methods encode the digits into the oldPwd/newPwd fields, show a progress
 * dialog and post a form through mQueue, reading the user id and cookie from the same preferences.
 * A "200" code in the JSON reply stores the flag as "1" and closes the screen, so the next visit
 * opens in change mode.
 */
package com.bradanor.sjt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.bradanor.sjt.util.Base64Utils;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Setting_pwdPayActivity extends BaseActivity {
	
	
	/**
	 * Static handle to the "Sjt" preferences, assigned in initView and used by both success
	 * listeners to write isCashPwdSet; initView runs in onCreate, before any request can be sent.
	 */
	public static SharedPreferences mainSharedPreferences;
	private TextView Forget_Pwd;
	private GridPasswordView old_payPwd;
	private GridPasswordView new_payPwd;
	private GridPasswordView new_payPwd2;
	private EaseTitleBar titleBar;
	private RequestQueue mQueue;
	/**
	 * Kept in fields rather than locals because Volley calls getParams later, when it builds the
	 * POST body, and that is where these encoded values are read.
	 */
	private String oldPwd;
	private String newPwd;
	private Button btn_Submit;
    /**
     * Only the exact string "1" counts as a password already set; a missing key (default "") or
     * any other value selects set mode.
     */
    private String isCashPwdSet;
    
    /**
     * Looked up only in set mode, where it is hidden; in change mode the row stays visible and
     * this field is not assigned.
     */
    private LinearLayout Old_Layout ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_modify_paypws_activity);
		// Get a Volley request queue
		mQueue = Volley.newRequestQueue(Setting_pwdPayActivity.this);
		
		// Must follow setContentView, since initView finds every widget in that layout.
		initView();
	}

	private void initView() {
		Forget_Pwd=(TextView) findViewById(R.id.text_wangjiMM);
		old_payPwd = (GridPasswordView) findViewById(R.id.paypwd_old);
		new_payPwd = (GridPasswordView) findViewById(R.id.paypwd_new);
		new_payPwd2 = (GridPasswordView) findViewById(R.id.paypwd_new2);
		btn_Submit=(Button) findViewById(R.id.btn_submit_paypwd);
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		
	
	
		   //获取应用的SharedPreferences
		  mainSharedPreferences = getSharedPreferences("Sjt", 0);
		    //判断是否设置过支付密码，未设置则不需要输入旧密码
		    isCashPwdSet = mainSharedPreferences.getString("isCashPwdSet", "");
		    
		// The mode picks the title, the visible rows and which request the submit button sends;
		// the forgot and back handlers below are shared by both modes.
		if(!isCashPwdSet.equals("1")){
			 Old_Layout=(LinearLayout) findViewById(R.id.layout_oldpwd);
			 Forget_Pwd.setVisibility(View.GONE);
			 Old_Layout.setVisibility(View.GONE);
			titleBar.setTitle(getString(R.string.pwd_new_zf));
			btn_Submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order and stop at the first failure, so a five-digit new
					// password shows the length toast even if the confirm field also differs; the
					// confirm must then equal the new password exactly.
					if(new_payPwd.getPassWord().length()!=6){
						TipUtil.showToast(getResources().getString(R.string.error_is_no6_password), Setting_pwdPayActivity.this, 1);
						return;
					}else if(new_payPwd2.getPassWord().length()!=6){
						
						TipUtil.showToast(getResources().getString(R.string.error_again_no6_password), Setting_pwdPayActivity.this, 1);
						return;
					}else if(!new_payPwd2.getPassWord().equals(new_payPwd.getPassWord())){
						TipUtil.showToast(getResources().getString(R.string.error_again_new_password), Setting_pwdPayActivity.this, 1);
						return;
					}else{
						setPassWard();
					}
				}
			});
		}else{
			titleBar.setTitle(getString(R.string.pwd_set_zf));
			btn_Submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Change mode checks the old password's length first, then applies the same
					// new/confirm rules as set mode.
					if(old_payPwd.getPassWord().length()!=6){
						TipUtil.showToast(getResources().getString(R.string.error_is_no6_old_password), Setting_pwdPayActivity.this, 1);
						return;
					}else if(new_payPwd.getPassWord().length()!=6){
						TipUtil.showToast(getResources().getString(R.string.error_is_no6_password), Setting_pwdPayActivity.this, 1);
						return;
					}else if(new_payPwd2.getPassWord().length()!=6){
						TipUtil.showToast(getResources().getString(R.string.error_again_no6_password), Setting_pwdPayActivity.this, 1);
						return;
					}else if(!new_payPwd2.getPassWord().equals(new_payPwd.getPassWord())){
						TipUtil.showToast(getResources().getString(R.string.error_again_new_password), Setting_pwdPayActivity.this, 1);
						return;
					}else{
						queryPassWard();
					}
				}
				
			});
			
		}
		    //忘记密码
			Forget_Pwd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the forgot-password screen with the extra "setpwd" = "1"; this
					// activity is not finished, so going back returns here.
					Intent intent1 = new Intent();
					intent1.putExtra("setpwd","1");
					intent1.setClass(Setting_pwdPayActivity.this, Forget_pwdPayActivity.class);
					startActivity(intent1);
				}
			});
			// 标题栏
			titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
			titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	   
		}
	

	/**
	 * 修改提现密码接口
	 */
	private void queryPassWard() {
		// Both passwords are turned into bytes and encoded with Base64Utils before sending; the
		// raw digits never go into the request map.
		byte[] bt2 = old_payPwd.getPassWord().getBytes();
		oldPwd = Base64Utils.encode(bt2);
		byte[] bt = new_payPwd.getPassWord().getBytes();
		newPwd = Base64Utils.encode(bt);
		// 显示等待
		TipUtil.openProgressDialog("示例应用",getResources().getString(R.string.error_please_waitting), this);
		// 自定义request
		StringRequest request = new StringRequest(Request.Method.POST, "https://www.paycenter.example/century/app/sys/user/changeCashPwd",
				new Response.Listener<String>() {

					// 成功时的处理
					@Override
					public void onResponse(String response) {
						// The dialog is closed first inside the try, so it also closes when the
						// reply cannot be parsed.
						try {
							TipUtil.closeProgressDialog();
							TipUtil.log("获取成功", response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
				            // getString throws if "code" or "message" is absent, and the catch
				            // below turns that into the generic service-error toast. The code is
				            // compared as the string "200".
				            String code = res.getString("code");
				            Log.d("code",code);
				            String message = res.getString("message");
							
							 // The flag is written with commit(), which saves synchronously,
							 // before finish() closes the screen.
							 if (code.equals("200")) {
									  SharedPreferences.Editor edit;
							            edit = mainSharedPreferences.edit();
							            edit.putString("isCashPwdSet","1");
							            edit.commit();
										TipUtil.showToast(getResources().getString(R.string.modify_success), Setting_pwdPayActivity.this, 1);
										finish();
							 }else{
							    	// Any other code shows the server's message as given and
							    	// leaves the screen open, so the user can correct the input
							    	// and submit again.
							    	TipUtil.showToast(message, Setting_pwdPayActivity.this, 1);
								 
							 }
						
								
							} catch (Exception e) {
								e.printStackTrace();
								TipUtil.showToast(getResources().getString(R.string.error_service), Setting_pwdPayActivity.this, 1);
							}

						
					}
				}, new Response.ErrorListener() {
					// 失败的处理
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network and HTTP errors come here instead of onResponse, so the dialog
						// is closed on this path too.
						TipUtil.showToast(getResources().getString(R.string.error_network), Setting_pwdPayActivity.this, 1);
						TipUtil.closeProgressDialog();
					}

				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The form sends loginId (the stored userId, or "" if none was saved), the encoded
				// new password and the encoded old password.
				Map<String, String> map = new HashMap<String, String>();
				// 用户名
				SharedPreferences mUserSp = Setting_pwdPayActivity.this.getSharedPreferences("Sjt", 0);
	            String userId=mUserSp.getString("userId", "");
				map.put("loginId", userId);
				map.put("password", newPwd.trim());
			    map.put("oldPassword", oldPwd.trim());
				return map;
			}
			@Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mUserSp = Setting_pwdPayActivity.this.getSharedPreferences("Sjt", 0);
                String cookie=mUserSp.getString("cookie", "");
                String rememberMeValue=mUserSp.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap<String, String>();
                // The Cookie header joins the stored cookie and rememberMe values with ";", e.g.
                // "a=1" and "b=2" give "a=1;b=2", and two missing values give just ";".
                String cookieValue=cookie+";"+rememberMeValue;
                localHashMap.put("Cookie",cookieValue);
                return localHashMap;
            }
		};
		// 加入请求队列
		mQueue.add(request);
	}
	
	/**
	 * 设置提现密码接口
	 */
	private void setPassWard() {
		// Set mode encodes and sends only the new password; oldPwd is neither set nor read on this
		// path.
		byte[] bt = new_payPwd.getPassWord().getBytes();
		newPwd = Base64Utils.encode(bt);
		// 显示等待
		TipUtil.openProgressDialog("示例应用",getResources().getString(R.string.error_please_waitting), this);
		// 自定义request
		StringRequest request = new StringRequest(Request.Method.POST, "https://www.paycenter.example/century/app/sys/user/setCashPwd",
				new Response.Listener<String>() {

					// 成功时的处理
					@Override
					public void onResponse(String response) {
						try {
							TipUtil.closeProgressDialog();
							TipUtil.log("获取成功", response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
				            String code = res.getString("code");
				            Log.d("code",code);
				            String message = res.getString("message");
							
							 // Same handling as the change request; only the success toast text
							 // differs.
							 if (code.equals("200")) {
									  SharedPreferences.Editor edit;
							            edit = mainSharedPreferences.edit();
							            edit.putString("isCashPwdSet","1");
							            edit.commit();
										TipUtil.showToast(getResources().getString(R.string.setting_success), Setting_pwdPayActivity.this, 1);
										finish();
							 }else{
							    	TipUtil.showToast(message, Setting_pwdPayActivity.this, 1);
								 
							 }
						
								
							} catch (Exception e) {
								e.printStackTrace();
								TipUtil.showToast(getResources().getString(R.string.error_service), Setting_pwdPayActivity.this, 1);
							}

						
					}
				}, new Response.ErrorListener() {
					// 失败的处理
					@Override
					public void onErrorResponse(VolleyError arg0) {
						TipUtil.showToast(getResources().getString(R.string.error_network), Setting_pwdPayActivity.this, 1);
						TipUtil.closeProgressDialog();
					}

				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// 用户名
				SharedPreferences mUserSp = Setting_pwdPayActivity.this.getSharedPreferences("Sjt", 0);
	            String userId=mUserSp.getString("userId", "");
				// Unlike the change request, the body has no oldPassword field.
				map.put("loginId", userId);
				map.put("password", newPwd.trim());
				return map;
			}
			@Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mUserSp = Setting_pwdPayActivity.this.getSharedPreferences("Sjt", 0);
                String cookie=mUserSp.getString("cookie", "");
                String rememberMeValue=mUserSp.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap<String, String>();
                String cookieValue=cookie+";"+rememberMeValue;
                localHashMap.put("Cookie",cookieValue);
                return localHashMap;
            }
		};
		// 加入请求队列
		mQueue.add(request);
	}
	@Override
	protected void onDestroy() {
		// 取消尚未完成的请求
		mQueue.cancelAll(this);
		// The queue was created for this activity in onCreate, so it is stopped here rather than
		// left running.
		mQueue.stop();
		super.onDestroy();
	}
}
