/*
 * Shows the signed-in user's own topics as a paged list, with pull-to-refresh and load-more when
 * the user scrolls to the bottom. onCreateView builds a Handler that runs every list change on the
 * main thread, keyed by message code. Code 1 redraws the list and stops the spinner. Code 2
 * cancels pending requests, empties the list and reloads page 1. Code 3 asks for the next page if
 * that is allowed. loadData posts the page number, a page size of 10 and the stored user id,
 * appends the parsed topics to dataList, then sends code 1. The isDataChangeOk flag both blocks
 * overlapping loads and records that the last page has been reached.
 */
package com.bradanor.sjt.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.MyTopicDetail;
import com.bradanor.sjt.adapter.MyTopicListAdapter;
import com.bradanor.sjt.entity.ItemBean;
import com.bradanor.sjt.util.TipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MineTabSquareFragment extends Fragment {
    
    private ListView mListViewForScrollView;
    /**
     * Volley queue used for every topic request; each request is tagged with this fragment so
     * cancelAll(this) in refresh and onDestroy can drop all of them at once.
     */
    private RequestQueue mQueue;
    /**
     * Static, and replaced each time onCreateView runs; the same instance is passed to the adapter
     * when it is constructed.
     */
    public static Handler mHandler;
    private MyTopicListAdapter mySocialZoneAdapter;
    /**
     * Backing list shared by the adapter, the response listener and the click listener; replies
     * only append to it, and only message 2 clears it, so row positions match list positions.
     */
    final List<ItemBean> dataList = new ArrayList<ItemBean>();
    /**
     * One-based page number sent as paging.currentPage, raised before a load-more request and
     * lowered again if that request fails. Example: pages 1 and 2 are shown so the value is 2;
     * scrolling to the bottom makes it 3, and a network error brings it back to 2, so the next try
     * asks for page 3 again.
     */
    private int SEND_LOAD_MORE_NUM = 1;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * True when another page may be requested. It is false while a request is in flight, and after
     * a reply with fewer than 10 rows or a non-200 code. It becomes true again after a full page,
     * a network error or a pull-to-refresh.
     */
    private Boolean isDataChangeOk = true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_tab_square, container, false);
        
        // Created in onCreateView on the main thread, so every message it handles, and therefore
        // every change to dataList and the adapter, runs there in arrival order.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // 刷新数据
                    case 1:
                        // Message 1 arrives after each reply, successful, unparseable or failed,
                        // so the refresh spinner is always stopped.
                        mySocialZoneAdapter.notifyDataSetChanged();
                        mSwipeLayout.setRefreshing(false);
                        break;
                    case 2:
                        // 1. 清空原有数据
                        isDataChangeOk = true;
                        // Pending requests are cancelled before clearing, so a late reply for an
                        // old page cannot append its rows to the refreshed list.
                        mQueue.cancelAll(MineTabSquareFragment.this);
                        dataList.clear();
                        mySocialZoneAdapter.notifyDataSetChanged();
                        // 2. 重新初始化参数
                        SEND_LOAD_MORE_NUM = 1;
                        // 3. 重新加载数据
                        loadData();
                        break;
                    case 3:
                        // 判断当前还有没有数据可以加载
                        if (isDataChangeOk) {
                            mSwipeLayout.setRefreshing(true);
                            SEND_LOAD_MORE_NUM++;
                            loadData();
                        }
                        break;
                }
            }
        };
        
        mQueue = Volley.newRequestQueue(getActivity());
        mListViewForScrollView = (ListView)view.findViewById(R.id.lv_my_social_zone_new_mian);
        mySocialZoneAdapter = new MyTopicListAdapter(getActivity(), dataList, mQueue, mHandler);
        mListViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Position indexes dataList directly, because the list view gets no header rows here.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取泛型list对象中的position位置上的ItemBean实例
                ItemBean itemBean = dataList.get(position);
                // 获取话题ID
                String topicId = itemBean.topicId;
                // 进入 话题详情页面
                Intent intent = new Intent(MineTabSquareFragment.this.getActivity(), MyTopicDetail.class);
                // The detail screen receives the topic id and an empty option value.
                intent.putExtra("topicId", topicId);
                intent.putExtra("option", "");
                startActivity(intent);
                // Must follow startActivity so the slide-in animation applies to the transition
                // just started.
                MineTabSquareFragment.this.getActivity()
                        .overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
            }
        });
        // 上拉加载更多
        mListViewForScrollView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Load-more fires only when scrolling stops with the last row visible. Example:
                // with 10 rows, the last visible position 9 equals getCount() - 1 = 9, so message
                // 3 is sent.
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
        mListViewForScrollView.setAdapter(mySocialZoneAdapter);
        
        // 下拉刷新
        mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.my_social_zone_new_refesh);
        // The pull gesture posts message 2 rather than calling loadData directly, so the reset
        // runs on the handler in order with other list changes.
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
        
        // 加载数据
        loadData();
        // loadData has already queued page 1 before the view is returned.
        return view;
    }
    
    /**
     * 获取我的话题
     */
    private void loadData() {
        // Cleared before queuing so that a bottom scroll during the request does not start a
        // second request.
        isDataChangeOk = false;
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "https://www.paycenter.example/century/app/topic/myTopicList",
                        new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Reset first, then lowered again below for a short page or a non-200
                        // code.
                        isDataChangeOk = true;
                        try {
                            TipUtil.log("获取我的话题", response, 1);
                            JSONTokener jsonParse = new JSONTokener(response);
                            JSONObject json = new JSONObject(jsonParse);
                            String code = json.getString("code");
                            String message = json.getString("message");
                            if (code.equals("200")) {
                                JSONArray topicListArray = json.getJSONArray("data");
                                // A full page is exactly 10 rows, the size sent in getParams; any
                                // other count, including 0, is taken as the last page. Example:
                                // with 23 topics, pages 1 and 2 return 10 each, page 3 returns 3,
                                // and load-more stops.
                                if (topicListArray.length() != 10) {
                                    isDataChangeOk = false;
                                }
                                // A missing field makes getString or getInt throw JSONException;
                                // the rest of the page is then skipped, and rows added earlier in
                                // the loop stay in the list.
                                for (int i = 0; i < topicListArray.length(); i++) {
                                    JSONObject topicList = (JSONObject)topicListArray.get(i);
                                    // 话题sysID
                                    String topicId = topicList.getString("sysId");
                                    
                                    // 话题说明
                                    String content = topicList.getString("content");
                                    // 话题日期
                                    String createDateTime = topicList.getString("createDateTime");
                                    // 话题图片1
                                    String themePic1 = topicList.getString("themePic1");
                                    // 话题图片2
                                    String themePic2 = topicList.getString("themePic2");
                                    // 话题图片3
                                    String themePic3 = topicList.getString("themePic3");
                                    // 话题图片4
                                    String themePic4 = topicList.getString("themePic4");
                                    // 话题图片5
                                    String themePic5 = topicList.getString("themePic5");
                                    // 话题图片6
                                    String themePic6 = topicList.getString("themePic6");
                                    // 话题图片7
                                    String themePic7 = topicList.getString("themePic7");
                                    // 话题图片8
                                    String themePic8 = topicList.getString("themePic8");
                                    // 话题图片9
                                    String themePic9 = topicList.getString("themePic9");
                                    // 话题赞数
                                    int praiseNum = topicList.getInt("praiseNum");
                                    // 话题评论数
                                    int commentNum = topicList.getInt("commentNum");
                                    // 获取user对象
                                    JSONObject userJson = topicList.getJSONObject("user");
                                    // 用户sysID
                                    String userId = userJson.getString("sysId");
                                    // 用户昵称
                                    String nickName = userJson.getString("nickName");
                                    // 头像地址
                                    String image = userJson.getString("image");
                                    // 分享地址
                                    String shareUrl = topicList.getString("shareUrl");
                                    
                                    // 向list中添加数据
                                    dataList.add(new ItemBean(image, nickName, createDateTime, content, themePic1,
                                            themePic2, themePic3, themePic4, themePic5, themePic6, themePic7,
                                            themePic8, themePic9, topicId, praiseNum, commentNum, shareUrl, userId));
                                }
                            } else {
                                // A non-200 code shows nothing, but it stops load-more until the
                                // next pull-to-refresh.
                                isDataChangeOk = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error leaves isDataChangeOk as already set, which is true
                            // unless the short-page check ran first.
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_service), Toast.LENGTH_LONG)
                                    .show();
                        }
                        // 发送刷新数据
                        Message msg = new Message();
                        msg.what = 1;
                        // Sent after both the success and the parse-error paths, so the new rows
                        // are drawn and the spinner is stopped.
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isDataChangeOk = true;
                        // Undoes the increment made by message 3, so the next bottom scroll
                        // retries the same page.
                        SEND_LOAD_MORE_NUM--;
                        // 发送刷新数据
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_network), Toast.LENGTH_LONG)
                                .show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Built when Volley sends the request, so it uses the page number current
                        // at that moment.
                        String strCurrentPage = String.valueOf(SEND_LOAD_MORE_NUM);
                        SharedPreferences sp = getActivity().getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                        String userId = sp.getString("userId", "");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("paging.currentPage", strCurrentPage);
                        // Must stay equal to the 10 tested against the reply's row count.
                        map.put("paging.pageSize", "10");
                        map.put("loginId", userId);
                        return map;
                    }
                    
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        String cookie =
                                getActivity().getSharedPreferences("Sjt", Context.MODE_PRIVATE).getString("cookie", "");
                        String rememberMe =
                                getActivity().getSharedPreferences("Sjt", Context.MODE_PRIVATE).getString("rememberMe",
                                        "");
                        HashMap<String, String> localHashMap = new HashMap<String, String>();
                        // The stored cookie and remember-me values are joined with ";" into one
                        // Cookie header.
                        cookie = cookie + ";" + rememberMe;
                        localHashMap.put("Cookie", cookie);
                        return localHashMap;
                    }
                };
        // The tag lets cancelAll(this) find this request.
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled before the queue stops, so no reply is delivered to the
        // destroyed fragment.
        mQueue.cancelAll(this);
        mQueue.stop();
    }
}
