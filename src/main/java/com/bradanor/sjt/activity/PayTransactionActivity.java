/*
 * Lists the user's transaction records ten per page, with pull-to-refresh and load-more when the
 * list is scrolled to its last row. UI callbacks do not call the network directly; they post
 * messages to mHandler. Code 2 resets to page 1 and reloads, code 3 advances the page and loads,
 * and code 1, posted after each response, redraws the list and stops the spinners. getRecords
 * POSTs the user id, page size and page number, with the stored cookie plus remember-me value as
 * the Cookie header. It appends the parsed records to mDataList, which the adapter displays.
 * isDataChangeOk gates load-more between requests.
 */
package com.bradanor.sjt.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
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
import com.bradanor.sjt.adapter.PayTransactionRecordAdapter;
import com.bradanor.sjt.entity.TransactionRecord;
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

public class PayTransactionActivity extends BaseActivity {
    private EaseTitleBar titleBar;
    private SwipeRefreshLayout mSwipeLayout;
    private Handler mHandler;
    private RequestQueue mQueue;
    private ListView mListPtRecord;
    private List<TransactionRecord> mDataList;
    private PayTransactionRecordAdapter mAdapter;
    /**
     * Sent as paging.pageSize; getRecords compares the row count against the literal 10, so the
     * two must agree.
     */
    private String pageSize = "10";
    /**
     * 1-based page number sent with each request; raised before loading the next page and lowered
     * again if that request fails.
     */
    private int iCurrPage = 1;
    /**
     * True when another page may be requested. getRecords clears it while a request runs; a reply
     * sets it true again unless the page was short, and a network error restores it to true.
     */
    private Boolean isDataChangeOk = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sjt_pay_transaction_activity);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 1 = a response was handled, 2 = pull-to-refresh, 3 = the list was
                // scrolled to its last row.
                switch (msg.what) {
                    case 1:
                        // Runs on the main thread, after the response callback has appended to
                        // mDataList, so the adapter redraws with the new rows and the refresh
                        // spinner stops here.
                        mAdapter.notifyDataSetChanged();
                        TipUtil.closeProgressDialog();
                        mSwipeLayout.setRefreshing(false);
                        break;
                    case 2:
                        // Refresh starts over: the list is emptied and the page reset to 1 so the
                        // reply replaces the rows rather than adding to them, and load-more is
                        // re-enabled after an earlier short page.
                        isDataChangeOk = true;
                        mDataList.clear();
                        mAdapter.notifyDataSetChanged();
                        iCurrPage = 1;
                        getRecords();
                        break;
                    case 3: {
                        // Load-more is skipped while a request is pending or after the last page;
                        // e.g. after a page of 7 rows the flag stays false and scrolling to the
                        // end does nothing.
                        if (isDataChangeOk) {
                            mSwipeLayout.setRefreshing(true);
                            // The page is advanced before the request so getParams sends the new
                            // number.
                            iCurrPage += 1;
                            getRecords();
                        }
                        break;
                    }
                }
            }
        };

        initView();
        initEvents();
    }

    private void initEvents() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // mDataList is shared with the adapter, and the list only redraws through
        // notifyDataSetChanged in the handler.
        mAdapter = new PayTransactionRecordAdapter(mDataList, this);
        mListPtRecord.setAdapter(mAdapter);
        mListPtRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Checked only when scrolling stops, and only if the last visible position is the
                // final row; e.g. with 10 rows, position 9.
                if (i == SCROLL_STATE_IDLE) {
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

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        });
        mSwipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // First load of page 1, started after the adapter is attached so rows have somewhere to
        // appear.
        getRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_list_refesh);
        // One queue per activity; getRecords tags its requests with the activity so onDestroy can
        // cancel them.
        mQueue = Volley.newRequestQueue(this);
        mDataList = new ArrayList<>();
        mListPtRecord = (ListView) findViewById(R.id.list_pt_record);
    }

    private void getRecords() {
        TipUtil.openProgressDialog("SamplePay", this.getResources().getString(R.string.error_please_waitting), this);
        // Cleared here so scroll events that arrive during the request do not start another page.
        isDataChangeOk = false;
        String mainUrl = "https://www.sampleserver.example/server/app/account/transRecord";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    isDataChangeOk = true;

                    TipUtil.log("交易记录", response, 1);
                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject res = new JSONObject(jsonParser);
                    String code = res.getString("code");
                    String message = res.getString("message");

                    if (code.equals("200")) {
                        JSONArray data = res.getJSONArray("data");
                        // A page that does not hold exactly 10 rows is taken as the end of the
                        // data; an empty first page also shows the "nothing found" toast.
                        if (data.length() != 10) {
                            isDataChangeOk = false;
                            if (iCurrPage == 1 && data.length() == 0) {
                                TipUtil.showToast(getResources().getString(R.string.error_pay_transaction_noting), PayTransactionActivity.this);
                            }
                        }
                        // Records are appended in server order, and every field is read with
                        // getString. A missing key throws into the catch below, and the rows added
                        // before it stay in the list.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            TransactionRecord transactionRecord = new TransactionRecord();
                            transactionRecord.setTxNo(jsonObject.getString("txNo"));
                            transactionRecord.setTxAmt(jsonObject.getString("txAmt"));
                            transactionRecord.setTradeType(jsonObject.getString("tradeType"));
                            transactionRecord.setTradeTypeName(jsonObject.getString("tradeTypeName"));
                            transactionRecord.setTxDate(jsonObject.getString("txDate"));
                            transactionRecord.setStatus(jsonObject.getString("status"));
                            transactionRecord.setStatusName(jsonObject.getString("statusName"));
                            transactionRecord.setAccountingType(jsonObject.getString("accountingType"));
                            mDataList.add(transactionRecord);
                        }

                    } else {
                        TipUtil.showToast(message, PayTransactionActivity.this, 1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    TipUtil.showToast(PayTransactionActivity.this.getResources().getString(R.string.error_service), PayTransactionActivity.this, 1);
                }
                TipUtil.closeProgressDialog();
                // Message 1 is posted whatever the outcome, so the list redraws and the refresh
                // indicator stops.
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(PayTransactionActivity.this.getResources().getString(R.string.error_network), PayTransactionActivity.this, 1);
                TipUtil.closeProgressDialog();
                isDataChangeOk = true;
                // Rolls back the page that case 3 advanced, so the next scroll asks for it again;
                // e.g. a failed load of page 3 leaves iCurrPage at 2, and a failed first load
                // leaves it at 0, so the next scroll requests page 1.
                iCurrPage -= 1;
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The user id is read from the "Sjt" preferences each time the request body is
                // built, and is empty when none is stored.
                SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String userId = mainSharedPreferences.getString("userId", "");
                map.put("loginId", userId);
                map.put("paging.pageSize", pageSize);
                map.put("paging.currentPage", String.valueOf(iCurrPage));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");//抓取RememberMe值
                Map<String, String> headers = new HashMap<String, String>();
                // Joins the stored cookie and remember-me value with ";"; e.g. "a=1" and "b=2"
                // give "a=1;b=2", and with neither stored the header is just ";".
                cookie = cookie + ";" + rememberMeValue;
                headers.put("Cookie", cookie);
                return headers;
            }
        };
        // This tag is what cancelAll matches in onDestroy.
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests tagged with this activity so their callbacks do not run against
        // a destroyed screen, then stops the queue's threads.
        mQueue.cancelAll(this);
        mQueue.stop();
        super.onDestroy();
    }
}
