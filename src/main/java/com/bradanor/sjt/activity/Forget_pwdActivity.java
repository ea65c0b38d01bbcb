/*
 * Resets a password by phone number, SMS code and new password. The "setpwd" intent extra picks
 * the mode. With "0", the number comes from the stored "mobile" preference and is shown masked and
 * locked; any other value reads it from the editable field. Changes to the phone field send a
 * registration check that calls setStart on the countdown button. The code button requests an SMS,
 * and submit runs LocalValid before POSTing the Base64 password. On code "200", mode "1" opens
 * SettingActivity and other modes finish. All requests share mQueue and send a Cookie header built
 * from stored preferences.
 */
package com.bradanor.sjt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.bradanor.sjt.util.Base64Utils;
import com.bradanor.sjt.util.Check;
import com.bradanor.sjt.util.TimeButton;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Forget_pwdActivity  extends BaseActivity{
	
	
	/**
	 * New-password, phone and SMS-code inputs; the phone field is disabled in mode "0".
	 */
	private EditText NewPassword,aPhome,Number_YZ;
	private TimeButton getVCode;
	private Button  Btn_Subimt;
	/**
	 * Result holder that LocalValid resets at the start of each call.
	 */
	private Boolean isOK=false;
	/**
	 * mobile is shared by the listeners and the request builders. setPwd starts as "" so that a
	 * missing extras bundle behaves like any mode other than "0".
	 */
	private String mobile,password,smsVCode,setPwd="";
	private RequestQueue mQueue;
	private EaseTitleBar titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_pwd_forget);;
		mQueue = Volley.newRequestQueue(this);
		if(getIntent().getExtras()!=null){
			setPwd= getIntent().getExtras().getString("setpwd");
		}
		
		NewPassword = (EditText) findViewById(R.id.pwdf_newpwd);
		aPhome = (EditText) findViewById(R.id.pwdf_phone);
		Number_YZ = (EditText) findViewById(R.id.pwdf_yzm);
		Btn_Subimt = (Button) findViewById(R.id.btn_pwdf_submit);
		getVCode = (TimeButton) findViewById(R.id.btn_get_pwdf_check);
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		
		// Hands the saved instance state to the countdown button before any listeners are
		// attached.
		getVCode.onCreate(savedInstanceState);
		// The text watcher is attached before initView sets the masked number, so that setText
		// also triggers checkPhome. In mode "0", mobile is assigned before setText, so the check
		// uses the full stored number.
		checkMobile();
		initView();
	}
	
	private void initView(){
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		Btn_Subimt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LocalValid()){
					forgetPassWard();
				}
				
			}
		});
		// Mode "0" takes the number from storage rather than from the field, whose text is masked.
		if(setPwd.equals("0")){
			SharedPreferences user = getSharedPreferences("Sjt", MODE_PRIVATE);
			 mobile = user.getString("mobile","") ;
			 
			 // Keeps the first three and last four digits. For example, "12345678901" becomes
			 // "123****8901".
			 aPhome.setText(mobile.substring(0, 3)+"****"+mobile.substring(mobile.length()-4, mobile.length()));
			 aPhome.setEnabled(false);
		}else{
			// This reads the field while it may still be empty; the listeners read it again before
			// each use.
			mobile = aPhome.getText().toString();
		}
		getVCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!setPwd.equals("0")){
					mobile = aPhome.getText().toString();
				}
				getVCode.setaPhome(mobile);
		    	// The countdown is started and the SMS requested only when Check.isMobileNO
		    	// accepts the number; otherwise a toast is shown.
		    	if(!Check.isMobileNO(mobile)){
		    		TipUtil.showToast(getResources().getString(R.string.error_phone), Forget_pwdActivity.this,1);
		    	}else{
		    		getVCode.setStart(true);
		    		smsVcode(mobile);
		    	}
			}
		});
	}
	/**
	 * Checks the fields in order and shows a toast for the first one that fails. The number must
	 * be non-empty and 11 characters long, the password must be 6 to 16 characters, and the code
	 * must be exactly 6 characters. For example, a 5-character password fails at the length check.
	 */
	public Boolean LocalValid() {
		isOK = false;
		if(!setPwd.equals("0")){
			mobile = aPhome.getText().toString();
		}
		password = NewPassword.getText().toString();
		smsVCode = Number_YZ.getText().toString();
		if (mobile.equals("") || mobile == null) {
			TipUtil.showToast(getResources().getString(R.string.error_no_phone), Forget_pwdActivity.this,1);
		} else if (mobile.length() != 11) {
			TipUtil.showToast(getResources().getString(R.string.error_phone), Forget_pwdActivity.this,1);
		} else if (password.equals("") || password.length() == 0) {
			TipUtil.showToast(getResources().getString(R.string.error_no_new_password), Forget_pwdActivity.this,1);
		} else if (password.length() <= 5 || password.length() >= 17) {
			TipUtil.showToast(getResources().getString(R.string.error_isno_6or16_password), Forget_pwdActivity.this,1);
		} else if (smsVCode.length() != 6) {
			TipUtil.showToast(getResources().getString(R.string.error_no_vcode), Forget_pwdActivity.this,1);
		} else {
			isOK = true;
		}
		return isOK;
	}
	private void forgetPassWard(){
		// getBytes uses the platform default charset. The result is final so the anonymous request
		// below can read it in getParams.
		byte[] encodePwd = password.getBytes();
		final String npwd = Base64Utils.encode(encodePwd);
		TipUtil.openProgressDialog("世纪通",getResources().getString(R.string.error_please_waitting),this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.example/century/api/sys/user/forgetPwd" , new Response.Listener<String>() {
			   @Override
			     public void onResponse(String response) {
			    	 try{
			    		 TipUtil.closeProgressDialog();
			    		 TipUtil.log("获取成功", response.toString(),1);
			    		 JSONTokener jsonParser = new JSONTokener(response);
			             // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			             JSONObject res = new JSONObject(jsonParser);
			             String code = res.getString("code");
			             String message = res.getString("message");
			             if(code.equals("200")){
			            	 // Only mode "1" opens SettingActivity; any other mode, including "0",
			            	 // closes the screen instead.
			            	 if(setPwd.equals("1")){
			            		 Intent intent = new Intent();
	                            intent.setClass(Forget_pwdActivity.this, SettingActivity.class);
	                            startActivity(intent);
			            	 }else{
			            		 Forget_pwdActivity.this.finish(); 
			            	 }
			            	 
			             }else{
			            	 TipUtil.showToast(message, Forget_pwdActivity.this, 1);
			             }
			             
			         }catch(Exception ex){
			        	 ex.printStackTrace();
			        	 TipUtil.showToast(getResources().getString(R.string.error_service), Forget_pwdActivity.this, 1);
			         }
			    	 
			    
			     } }, new Response.ErrorListener() {
			       @Override
			       public void onErrorResponse(VolleyError error) {
			         
			    	   TipUtil.showToast(getResources().getString(R.string.error_network), Forget_pwdActivity.this, 1);
					   TipUtil.closeProgressDialog();
			       } }) 
		          {
				        @Override
				        protected Map<String, String> getParams() throws AuthFailureError {
				 
				            Map<String, String> map = new HashMap<String, String>();
				            SharedPreferences user = getSharedPreferences("Sjt", MODE_PRIVATE);
							 
				             // All three values are trimmed, so surrounding spaces typed by the
				             // user are not sent.
				             map.put("mobile", mobile.trim());
				             map.put("password",npwd.trim());
				             map.put("validCode", smsVCode.trim());

				            return map;
				        }
				        @Override
				        public Map<String, String> getHeaders() throws AuthFailureError {
				            SharedPreferences user = getSharedPreferences("Sjt", MODE_PRIVATE);
				            String cookie = user.getString("cookie","") ;
				            String rememberMe= user.getString("rememberMe","") ;
				            HashMap<String, String> localHashMap = new HashMap<String, String>();
				            String cookie2 = cookie+";"+rememberMe;
					        localHashMap.put("Cookie", cookie2);
				            return localHashMap;
				        };
				    };
				     mQueue.add(stringRequest);
	}
	/**
	 * Sets the countdown button's before/after labels and a 60 000 ms length, then POSTs only the
	 * mobile number. Code "200" shows a success toast; any other code shows the server message.
	 */
	private void smsVcode(final String mobile) {
		 
	        // 设置倒计时时长
	        getVCode.setTextAfter(getResources().getString(R.string.btn_second)).setTextBefore(getResources().getString(R.string.btn_get_verification_code))
	                .setLenght(60 * 1000L);
	        //发送短信
	        StringRequest regStringRequest = new StringRequest(Request.Method.POST,"https://api.example/century/api/sys/user/forgetPwd/sendAuthCode",
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                    	try{
	                    		TipUtil.closeProgressDialog();
								TipUtil.log("获取短信校验码接口返回", response, 1);
								JSONTokener jsonParser = new JSONTokener(response);
					            // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
					            JSONObject res = new JSONObject(jsonParser);
					             String code = res.getString("code");
					             String message = res.getString("message");
					             if(code.equals("200")){
					            	 TipUtil.showToast(getResources().getString(R.string.error_smsvcode_success), Forget_pwdActivity.this,1);
					             }else{
					            	 TipUtil.showToast(message, Forget_pwdActivity.this,1);
					             }
	                    	}catch (JSONException e) {
	    						TipUtil.closeProgressDialog();
	    						TipUtil.showToast(getResources().getString(R.string.error_service),Forget_pwdActivity.this,1);
	    					}
	                    
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	TipUtil.closeProgressDialog();
	                    	TipUtil.showToast(getResources().getString(R.string.error_network),Forget_pwdActivity.this,1);
	                    }
	                }) {
	            @Override
	            protected Map<String, String> getParams() throws AuthFailureError {
	                Map<String, String> map = new HashMap<String, String>();
	                SharedPreferences user = getSharedPreferences("Sjt", MODE_PRIVATE);
	                String  UserId= user.getString("userId","");
	                map.put("mobile",mobile);
	                return map;
	            }

	            @Override
	            public Map<String, String> getHeaders() throws AuthFailureError {
	                SharedPreferences user = getSharedPreferences("Sjt", MODE_PRIVATE);
	                String cookie = user.getString("cookie","") ;
			        String rememberMe= user.getString("rememberMe","") ;
			        HashMap<String, String> localHashMap = new HashMap<String, String>();
			        String cookie2 = cookie+";"+rememberMe;
			        localHashMap.put("Cookie", cookie2);
	                return localHashMap;
	            }
	        };
	        mQueue.add(regStringRequest);
	    }
	/**
	 * Runs checkPhome after every text edit and on every focus change, whether the field gains or
	 * loses focus. Each time the field holds 11 characters, a check request is sent.
	 */
	private void checkMobile(){
		aPhome.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            
			@Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            
			@Override
            public void afterTextChanged(Editable s) {
				checkPhome();
            }
        });
		aPhome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 checkPhome();
			}
		});
		 
	 }
	/**
	 * Sends the registration check only for a non-empty 11-character number. Code "200" calls
	 * setStart(true); any other code calls setStart(false) and shows a toast that includes the
	 * checked number.
	 */
	private void checkPhome(){
		if(!setPwd.equals("0")){
			mobile = aPhome.getText().toString();
		}
		// The final copy lets the response toast show the number that was checked, even if mobile
		// changes before the reply arrives.
		final String phone = mobile;
		 if (!phone.equals("") && phone.length() == 11){
			 // The trimmed number is appended to the URL path; the request has no body parameters
			 // or headers.
			 String url = "https://api.example/century/api/sys/user/checkMobile/" + mobile.toString().trim();
				StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
						new Response.Listener<String>() {
					@Override
						public void onResponse(String response) {
						TipUtil.log("检查手机是否注册接口返回",response,1);
						TipUtil.closeProgressDialog();
							try{
								JSONTokener jsonParser = new JSONTokener(response);
					            // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
					            JSONObject res = new JSONObject(jsonParser);
					             String code = res.getString("code");
					             Log.d("main",code);
					             if(code.equals("200"))
									 getVCode.setStart(true);
								 else {
									 getVCode.setStart(false);
									 TipUtil.showToast(getResources().getString(R.string.text_phome_isno)+ phone + getResources().getString(R.string.text_isno_r), Forget_pwdActivity.this, 1);
								 }
							}catch(Exception ex){
								TipUtil.closeProgressDialog();
								TipUtil.showToast(getResources().getString(R.string.error_service), Forget_pwdActivity.this, 1);
							}
							
						}
					}, new Response.ErrorListener() {
					@Override
						public void onErrorResponse(VolleyError error) {
						TipUtil.closeProgressDialog();
						TipUtil.showToast(getResources().getString(R.string.error_network), Forget_pwdActivity.this, 1);
					}
				});
				mQueue.add(stringRequest);
		 }
		 
	 }
	   
		
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// cancelAll(this) matches only requests tagged with this activity; the requests in this
		// class are added without a tag, and stop then halts the queue.
		mQueue.cancelAll(this);
		mQueue.stop();
		super.onDestroy();
	}
	

}
