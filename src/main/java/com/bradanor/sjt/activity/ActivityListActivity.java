/*
 * Shows a paged list of activities fetched from the server, with pull-to-refresh and a load-more
 * footer button. loadData posts the current page number with a page size of 10. It appends each
 * returned item as a map to datalist, the same list the adapter draws from. A Handler on the main
 * thread drives list updates: message 1 redraws the list, and message 2 clears it, resets to page
 * 1 and reloads. Tapping a row opens ActivityDetailActivity with that row's "sysid".
 */
package com.bradanor.sjt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.adapter.ActivityListViewAdapter;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ActivityListActivity extends Activity {

    /**
     * Rows shared with the adapter by reference; each map holds "pic", "text", "sysid", "image",
     * "startDate" and "endDate", and any add or clear here needs a notifyDataSetChanged to show.
     */
    private List<Map<String, Object>> datalist;


    /**
     * 1-based page number sent as paging.currentPage; the footer button increments it before
     * loading, and refresh resets it to 1.
     */
    private int SEND_LOAD_MORE_NUM = 1;
    private ActivityListViewAdapter activityListViewAdapter;
    private TextView mTitle;
    private LinearLayout leftLinLayout;
    private ImageButton btnInfomation;
    private ImageButton btnSys;
    private ListView listView;
    private Button loadMore;
    boolean isLastRow = false;
    /**
     * Static, so these point at the Handler and queue made by the most recent onCreate; the queue
     * is also handed to the adapter.
     */
    public static Handler mHandler;
    public static RequestQueue mQueue;
    private SwipeRefreshLayout mSwipeLayout;
    private EaseTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_list);


        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mQueue = Volley.newRequestQueue(this);
        listView = (ListView) findViewById(R.id.activity_list_listview);
        datalist = new ArrayList<Map<String, Object>>();
        activityListViewAdapter = new ActivityListViewAdapter(ActivityListActivity.this, mQueue, datalist);
        //item点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes datalist directly, which lines up because the list has no
                // header view.
                String sysid = (String) datalist.get(i).get("sysid");
                Intent intent = new Intent(ActivityListActivity.this, ActivityDetailActivity.class);
                intent.putExtra("sysid", sysid);
                startActivity(intent);
                overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
            }
        });

        // Created in onCreate on the main thread, so its messages and posted runnables run there
        // and may touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        activityListViewAdapter.notifyDataSetChanged();
                        break;
                    // Refresh drops the old rows and restarts at page 1. The spinner and footer
                    // are reset as soon as the request is queued. The new rows appear when the
                    // response callback notifies the adapter.
                    case 2:
                        datalist.clear();
                        activityListViewAdapter.notifyDataSetChanged();
                        SEND_LOAD_MORE_NUM = 1;
                        loadData();
                        activityListViewAdapter.notifyDataSetChanged();
                        mSwipeLayout.setRefreshing(false);
                        loadMore.setText(getResources().getString(R.string.jiazaigengduo));
                        loadMore.setEnabled(true);
                        break;
                }
            }
        };
        View v = getLayoutInflater().inflate(R.layout.social_zone_listview_bottom, null);
        loadMore = (Button) v.findViewById(R.id.social_zone_listview_bottom_load);
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled while a page is pending, to block repeated taps; for
                // example, from page 1 a tap sets page 2 and requests it after 2000 ms.
                loadMore.setEnabled(false);
                loadMore.setText(getResources().getString(R.string.jiazaizhong));
                SEND_LOAD_MORE_NUM += 1;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // loadData only queues the request, so message 1 and the re-enabled button
                        // come before the new rows, which appear when the response calls
                        // notifyDataSetChanged.
                        loadData();
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                        loadMore.setText(getResources().getString(R.string.jiazaigengduo));
                        loadMore.setEnabled(true);
                    }
                }, 2000);
            }
        });

        // The footer is added before setAdapter, which older ListView versions require for footer
        // views.
        listView.addFooterView(v);
        listView.setAdapter(activityListViewAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Cleared once scrolling comes to rest after reaching the bottom.
                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    isLastRow = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The last row, counting the footer, is visible when the first visible position
                // plus the visible count reaches the total; for example, 6 visible from position 5
                // of 11 gives 11.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {

                    isLastRow = true;
                }
            }
        });


        /**
         * 下拉刷新
         */
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_list_refesh);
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

        loadData();

    }

    private void loadData() {
        StringRequest stringRequestTabList3 = new StringRequest(
                Request.Method.POST,
                "https://www.app.example/century/api/shopActivity/shopActivityList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.e("sjt","首页获取活动"+response.toString());
                            JSONTokener jsonTokener = new JSONTokener(response);
                            JSONObject node = new JSONObject(jsonTokener);
                            //获取code
                            String code = node.getString("code");
                            if (code.equals("200")) {
                                Log.e("sjt", "活动数据：" + response);
                                Log.e("sjt", "活动数据：" + SEND_LOAD_MORE_NUM);

                                //获取data
                                JSONObject data = node.getJSONObject("data");
                                // 活动
                                String nl = data.getString("activityList");
                                // A JSON null for activityList reads back as the string "null" and
                                // marks the end of the pages. The footer then shows the no-more
                                // text and stays disabled until a refresh re-enables it.
                                if (nl.equals("null")) {
                                    loadMore.setText(getResources().getString(R.string.text_no_topic));
                                    loadMore.setEnabled(false);
                                } else {
                                    JSONArray activityList = data.getJSONArray("activityList");
                                    for (int i = 0; i < activityList.length(); i++) {
                                        //获取活动
                                        JSONObject aactivity = activityList.getJSONObject(i);
                                        String title = aactivity.getString("title");
                                        String sysid = aactivity.getString("sysId");
                                        String image = aactivity.getString("pictureId");
                                        // A localized suffix is appended to the start and end
                                        // dates, so the adapter receives display text rather than
                                        // raw dates.
                                        String startDate = aactivity.getString("startDate")+" "+getResources().getString(R.string.text_start);;
                                        String endDate = aactivity.getString("endDate")+" "+getResources().getString(R.string.text_end);
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        // Every row gets the same drawable under "pic"; the
                                        // server's picture id is kept separately under "image".
                                        map.put("pic", R.mipmap.activity_image);
                                        map.put("text", title);
                                        map.put("sysid", sysid);
                                        map.put("image", image);
                                        map.put("startDate",startDate);
                                        map.put("endDate",endDate);
                                        datalist.add(map);
                                    }
                                    if (null != activityListViewAdapter) {
                                        activityListViewAdapter.notifyDataSetChanged();
                                    }
                                }

                            } else {
                                // A non-200 reply carries a "message" that is shown as-is; if it
                                // is missing, getString throws and the service-error toast below
                                // is shown instead.
                                String message = node.getString("message");
                                Toast.makeText(ActivityListActivity.this, message, Toast.LENGTH_LONG).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("111", e.getLocalizedMessage());
                            Toast.makeText(ActivityListActivity.this, getResources().getString(R.string.error_service), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(ActivityListActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Volley calls this when it builds the body, so the page number is read at send time,
            // not when loadData ran.
            protected Map<String, String> getParams() throws AuthFailureError {
                String currentPage = String.valueOf(SEND_LOAD_MORE_NUM);
                Map<String, String> map = new HashMap<String, String>();
                map.put("paging.currentPage", currentPage);
                map.put("paging.pageSize", "10");
                return map;
            }
        };
        // Nothing cancels an earlier pending request, so a response that arrives after a refresh
        // still appends its rows to datalist.
        mQueue.add(stringRequestTabList3);
    }

}
