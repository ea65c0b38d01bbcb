/*
 * Shows the merchant's daily settlement totals, one date and amount per row, in a list that loads
 * ten rows per page by POST through Volley. A main-thread Handler handles three messages: 1
 * redraws the list and stops the indicators, 2 clears it and reloads page 1 on pull-to-refresh,
 * and 3 fetches the next page when scrolling stops at the last row. isDataChangeOk is false while
 * a request is pending and after an empty page, which stops load-more until the next refresh. Rows
 * have no click action.
 */
package com.bradanor.sjt.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.adapter.PaydayTransactionRecordAdapter;
import com.bradanor.sjt.entity.TransactionRecord;
import com.bradanor.sjt.util.TipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class mTransaction_DayAccountFragment extends BaseFragment {
    String type = "2";
    private String pageSize = "10";
    /**
     * Page to request, starting at 1; raised before each load-more and lowered again when that
     * request fails.
     */
    private int iCurrPage = 1;
    /**
     * Gate for load-more: cleared by getRecords, set again by either reply, and cleared again when
     * a page comes back empty.
     */
    private Boolean isDataChangeOk = true;
    private Handler mHandler;//消息队列

    private ListView mListPtRecord;
    /**
     * The adapter holds this same list, so rows appended here appear after notifyDataSetChanged.
     */
    private List<TransactionRecord> mDataList;
    private PaydayTransactionRecordAdapter mAdapter;
    private Context mContext;
    private SwipeRefreshLayout mSwipeLayout;

    private RequestQueue mQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sjt_payno_transaction_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mQueue = Volley.newRequestQueue(getActivity());

        // The Handler is created on the main thread, so all list and indicator updates run there,
        // in the order the messages arrive.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Sent at the end of every reply, including failures, so the indicators
                        // never stay on.
                        mAdapter.notifyDataSetChanged();
                        TipUtil.closeProgressDialog();
                        mSwipeLayout.setRefreshing(false);
                        break;
                    case 2://下拉刷新
                        isDataChangeOk = true;
                        // Cancels the pending page request so its reply cannot add rows to the
                        // list being reloaded.
                        mQueue.cancelAll(mTransaction_DayAccountFragment.this);
                        mDataList.clear();
                        mAdapter.notifyDataSetChanged();
                        iCurrPage = 1;
                        getRecords();
                        break;
                    case 3://上拉追加
                        // Ignored while a page is loading or after an empty page.
                        if (isDataChangeOk) {
                            mSwipeLayout.setRefreshing(true);//当程序主动调用刷新时会开启进度条
                            // Raised before getRecords, because getParams reads the page number
                            // when the body is built.
                            iCurrPage++;
                            getRecords();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // initView runs first, because initEvents needs the views and the data list it creates.
        initView();
        initEvents();
    }

    private void initEvents() {
        // 商家每日结算订单
        // new出Adapter，传入List<TransactionRecord>集合
        mAdapter = new PaydayTransactionRecordAdapter(mDataList, mContext);
        // 给lv控件设置Adapter，程序就会自动通过Adapter, 管理数据
        mListPtRecord.setAdapter(mAdapter);
        mListPtRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 滚动状态改变时调用方法
                // 判断滚动到底部
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //滚动时一直调用方法
            }
        });
        // Pull-to-refresh sends message 2 rather than reloading directly.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        });
        // 设置刷新动画的颜色
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // First request, for page 1.
        getRecords();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.activity_list_refesh);
        mQueue = Volley.newRequestQueue(mContext);
        // Must exist before initEvents passes it to the adapter.
        mDataList = new ArrayList<>();
        mListPtRecord = (ListView) getView().findViewById(R.id.list_pt_record);
    }


    /**
     * 获取商家订单信息
     */
    private void getRecords() {
        // 在访问网络前把判断变量设置为false
        isDataChangeOk = false;
        // Fetches one page of daily totals, then sends message 1 from both the success and the
        // error listener.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/app/order/MerAmountEachDays", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // 访问网络结束后把判断变量设置为true
                    isDataChangeOk = true;
                    TipUtil.log("商家日结算交易订单", response, 1);
                    //Sting转Json数据
                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject res = new JSONObject(jsonParser);
                    String code = res.getString("code");
                    String message = res.getString("message");
                    // Any code other than "200" shows the server's message and adds no rows.
                    if (code.equals("200")) {
                        JSONArray data = res.getJSONArray("data");
                        // An empty page marks the end of the data, so load-more stays off until a
                        // refresh.
                        if (data.length() == 0) {
                            isDataChangeOk = false;
                            if (iCurrPage == 1) {
                                if (data.length() == 0) {
                                }
                            }
                        }
                        // 返回数据解析
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObject = data.getJSONObject(i);
                            TransactionRecord transactionRecord = new TransactionRecord();
                            //交易日期
                            transactionRecord.setTxDate(dataObject.getString("tradeDate"));
                            //交易金额
                            transactionRecord.setTxAmt(dataObject.getString("tradeAmount"));

                            mDataList.add(transactionRecord);
                        }
                    } else {
                        TipUtil.showToast(message, mContext, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A JSON parse failure or missing key lands here and shows the service-error
                    // toast.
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
                // 访问网络结束后把判断变量设置为true
                isDataChangeOk = true;
                // Rolls back the load-more increment, e.g. a failed page 3 sets it back to 2, so
                // the next scroll retries page 3.
                iCurrPage--;
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }) {
            // @Override: 子类及其实现类，重写了父类或父接口中的方法
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the stored userId as loginId with the page size and the current page
                // number.
                Map<String, String> map = new HashMap<>();
                SharedPreferences mPref = mContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String userId = mPref.getString("userId", "");
                map.put("loginId", userId);
                map.put("paging.pageSize", pageSize);
                map.put("paging.currentPage", String.valueOf(iCurrPage));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The stored cookie and rememberMe values are read on each request and joined with
                // ";" into one Cookie header.
                SharedPreferences mPref = mContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String cookie = mPref.getString("cookie", "");
                String rememberMeValue = mPref.getString("rememberMe", "");
                HashMap<String, String> headers = new HashMap<String, String>();
                String cookieValue = cookie + ";" + rememberMeValue;
                headers.put("Cookie", cookieValue);
                return headers;
            }
        };
        // The tag lets refresh and onDestroy cancel this request with cancelAll(this).
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

    /**
     * This method is called when the Fragment is no longer in use.
     */
    @Override
    public void onDestroy() {
        // Cancelling before stop keeps pending replies from reaching the listeners after the
        // fragment is gone.
        mQueue.cancelAll(this);
        mQueue.stop();
        super.onDestroy();
    }

}
