/*
 * Lists a shop's goods in a grid with pull-to-refresh, loading them with the shopId from the
 * "Merchant" extra. Each reply is parsed into Goods that are appended to mDatalist, which the grid
 * adapter shares. Message 1 is then posted to the Handler to redraw the grid and stop the progress
 * indicators. Tapping an item opens CommodityDetailActivity with that item's image list. If the
 * merchant is not yet in SjtHelper's contact list, the shop is followed through addFriendIsShop
 * first, and the detail screen opens only after the server confirms. The Handler also handles
 * message 2 (reload from page 1), message 3 (page advance) and message 4 (clear).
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
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.adapter.CommodityListAdapter;
import com.bradanor.sjt.entity.Goods;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 商家商品列表
 */
public class CommodityListActivity extends BaseActivity {

	private EaseTitleBar titleBar;
	private CommodityListAdapter adapter;
	private SwipeRefreshLayout mSwipeLayout;
	private RequestQueue mQueue;//volley队列
	private MerchantList aMerchant;
	private Handler mHandler;
	private GridView gvCommodity;
	private String pageSize="10";
	/**
	 * Page counter; reset to 1 by message 2 and raised by message 3.
	 */
	private int iCurrPage=1;
	/**
	 * Gate for message 3; message 2 sets it back to true.
	 */
	private Boolean isDataChangeOk = true;
	private ArrayList<Goods> mDatalist = new ArrayList<Goods>();
	private String jsonString="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_commodity_activity);

		mQueue = Volley.newRequestQueue(this);
		// Created on the main thread and bound to its Looper, so every case below runs on the UI
		// thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Posted after a reply is parsed: redraws the grid and closes both the
					// progress dialog and the swipe spinner.
					case 1:
						adapter.notifyDataSetChanged();
						TipUtil.closeProgressDialog();
						mSwipeLayout.setRefreshing(false);
						break;
					// Full refresh: the list is cleared first because getGoods only appends, so
					// refetching without clearing would duplicate every item.
					case 2:
						isDataChangeOk = true;
						mDatalist.clear();
						adapter.notifyDataSetChanged();
						iCurrPage = 1;
						initData();
						break;
					// Shows the spinner and advances the page only when the gate is open; no
					// request is sent from here.
					case 3:
						if( isDataChangeOk ){
							mSwipeLayout.setRefreshing(true);
							iCurrPage++;
						}
						break;
					// Empties the grid without fetching again.
					case 4:
						mDatalist.clear();
						adapter.notifyDataSetChanged();
						break;
				}
			}
		};
		// The order matters: aMerchant, the grid, then the adapter and swipe layout used by the
		// Handler must all exist before initData sends the request.
		initBundle();
		initViews();
		initEvents();
		initData();
	}


	private void initBundle() {
		// The Merchant extra is required; initData and the click handlers dereference it without
		// checks.
		aMerchant= (MerchantList) getIntent().getSerializableExtra("Merchant");

	}

	private void initViews() {
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		gvCommodity = (GridView)findViewById(R.id.gv_commodity);

	}

	private void initEvents() {
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});

		adapter = new CommodityListAdapter(this,mDatalist,mQueue);
		gvCommodity.setAdapter(adapter);

		// 用户商品列表项点击事件
		gvCommodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long l) {
				// Looks up the contact list by the merchant's user id as a string; null means the
				// shop has not been followed yet.
				EaseUser user = SjtHelper.getInstance().getContactList().get(aMerchant.getUserId().toString());
				if (user == null) {
					// Follows the shop first; the detail screen is opened from AddShop's success
					// path instead.
					AddShop(aMerchant.getUserId().toString(), position);

				} else {
					Intent mIntent = new Intent(
							CommodityListActivity.this,
							CommodityDetailActivity.class);
					// imageUrl stays pipe-separated and relative, for example "/a.jpg|/b.jpg"
					// gives two entries, and the detail screen adds the host to each.
					String[] imageUrls =mDatalist.get(position).getImageUrl().split("\\|");
					mIntent.putExtra("defaultPostion", position);
					mIntent.putExtra("username",aMerchant.getUserId().toString());
					mIntent.putExtra("pictureViewerDatasource", imageUrls);
					CommodityListActivity.this.startActivity(mIntent);
				}

			}
		});

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_list_refesh);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh goes through the Handler, so clearing and refetching happen in
				// message 2.
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		});

		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	private void initData() {
		//获取店铺商品列表
		getGoods(aMerchant.getShopId().toString());

	}
	/**
	 * Closes the dialog first, then parses. On "200", each data.goodList entry becomes a Goods
	 * appended to mDatalist. Any other code shows the server message. Message 1 is posted in both
	 * cases, but an exception skips it and shows the service error toast instead.
	 */
	private void getJsonData(String response) {
		try {
			TipUtil.closeProgressDialog();
			TipUtil.log("接口返回成功", response.toString(), 1);
			JSONTokener jsonParser = new JSONTokener(response);
			JSONObject res = new JSONObject(jsonParser);
			String code = res.getString("code");
			String message = res.getString("message");
			if (code.equals("200")) {
				JSONObject data = res.getJSONObject("data");
				// shopId must be present in data; otherwise getString throws and the whole reply
				// falls to the catch.
				String shopId=data.getString("shopId");
				JSONArray goodList = data.getJSONArray("goodList");
				for(int i=0;i<goodList.length();i++) {
					JSONObject jsonGoods = goodList.getJSONObject(i);
					Goods goods = new Goods();
					// The main image gets the host prefixed here, while imageUrl is kept raw for
					// the detail screen to split and prefix.
					goods.setMainImageUrl("https://www.shop-demo.example"+jsonGoods.getString("mainImageUrl"));
					goods.setImageUrl(jsonGoods.getString("imageUrl"));

					// Appends only; a fresh list depends on message 2 clearing it first.
					mDatalist.add(goods);

				}

			} else {
				TipUtil.showToast(message,
						CommodityListActivity.this, 1);
			}
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
			TipUtil.showToast(
					CommodityListActivity.this.getResources().getString(
							R.string.error_service),
					CommodityListActivity.this, 1);
		}
	}

	/**
	 * 获取店铺商品
	 * @param shopId 店铺ID
	 */
	private void getGoods(final String shopId) {
		// Closed in getJsonData or in the error listener, whichever runs.
		TipUtil.openProgressDialog("示例应用",
				this.getResources().getString(R.string.error_please_waitting),
				this);
		// A form POST whose only parameter is shopId; unlike AddShop, this request sets no Cookie
		// header.
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, "https://www.shop-demo.example/century/api/shop/goods",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						getJsonData(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(
						CommodityListActivity.this.getResources().getString(
								R.string.error_network),
						CommodityListActivity.this, 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				//请求参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("shopId", shopId);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 关注商铺
	 */
	private void AddShop(final String frinedId,final int postion) {
		// Posts a follow request for the shop owner; on success it stores the returned contact and
		// then opens the detail screen for the goods item at postion.
		TipUtil.openProgressDialog("示例应用",
				this.getResources().getString(R.string.error_please_waitting),
				this);
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, "https://www.shop-demo.example/century/app/friend/addFriendIsShop",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							TipUtil.closeProgressDialog();
							TipUtil.log("接口返回成功", response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
							String code = res.getString("code");
							String message = res
									.getString("message");
							// "data" is read before the code is checked, so a reply without it
							// goes to the catch even when the code is not "200".
							JSONObject Data = res.getJSONObject("data");
							if (code.equals("200")) {
								// Every friendShop field below is read with getString, so a
								// missing field sends the reply to the catch.
								JSONObject aData = Data.getJSONObject("friendShop");
								String userId = aData.getString("userId");
								String nick = aData.getString("nickName");
								String initialLetter = aData.getString("initialLetter");
								String mobile = aData.getString("mobile");
								String imageId = aData.getString("imageId");
								String imageUrl = aData.getString("imageUrl");

								EaseUser user = new EaseUser(userId);
								user.setNick(nick);
								user.setMobile(mobile);
								user.setInitialLetter(initialLetter);
								user.setAvatarid(imageId);
								user.setAvatar(imageUrl);
								// Marks the stored contact as a shop with the value "1".
								user.setIsShop("1");
								// Stored in SjtHelper, so the next tap finds the contact and goes
								// straight to the detail screen.
								SjtHelper.getInstance().updateUser(user);

								Intent mIntent = new Intent(
										CommodityListActivity.this,
										CommodityDetailActivity.class);
								String[] imageUrls =mDatalist.get(postion).getImageUrl().split("\\|");
								mIntent.putExtra("defaultPostion", postion);
								mIntent.putExtra("username",aMerchant.getUserId().toString());
								mIntent.putExtra("pictureViewerDatasource", imageUrls);
								CommodityListActivity.this.startActivity(mIntent);

							} else {
								// A code other than "200" shows the server message in a dialog
								// whose only button dismisses it.
								new AlertDialog.Builder(CommodityListActivity.this)
										.setMessage(message)
										.setTitle(CommodityListActivity.this.getResources().getString(R.string.text_prompt))
										.setPositiveButton(CommodityListActivity.this.getResources().getString(R.string.btn_yes),
												new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog,
																		int which) {
														dialog.dismiss();
													}
												}).show();


							}

						}catch (Exception ex) {
							ex.printStackTrace();
							TipUtil.showToast(
									CommodityListActivity.this.getResources().getString(
											R.string.error_service),
									CommodityListActivity.this, 1);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(
						CommodityListActivity.this.getResources().getString(
								R.string.error_network),
						CommodityListActivity.this, 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				//请求参数
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mainSharedPreferences = CommodityListActivity.this
						.getSharedPreferences("Sjt",
								CommodityListActivity.this.MODE_PRIVATE);
				// Both loginId and userId carry the saved user id, or an empty string if none is
				// stored.
				String userId = mainSharedPreferences.getString(
						"userId", "");
				map.put("loginId", userId);
				map.put("userId", userId);
				map.put("friendId", frinedId);
				return map;
			}
			//传递header的参数，主要是cookie
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				//获取保存在本地的cookie
				SharedPreferences mainSharedPreferences = CommodityListActivity.this
						.getSharedPreferences("Sjt",
								CommodityListActivity.this.MODE_PRIVATE);
				String cookie = mainSharedPreferences.getString("cookie", "");
				String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
				HashMap<String, String> localHashMap = new HashMap<String, String>();
				//封装header参数，现在只有cookie
				String cookieValue = cookie + ";" + rememberMeValue;
				localHashMap.put("Cookie", cookieValue);
				return localHashMap;
			}

		};
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue, which is also used by the grid adapter, so nothing is dispatched after
		// destroy.
		mQueue.stop();
	}
}
