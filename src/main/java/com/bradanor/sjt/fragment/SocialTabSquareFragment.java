/*
 * Shows a paged feed of topics from the server, ten per page, in a list with pull-to-refresh and
 * load-more-on-scroll. A Handler, published as a static field and also handed to the adapter,
 * takes three message codes: 1 redraws the list and stops the refresh animation, 2 clears the list
 * and reloads page 1, and 3 fetches the next page if isDataChangeOk allows it. FriendsTopic and
 * loadData send the same POST request with the page counter, user id and session cookie, and both
 * append parsed topics to the shared dataList. Any page whose size is not exactly ten, any non-200
 * code, or a pending request clears the flag so no further page is requested until a refresh.
 * Tapping a row opens the topic detail screen for that topic's id.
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
import com.bradanor.sjt.adapter.MySocialZoneAdapter;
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

/**
 * 分享社交广场
 */
public class SocialTabSquareFragment extends Fragment {

    //显示数据ListView
    private ListView mListViewForScrollView;
    //网络请求队列
    private RequestQueue mQueue;
    //SwipeRefreshLayout控件，用于拉动刷新操作
    private SwipeRefreshLayout mSwipeLayout;
    //绑定Adapter
    private MySocialZoneAdapter mySocialZoneAdapter;
    //数据填充List
    final List<ItemBean> dataList = new ArrayList<>();
    /**
     * Static, so each onCreateView replaces it, and anything reading the class field reaches the
     * handler of the most recently created view.
     */
    public static Handler mHandler;
    /**
     * 1-based page number sent as paging.currentPage; incremented by load-more, reset to 1 by
     * refresh, decremented after a network error.
     */
    private int SEND_LOAD_MORE_NUM = 1;
    /**
     * True when another page may be requested; cleared while a request is pending and after a
     * short page or non-200 reply.
     */
    private Boolean isDataChangeOk = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_social_tab_square, container, false);

        // Created before the adapter and the first request, because the adapter's constructor
        // receives it and every response posts message 1 to it.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        mySocialZoneAdapter.notifyDataSetChanged();
                        mSwipeLayout.setRefreshing(false);//停止SwipeRefreshLayout刷新动画
                        break;
                    case 2:
                        // Setting the flag first lets a refresh proceed even after paging stopped;
                        // the list is emptied and the counter reset so page 1 is fetched fresh.
                        isDataChangeOk = true;
                        dataList.clear();
                        mySocialZoneAdapter.notifyDataSetChanged();
                        SEND_LOAD_MORE_NUM=1;
                        FriendsTopic();
                        break;
                    case 3:
                        // Skipped while a request is pending or after a short page; e.g. after
                        // page 2 returned ten topics, reaching the bottom requests page 3.
                        if(isDataChangeOk){
                            mSwipeLayout.setRefreshing(true);
                            SEND_LOAD_MORE_NUM++;
                            FriendsTopic();
                        }
                        break;
                }
            }
        };

        mQueue = Volley.newRequestQueue(getActivity());
        mListViewForScrollView = (ListView) view.findViewById(R.id.lv_my_social_zone_new_mian);

        // 将数据绑定到Adapter上
        mySocialZoneAdapter = new MySocialZoneAdapter(getActivity(), dataList, mQueue, mHandler);

        mListViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position indexes dataList directly, so rows must keep the same order
                // as the list.
                ItemBean itemBean = dataList.get(position);
                String topicId = itemBean.topicId;

                Intent intent = new Intent(getActivity(), MyTopicDetail.class);
                intent.putExtra("topicId", topicId);
                intent.putExtra("option", "");
                startActivity(intent);

                // Applies the slide-in transition to the activity that startActivity just
                // launched.
                getActivity().overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
            }
        });
        // 加滚动条监听
        mListViewForScrollView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Only fires once scrolling stops with the last row visible, which is the
                    // load-more trigger.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        //加载更多功能的代码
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

        // Runs before mSwipeLayout is assigned; the response arrives through Volley's main-thread
        // delivery and then the handler, so it cannot run before onCreateView returns and the
        // layout field is set.
        FriendsTopic();
        mListViewForScrollView.setAdapter(mySocialZoneAdapter);
        // 加载页面初始化刷新动画效果
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.my_social_zone_new_refesh);
        // Pull-to-refresh goes through the handler as message 2 rather than calling the loader
        // directly, so all list changes happen in the handler.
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
        return view;
    }
    /**
     * Sends the same request as FriendsTopic without the progress dialog; this variant also shows
     * the remote-login dialog when the server replies with code 407.
     */
    private void loadData(){
        isDataChangeOk = false;
        String url = "https://www.sjt.example/century/app/topic/friendsTopic";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Set before parsing so the flag is released even on a JSON error; the checks
                // below may clear it again.
                isDataChangeOk = true;
                try {
                    TipUtil.log("获取话题",response, 1);
                    JSONObject res=new JSONObject(new JSONTokener(response));
                    String code=res.getString("code");
                    String message=res.getString("message");
                    if(code.equals("407")){
                        TipUtil.showAppayRes(getActivity());
                    }
                    if(code.equals("200")){
                        JSONArray data  = res.getJSONArray("data");
                        // A page of anything other than ten topics is treated as the last page;
                        // e.g. seven topics clear the flag, so further scroll loads are ignored
                        // until pull-to-refresh.
                        if(data.length()!=10){
                            isDataChangeOk = false;
                        }
                        for(int i = 0;i<data.length();i++){
                            // Every element is assumed to be an object; a different element type
                            // would throw ClassCastException, which this catch does not handle.
                            JSONObject topicList = (JSONObject)data.get(i);
                            String topicId =topicList.getString("sysId");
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

                            // Author fields come from the nested "user" object, while shareUrl is
                            // read from the topic itself.
                            JSONObject user = topicList.getJSONObject("user");
                            String userId =user.getString("sysId");
                            String nickName =user.getString("nickName");
                            String image =user.getString("image");
                            String shareUrl =topicList.getString("shareUrl");

                            // The ItemBean constructor takes avatar, nickname, time, content, nine
                            // picture fields, topic id, praise count, comment count, share URL and
                            // author id in that order, so new fields must keep this position.
                            dataList.add(new ItemBean(image, nickName, createDateTime,
                                    content,themePic1,themePic2,themePic3,themePic4,themePic5,themePic6,themePic7,
                                    themePic8,themePic9,topicId,praiseNum,commentNum,shareUrl,userId));
                        }

                    }else{
                        // Any code other than 200 stops paging without showing the server message.
                        isDataChangeOk = false;
                    }


                } catch (JSONException e) {
                    // Topics parsed before the failing element remain in dataList, and message 1
                    // below still redraws them.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_service),
                            Toast.LENGTH_LONG).show();
                }
                // Posted after the try/catch, so the list is redrawn and the refresh animation
                // stopped whether parsing succeeded or not.
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isDataChangeOk = true;
                // Moves the counter back so the next scroll retries the page that failed; e.g. a
                // failed page 4 leaves the counter at 3.
                SEND_LOAD_MORE_NUM--;
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
                Toast.makeText(getActivity(), getResources().getString(R.string.error_network),
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the body, so the page number is read at send
                // time.
                String  pageNumber = String.valueOf(SEND_LOAD_MORE_NUM);
                Map<String, String> map = new HashMap<String, String>();
                SharedPreferences mSharedPreferences = getActivity().getSharedPreferences(
                        "Sjt", Context.MODE_PRIVATE);
                String userId = mSharedPreferences.getString("userId", "");
                map.put("loginId", userId);
                map.put("paging.currentPage", pageNumber);
                map.put("paging.pageSize", "10");
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Joins the stored cookie and remember-me value with ";" into one Cookie header;
                // missing values become empty strings.
                SharedPreferences mainSharedPreferences = getActivity().getSharedPreferences("Sjt",
                        Context.MODE_PRIVATE);
                String cookie=mainSharedPreferences.getString("cookie", "");
                String rememberMe=mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap<String, String>();
                String cookieString = cookie + ";" + rememberMe;
                localHashMap.put("Cookie", cookieString);
                return localHashMap;
            }

        };
        // 加入队列
        stringRequest.setTag(this);
        // The request is tagged with the fragment so onDestroy can cancel it.
        mQueue.add(stringRequest);
    }

    /**
     * Main loader used by onCreateView and by handler codes 2 and 3: it opens a progress dialog,
     * clears the flag, and posts the request for page SEND_LOAD_MORE_NUM.
     */
    private void FriendsTopic(){
        isDataChangeOk = false;
        TipUtil.openProgressDialog("世纪通",getResources().getString(
                R.string.error_please_waitting), getActivity());
        String url = "https://www.sjt.example/century/app/topic/friendsTopic";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                isDataChangeOk = true;
                try {
                    // Closed first so the dialog goes away even when the reply fails to parse.
                    TipUtil.closeProgressDialog();

                    TipUtil.log("获取话题",response, 1);
                    JSONObject res=new JSONObject(new JSONTokener(response));
                    String code=res.getString("code");
                    String message=res.getString("message");
                    if(code.equals("200")){
                        JSONArray data  = res.getJSONArray("data");
                        // Exactly ten topics means more pages may follow; any other count,
                        // including zero, stops further loading.
                        if(data.length()!=10){
                            isDataChangeOk = false;
                        }
                        for(int i = 0;i<data.length();i++){
                            JSONObject topicList = (JSONObject)data.get(i);
                            String topicId =topicList.getString("sysId");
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
                            String userId =user.getString("sysId");
                            String nickName =user.getString("nickName");
                            String image =user.getString("image");
                            String shareUrl =topicList.getString("shareUrl");

                            dataList.add(new ItemBean(image, nickName, createDateTime,
                                    content,themePic1,themePic2,themePic3,themePic4,themePic5,themePic6,themePic7,
                                    themePic8,themePic9,topicId,praiseNum,commentNum,shareUrl,userId));
                        }

                    }else{
                        isDataChangeOk = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_service),
                            Toast.LENGTH_LONG).show();
                }
                // Always posted after parsing, so the list redraws and the swipe animation stops
                // on success, on a non-200 code and on a JSON error alike.
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                TipUtil.showToast(getResources().getString(R.string.error_network), getActivity(),
                        1);
                TipUtil.closeProgressDialog();
                // 恢复状态，停止刷新动画，允许重新加载
                isDataChangeOk = true;
                // Rolls back the page increment made by handler code 3; after a failed refresh the
                // counter drops from 1 to 0, and the next scroll asks for page 1.
                SEND_LOAD_MORE_NUM--;
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String  pageNumber = String.valueOf(SEND_LOAD_MORE_NUM);
                Map<String, String> map = new HashMap<String, String>();
                SharedPreferences mSharedPreferences = getActivity().getSharedPreferences(
                        "Sjt", Context.MODE_PRIVATE);
                String userId = mSharedPreferences.getString("userId", "");
                map.put("loginId", userId);
                map.put("paging.currentPage", pageNumber);
                map.put("paging.pageSize", "10");
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = getActivity().getSharedPreferences("Sjt",
                        Context.MODE_PRIVATE);
                String cookie=mainSharedPreferences.getString("cookie", "");
                String rememberMe=mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap<String, String>();
                String cookieString = cookie + ";" + rememberMe;
                localHashMap.put("Cookie", cookieString);
                return localHashMap;
            }

        };
        // 加入队列
        stringRequest.setTag(this);
        // Tagged with the fragment just before it is queued, for cancellation in onDestroy.
        mQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels this fragment's tagged requests so their callbacks are not delivered after
        // destruction, then stops the queue's worker threads.
        mQueue.cancelAll(this);
        mQueue.stop();
    }
}
