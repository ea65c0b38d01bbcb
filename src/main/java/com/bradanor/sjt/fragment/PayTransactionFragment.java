/*
 * Shows the signed-in user's payment transaction records as a paged list, fetched by POST from the
 * server ten at a time, where pull-to-refresh reloads from page 1 and scrolling to the bottom
 * requests the next page. A Handler handles three message codes: 1 refreshes the adapter and stops
 * the progress dialog and refresh animation, 2 clears the list and reloads page 1, and 3 moves to
 * the next page. Code 3 does nothing unless isDataChangeOk is set. That flag is cleared when a
 * request starts, set again when it answers or fails, and cleared once more when a page comes back
 * empty. The user id and session cookie are read from the app's private shared preferences on each
 * request. Tapping a row opens a web view for that record's transaction number.
 */
package com.bradanor.sjt.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.WebViewActivity;
import com.bradanor.sjt.adapter.PayTransactionRecordAdapter;
import com.bradanor.sjt.entity.TransactionRecord;
import com.bradanor.sjt.ui.LoginActivity;
import com.bradanor.sjt.util.TipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 缴费记录Fragment
 */
public class PayTransactionFragment extends BaseFragment {

	/**
	 * Set from the hosting activity in onActivityCreated and used for the adapter, toasts and
	 * shared-preference reads, so nothing that uses it may run before that callback.
	 */
	private Context mContext;

	private ListView mListPtRecord;

	/**
	 * Backing list shared with the adapter: responses append to it, pull-to-refresh clears it, and
	 * row clicks index into it.
	 */
	private List<TransactionRecord> mDataList;

	/**
	 * 数据显示Adapter
	 */
	private PayTransactionRecordAdapter mAdapter;

	/**
	 * 数据获取Handler
	 */
	private Handler mHandler;

	/**
	 * 网络连接队列
	 */
	private RequestQueue mQueue;

	/**
	 * 加载数据显示每页大小
	 */
	private String pageSize = "10";

	/**
	 * 加载数据现实页数（第N页）
	 */
	private int iCurrPage = 1;

	/**
	 * True when another page may be requested: false while a request is pending and after an empty
	 * page, true again after a response or a network error.
	 */
	private Boolean isDataChangeOk = true;

	private SwipeRefreshLayout mSwipeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sjt_pay_transaction_fragment,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The handler must exist before initEvents, because initEvents starts the first getRecords
		// call and its callbacks post to mHandler; initView must run first because initEvents uses
		// the list view, swipe layout and data list it sets up.
		mContext = getActivity();
		mQueue = Volley.newRequestQueue(getActivity());
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Every request path that posts code 1 ends here, so the list is redrawn on
					// the handler's thread after records were appended.
					mAdapter.notifyDataSetChanged();

					TipUtil.closeProgressDialog();
					mSwipeLayout.setRefreshing(false);

					break;
				case 2:
					// 下拉刷新
					isDataChangeOk = true;
					// Clearing and notifying before the reload keeps the adapter in step with the
					// emptied list, then page 1 is fetched afresh.
					mDataList.clear();
					mAdapter.notifyDataSetChanged();
					iCurrPage = 1;
					getRecords();
					break;
				case 3:
					// Ignored while a request is pending or after an empty page; e.g. with page 2
					// shown, reaching the bottom fetches page 3.
					if (isDataChangeOk) {
						// 上拉刷新
						mSwipeLayout.setRefreshing(true);
						iCurrPage++;
						getRecords();
					}
					break;
				}

			}
		};
		initView();
		initEvents();
	}

	private void initEvents() {
		mAdapter = new PayTransactionRecordAdapter(mDataList, mContext);
		mListPtRecord.setAdapter(mAdapter);
		mListPtRecord.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Fires only when scrolling stops with the last row on screen, which is the
					// "load more" trigger.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);

			}
		});

		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mListPtRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, WebViewActivity.class);
				intent.putExtra("payType", "3");

				// The clicked position indexes mDataList directly, so list rows must stay in the
				// same order as the data list.
				intent.putExtra("txNo", mDataList.get(position).getTxNo());
				startActivity(intent);

			}
		});
		// Initial load of page 1 once the adapter and listeners are attached.
		getRecords();// 获取记录

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.activity_list_refesh);

		mQueue = Volley.newRequestQueue(mContext);
		mDataList = new ArrayList<TransactionRecord>();
		mListPtRecord = (ListView) getView().findViewById(R.id.list_pt_record);

	}

	/**
	 * 获取缴费记录
	 */
	private void getRecords() {
		TipUtil.openProgressDialog("世纪通", getResources().getString(
				R.string.error_please_waitting), getActivity());
		// Marks a request as pending so scroll-to-bottom messages are ignored until this one
		// answers.
		isDataChangeOk = false;
		String url = "https://www.sjt.example/century/app/account/transRecordList";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							TipUtil.closeProgressDialog();
							isDataChangeOk = true;
							TipUtil.log("交易记录", response, 1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);

							// getString and getJSONObject throw when a key is missing, and "data"
							// is read before the code is checked, so a reply without "data" goes
							// to the catch block whatever its code.
							String code = res.getString("code");
							String message = res.getString("message");
							JSONObject data = res.getJSONObject("data");
							if(code.equals("407")){
								TipUtil.showAppayRes(getActivity());
							}
							if (code.equals("200")) {
								JSONArray transRecordList = data
										.getJSONArray("transRecordList");
								// An empty page clears the flag so further scroll loads stop until
								// pull-to-refresh. For example, page 3 returning no rows leaves
								// iCurrPage at 3 and blocks page 4, and only page 1 with no rows
								// shows the "nothing found" toast.
								if (transRecordList.length() == 0) {
									isDataChangeOk = false;
									if (iCurrPage == 1 && transRecordList.length() == 0) {
										TipUtil
												.showToast(
														getResources()
																.getString(
																		R.string.error_pay_transaction_noting),
														mContext);
									}

								}
								// Each JSON record is copied field by field into a
								// TransactionRecord and appended, so pages accumulate in server
								// order.
								for (int i = 0; i < transRecordList.length(); i++) {
									JSONObject dataObject = transRecordList
											.getJSONObject(i);

									TransactionRecord transactionRecord = new TransactionRecord();
									transactionRecord.setTxNo(dataObject
											.getString("txNo"));
									transactionRecord.setTxAmt(dataObject
											.getString("txAmt"));
									transactionRecord
											.setTradeType(dataObject
													.getString("tradeType"));
									transactionRecord
											.setTradeTypeName(dataObject
													.getString("tradeTypeName"));
									transactionRecord.setTxDate(dataObject
											.getString("txDate"));
									transactionRecord.setStatus(dataObject
											.getString("status"));
									transactionRecord
											.setStatusName(dataObject
													.getString("statusName"));
									transactionRecord
											.setAccountingType(dataObject
													.getString("accountingType"));

									mDataList.add(transactionRecord);
								}

							} else {
								TipUtil.showToast(message, mContext, 1);
							}

							TipUtil.closeProgressDialog();
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);

						} catch (Exception ex) {
							ex.printStackTrace();
							// A malformed reply shows the service-error toast in place of the list
							// update.
							TipUtil.showToast(getResources().getString(
									R.string.error_service), mContext, 1);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(getResources().getString(
								R.string.error_network), mContext, 1);

						TipUtil.closeProgressDialog();
						isDataChangeOk = true;
						// Rolls the page back so the next scroll retries the same page; e.g. a
						// failed load of page 3 leaves iCurrPage at 2, and the next scroll asks
						// for 3 again.
						iCurrPage = iCurrPage - 1;
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the form body, so the page number is read at
				// send time, not when the request was created.
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mSharedPreferences = mContext
						.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String userId = mSharedPreferences.getString("userId", "");
				map.put("loginId", userId);
				map.put("paging.currentPage", String.valueOf(iCurrPage));
				map.put("paging.pageSize", "10 ");
				map.put("transDate", "时间");
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Joins the stored session cookie and remember-me value with ";" into one Cookie
				// header; both default to empty when not stored.
				SharedPreferences mainSharedPreferences = mContext
						.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String cookie = mainSharedPreferences
						.getString("cookie", "");
				String rememberMe = mainSharedPreferences.getString(
						"rememberMe", "");
				HashMap<String, String> localHashMap = new HashMap<String, String>();
				String cookieString = cookie + ";" + rememberMe;
				localHashMap.put("Cookie", cookieString);
				return localHashMap;
			}

		};
		// The fragment is the tag, so onDestroy can cancel exactly these requests.
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	@Override
	public void onDestroy() {
		// Pending requests are cancelled before the queue stops, so Volley delivers no callbacks
		// to this fragment after it is destroyed.
		mQueue.cancelAll(this);
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * Shows a non-cancelable prompt whose only button dismisses it and opens LoginActivity.
	 */
	public void showAppayRes() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setTitle(getResources().getString(R.string.text_prompt));
		mBuilder.setMessage(getResources().getString(
				R.string.text_remote_login));
		mBuilder.setPositiveButton(getResources().getString(
				R.string.btn_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
			        	intent.setClass(
			        			getActivity(), LoginActivity.class);
			        	startActivity(intent);
						
					}
				});
		mBuilder.setCancelable(false);

		mBuilder.create().show();
	}
}
