/*
 * Lists a merchant's unsettled orders, held as noTransactionRecord objects, and lets the user
 * confirm a refund on orders in status "4". getView fills each row with the merchant, amount, time
 * and order number, and shows the action button only for status "4". That button opens a
 * confirmation dialog whose positive choice calls approval, which posts the order number with
 * result "1" and, on code "200", drops the row and redraws. getRecords fetches a page of unsettled
 * orders for the stored login id and replaces the whole list with it. Each request goes through
 * the caller's Volley queue with a cookie header built from the "Sjt" preferences.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class mPaynoTransactionAdapter extends BaseAdapter {
	private Context context;

	/**
	 * The caller's list, used by reference; getRecords clears and refills it in place, and
	 * approval removes from it.
	 */
	private List<noTransactionRecord> mDataList;
	private LayoutInflater mLayoutInflater;
	private RequestQueue mQueue;
	/**
	 * Status of the row most recently bound; each getView call writes it and reads it only within
	 * that same call.
	 */
	private String orderStatus;
	/**
	 * Paging values sent by getRecords; neither is changed anywhere in this class, so every
	 * request asks for page 1 with ten records.
	 */
	private String pageSize = "10";
	private int iCurrPage = 1;
	
	public mPaynoTransactionAdapter(List<noTransactionRecord> list,Context context,RequestQueue mQueue) {
		this.mQueue = mQueue;
		mDataList = list;
		this.context = context;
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
		// Ids are positions, so they change after a refund removes a row.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// Inflates once per new row and keeps the child lookups in a ViewHolder tag; recycled rows
		// reuse them.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.sjt_mpayno_item, null);
			holder.tvPayTime = (TextView) convertView.findViewById(R.id.pay_time);
			holder.tvPayJs = (TextView) convertView.findViewById(R.id.pay_zt);
			holder.tvPayJe = (TextView) convertView.findViewById(R.id.pay_je);
			holder.tvPayTj = (TextView) convertView.findViewById(R.id.pay_tj);
			holder.tvPayId = (TextView) convertView.findViewById(R.id.pay_payid);
			holder.tvButton = (Button) convertView.findViewById(R.id.pay_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		noTransactionRecord transactionRecord = mDataList.get(position);
		holder.tvPayTj.setText(transactionRecord.getOrderMerchant());
		// The amount is shown as the record's string after a yuan sign, e.g. "12.50" becomes
		// "￥12.50".
		holder.tvPayJe.setText("￥"+transactionRecord.getOrderAmount());
		holder.tvPayTime.setText(transactionRecord.getOrderTime());
		// The order-number label comes from resources with the number appended.
		holder.tvPayId.setText(context.getResources().getString(R.string.text_order_number)+transactionRecord.getOrderNo());
		orderStatus = transactionRecord.getOrderStatus();
		
		// Both views are hidden before the switch so that a recycled row that showed the button
		// for a status-"4" order does not keep it for another status; cases "0" to "3" and any
		// other value leave them hidden.
		holder.tvPayJs.setVisibility(View.GONE);
		holder.tvButton.setVisibility(View.GONE);
		// Switching on a String requires getOrderStatus to be non-null; a null value throws
		// NullPointerException.
		switch(orderStatus){
		case "0":
			break;
		case "1":
			holder.tvPayJs.setVisibility(View.GONE);
			holder.tvButton.setVisibility(View.GONE);
			break;
		case "2":
			break;
		case "3":
			break;
		// Only status "4" shows the button, and the order number and position are captured now for
		// the click handler; this is the last case, so no break is needed.
		case "4":
			holder.tvPayJs.setVisibility(View.GONE);
			holder.tvButton.setVisibility(View.VISIBLE);
			
			final String OrderNo = mDataList.get(position).getOrderNo();
			
			holder.tvButton.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					showAppayRes(OrderNo,position);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Posts loginId, orderNo and result "1". On code "200" it shows a success toast and removes
	 * the item at the position captured when the row was bound. Other codes toast the server
	 * message, and parse errors toast a service error. The list is redrawn in each of these cases,
	 * while a network error only toasts.
	 */
	private void approval(String orderNo, final int position) {
		StringRequest stringRequest = new StringRequest(Method.POST, "https://www.backend.example/app-server/app/order/approval",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	try {
                    		TipUtil.log("同意退款",response,1);
                    		JSONTokener jsonParser = new JSONTokener(response);
                    		JSONObject res = new JSONObject(jsonParser);
                    		String code = res.getString("code");
                    		String message = res.getString("message");
                    		if (code.equals("200")) {
                    			TipUtil.showToast(context.getResources().getString(R.string.submit_success), context, 1);
                    			mDataList.remove(position);
                    		} else {
                    			TipUtil.showToast(message, context, 1);
                    		}
                    	} catch (Exception ex) {
                    		ex.printStackTrace();
                    		TipUtil.showToast(context.getResources().getString(R.string.error_service), context, 1);
                    	}	
                    		notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	TipUtil.showToast(context.getResources().getString(R.string.error_network), context, 1);
                    	TipUtil.closeProgressDialog();
                    }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                
                SharedPreferences sp = context.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String userId = sp.getString("userId","");
                map.put("loginId", userId);
                map.put("orderNo", orderNo);
                map.put("result","1");
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
            	SharedPreferences mainSharedPreferences = context.getSharedPreferences("Sjt", 0);
        		String cookie = mainSharedPreferences.getString("cookie", "");
        		String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
        		HashMap<String, String> headers = new HashMap<String, String>();
        		// The Cookie header is the stored cookie and the remember-me value joined by a
        		// semicolon, e.g. "a=1" and "b=2" give "a=1;b=2".
        		String cookieValue = cookie + ";" + rememberMeValue;
        		headers.put("Cookie", cookieValue);
        		return headers;
            }
        };
        mQueue.add(stringRequest);
		
	}
	
	/**
	 * Loads one page of the merchant's unsettled orders. The list is cleared only after a "200"
	 * reply has been parsed up to its data array, so a failed request or a non-200 code keeps the
	 * old rows. A JSON error partway through the loop keeps the rows added before it.
	 */
	private void getRecords() {
          StringRequest stringRequest = new StringRequest(Method.POST, "https://www.backend.example/app-server/app/order/MerNoSettleOrders",
                  new Response.Listener < String > () {
                      @Override
                      public void onResponse(String response) {

                          try {
                        	  	TipUtil.log("未结算订单", response, 1);
                              JSONTokener jsonParser = new JSONTokener(response);
                              JSONObject res = new JSONObject(jsonParser);
                              String code = res.getString("code");
                              String message = res.getString("message");
                              if (code.equals("200")) {
                                  JSONArray data = res.getJSONArray("data");
                                  mDataList.clear();
                                  for (int i = 0; i < data.length(); i++) {
                                      // Every field is read with getString, which throws when a
                                      // key is absent, so each order in the reply must carry all
                                      // ten fields or the loop stops there.
                                      JSONObject dataObject = data.getJSONObject(i);
                                      noTransactionRecord tRecord = new noTransactionRecord();
                                      tRecord.setOrderStatus(dataObject.getString("orderStatus"));
                                      tRecord.setOrderTime(dataObject.getString("orderTime"));
                                      tRecord.setOrderAmount(dataObject.getString("orderAmount"));
                                      tRecord.setOrderUser(dataObject.getString("orderUser"));
                                      tRecord.setUserMobile(dataObject.getString("userMobile"));
                                      tRecord.setOrderMerchant(dataObject.getString("orderMerchant"));
                                      tRecord.setOrderNo(dataObject.getString("orderNo"));
                                      tRecord.setOrderPayType(dataObject.getString("orderPayType"));
                                      tRecord.setPayCardNo(dataObject.getString("payCardNo"));
                                      tRecord.setBankCode(dataObject.getString("bankCode"));
                                      mDataList.add(tRecord);
                                  }	
                              } else {
                            	  TipUtil.showToast(message, context, 1);
                              }
                          } catch (Exception ex) {
                              ex.printStackTrace();
                              TipUtil.showToast(context.getString(R.string.error_service), context, 1);
                          }
                          // The progress dialog is closed and the list redrawn after a success, a
                          // non-200 code or a parse error alike.
                          TipUtil.closeProgressDialog();
                          notifyDataSetChanged();
                      }
                  }, new Response.ErrorListener() {
                      @Override
                      public void onErrorResponse(VolleyError error) {
                    	  TipUtil.showToast(context.getString(R.string.error_network), context, 1);
                    	  TipUtil.closeProgressDialog();
                      }
          }) {
              @Override
              protected Map < String, String > getParams() throws AuthFailureError {
                  Map < String, String > map = new HashMap < String, String > ();
                  SharedPreferences sp = context.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                  String userId = sp.getString("userId", "");
                  map.put("loginId", userId);
                  map.put("paging.pageSize", pageSize);
                  // currentPage is sent as text, e.g. an iCurrPage of 1 becomes "1".
                  map.put("paging.currentPage", String.valueOf(iCurrPage));

                  return map;
              }

              @Override
              public Map < String, String > getHeaders() throws AuthFailureError {
          		SharedPreferences mainSharedPreferences = context.getSharedPreferences("Sjt", 0);
          		String cookie = mainSharedPreferences.getString("cookie", "");
          		String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
          		HashMap<String, String> headers = new HashMap < String, String > ();
          		String cookieValue = cookie + ";" + rememberMeValue;
          		headers.put("Cookie", cookieValue);
          		return headers;
              }
          };
          mQueue.add(stringRequest);
    }
	
	/**
	 * Shows a yes/no dialog that cannot be dismissed by cancelling, asking the user to confirm the
	 * refund; only "yes" calls approval, with the same order number and position.
	 */
	public void showAppayRes(final String orderNo,final  int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.text_prompt));
        builder.setMessage(context.getResources().getString(R.string.error_confirmation_of_refund));
        builder.setPositiveButton(context.getResources().getString(R.string.btn_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        approval(orderNo,position);
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.btn_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }
	
	/**
	 * Child views of one order row, stored as the row's tag; static, so it holds no reference to
	 * the adapter.
	 */
	static class ViewHolder{
		public TextView tvPayTime;
		public TextView tvPayJs;
		public TextView tvPayJe;
		public TextView tvPayTj;
		public TextView tvPayId;
		public Button tvButton;
	}
}
