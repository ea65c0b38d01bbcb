/*
 * Shows the logged-in user's delivery addresses in a pull-to-refresh list. A Volley POST loads
 * them, and its JSON reply is parsed into Address objects held in mDatalist, the same list given
 * to AddressAdapter. Network callbacks change mDatalist, then post what-codes to mHandler, which
 * tells the adapter to redraw and stops the refresh spinner. The first load, and each reload after
 * coming back from AddressAddActivity, comes from onResume, which runs after onCreate. When the
 * server returns no addresses, a dialog offers to open AddressAddActivity.
 */
package com.bradanor.sjt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.adapter.AddressAdapter;
import com.bradanor.sjt.entity.Address;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @Description:TODO 地址管理页面
 */
public class AddressManageActivity extends BaseActivity{

	private AddressAdapter adapter;
	private ListView listAddress;
	private List<Address> mDatalist;
	private RequestQueue mQueue;
	private SwipeRefreshLayout mSwipeLayout;
	private EaseTitleBar titleBar;
	private LinearLayout layout_Add;
	/**
	 * Created on the UI thread in onCreate; list redraws, spinner changes and refetches are routed
	 * through it by message code.
	 */
	private Handler mHandler ;
	/**
	 * Gate for message code 3, which refetches only while this is true; code 2 sets it back to
	 * true before fetching.
	 */
	private Boolean isDataChangeOk = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_address_manage_activity);
		// The queue must exist before initViews runs, because the adapter is built with it there.
		mQueue = Volley.newRequestQueue(this);
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent after every getAddress outcome (success, parse failure or network error),
				// so the spinner stops once a request ends.
				case 1:
					adapter.notifyDataSetChanged();
					mSwipeLayout.setRefreshing(false);
					break;
				// Posted by the swipe gesture: the list is emptied and redrawn first, then the new
				// fetch fills it again.
				case 2:
					isDataChangeOk = true;
					mDatalist.clear();
					adapter.notifyDataSetChanged();
					getAddress();
					break;
				case 3:
					if(isDataChangeOk){
						mSwipeLayout.setRefreshing(true);
						getAddress();
					}
					break;	
				case 4:
					mDatalist.clear();
					adapter.notifyDataSetChanged();
					getAddress();
					break;		
					
				default:
					break;
				}
			}
		};
		initViews();
		initEvents();
	}
	
	
	/**
	 * @Description:TODO 初始化
	 */
	private void initViews(){
		titleBar = (EaseTitleBar)findViewById(R.id.title_bar);
		layout_Add = (LinearLayout)findViewById(R.id.layout_add_address);
		mDatalist = new ArrayList<Address>();
		listAddress = (ListView)findViewById(R.id.list_address);
		// The adapter gets mDatalist and mQueue; getAddress later clears and refills mDatalist,
		// and message 1 makes the adapter redraw.
		adapter = new AddressAdapter(this, mDatalist,mQueue);
		listAddress.setAdapter(adapter);
	    mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_list_refesh);
	    mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh does not fetch directly but posts code 2, so clearing, redrawing and
				// fetching all run through the handler.
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		});
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}
	
	/**
	 * @Description:TODO 初始化事件
	 */
	private void initEvents(){
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		layout_Add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddressManageActivity.this, AddressAddActivity.class);
				startActivity(intent);
				
			}
		});
		
	}
	
	
	/**
	 * @Description:TODO 获取地址列表
	 */
	private void getAddress(){
		// Posts loginId with the session cookie. A "200" code with a non-empty data array clears
		// and rebuilds the list; an empty array shows the add-address dialog and leaves mDatalist
		// as it was; any other code shows the server's message.
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				"https://api.example/app/receiver/queryReceiver",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							TipUtil.log("获取地址", response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
							String code = res.getString("code");
							String message = res.getString("message");
							if (code.equals("200")) {
								if(res.getJSONArray("data").length() == 0){
									showAppayRes();
								}else{
									mDatalist.clear();
									JSONArray data =  res.getJSONArray("data");
									for (int i = 0; i < data.length(); i++) {
										JSONObject aData =(JSONObject)data.get(i);
										Address address = new Address();
										address.setSysId(aData.getString("sysId"));
										address.setAddress(aData.getString("address"));
										address.setAreaName(aData.getString("areaName"));
										address.setConsignee(aData.getString("consignee"));
										address.setIsDefault(aData.getString("isDefault"));
										address.setPhone(aData.getString("phone"));
										// The reply's zipCode field is stored through setIpCode.
										address.setIpCode(aData.getString("zipCode"));
										address.setUserId(aData.getString("userId"));
										mDatalist.add(address);
									}
								}
							}else {
								TipUtil.showToast(message,AddressManageActivity.this,1);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							TipUtil.showToast(getResources().getString(R.string.error_service),AddressManageActivity.this,1);
						}
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(getResources().getString(R.string.error_network),AddressManageActivity.this,1);
						TipUtil.closeProgressDialog();
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences preferences = getSharedPreferences("Sjt",MODE_PRIVATE);
				// Falls back to an empty loginId when no userId is stored under the "Sjt"
				// preferences.
				String userId = preferences.getString("userId", "");
				map.put("loginId", userId);
				return map;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt",MODE_PRIVATE);
				String cookie = mainSharedPreferences.getString("cookie", "");
				String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
				HashMap<String, String> localHashMap = new HashMap<String, String>();
				// Joins the two stored values with ";". For example, cookie "a=1" and rememberMe
				// "b=2" give "a=1;b=2"; with neither stored, the header is just ";".
				String cookieValue = cookie + ";" + rememberMeValue;
				localHashMap.put("Cookie", cookieValue);
				return localHashMap;
			}
		};
		mQueue.add(stringRequest);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches each time the screen comes back to the foreground, including the first start,
		// so an address added in AddressAddActivity shows on return.
		getAddress();
	}
	
	/**
	 * @Description:TODO 弹出确认框
	 */
	public void showAppayRes(){
		// Asks whether to add an address when the server list came back empty. Because the dialog
		// is not cancelable, only the two buttons close it; "yes" opens AddressAddActivity with
		// the extra Type set to "3".
		AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.text_prompt));
		builder.setMessage(getResources().getString(R.string.error_no_one_address));
		builder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("Type", "3");
				intent.setClass(AddressManageActivity.this, AddressAddActivity.class);
				startActivity(intent);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatching once the screen is destroyed.
		mQueue.stop();
	}
}
