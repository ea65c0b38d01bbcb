package com.bradanor.sjt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.adapter.MerchantListAdapter;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.widget.EaseAlertDialog;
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
    private List<MerchantList> mDatalist;
    private RequestQueue mQueue;
    private SwipeRefreshLayout mSwipeLayout;
    private Handler mHandler;
    private String pageSize = "10"; //每页显示几条
    private String payType;
    private int iCurrPage = 1; //第几页
    private Boolean isDataChangeOk = true;
    private EditText queryText;//查询框
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sjt_merchant_pay_activity);
        mContext = this;
        Intent intent = this.getIntent();
        String type = intent.getStringExtra("payType");
        if (type == null) {
            payType = "1";
        } else {
            payType = type;
        }
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        TipUtil.closeProgressDialog();
                        mSwipeLayout.setRefreshing(false);
                        break;

                    case 2:
                        isDataChangeOk = true;
                        mDatalist.clear();
                        iCurrPage = 1;
                        getRecords();
                        break;
                    case 3:
                        if (isDataChangeOk) {
                            mSwipeLayout.setRefreshing(true);
                            iCurrPage++;
                            getRecords();  //上拉加载数据方法
                        }
                        break;
                    case 4: //查询
                        mDatalist.clear();
                        iCurrPage = 1;
                        getRecordsTo();
                        break;
                    default:
                        break;
                }
            }
        };
        initView();
        if (intent.hasExtra("result")) { //主页面扫描的结果
            qrRecordCodeResult(16, RESULT_OK, intent);
        }
    }

    private void initView() {
        queryText = (EditText) findViewById(R.id.search_et_sjt);
        mQueue = Volley.newRequestQueue(this);
        mDatalist = new ArrayList<MerchantList>();
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        listStores = (ListView) findViewById(R.id.list_mp_stores);
        adapter = new MerchantListAdapter(this, mDatalist, mQueue);
        listStores.setAdapter(adapter);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_list_refesh);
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
                startActivityForResult(intent, 16);
            }
        });
        listStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MerchantActivity.this, MerchantItemActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("Merchant", mDatalist.get(position));//压入数据
                intent.putExtras(mBundle);
                intent.putExtra("payType", payType);
                startActivity(intent);
            }
        });
        listStores.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case 0:
                        mSwipeLayout.setEnabled(true);
                        if (listStores.getLastVisiblePosition() == (listStores.getCount() - 1)) { //当显示最后一条的数据时候，加载更多数据
                            Message msg = new Message();
                            msg.what = 3;
                            mHandler.sendMessage(msg);
                        }
                        if (listStores.getFirstVisiblePosition() == 0) {

                        }
                        break;
                    case 1:
                        mSwipeLayout.setEnabled(false);
                        break;
                    case 2:
                        mSwipeLayout.setEnabled(false);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstView = absListView.getChildAt(firstVisibleItem);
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

            public void afterTextChanged(Editable editable) {
                Message msg = new Message();
                msg.what = 4;
                mHandler.sendMessage(msg);
            }
        });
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
        switch (requestCode) {
            case 16:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    Log.e("weixin", bundle.getString("result").toString());
					/* 扫描到的内容 */
                    String result = bundle.getString("result");
                    if (result.indexOf("addfriend") >= 0) { //扫描个人二维码
                        int i = result.indexOf(':');
                        String option = result.substring(0, i);
                        String friendId = result.substring(i + 1);
                        switch (option) {
                            case "addfriend":
                                qrAddfrind(friendId);
                                break;
                        }
                    } else if (result.indexOf("shopId") >= 0) { //扫描商家二维码，当前用户不是商家时查询该商家
                        SharedPreferences sjtSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                        String isShop = sjtSharedPreferences.getString("isShop", "");
                        if ("0".equals(isShop)) {
                            int i = result.indexOf(':');
                            String option = result.substring(0, i);
                            String shopId = result.substring(i + 1);
                            switch (option) {
                                case "shopId":
                                    shopDetail(shopId);
                                    break;
                            }
                        } else {
                            TipUtil.showToast(getResources().getString(R.string.error_is_shop), MerchantActivity.this, 1);
                        }
                    } else if (result.indexOf("http") >= 0) { //http超链接，跳转浏览器打开
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(result));
                        startActivity(intent); //启动浏览器
                    } else { //其他结果跳百度搜索
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("https://www.baidu.com/s?wd=" + Uri.encode(result)));
                        startActivity(intent); //启动浏览器
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        qrRecordCodeResult(requestCode, resultCode, data); //扫描二维码结果处理
    }


    /**
     * 扫描个人二维码加好友
     */
    private void qrAddfrind(final String addfriendId) {
        //如果是自己
        if (EMChatManager.getInstance().getCurrentUser().equals(addfriendId)) {
            new EaseAlertDialog(this, R.string.not_add_myself).show();
            return;
        }

        //判断出现在是否已经是好友
        if (SjtHelper.getInstance().getContactList().containsKey(addfriendId)) {
            //如果是好友，根据是否在黑名单中给出不同提示
            if (EMContactManager.getInstance().getBlackListUsernames().contains(addfriendId)) {
                new EaseAlertDialog(this, R.string.user_already_in_contactlist).show();
            } else {
                new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
            }
            return;
        }

        progressDialog = new ProgressDialog(this);
        String st = getResources().getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(st);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {

                try {
                    String st1 = getResources().getString(R.string.Add_a_friend);
                    EMContactManager.getInstance().addContact(addfriendId, st1);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String st2 = getResources().getString(R.string.send_successful);
                            TipUtil.showToast(st2, MerchantActivity.this, 1);
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String st2 = getResources().getString(R.string.Request_add_buddy_failure);
                            TipUtil.showToast(st2 + e.getMessage(), MerchantActivity.this, 1);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 根据扫码得到的商家ID查询商家详情并进入商家页面
     */
    private void shopDetail(final String shopId) {
        TipUtil.openProgressDialog("商户助手", getResources().getString(R.string.error_please_waitting), this);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "http://www.merchant-app.example/app/api/shop/shopDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            TipUtil.closeProgressDialog();
                            TipUtil.log("接口返回成功", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = (JSONObject) jsonParser.nextValue();
                            String code = res.getString("code");
                            String message = res.getString("message");
                            if (code.equals("407")) {
                                TipUtil.showAppayRes(mContext);
                            }
                            if (code.equals("200")) {
                                JSONObject itemData = res.getJSONObject("data");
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
                                merchantList.setLastTopic(itemData.getString("lastTopic"));
                                merchantList.setNewGoods(itemData.getString("newGoods"));
                                merchantList.setLevel(itemData.getInt("level"));
                                Intent intent = new Intent();
                                intent.setClass(MerchantActivity.this, MerchantItemActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("Merchant", merchantList);//压入数据
                                intent.putExtras(mBundle);
                                intent.putExtra("shopId", shopId);
                                intent.putExtra("payType", "2");
                                startActivity(intent);
                            } else {
                                TipUtil.showToast(message, MerchantActivity.this, 1);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), MerchantActivity.this, 1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(getResources().getString(R.string.error_network), MerchantActivity.this, 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("shopId", shopId);
                return map;
            }
            /*
             * 重写getHeaders()设置请求头
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap();
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);//存入cookie
                return localHashMap;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * 商家列表获取服务器上的列表
     */
    private void getRecords() {
        isDataChangeOk = false;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "http://www.merchant-app.example/app/api/shop/shopList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            isDataChangeOk = true;
                            TipUtil.closeProgressDialog();
                            TipUtil.log("商家列表", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = (JSONObject) jsonParser.nextValue();
                            String code = res.getString("code");
                            String message = res.getString("message");
                            if (code.equals("200")) {
                                JSONArray data = res.getJSONArray("data");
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
                map.put("shopName", queryText.getText().toString().trim());
                return map;
            }

            /*
             * 重写getHeaders()设置请求头
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap();
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);//存入cookie
                return localHashMap;
            }
        };
        mQueue.add(stringRequest);
    }


    @Override
    protected void onDestroy() {
        mQueue.cancelAll(this);
        super.onDestroy();
    }

    private void getRecordsTo() {
        isDataChangeOk = false;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "http://www.merchant-app.example/app/api/shop/shopList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            isDataChangeOk = true;
                            TipUtil.closeProgressDialog();
                            TipUtil.log("查询商家列表", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = (JSONObject) jsonParser.nextValue();
                            String code = res.getString("code");
                            String message = res.getString("message");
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
                String shopName = queryText.getText().toString().trim();
                map.put("shopName", shopName);
                return map;
            }

            /*
             * 重写getHeaders()设置请求头
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt", MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap();
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);//存入cookie
                return localHashMap;
            }
        };
        mQueue.add(stringRequest);
    }

}
