/*
 * Shows a paged, searchable list of merchants fetched from the server and opens a detail screen
 * when a merchant is tapped. Every UI event becomes a Handler message, so list changes, page
 * counter updates and new requests all happen on the main thread. Codes 2 (pull to refresh), 3
 * (scrolled to the bottom) and 4 (search text changed or submitted) choose which page to request.
 * Code 1 redraws the list after a response. getRecords and getRecordsTo POST the page number and
 * search text with stored cookies and append parsed rows to mDatalist. Scan results from the title
 * bar button go to QRRecordCodeResult.
 */
package com.bradanor.sjt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.adapter.MerchantListAdapter;
import com.bradanor.sjt.entity.MerchantList;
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

public class MerchantActivity extends BaseActivity {

    private Context mContext;//上下文
    private EaseTitleBar titleBar;
    private ListView listStores;
    private MerchantListAdapter adapter;
    /**
     * Backing list shared with the adapter. Response callbacks append to it; messages 2 and 4
     * clear it, so it holds every page loaded since the last reset.
     */
    private List<MerchantList> mDatalist;
    private RequestQueue mQueue;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Created in onCreate before initView, because the listeners and the first getRecords call
     * send messages to it.
     */
    private Handler mHandler;
    private String pageSize = "10"; //每页显示几条
    /**
     * Taken from the starting intent and passed on unchanged to MerchantItemActivity.
     */
    private String payType;
    /**
     * Page number sent as paging.currentPage. It is read when the request body is built, not when
     * the request is created.
     */
    private int iCurrPage = 1; //第几页
    /**
     * False while a request started by getRecords or getRecordsTo is waiting for a reply. Message
     * 3 checks it so a second bottom scroll cannot ask for the next page twice.
     */
    private Boolean isDataChangeOk = true;
    private EditText queryText;//查询框
    private QRRecordCodeResult scanResult;//扫描二维码结果的处理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sjt_merchant_pay_activity);
        mContext = this;
        Intent intent = this.getIntent();
        // If the caller gave no "payType" extra, "1" is used.
        String type = intent.getStringExtra("payType");
        if (type == null) {
            payType = "1";
        } else {
            payType = type;
        }
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent after every response, success or failure. It redraws rows already added
                    // to mDatalist and stops the progress dialog and the refresh spinner.
                    case 1:
                        adapter.notifyDataSetChanged();
                        TipUtil.closeProgressDialog();
                        mSwipeLayout.setRefreshing(false);
                        break;

                    // Pull to refresh. It clears the list, goes back to page 1 and reloads with
                    // the current search text. It also sets the busy flag to true so a later
                    // bottom scroll is not blocked.
                    case 2:
                        isDataChangeOk = true;
                        mDatalist.clear();
                        adapter.notifyDataSetChanged();
                        iCurrPage = 1;
                        getRecords();
                        break;
                    // Load more. The page is increased only when no request is pending. For
                    // example, with page 1 loaded and the list idle at its last row, page 2 is
                    // requested.
                    case 3:
                        if (isDataChangeOk) {
                            mSwipeLayout.setRefreshing(true);
                            iCurrPage++;
                            getRecords();  //上拉加载数据方法
                        }
                        break;
                    // Search. Requests tagged with this activity are cancelled first, so an older,
                    // slower reply cannot add rows after the list is cleared.
                    case 4: //查询
                        mQueue.cancelAll(MerchantActivity.this);
                        mDatalist.clear();
                        adapter.notifyDataSetChanged();
                        iCurrPage = 1;
                        getRecordsTo();
                        break;
                    default:
                        break;
                }
            }
        };
        // initView must run before the QRRecordCodeResult is built, because mQueue is only
        // assigned inside initView.
        initView();
        scanResult = new QRRecordCodeResult(this, mQueue);
    }

    private void initView() {
        queryText = (EditText) findViewById(R.id.search_et_sjt);
        // One request queue for the activity. The adapter and the scan handler share it, and
        // onDestroy stops it.
        mQueue = Volley.newRequestQueue(this);
        mDatalist = new ArrayList<MerchantList>();
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        listStores = (ListView) findViewById(R.id.list_mp_stores);
        adapter = new MerchantListAdapter(this, mDatalist, mQueue);
        listStores.setAdapter(adapter);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_list_refesh);
        // Pulling down does not fetch directly. It sends message 2 so the reset happens on the
        // handler.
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

        titleBar.setRightImageResource(R.mipmap.sweep);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MerchantActivity.this, QRRecordCodeScanActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 16 identifies the scan. The result comes back through
                // onActivityResult.
                startActivityForResult(intent, 16);
            }
        });
        listStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MerchantActivity.this, MerchantItemActivity.class);
                Bundle mBundle = new Bundle();
                // MerchantList is put in the extras as a Serializable under "Merchant". The
                // position matches mDatalist because the adapter was built on that same list.
                mBundle.putSerializable("Merchant", mDatalist.get(position));//压入数据
                intent.putExtras(mBundle);
                intent.putExtra("payType", payType);
                startActivity(intent);
            }
        });
        listStores.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Turns off the swipe refresh while the list is dragged or flung, so scrolling is
                // not taken as a pull to refresh.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        mSwipeLayout.setEnabled(true);
                        // Load more fires when scrolling stops with the last row showing. For
                        // example, with 10 rows and last visible position 9, message 3 is sent.
                        if (listStores.getLastVisiblePosition() == (listStores.getCount() - 1)) { //当显示最后一条的数据时候，加载更多数据
                            Message msg = new Message();
                            msg.what = 3;
                            mHandler.sendMessage(msg);
                        }
                        if (listStores.getFirstVisiblePosition() == 0) {

                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        mSwipeLayout.setEnabled(false);
                        break;
                    case SCROLL_STATE_FLING:
                        mSwipeLayout.setEnabled(false);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstView = absListView.getChildAt(firstVisibleItem);
                // Swipe refresh is enabled only when the list is at its very top. Otherwise a pull
                // gesture would start a refresh while mid-list.
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        });
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For the keyboard's search action, the keyboard is hidden and message 4 is sent.
                // Returning true consumes the action; other actions return false and are passed
                // on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                    );
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(),
                                0
                        );
                    }
                    Message msg = new Message();
                    msg.what = 4;
                    mHandler.sendMessage(msg);
                    return true;
                }
                return false;
            }
        });
        queryText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Every edit, including each typed character or a cleared field, sends message 4. This
            // restarts the search from page 1 with the new text.
            public void afterTextChanged(Editable editable) {
                Message msg = new Message();
                msg.what = 4;
                mHandler.sendMessage(msg);
            }
        });
        // First load at page 1, using whatever is in the search box at that moment.
        getRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 处理扫描二维码返回的结果
     */
    public void qrRecordCodeResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to QRRecordCodeResult as received. Any filtering by
        // request code happens there.
        scanResult.qrRecordCodeResult(requestCode, resultCode, data);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including from other screens started for a result, goes to the scan
        // handler.
        qrRecordCodeResult(requestCode, resultCode, data); //扫描二维码结果处理
    }

    /**
     * 商家列表获取服务器上的列表
     */
    private void getRecords() {
        // Marks a request as pending. Each callback path below sets the flag back to true.
        isDataChangeOk = false;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://www.merchant-app.example/app/api/shop/shopList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Cleared at once so a bottom scroll can load the next page even if
                            // parsing below throws.
                            isDataChangeOk = true;
                            TipUtil.closeProgressDialog();
                            TipUtil.log("商家列表", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            // A "code" other than "200" adds no rows and shows the server's
                            // "message" text. A missing "code" or "message" key throws and goes to
                            // the catch.
                            if (code.equals("200")) {
                                JSONArray data = res.getJSONArray("data");
                                // Rows are appended, never replaced, so pages build up. A missing
                                // key or a non-integer "level" throws, but rows parsed before the
                                // failure stay in the list.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject itemData = (JSONObject) data.get(i);
                                    MerchantList merchantList = new MerchantList();
                                    merchantList.setUserId(itemData.getString("userId"));
                                    merchantList.setShopId(itemData.getString("shopId"));
                                    merchantList.setShopName(itemData.getString("shopName"));
                                    merchantList.setLogo(itemData.getString("logo"));
                                    merchantList.setDiscount(itemData.getString("discount"));
                                    merchantList.setAddress(itemData.getString("address"));
                                    merchantList.setTelephone(itemData.getString("telephone"));
                                    merchantList.setTelephoneOne(itemData.getString("telephoneOne"));
                                    merchantList.setMobile(itemData.getString("mobile"));
                                    merchantList.setDesc(itemData.getString("desc"));
                                    merchantList.setCity(itemData.getString("city"));
                                    merchantList.setImage(itemData.getString("image"));
                                    merchantList.setUserId(itemData.getString("userId"));
                                    merchantList.setVipdiscount(itemData.getString("vipDiscount"));
                                    merchantList.setLastTopic(itemData.getString("lastTopic"));
                                    merchantList.setNewGoods(itemData.getString("newGoods"));
                                    merchantList.setLevel(itemData.getInt("level"));
                                    mDatalist.add(merchantList);
                                }

                            } else {
                                TipUtil.showToast(message, MerchantActivity.this, 1);
                            }

                        } catch (Exception ex) {
                            // Parse failures show the generic service error. Control still falls
                            // through to message 1 so the list and spinner are updated.
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), MerchantActivity.this, 1);
                        }
                        TipUtil.closeProgressDialog();
                        // Always sent, so the handler redraws the list and the spinner stops
                        // whatever the response held.
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure adds no rows and undoes the page increase from message 3. For
                // example, if page 3 fails the page goes back to 2, so the next bottom scroll asks
                // for 3 again.
                TipUtil.showToast(getResources().getString(R.string.error_network), MerchantActivity.this, 1);
                TipUtil.closeProgressDialog();
                isDataChangeOk = true;
                iCurrPage--;
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }) {
            // Form fields for the POST body: stored user id (empty if absent), the current page, a
            // page size, and the trimmed search text as the shop name filter.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                SharedPreferences sjtSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String userId = sjtSharedPreferences.getString("userId", "");  //本地保存的用户ID
                map.put("loginId", userId);
                map.put("paging.currentPage", String.valueOf(iCurrPage));
                map.put("paging.pageSize", "10 ");
                // The text is read when the body is built. If the user edits it in between, the
                // request carries the newer text.
                map.put("shopName", queryText.getText().toString().trim());
                return map;
            }

            /*
             * 重写getHeaders()设置请求头
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Cookie header joins the stored "cookie" and "rememberMe" values with ";". If
                // neither is stored, the header is just ";".
                SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap();
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);//存入cookie
                return localHashMap;
            }
        };
        // The tag lets message 4 and onDestroy cancel this request with cancelAll(this).
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }


    @Override
    protected void onDestroy() {
        // Tagged requests are cancelled before the queue stops, so their callbacks do not run into
        // a destroyed activity.
        mQueue.cancelAll(this);
        mQueue.stop();
        super.onDestroy();
    }

    /**
     * Same request, parsing and callbacks as getRecords, used by the search message. It differs
     * only in logging the query text while building the body. Message 4 clears the list and resets
     * the page to 1 before calling it.
     */
    private void getRecordsTo() {
        isDataChangeOk = false;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://www.merchant-app.example/app/api/shop/shopList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            isDataChangeOk = true;
                            TipUtil.closeProgressDialog();
                            TipUtil.log("查询商家列表", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            // A successful reply appends rows the same way as getRecords. Since
                            // message 4 has just cleared the list, this is normally the first page
                            // of the filtered result.
                            if (code.equals("200")) {
                                JSONArray data = res.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject itemData = (JSONObject) data.get(i);
                                    MerchantList merchantList = new MerchantList();
                                    merchantList.setShopId(itemData.getString("shopId"));
                                    merchantList.setShopName(itemData.getString("shopName"));
                                    merchantList.setLogo(itemData.getString("logo"));
                                    merchantList.setDiscount(itemData.getString("discount"));
                                    merchantList.setAddress(itemData.getString("address"));
                                    merchantList.setTelephone(itemData.getString("telephone"));
                                    merchantList.setTelephoneOne(itemData.getString("telephoneOne"));
                                    merchantList.setMobile(itemData.getString("mobile"));
                                    merchantList.setDesc(itemData.getString("desc"));
                                    merchantList.setCity(itemData.getString("city"));
                                    merchantList.setImage(itemData.getString("image"));
                                    merchantList.setUserId(itemData.getString("userId"));
                                    merchantList.setVipdiscount(itemData.getString("vipDiscount"));
                                    merchantList.setLastTopic(itemData.getString("lastTopic"));
                                    merchantList.setNewGoods(itemData.getString("newGoods"));
                                    merchantList.setLevel(itemData.getInt("level"));
                                    mDatalist.add(merchantList);
                                }

                            } else {
                                TipUtil.showToast(message, MerchantActivity.this, 1);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), MerchantActivity.this, 1);
                        }
                        TipUtil.closeProgressDialog();
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(getResources().getString(R.string.error_network), MerchantActivity.this, 1);
                TipUtil.closeProgressDialog();
                isDataChangeOk = true;
                // Undoes a page change on failure, the same way as in getRecords.
                iCurrPage--;
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                SharedPreferences sjtSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String userId = sjtSharedPreferences.getString("userId", "");  //本地保存的用户ID
                map.put("loginId", userId);
                map.put("paging.currentPage", String.valueOf(iCurrPage));
                map.put("paging.pageSize", "10 ");
                Log.e("aa", queryText.getText().toString().trim());
                // Trimmed text is sent, so a query of only spaces is sent as an empty shop name.
                String shopName = queryText.getText().toString().trim();
                map.put("shopName", shopName);
                return map;
            }

            /*
             * 重写getHeaders()设置请求头
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds the same Cookie header as getRecords from the "Sjt" preferences.
                SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap();
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);//存入cookie
                return localHashMap;
            }
        };
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

}
