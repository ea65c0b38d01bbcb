/*
 * Shows a list of unsettled orders and lets the user request a refund for orders whose status is
 * "1". getView binds each record into a recycled row, and for status "1" the row's button opens a
 * confirmation dialog through showAppayRes. Its yes button calls refund, which posts the order
 * number with the stored login id and cookie. On a "200" reply, refund calls getRecords, which
 * posts paging parameters, clears and refills the shared list from the reply's data array, then
 * calls notifyDataSetChanged. Because the constructor keeps the caller's list by reference,
 * getRecords changes that same list.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.noTransactionRecord;
import com.bradanor.sjt.util.TipUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * PaynoTransactionRecordAdapter
 * 
 * @ClassName: PaynoTransactionRecordAdapter
 * 
 * 
 */
public class PaynoTransactionRecordAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so getRecords clearing and refilling it changes the list the
	 * caller passed in.
	 */
	private List<noTransactionRecord> mDataList;
	private LayoutInflater mLayoutInflater;
	private Context context;
	/**
	 * One holder is kept as each row view's tag, so a recycled row reuses its looked-up views
	 * instead of calling findViewById again.
	 */
	static class ViewHolder {
		public TextView tvPayTime;
		public TextView tvPayJs;
		public TextView tvPayJe;
		public TextView tvPayTj;
		public TextView tvPayId;
		public Button tvButton;
	}

	/**
	 * Sent by getRecords as paging.currentPage and paging.pageSize; with these values the reload
	 * asks for page 1 holding 10 orders.
	 */
	private int iCurrPage = 1;
	private String pageSize = "10";
	private RequestQueue mQueue;
	/**
	 * Overwritten on every getView call, so it only carries the row being bound into the switch
	 * below.
	 */
	private String orderStatus;

	public PaynoTransactionRecordAdapter(List<noTransactionRecord> mList,
			Context mContext, RequestQueue mQueue) {
		this.mQueue = mQueue;
		mDataList = mList;
		context = mContext;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so one is inflated and its holder
		// built; otherwise the holder comes back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.sjt_payno_item, null);
			holder.tvPayTime = (TextView) convertView
					.findViewById(R.id.pay_time);
			holder.tvPayJs = (TextView) convertView.findViewById(R.id.pay_zt);
			holder.tvPayJe = (TextView) convertView.findViewById(R.id.pay_je);
			holder.tvPayTj = (TextView) convertView.findViewById(R.id.pay_tj);
			holder.tvPayId = (TextView) convertView
					.findViewById(R.id.pay_payid);
			holder.tvButton = (Button) convertView.findViewById(R.id.pay_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		noTransactionRecord btr = mDataList.get(position);

		holder.tvPayTj.setText(btr.getOrderMerchant());
		holder.tvPayJe.setText("￥"
				+ btr.getOrderAmount());
		holder.tvPayTime.setText(btr.getOrderTime());
		holder.tvPayId.setText(context.getResources().getString(R.string.text_order_number)
				+ btr.getOrderNo());

		// 状态
		orderStatus = btr.getOrderStatus();
		// Both views are hidden first because rows are recycled: without this, a row reused from a
		// status "1" or "4" record would keep its button or label.
		holder.tvPayJs.setVisibility(View.GONE);
		holder.tvButton.setVisibility(View.GONE);
		// The status must not be null, since switching on a null String throws
		// NullPointerException; statuses "0", "2", "3" and any unlisted value leave both views
		// hidden.
		switch (orderStatus) {
		case "0":

			break;
		case "1":
			holder.tvPayJs.setVisibility(View.GONE);
			holder.tvButton.setVisibility(View.VISIBLE);
			// Captured as a final local so the click listener refers to this row's order number
			// rather than whatever record the row is rebound to later.
			final String OrderNo = mDataList.get(position).getOrderNo();
			// 退款
			holder.tvButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAppayRes(OrderNo,position);
				}
			});

			break;
		case "2":

			break;
		case "3":

			break;
		case "4":
			holder.tvPayJs.setVisibility(View.VISIBLE);
			holder.tvButton.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}

	/**
	 * refund start
	 * 
	 * @Title: refund
	 * 
	 */
	private void refund(final String orderNo,final int position) {
		// The listeners below run once the queue delivers the reply; the request carries loginId
		// and orderNo as form parameters and the stored session values as a Cookie header.
		StringRequest request = new StringRequest(Method.POST,
				"https://www.shop.example/mall/app/order/refund", new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							TipUtil.log("申请退款", result, 1);
							JSONTokener jsonParser = new JSONTokener(result);
							JSONObject jsonObject = new JSONObject(jsonParser);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							// On success the list is reloaded from the server through getRecords
							// rather than edited locally. Any other code shows the server's
							// message as a toast.
							if(code.equals("200")){
								getRecords();
								TipUtil.showToast(context.getResources().getString(R.string.error_in_refund_success), context, 1);
							}else {
								TipUtil.showToast(message, context, 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							TipUtil.showToast(context.getResources()
									.getString(R.string.error_service),
									context, 1);
						}
						// This runs before the reload's reply arrives, so it redraws the current
						// rows; getRecords calls it again once the new data is in the list.
						notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(context.getResources().getString(
								R.string.error_network), context, 1);
						TipUtil.closeProgressDialog();
					}
				}) {
			/**
			 * set request param
			 */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// If no userId is stored, loginId is sent as an empty string.
				Map<String, String> map = new HashMap<String, String>();
				String loginId = context.getSharedPreferences(
						"Sjt", Context.MODE_PRIVATE)
						.getString("userId", "");
				map.put("loginId", loginId);
				map.put("orderNo", orderNo);
				return map;
			}

			/**
			 * set request header
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences sharedUser = context
						.getSharedPreferences("Sjt",
								Context.MODE_PRIVATE);
				String jsessionid = sharedUser.getString("cookie", "");
				String rememberMe = sharedUser.getString("rememberMe", "");
				HashMap<String, String> headers = new HashMap<String, String>();
				// Joins the two stored values with ";". For example, stored "a" and "b" give
				// "a;b", and with neither stored the header is just ";".
				String values = jsessionid + ";" + rememberMe;
				headers.put("Cookie", values);
				return headers;
			}
		};
		mQueue.add(request);
	}

	/**
	 * get user records start
	 * 
	 * @Title: getRecords
	 */
	private void getRecords() {
		// Replaces the adapter's rows with the server's unsettled orders, using the same form
		// parameters and Cookie header as refund plus the paging fields.
		StringRequest request = new StringRequest(Method.POST,
				"https://www.shop.example/mall/app/order/UserNoSettleOrders",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							TipUtil.log("未结算订单", result, 1);
							JSONTokener jsonParser = new JSONTokener(result);
							JSONObject jsonObject = new JSONObject(jsonParser);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("200")) {
								JSONArray ja = jsonObject
										.getJSONArray("data");
								// clear old data
								mDataList.clear();

								// Each array element becomes one record. A missing key makes
								// getString throw, and the catch below then leaves the list
								// holding only the records added before that point, because it was
								// already cleared.
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									noTransactionRecord btr = new noTransactionRecord();
									btr.setOrderStatus(jo
											.getString("orderStatus"));
									btr.setOrderTime(jo.getString("orderTime"));
									btr.setOrderAmount(jo
											.getString("orderAmount"));
									btr.setOrderUser(jo.getString("orderUser"));
									btr.setUserMobile(jo
											.getString("userMobile"));
									btr.setOrderMerchant(jo
											.getString("orderMerchant"));
									btr.setOrderNo(jo.getString("orderNo"));
									btr.setOrderPayType(jo
											.getString("orderPayType"));
									btr.setPayCardNo(jo.getString("payCardNo"));
									btr.setBankCode(jo.getString("bankCode"));
									mDataList.add(btr);
								}
							} else {
								TipUtil.showToast(message, context, 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							TipUtil.showToast(context.getString(
									R.string.error_service), context, 1);
						}
						// Reached after success, a non-200 code and a parse error alike, so the
						// progress dialog is closed and the list redrawn in all three cases.
						TipUtil.closeProgressDialog();
						notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(
								context.getString(R.string.error_network),
								context, 1);
						TipUtil.closeProgressDialog();
					}
				}) {
			/**
			 * set request param
			 */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				String loginId = context.getSharedPreferences(
						"Sjt", Context.MODE_PRIVATE)
						.getString("userId", "");
				map.put("loginId", loginId);
				map.put("paging.pageSize", pageSize);
				map.put("paging.currentPage", String.valueOf(iCurrPage));
				return map;
			}

			/**
			 * set request header
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences sharedUser = context
						.getSharedPreferences("Sjt",
								Context.MODE_PRIVATE);
				String jsessionid = sharedUser.getString("cookie", "");
				String rememberMe = sharedUser.getString("rememberMe", "");
				HashMap<String, String> headers = new HashMap<String, String>();
				String values = jsessionid + ";" + rememberMe;
				headers.put("Cookie", values);
				return headers;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 退款提示
	 * 
	 */
	public void showAppayRes(final String orderNo, final int position) {
		// Asks for confirmation before any request is sent; only the yes button calls refund, and
		// the no button just dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setTitle(context.getResources().getString(R.string.text_prompt));
		builder.setMessage(context.getResources().getString(R.string.error_in_refund));
		builder.setPositiveButton(context.getResources().getString(R.string.btn_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						refund(orderNo,position);
					}
				});
		builder.setNegativeButton(context.getResources().getString(R.string.btn_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Not cancelable, so back or an outside tap cannot dismiss it; the user has to pick yes or
		// no.
		builder.setCancelable(false);
		builder.create().show();
	}

}
