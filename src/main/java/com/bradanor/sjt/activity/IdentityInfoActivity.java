/*
 * Lets the user submit a real name and ID card number for verification, and shows the verification
 * state kept in the "Sjt" shared preferences. Each onResume calls showRealName, which locks and
 * masks the fields when isRealName is "1" and leaves them editable otherwise. saveRealNameBtn
 * takes a View, the signature of a layout onClick handler; it validates the input and calls
 * saveRealName, which posts it asynchronously through Volley. When the reply code is "200", the
 * values are written back to preferences and the screen closes. The name and idCard fields carry
 * the submitted values from validation through the request parameters to the success handler.
 */
package com.bradanor.sjt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.util.Check;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 实名认证
 */

public class IdentityInfoActivity extends Activity{

	/**
	 * The same two fields are filled from preferences in showRealName and overwritten from the
	 * inputs in saveRealNameBtn; the async request reads them later, so they must not change
	 * between sending and the reply.
	 */
	private String name,idCard;
	private EditText etName,etIdCard;
	private EaseTitleBar  titleBar; //标题栏
	private Button btnSave;
	private LinearLayout layout_TT;
	
	/**
	 * The queue is created once in onCreate and stopped in onDestroy, so requests only run while
	 * the activity exists.
	 */
	private RequestQueue mQueue; // 发起请求对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_info);
		//androidVolley固定的步骤
		mQueue = Volley.newRequestQueue(this);
		
		// initViews must run first, because initEvents uses titleBar, which initViews assigns.
		initViews();
		initEvents();
	}
	
	private void initEvents() {
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initViews() {
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		etName=(EditText) findViewById(R.id.et_name);
		etIdCard=(EditText) findViewById(R.id.et_idcard);
		btnSave=(Button) findViewById(R.id.btn_save);
		layout_TT=(LinearLayout) findViewById(R.id.t_idtext);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showRealName();
    }
	private void showRealName(){
		SharedPreferences sp = getSharedPreferences("Sjt",Context.MODE_PRIVATE);
		idCard = sp.getString("idCard", "");
		name = sp.getString("name", "");
		String isRealName=sp.getString("isRealName", "");
		if(isRealName.equals("1")){
			layout_TT.setVisibility(View.GONE);
			etName.setEnabled(false); 
			etIdCard.setEnabled(false); 
			// The ID shows only its first four and last four characters: for an 18-character
			// value, characters 0–3 and 14–17 are kept around the asterisk block.
			etIdCard.setText(idCard.substring(0, 4)+" ********* "+idCard.substring(idCard.length()-4, idCard.length()));
		}else{
			layout_TT.setVisibility(View.VISIBLE);
			etName.setEnabled(true); 
			etIdCard.setEnabled(true); 
		}
		// The name is filled in whether or not the user is verified, so an unverified user sees
		// any previously stored name.
		etName.setText(name);
	}
	/**
	 * Name is checked before ID card, so only one error toast is shown at a time.
	 */
	public void saveRealNameBtn(View view){
		name=etName.getText().toString();
		idCard=etIdCard.getText().toString();
		if(name.equals("") || name==null){
			TipUtil.showToast(getResources().getString(R.string.error_isno_name), this, 1);
			return;
		}else if(Check.isIdCard(idCard)==false){
			TipUtil.showToast(getResources().getString(R.string.error_isno_idcard), this, 1);
		}else{
			saveRealName();
		}
	}
	
	/**
	 * 保存实名认证
	 */
	private void saveRealName(){
		// Both listeners close this dialog, on success or on a network error.
		TipUtil.openProgressDialog("世纪通", getResources().getString(R.string.error_please_waitting),this);
		//HTTP请求，拿到返回的JSON
		String address="https://www.app.example/century/app/sys/user/setRealName";
		
		//使用Volley提交姓名、身份证号、用户ID 及 Cookie信息。
		// 访问方式为异步方式。在请求成功时，Volley会自动调用
		//Listener回调函数进行处理。
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				address,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 请求成功时此方法会被调用。
						try {
							TipUtil.closeProgressDialog();
							TipUtil.log("保存实名认证接口成功返回", response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res =new JSONObject(jsonParser);
							String code,message;
							code = res.getString("code");
							message = res.getString("message");
							// Success is only the string "200"; any other code shows the server's
							// message and leaves the form open for another try.
							if(code.equals("200")){
								TipUtil.showToast( message,IdentityInfoActivity.this, 1);
								//保存用户个人信息
								SharedPreferences sp = getSharedPreferences("Sjt",Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("name", name);
								editor.putString("idCard", idCard);
								editor.putString("isRealName", "1");
								// commit writes synchronously, so showRealName below reads the
								// updated values.
								editor.commit();
								
								showRealName();
								finish();
							}else{
								TipUtil.showToast(message, IdentityInfoActivity.this, 1);
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or lacks code or message, ends here with a
							// service error toast.
							e.printStackTrace();
							TipUtil.showToast(getResources().getString(R.string.error_service),IdentityInfoActivity.this, 1);
						}
					}
				}, new Response.ErrorListener() {
					// 请求失败时被调用
					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(getResources().getString(R.string.error_network),IdentityInfoActivity.this,1);
						TipUtil.closeProgressDialog();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// POST请求时要提交的参数
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences sp = getSharedPreferences("Sjt",Context.MODE_PRIVATE);
				String userId = sp.getString("userId", "");
				map.put("name", name);
				map.put("idCard", idCard);
				map.put("loginId",userId);
				return map;
			}
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences sp = getSharedPreferences("Sjt",Context.MODE_PRIVATE);
				String cookie = sp.getString("cookie", "");
				String rememberMe = sp.getString("rememberMe", "");
				HashMap<String, String> headerMap = new HashMap<String, String>();
				// The header joins the stored session cookie and the rememberMe value with a
				// semicolon.
				cookie = cookie + ";" + rememberMe;
				headerMap.put("Cookie", cookie);
				return headerMap;
			}
		};
		mQueue.add(stringRequest);
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
