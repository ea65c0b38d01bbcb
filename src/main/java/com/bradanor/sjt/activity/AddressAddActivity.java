/*
 * Form for adding or editing a delivery address, with the mode chosen by the "Type" extra. A
 * missing or empty value means "0". "1" pre-fills the form from a serialized Address and submits
 * an update. "3" and "4" start with the default toggle on, and "4" simply finishes after a
 * successful add. Every other type submits an add request and then returns to
 * AddressManageActivity. Submission checks name, phone and address in that order. Requests share
 * one Volley queue that is stopped in onDestroy, and each sends a Cookie header built from stored
 * preferences.
 */
package com.bradanor.sjt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.bradanor.sjt.entity.Address;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;
import com.bradanor.sjt.widget.togglebutton.ToggleButton;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AddressAddActivity extends BaseActivity {
	private EaseTitleBar titleBar;
	private EditText edName;
	private EditText edAddress;
	private EditText edPhome;
	private Button btnSubmit;

	private RequestQueue mQueue;
	private CheckBox checkBox;
	private LinearLayout layout_check;
	/**
	 * Mode code read from the intent. Only "1", "3" and "4" change behaviour; other values act
	 * like "0".
	 */
	private String Type;
	private Address address;
	private ToggleButton toggleButton;
	/**
	 * Sent as "1" or "0". It is set from Type in initEvents and afterwards follows the toggle
	 * listener.
	 */
	private String isDefault;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_address_add_activity);
		mQueue = Volley.newRequestQueue(this);
		Intent intent = getIntent();
		// The address extra is read only when Type is present. Callers passing "1" must also pass
		// "address", because initEvents and updataAddress dereference it.
		if(intent.getStringExtra("Type")==null||"".equals(intent.getStringExtra("Type"))){
			Type = "0";
		}else{
			Type = intent.getStringExtra("Type");
			address = (Address) intent.getSerializableExtra("address");
		}
		initViews();
		initEvents();
	}

	private void initViews() {
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		edName = (EditText) findViewById(R.id.et_name);
		edAddress = (EditText) findViewById(R.id.et_address);
		edPhome = (EditText) findViewById(R.id.et_phome);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		checkBox = (CheckBox)findViewById(R.id.add_check);
		layout_check = (LinearLayout) findViewById(R.id.address_add_check);
		toggleButton = (ToggleButton) findViewById(R.id.address_setmr);
	}

	private void initEvents() {
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setTitle(getResources().getString(R.string.tab_address_add));
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		// The checkbox is always hidden; the ToggleButton is what controls the default flag.
		checkBox.setVisibility(View.GONE);
		//默认地址的编辑
 		if("3".equals(Type)||"4".equals(Type)){
 			toggleButton.setToggleOn();
			isDefault = "1";
 		}else{
 			toggleButton.setToggleOff();
			isDefault = "0";
 		}
		toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					isDefault = "1";
				} else {
					isDefault = "0";
				}

			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first empty field shows its error and stops the submit. Whitespace-only
				// input such as "  " passes this check but is sent as "" after trim.
				if("".equals(edName.getText().toString())||edName.getText().toString()==null){
					TipUtil.showToast(getResources().getString(R.string.error_no_receipt_name), AddressAddActivity.this, 1);
				}else if("".equals(edPhome.getText().toString())||edPhome.getText().toString()==null){
					TipUtil.showToast(getResources().getString(R.string.error_no_phone), AddressAddActivity.this, 1);
				}else if("".equals(edAddress.getText().toString())||edAddress.getText().toString()==null){
					TipUtil.showToast(getResources().getString(R.string.error_no_address), AddressAddActivity.this, 1);
				}else{
					// Only type "1" calls the update endpoint. Types "0", "3", "4" and any others
					// add a new address.
					if("1".equals(Type)){
						updataAddress();
					}else{
						setAdd();
					}
					
				}
			}
		});
		
		// Filling the fields after the listeners are registered means the submit handler validates
		// the pre-filled values unless the user edits them.
		if("1".equals(Type)){
			edAddress.setText(address.getAddress());
			edPhome.setText(address.getPhone());
			edName.setText(address.getConsignee());
			if("1".equals(address.getIsDefault()))
				toggleButton.setToggleOn();
			titleBar.setTitle(getResources().getString(R.string.tab_addres_update));
		}
	}
	
	
	/**
	 * 添加地址接口
	 */
	private void setAdd(){
		TipUtil.openProgressDialog("世纪通", getResources().getString(R.string.error_please_waitting), this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.mobile-pay.example/century/app/receiver/addReceiver",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							TipUtil.closeProgressDialog();
							TipUtil.log("获取地址", response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
							String code = res.getString("code");
							String message = res.getString("message");
							if (code.equals("200")) {
								// For type "4", a successful add just closes this screen and
								// returns to the caller. Other types toast success and jump to
								// AddressManageActivity with CLEAR_TOP.
								if("4".equals(Type)){
									finish();
								}else{
									TipUtil.showToast(getResources().getString(R.string.text_add_success), AddressAddActivity.this, 1);
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setClass(AddressAddActivity.this, AddressManageActivity.class);
									startActivity(intent);
								}
							} else {
								TipUtil.showToast(message, AddressAddActivity.this, 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							TipUtil.showToast(getResources().getString(R.string.error_service), AddressAddActivity.this, 1);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(getResources().getString(R.string.error_network), AddressAddActivity.this, 1);
						TipUtil.closeProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				SharedPreferences sharedPreferences = getSharedPreferences("Sjt",
						MODE_PRIVATE);
				// The login id is read when the body is built, and defaults to "" when none is
				// stored.
				String userId = sharedPreferences.getString("userId", "");
				map.put("loginId", userId);
				// Values are trimmed here, so surrounding spaces that passed validation are never
				// sent.
				map.put("address", edAddress.getText().toString().trim());
				map.put("consignee", edName.getText().toString().trim());
				map.put("isDefault", isDefault);
				map.put("phone", edPhome.getText().toString().trim());
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences sharedPreferences = getSharedPreferences("Sjt",
						MODE_PRIVATE);
				String cookie = sharedPreferences.getString("cookie", "");
				String rememberMe = sharedPreferences.getString("rememberMe", "");
				HashMap<String, String> headers = new HashMap<>();
				// Same header as the other requests: stored cookie and rememberMe joined by ";".
				// It is just ";" when neither is stored.
				String coo = cookie + ";" + rememberMe;
				headers.put("Cookie", coo);
				return headers;
			}
		};
		mQueue.add(stringRequest);
	}
	
	private void updataAddress(){
		TipUtil.openProgressDialog("世纪通", getResources().getString(R.string.error_please_waitting), this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.mobile-pay.example/century/app/receiver/updateReceiver",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							TipUtil.closeProgressDialog();
							TipUtil.log("获取地址", response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
							String code = res.getString("code");
							String message = res.getString("message");
							// Success always returns to AddressManageActivity, because type "4",
							// the only type that finishes instead, never reaches the update path.
							if (code.equals("200")) {
								TipUtil.showToast(getResources().getString(R.string.text_update_success), AddressAddActivity.this, 1);
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(AddressAddActivity.this, AddressManageActivity.class);
								startActivity(intent);
							} else {
								TipUtil.showToast(message, AddressAddActivity.this, 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							TipUtil.showToast(getResources().getString(R.string.error_service), AddressAddActivity.this, 1);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(getResources().getString(R.string.error_network), AddressAddActivity.this, 1);
						TipUtil.closeProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				SharedPreferences sharedPreferences = getSharedPreferences("Sjt",
						MODE_PRIVATE);
				String userId = sharedPreferences.getString("userId", "");
				map.put("loginId", userId);
				// sysId identifies the record being updated and comes from the Address passed with
				// type "1".
				map.put("sysId", address.getSysId());
				map.put("address", edAddress.getText().toString().trim());
				map.put("consignee", edName.getText().toString().trim());
				map.put("isDefault", isDefault);
				map.put("phone", edPhome.getText().toString().trim());
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences sharedPreferences = getSharedPreferences("Sjt",
						MODE_PRIVATE);
				String cookie = sharedPreferences.getString("cookie", "");
				String rememberMe = sharedPreferences.getString("rememberMe", "");
				HashMap<String, String> headers = new HashMap<>();
				String coo = cookie + ";" + rememberMe;
				headers.put("Cookie", coo);
				return headers;
			}
		};
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers, so requests still waiting in it are not processed once
		// the screen is gone.
		mQueue.stop();
	}
}
