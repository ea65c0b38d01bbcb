/*
 * Lists the user's unsettled orders with paging, pull-to-refresh and load-more, and opens a web
 * view for a tapped order. onActivityCreated builds the Handler and then, in order, the views and
 * the listeners; onResume requests page 1 each time the fragment resumes. getRecords posts the
 * page, page size and stored user id. Its reply clears the rows when it holds page 1, appends the
 * orders, and sends message 1. The Handler uses the same codes as the topic list: 1 redraws and
 * hides the spinner and progress dialog, 2 clears and reloads page 1, 3 loads the next page while
 * isDataChangeOk is true.
 */
package com.bradanor.sjt.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.bradanor.sjt.adapter.PaynoTransactionRecordAdapter;
import com.bradanor.sjt.entity.noTransactionRecord;
import com.bradanor.sjt.util.TipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 未结算记录
 */
public class PayNoTransactionFragment extends BaseFragment {
    
    /**
     * The hosting activity, set in onActivityCreated and used for intents, preferences and toasts.
     */
    private Context mContext;
    
    private Handler mHandler;
    
    /**
     * Created in initEvents over mDataList; notifyDataSetChanged works because the list is changed
     * in place and never swapped.
     */
    private PaynoTransactionRecordAdapter mAdapter;
    
    private ListView mListPtRecord;
    
    /**
     * Tag-based cancellation in onDestroy relies on every request added here being tagged with
     * this fragment.
     */
    private RequestQueue mQueue;
    
    private SwipeRefreshLayout mSwipeLayout;
    
    private List<noTransactionRecord> mDataList;
    
    private String stype = "";
    
    /**
     * Sent as paging.pageSize on every list request.
     */
    private String pageSize = "10";
    
    /**
     * One-based page number, raised by message 3 and lowered again when a request fails.
     */
    private int iCurrPage = 1;
    
    /**
     * Unlike a row-count check, only an empty page turns this off, so one more request follows a
     * short last page. Example: with 23 orders, page 3 returns 3 rows and leaves it true; the next
     * scroll asks for page 4, gets 0 rows, and stops.
     */
    private Boolean isDataChangeOk = true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sjt_payno_transaction_fragment, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mQueue = Volley.newRequestQueue(getActivity());
        // Built on the main thread, so adapter and list changes run there in message order.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // 刷新数据
                    case 1:
                        mAdapter.notifyDataSetChanged();
                        // Message 1 also closes the progress dialog, so it ends any loading UI
                        // whichever path sent it.
                        TipUtil.closeProgressDialog();
                        mSwipeLayout.setRefreshing(false);
                        break;
                    case 2:
                        // 1. 清空原有数据
                        isDataChangeOk = true;
                        // Rows are cleared and redrawn at once; the page-1 reply clears again
                        // before appending.
                        mDataList.clear();
                        mAdapter.notifyDataSetChanged();
                        // 2. 重新初始化参数
                        iCurrPage = 1;
                        // 3. 重新加载数据
                        getRecords();
                        break;
                    case 3:
                        // 判断当前还有没有数据可以加载
                        if (isDataChangeOk) {
                            mSwipeLayout.setRefreshing(true);
                            iCurrPage++;
                            getRecords();
                        }
                        break;
                }
            }
        };
        // initView must run first, because initEvents uses the list, views and swipe layout it
        // assigns.
        initView();
        initEvents();
    }
    
    private void initEvents() {
        // The adapter receives the queue assigned in initView.
        mAdapter = new PaynoTransactionRecordAdapter(mDataList, mContext, mQueue);
        mListPtRecord.setAdapter(mAdapter);
        // 上拉加载更多
        mListPtRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == SCROLL_STATE_IDLE) {
                    // Same bottom check as the topic list: the scroll has stopped and the last row
                    // is visible.
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        Message msg = new Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        // 点击item
        mListPtRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(mContext, WebViewActivity.class);
                // The web view gets payment type "4" and the order number of the tapped row,
                // indexed straight from mDataList.
                intent.putExtra("payType", "4");
                intent.putExtra("txNo", mDataList.get(i).getOrderNo());
                startActivity(intent);
            }
        });
        // 下拉刷新
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        });
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }
    
    @Override
    public void onResume() {
        // This runs on every resume, not just the first, and requests page 1 again, whose reply
        // replaces the rows. onActivityCreated has already run by then, so the queue, handler and
        // list exist.
        iCurrPage = 1;
        getRecords();
        super.onResume();
    }
    
    private void initView() {
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        mSwipeLayout = (SwipeRefreshLayout)getView().findViewById(R.id.activity_list_refesh);
        // This queue replaces the one created in onActivityCreated; getRecords, the adapter and
        // onDestroy all use this one.
        mQueue = Volley.newRequestQueue(mContext);
        mDataList = new ArrayList<noTransactionRecord>();
        mListPtRecord = (ListView)getView().findViewById(R.id.list_pt_record);
    }
    
    /**
     * 加载列表数据
     */
    private void getRecords() {
        // Cleared before queuing so a bottom scroll during the request is ignored.
        isDataChangeOk = false;
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "https://www.paycenter.example/century/app/order/UserNoSettleOrders",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Set before parsing, so a non-200 reply leaves load-more
                                    // enabled.
                                    isDataChangeOk = true;
                                    TipUtil.log("未结算订单", response, 1);
                                    JSONTokener jsonParser = new JSONTokener(response);
                                    JSONObject jsonObject = new JSONObject(jsonParser);
                                    String code = jsonObject.getString("code");
                                    String message = jsonObject.getString("message");
                                    
                                    if (code.equals("200")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        // 第一页换掉原有的行；后面的页接在后面
                                        if (iCurrPage == 1) {
                                            // Clearing on the reply rather than before the request
                                            // keeps the old rows on screen until page 1 arrives,
                                            // so a reload from onResume does not blank the list.
                                            mDataList.clear();
                                        }
                                        // Only an empty page disables load-more; the page number
                                        // still points at that empty page.
                                        if (jsonArray.length() == 0) {
                                            isDataChangeOk = false;
                                            if (iCurrPage == 1 && jsonArray.length() == 0) {}
                                        }
                                        // Each field is read with getString, which throws if the
                                        // key is missing; the catch below then stops the loop, and
                                        // rows already added stay.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject data = jsonArray.getJSONObject(i);
                                            noTransactionRecord mData = new noTransactionRecord();
                                            mData.setOrderStatus(data.getString("orderStatus"));
                                            mData.setOrderTime(data.getString("orderTime"));
                                            mData.setOrderAmount(data.getString("orderAmount"));
                                            mData.setOrderUser(data.getString("orderUser"));
                                            mData.setUserMobile(data.getString("userMobile"));
                                            mData.setOrderMerchant(data.getString("orderMerchant"));
                                            mData.setOrderNo(data.getString("orderNo"));
                                            mData.setOrderPayType(data.getString("orderPayType"));
                                            mData.setPayCardNo(data.getString("payCardNo"));
                                            mData.setBankCode(data.getString("bankCode"));
                                            
                                            mDataList.add(mData);
                                        }
                                    } else {
                                        // The server's own message is shown when the code is not
                                        // "200".
                                        TipUtil.showToast(message, mContext, 1);
                                    }
                                    TipUtil.closeProgressDialog();
                                    Message msg = new Message();
                                    msg.what = 1;
                                    // Sent on both the success and non-200 paths so the list
                                    // redraws and the spinner stops.
                                    mHandler.sendMessage(msg);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // The catch covers JSON errors and any other exception during
                                    // parsing, and shows the generic service error.
                                    TipUtil.showToast(getResources().getString(R.string.error_service), mContext, 1);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                TipUtil.showToast(getResources().getString(R.string.error_network), mContext, 1);
                                TipUtil.closeProgressDialog();
                                isDataChangeOk = true;
                                // Undoes the increment from message 3, so the same page is asked
                                // for again. Example: after loading page 2 the value is 3; a
                                // network error makes it 2, and the next scroll retries 3.
                                iCurrPage--;
                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            }
                        }) {
                    
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // Read when Volley sends the request, so it picks up the current page and
                        // the stored user id.
                        SharedPreferences sp = mContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                        String loginId = sp.getString("userId", "");
                        params.put("loginId", loginId);
                        params.put("paging.pageSize", pageSize);
                        params.put("paging.currentPage", String.valueOf(iCurrPage));
                        return params;
                    }
                    
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        SharedPreferences sp = mContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                        String cookie = sp.getString("cookie", "");
                        String rememberMe = sp.getString("rememberMe", "");
                        HashMap<String, String> localHashMap = new HashMap<String, String>();
                        // The stored cookie and remember-me values are joined with ";" into one
                        // Cookie header.
                        cookie = cookie + ";" + rememberMe;
                        localHashMap.put("Cookie", cookie);
                        return localHashMap;
                    }
                };
        // The tag lets cancelAll(this) in onDestroy find this request.
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }
    
    /**
     * 退款申请
     */
    private void refund() {
        isDataChangeOk = false;
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "https://www.paycenter.example/century/app/order/refund",
                        new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            isDataChangeOk = true;
                            TipUtil.log("申请退款", response, 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject jsonObject = new JSONObject(jsonParser);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            
                            if (code.equals("200")) {} else {
                                TipUtil.showToast(message, mContext, 1);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), mContext, 1);
                        }
                        TipUtil.closeProgressDialog();
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TipUtil.showToast(getResources().getString(R.string.error_network), mContext, 1);
                        TipUtil.closeProgressDialog();
                        isDataChangeOk = true;
                        iCurrPage--;
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }) {
                    
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        SharedPreferences sp = mContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                        String loginId = sp.getString("userId", "");
                        params.put("loginId", loginId);
                        params.put("paging.pageSize", pageSize);
                        params.put("paging.currentPage", String.valueOf(iCurrPage));
                        return params;
                    }
                    
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        SharedPreferences sp = mContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                        String cookie = sp.getString("cookie", "");
                        String rememberMe = sp.getString("rememberMe", "");
                        HashMap<String, String> localHashMap = new HashMap<String, String>();
                        cookie = cookie + ";" + rememberMe;
                        localHashMap.put("Cookie", cookie);
                        return localHashMap;
                    }
                };
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }
    
    @Override
    public void onDestroy() {
        // Cancelling before the queue stops keeps late replies from reaching the Handler after the
        // fragment is destroyed.
        mQueue.cancelAll(this);
        mQueue.stop();
        super.onDestroy();
    }
    
}
