/*
 * Lists the user's bound bank cards and leads to adding a card or viewing one. Cards are fetched
 * by a Volley POST in onResume, so the list reloads each time the screen comes back, for example
 * after AddBankActivity or after unbinding in BankDataAcitvity. The JSON reply fills mDatalist,
 * the list given to BankCardAdapter, and a message to mHandler makes the adapter redraw. Tapping a
 * card copies its fields into extras for BankDataAcitvity. Requests carry the activity as their
 * tag, so they can be cancelled when it is destroyed.
 */
package com.bradanor.sjt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.bradanor.sjt.adapter.BankCardAdapter;
import com.bradanor.sjt.entity.BankCard;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @Description:TODO 绑定银行卡
 */
public class BankcardActivity extends BaseActivity {

	private EaseTitleBar titleBar;
    private ListView listView;
	private LinearLayout layoutBank,layoutAddBank;
	private BankCardAdapter adapter;
	private List<BankCard> mDatalist;
	private RequestQueue mQueue;
	/**
	 * Handles only code 1, which redraws the list after a successful fetch.
	 */
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_bank_card_activity);
		mQueue = Volley.newRequestQueue(this);
		mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
		// Order matters: initViews creates mDatalist and finds listView, initData builds the
		// adapter on them, and initEvents attaches listeners to the views found.
		initViews();
		initData();
		initEvents();
	}
	
	
	private void initEvents() {
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(BankcardActivity.this, BankDataAcitvity.class);
				Bundle bundle = new Bundle();
				// position indexes mDatalist directly, in line with the adapter's rows; the five
				// keys are the ones BankDataAcitvity reads back from the bundle.
				bundle.putString("phone",  mDatalist.get(position).getPhone().toString());// 银行预留电话
				bundle.putString("bankCardNo", mDatalist.get(position).getBankCardNo().toString());
				bundle.putString("bankCode", mDatalist.get(position).getBankCode().toString());
				bundle.putString("bankName", mDatalist.get(position).getCardName().toString());
				bundle.putString("bankType", mDatalist.get(position).getCardTypeName().toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		layoutAddBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BankcardActivity.this, AddBankActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * @Description:TODO 初始化数据
	 */
	private void initData() {
		// mDatalist is handed to the adapter here, then refilled in place by each getBindBankCard.
		adapter = new BankCardAdapter(this, mDatalist, mQueue);
		listView.setAdapter(adapter);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		getBindBankCard();
	}
	
	
	
	/**
	 * @Description:TODO 获取绑定的银行卡
	 */
	private void getBindBankCard() {
		// Clearing and redrawing before the request hides stale cards while loading. After a
		// non-200 reply, a parse error or a network error, the list stays empty.
		mDatalist.clear();
		adapter.notifyDataSetChanged();
		TipUtil.openProgressDialog("示例应用", getResources().getString(R.string.error_please_waitting), this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.example/app/account/getBindBankCard",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							TipUtil.closeProgressDialog();
							TipUtil.log("获取绑定的银行卡接口成功返回", response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
							String code = res.getString("code");
							String message = res.getString("message");
							if (code.equals("200")) {
								
								// Cards sit under data.cardList, not directly in data; a missing
								// key throws JSONException and falls to the catch below.
								JSONArray cardList =  res.getJSONObject("data").getJSONArray("cardList");
								for (int i = 0; i < cardList.length(); i++) {
									JSONObject item =(JSONObject)cardList.get(i);
									BankCard bankCard = new BankCard();
									bankCard.setPhone(item.getString("phone"));
									// The reply's bankName is stored as cardName, and the item
									// click passes it on as bankName.
									bankCard.setCardName(item.getString("bankName"));
									bankCard.setBankCardNo(item.getString("bankCardNo"));
									bankCard.setBankCode(item.getString("bankCode"));
									bankCard.setCardTypeName(item.getString("cardTypeName"));
									bankCard.setCardType(item.getString("cardType"));
									mDatalist.add(bankCard);
								}
								
								// A redraw is requested only on success; the clear at the top
								// already redrew for the other outcomes.
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
						    } else {
								TipUtil.showToast(message, BankcardActivity.this, 1);
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
							TipUtil.showToast(
									getResources().getString(R.string.error_service), BankcardActivity.this, 1);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(getResources().getString(R.string.error_network), BankcardActivity.this, 1);
						TipUtil.closeProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences preferences = getSharedPreferences("Sjt",MODE_PRIVATE);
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
				String cookieValue = cookie + ";" + rememberMeValue;
				localHashMap.put("Cookie", cookieValue);
				return localHashMap;
			}
		};
		// Tagging with this activity lets onDestroy cancel the request through cancelAll(this).
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	private void initViews() {
		layoutAddBank = (LinearLayout) findViewById(R.id.layout_add_bank);
		layoutBank = (LinearLayout) findViewById(R.id.layout_bank_a);
		listView = (ListView) findViewById(R.id.lv_listview);
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		mDatalist = new ArrayList<BankCard>();
	}

	@Override
	protected void onDestroy() {
		// Cancels this screen's pending requests, so their callbacks are not delivered, before the
		// queue is stopped and super runs.
		mQueue.cancelAll(this);
		mQueue.stop();
		super.onDestroy();
	}
}
