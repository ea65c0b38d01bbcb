/*
 * Shows one user's topics in a list that is loaded ten at a time, with pull-to-refresh and
 * load-more when scrolling stops at the bottom. Work is routed through mHandler: swipe refresh
 * posts message 2 (clear the list, go back to page 1, reload), reaching the bottom posts message 3
 * (load the next page), and each response posts message 1 (refresh the adapter and stop the
 * spinner). isDataChangeOk gates loading: it is false while a request is in flight and stays false
 * after a short page or a non-200 code, so only a refresh can load more. Responses append to
 * dataList, which the adapter also holds, and the page number is read when Volley builds the
 * request body.
 */
package com.bradanor.sjt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.adapter.MySocialZoneAdapter;
import com.bradanor.sjt.entity.ItemBean;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;
import com.bradanor.sjt.widget.ListViewForScrollView;
import com.easemob.easeui.utils.EaseUserUtils;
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
 * 个人主页
 */
public class HomepageActivity extends BaseActivity {
    /**
     * Static and reassigned on each onCreate; it is also passed to the adapter, which can
     * therefore post these same message codes.
     */
    public static Handler mHandler;
    private ImageView ciHeadimage, ImgBg;
    private EaseTitleBar titleBar;
    private RequestQueue mQueue;
    private String userId;

    private ListViewForScrollView mListViewForScrollView;//listview
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Shared by reference with the adapter, so changes appear only after notifyDataSetChanged
     * through message 1.
     */
    final List<ItemBean> dataList = new ArrayList<ItemBean>();//数据列表

    /**
     * One-based page number, read in getParams when the request is sent.
     */
    private int SEND_LOAD_MORE_NUM = 1;//发送的页数
    private MySocialZoneAdapter mySocialZoneAdapter;

    /**
     * True only when no request is in flight and the last page came back full.
     */
    private Boolean isDataChangeOk = true;//是否可以继续执行加载数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sjt_homepage_activity);
        //userId
        userId = getIntent().getExtras().getString("userId");

        //用于更新listview
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent after every response, success or failure, to redraw and stop the
                    // spinner.
                    case 1://刷新
                        mySocialZoneAdapter.notifyDataSetChanged();
                        mSwipeLayout.setRefreshing(false);
                        break;
                    case 2://刷新
                        // The gate is reopened first so that the reload is not blocked by a
                        // request still pending or by an earlier short page.
                        isDataChangeOk = true;
                        dataList.clear();
                        mySocialZoneAdapter.notifyDataSetChanged();
                        SEND_LOAD_MORE_NUM = 1;
                        loadData();
                        break;
                    case 3:
                        // Ignored while loading or after the last page; the page is raised before
                        // loading and the error path lowers it again.
                        if (isDataChangeOk) {
                            mSwipeLayout.setRefreshing(true);
                            SEND_LOAD_MORE_NUM++;
                            loadData();
                        }
                        break;

                }
            }
        };
        mQueue = Volley.newRequestQueue(HomepageActivity.this);
        // Built before initEvents, which attaches it to the list, and given the same queue and
        // handler as this activity.
        mySocialZoneAdapter = new MySocialZoneAdapter(HomepageActivity.this, dataList, mQueue, mHandler);

        initViews();
        initEvents();
        initDate();

    }

    private void initViews() {
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.tab_homepage));
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomepageActivity.this.finish();
            }
        });
        mListViewForScrollView = (ListViewForScrollView) findViewById(R.id.lv_my_social_zone_new_mian);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.my_social_zone_new_refesh);
        ciHeadimage = (ImageView) findViewById(R.id.profile_image);
        ImgBg = (ImageView) findViewById(R.id.homepage_bg);
    }

    private void initEvents() {
        mListViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes dataList directly, so list rows and entries must line
                // up.
                ItemBean itemBean = dataList.get(position);
                String topicId = itemBean.topicId;
                Intent intent = new Intent(HomepageActivity.this, MyTopicDetail.class);
                intent.putExtra("topicId", topicId);
                intent.putExtra("option", "");
                startActivity(intent);
                //移动动画
                overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
            }
        });
        mListViewForScrollView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 当不滚动时
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {

                        Message msg = new Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListViewForScrollView.setAdapter(mySocialZoneAdapter);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        });
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        if (userId != null && !"".equals(userId)) {
            EaseUserUtils.setUserAvatar(HomepageActivity.this, userId, ciHeadimage);
        }
    }

    private void initDate() {
        loadData();
    }

    //加载数据
    private void loadData() {
        // Closed before sending so that bottom scrolls during the request post message 3 but do
        // not load.
        isDataChangeOk = false;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.sjt.example/century/app/topic/friendTopicList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Reopened on any reply; the checks below may close it again.
                        isDataChangeOk = true;
                        try {
                            TipUtil.log("获取个人主页", response, 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            res.getString("message");
                            if (code.equals("200")) {
                                JSONArray data = res.getJSONArray("data");
                                // Anything other than the page size of 10 marks the last page,
                                // e.g. 7 items keeps the gate false until a pull-to-refresh.
                                if (data.length() != 10) {
                                    isDataChangeOk = false;
                                }
                                for (int i = 0; i < data.length(); i++) {
                                    // Items are appended, so pages accumulate and only message 2
                                    // clears them.
                                    JSONObject topicList = (JSONObject) data.get(i);
                                    String topicId = topicList.getString("sysId");
                                    String content = topicList.getString("content");
                                    String createDateTime = topicList.getString("createDateTime");
                                    String themePic1 = topicList.getString("themePic1");
                                    String themePic2 = topicList.getString("themePic2");
                                    String themePic3 = topicList.getString("themePic3");
                                    String themePic4 = topicList.getString("themePic4");
                                    String themePic5 = topicList.getString("themePic5");
                                    String themePic6 = topicList.getString("themePic6");
                                    String themePic7 = topicList.getString("themePic7");
                                    String themePic8 = topicList.getString("themePic8");
                                    String themePic9 = topicList.getString("themePic9");
                                    int praiseNum = topicList.getInt("praiseNum");
                                    int commentNum = topicList.getInt("commentNum");
                                    JSONObject user = topicList.getJSONObject("user");
                                    // This local shadows the field and holds the topic author's
                                    // id.
                                    String userId = user.getString("sysId");
                                    String nickName = user.getString("nickName");
                                    String image = user.getString("image");
                                    String shareUrl = topicList.getString("shareUrl");
                                    dataList.add(new ItemBean(image, nickName, createDateTime, content, themePic1, themePic2, themePic3, themePic4, themePic5, themePic6, themePic7, themePic8, themePic9, topicId, praiseNum, commentNum, shareUrl, userId));
                                }

                            } else {
                                // A non-200 code also stops further paging until a refresh.
                                isDataChangeOk = false;
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(HomepageActivity.this, getResources().getString(R.string.error_service), Toast.LENGTH_LONG).show();
                        }
                        // Sent even after a JSON error so that the refresh spinner stops.
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isDataChangeOk = true;
                        // Steps back so the next bottom scroll retries the same page, e.g. a
                        // failed page 3 sets the counter to 2 and message 3 raises it to 3 again.
                        SEND_LOAD_MORE_NUM--;
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                        Toast.makeText(HomepageActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String currentPageStr = String.valueOf(SEND_LOAD_MORE_NUM);
                String loginId = getSharedPreferences("Sjt", 0).getString("userId", "");

                Map<String, String> map = new HashMap<String, String>();
                map.put("paging.currentPage", currentPageStr);
                map.put("paging.pageSize", "10");
                // userId is the profile owner from the intent; loginId is the signed-in user from
                // preferences.
                map.put("userId", userId);
                map.put("loginId", loginId);

                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String cookie = getSharedPreferences("Sjt", 0).getString("cookie", "");
                String rememberMeValue = getSharedPreferences("Sjt", 0).getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap();
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);
                return localHashMap;
            }
        };
        // The tag lets cancelAll(this) in onDestroy drop this request.
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        mQueue.cancelAll(this);
        // Stops the queue after pending requests are cancelled, before the activity is torn down.
        mQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mListViewForScrollView.setFocusable(false);
    }
}
