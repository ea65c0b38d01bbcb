/*
 * Lists the people the user has invited, page by page, with the total invited amount above the
 * list. onActivityCreated sets up a Volley queue and a Handler whose message codes drive the list:
 * 2 clears it and reloads page 1, 3 asks for the next page, 1 redraws it and stops the loading
 * indicators. GetinviteDetail posts the user id, page size and page number with the stored session
 * cookie. It parses each entry into an Invite added to mDatalist, the list the adapter displays,
 * and then sends message 1. Pull-to-refresh sends message 2. QueryInviteAmount fetches only the
 * total and writes it to the same label.
 */
package com.bradanor.sjt.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bradanor.sjt.adapter.InviteAdapter;
import com.bradanor.sjt.entity.Invite;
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
 * 累计邀请人
 */
public class InPeopleFragment extends BaseFragment {
    private final Invite aInvite = new Invite();
    private TextView tvAmount;
    private ListView listView;
    private SwipeRefreshLayout mSwipeLayout;
    private InviteAdapter adapter;
    /**
     * List given to InviteAdapter; after it changes the code calls notifyDataSetChanged, directly
     * on refresh or through message 1.
     */
    private List<Invite> mDatalist = new ArrayList<Invite>();
    private RequestQueue mQueue;
    private Handler mHandler;
    /**
     * Sent as the paging.pageSize form field; kept as a string because the request parameters are
     * a string map.
     */
    private String pageSize = "10";
    /**
     * One-based page number sent as paging.currentPage: reset to 1 on refresh, raised by one on
     * load-more.
     */
    private int iCurrPage = 1;
    /**
     * Load-more gate: set true on refresh and false once a 200 reply containing "amount" arrives,
     * so after the first page loads, message 3 does nothing until the next refresh.
     */
    private Boolean isDataChangeOk = true;
    private String totalAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sjt_inpeople_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mQueue = Volley.newRequestQueue(getActivity());
        // Created on the main thread in onActivityCreated, so handleMessage runs there and may
        // update views.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 下拉刷新
                    case 2:
                        // Clearing and notifying before the fetch empties the screen at once, and
                        // the page goes back to 1 so the reply rebuilds the list from the start.
                        isDataChangeOk = true;
                        mDatalist.clear();
                        adapter.notifyDataSetChanged();
                        iCurrPage = 1;
                        GetinviteDetail();
                        break;
                    // 上拉加载更多
                    case 3:
                        // 打开mSwipeLayout加载进度
                        if (isDataChangeOk) {
                            mSwipeLayout.setRefreshing(true);
                            // Example: with page 1 shown, iCurrPage becomes 2 and the next request
                            // sends paging.currentPage=2.
                            iCurrPage = iCurrPage + 1;
                            GetinviteDetail();
                        }
                        break;
                    // 数据加载完毕刷新显示
                    case 1:
                        adapter.notifyDataSetChanged();
                        TipUtil.closeProgressDialog();
                        mSwipeLayout.setRefreshing(false);
                        break;
                }
            }
        };
        // Built before initViews because initViews attaches it to the ListView.
        adapter = new InviteAdapter(getActivity(), mDatalist, mQueue);
        initViews();
        GetinviteDetail();
    }

    private void initViews() {
        tvAmount = (TextView) getView().findViewById(R.id.tv_invite_mamy);
        listView = (ListView) getView().findViewById(R.id.list_pt_record);
        mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.activity_list_refesh);
        listView.setAdapter(adapter);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through the handler as message 2 instead of calling the
                // fetch directly.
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
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancels this fragment's tagged requests before the base teardown so no reply callback
        // runs afterwards.
        mQueue.cancelAll(this);
        mQueue.stop();
        super.onDestroy();
    }

    private void GetinviteDetail() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.invite.example/portal/app/invite/inviteCountInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            TipUtil.log("获取邀请列表", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            JSONObject data = res.getJSONObject("data");
                            if (code.equals("200")) {
                                if (data.has("amount")) {
                                    // A 200 reply carrying "amount" closes the load-more gate.
                                    isDataChangeOk = false;
                                    JSONArray inviteCountList = data.getJSONArray("inviteCountList");
                                    if (iCurrPage == 1 && inviteCountList.length() == 0) {

                                    }
                                }
                                // amount is required: getString throws if it is absent, which
                                // lands in the catch and shows the service-error toast.
                                String amount = data.getString("amount");
                                tvAmount.setText(amount + "元");
                                JSONArray inviteCountList = data.getJSONArray("inviteCountList");
                                for (int i = 0; i < inviteCountList.length(); i++) {
                                    JSONObject item = (JSONObject) inviteCountList.get(i);
                                    Invite mInvite = new Invite();

                                    mInvite.setInviteeId(item.getString("inviteeId"));
                                    mInvite.setName(item.getString("name"));
                                    mInvite.setMobile(item.getString("mobile"));
                                    mInvite.setInvitedAmount(item.getString("invitedAmount"));
                                    mInvite.setRegTime(item.getString("regTime"));
                                    mInvite.setImage(item.getString("image"));
                                    // Each entry is inserted at index i, so a page's entries take
                                    // positions 0 to n-1 in server order, ahead of anything
                                    // already held; for example, page 2's first item goes to index
                                    // 0.
                                    mDatalist.add(i,mInvite);
                                }
                                // Message 1 is queued to the handler, which notifies the adapter
                                // on the main thread after this callback returns.
                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            } else {
                                TipUtil.showToast(message, getActivity(), 1);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), getActivity(), 1);
                        }
                        // Runs after every parsed or failed reply, so the dialog and the refresh
                        // spinner stop even when message 1 is never sent.
                        TipUtil.closeProgressDialog();
                        mSwipeLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(getResources().getString(R.string.error_network), getActivity(), 1);
                TipUtil.closeProgressDialog();
                mSwipeLayout.setRefreshing(false);
            }

        }) {

            //提交请求参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so the page number sent is
                // the value at that moment.
                Map<String, String> map = new HashMap<String, String>();
                String userId = getActivity().getSharedPreferences("Sjt", Activity.MODE_PRIVATE).getString("userId", "");
                map.put("loginId", userId);
                map.put("paging.pageSize", pageSize);
                map.put("paging.currentPage", String.valueOf(iCurrPage));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = getActivity().getSharedPreferences("Sjt", Activity.MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                Map<String, String> localHashMap = new HashMap<String, String>();
                // The session cookie and the remember-me value are joined with ";" into one Cookie
                // header.
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);
                return localHashMap;
            }
        };
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

    /**
     * Fetches only the total invited amount, with the same login id and cookie header as the list
     * request, and writes it to the amount label.
     */
    private void QueryInviteAmount() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.invite.example/portal/app/invite/queryInviteAmount",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            TipUtil.log("获取邀请总额", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            Log.e("data",res.toString());
                            if (code.equals("200")) {
                                // getString also returns a numeric data value as text, so either
                                // form is shown with the 元 suffix.
                                String aData = res.getString("data");
                                tvAmount.setText(aData.toString()+"元");
                            } else {
                                TipUtil.showToast(message, getActivity(), 1);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), getActivity(), 1);
                        }
                        // Closes the progress dialog but leaves the swipe spinner as it is.
                        TipUtil.closeProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(getResources().getString(R.string.error_network), getActivity(), 1);
                TipUtil.closeProgressDialog();
            }

        }) {

            //提交请求参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                String userId = getActivity().getSharedPreferences("Sjt", Activity.MODE_PRIVATE).getString("userId", "");
                map.put("loginId", userId);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = getActivity().getSharedPreferences("Sjt", Activity.MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                Map<String, String> localHashMap = new HashMap<String, String>();
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);
                return localHashMap;
            }
        };
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }
}
