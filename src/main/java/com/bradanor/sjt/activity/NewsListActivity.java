/*
 * Shows a paged list of news. loadData posts the current page number with a page size of 10 and
 * appends each returned item as a map to datalist, which also backs the adapter. The footer button
 * moves to the next page and loads it after a two-second delay. Pull-to-refresh sends message 2 to
 * the handler, which clears the list, resets the page to 1 and loads again. Tapping an item opens
 * NewsDetailActivity with that item's id, title, image and article url.
 */
package com.bradanor.sjt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.adapter.NewsListViewAdapter;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewsListActivity extends Activity {
	private SwipeRefreshLayout mSwipeLayout;
	private ListView listView;
	private NewsListViewAdapter newsListViewAdapter;
	/**
	 * Each map has the keys pic, text, sysid, image and createDate. loadData appends to it, the
	 * refresh clears it, and the adapter reads the same instance.
	 */
	private List<Map<String, Object>> datalist;

	private LinearLayout leftLinLayout;
	private ImageButton btnSys;
	private ImageButton btnInfomation;
	private TextView mTitle;
	/**
	 * Static and reassigned on every onCreate, so a newer instance of this screen replaces the
	 * queue of an older one.
	 */
	public static RequestQueue mQueue;

	private Button loadMore;
	/**
	 * Page number sent to the server. It starts at 1, goes up before each footer load and returns
	 * to 1 on refresh.
	 */
	private int SEND_LOAD_MORE_NUM = 1;
	/**
	 * Message 1 only redraws the list; message 2 runs the full refresh.
	 */
	public static Handler mHandler;
	private EaseTitleBar titleBar;
	/**
	 * Set to true when the last row comes into view and back to false once scrolling stops there.
	 */
	boolean isLastRow = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);

		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mQueue = Volley.newRequestQueue(this);

		listView = (ListView) findViewById(R.id.news_list_listview);
		datalist = new ArrayList<Map<String, Object>>();
		// The adapter gets the same list instance, so items added to datalist show after
		// notifyDataSetChanged.
		newsListViewAdapter = new NewsListViewAdapter(this, mQueue, datalist);
		// 设置listView点击监听
		listView.setOnItemClickListener(new OnItemClickListener() {
			// 点击ListView列表项跳转至新闻详情
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String sysid = (String) datalist.get(position).get("sysid");

				Intent intent = new Intent(NewsListActivity.this, NewsDetailActivity.class);
				intent.putExtra("sysid", sysid);
				intent.putExtra("title", (String) datalist.get(position).get("text"));
				intent.putExtra("image", (String) datalist.get(position).get("image"));
				// Builds the same article address that NewsDetailActivity loads from the id.
				intent.putExtra("url", "https://app.example/century/api/newscast/news?newsId=" + sysid);
				startActivity(intent);
				overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);

			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					newsListViewAdapter.notifyDataSetChanged();
					break;
				// The list is cleared and the page reset before loadData, so the new request asks
				// for page 1 and the response appends to an empty list. loadData only queues the
				// request, so the notify calls here run before any data arrives; the response
				// handler notifies again once items are added.
				case 2:
					// 下拉刷新
					datalist.clear();
					newsListViewAdapter.notifyDataSetChanged();
					SEND_LOAD_MORE_NUM = 1;
					loadData();
					newsListViewAdapter.notifyDataSetChanged();
					// The spinner is stopped as soon as the request is queued, not when the data
					// comes back.
					mSwipeLayout.setRefreshing(false);
					// Re-enables the footer in case an earlier empty page had disabled it.
					loadMore.setText(getResources().getString(R.string.jiazaigengduo));
					loadMore.setEnabled(true);
					break;
				}
			}
		};

		View view = getLayoutInflater().inflate(R.layout.social_zone_listview_bottom, null);
		loadMore = (Button) view.findViewById(R.id.social_zone_listview_bottom_load);
		loadMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so that taps during the two-second delay cannot raise the page number
				// more than once.
				loadMore.setEnabled(false);
				loadMore.setText(getResources().getString(R.string.jiazaizhong));
				// getParams reads this field when the request is sent, so after the first page
				// this tap requests page 2.
				SEND_LOAD_MORE_NUM++;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadData();
						Message mMessage = new Message();
						// Sent right after the request is queued, so this redraw runs before the
						// new items arrive. The button is re-enabled here whatever the response
						// turns out to be.
						mMessage.what = 1;
						mHandler.sendMessage(mMessage);
						loadMore.setText(getResources().getString(R.string.jiazaigengduo));
						loadMore.setEnabled(true);

					}
				}, 2000);
			}
		});
		// Added before setAdapter, which older Android versions require for footer views.
		listView.addFooterView(view);
		listView.setAdapter(newsListViewAdapter);

		// list滑动底部监听
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					isLastRow = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last row is visible when the first visible index plus the visible count
				// reaches the total. The check for totalItemCount greater than 0 excludes an empty
				// list.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
					isLastRow = true;
				}
			}
		});

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.news_list_refesh);
		mSwipeLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				Message message = new Message();
				message.what = 2;
				// Routed through the handler so the refresh runs in message case 2.
				mHandler.sendMessage(message);
			}

		});
		// 设置下拉进度的主题颜色
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		// The first load uses page 1.
		loadData();
	}

	private void loadData() {
		StringRequest stringRequestTabList1 = new StringRequest(Method.POST, "https://app.example/century/api/newscast/newsList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) { // 请求成功监听
						try {
							JSONTokener jsonTokener = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonTokener); // 将字符串转换为json
							String code = res.getString("code"); // 获取服务器返回码

							if (code.equals("200")) // 请求成功
							{

								JSONObject data = res.getJSONObject("data");
								// org.json returns the text "null" for a JSON null, and this marks
								// that there are no more items: the footer shows a notice and
								// stays disabled until a refresh.
								if (data.getString("newsList").equals("null")) {
									loadMore.setText(getResources().getString(R.string.error_nothing_topic));
									loadMore.setEnabled(false);
								} else {
									JSONArray datas = data.getJSONArray("newsList");
									// If an item lacks one of its fields, getString throws; the
									// items before it stay in datalist, but the list is not
									// redrawn for them here.
									for (int i = 0; i < datas.length(); i++) {
										JSONObject vuData = datas.getJSONObject(i);
										String title = vuData.getString("title");
										String sysid = vuData.getString("sysId");
										String image = vuData.getString("image");
										Map<String, Object> map = new HashMap<String, Object>();
										// Every row gets the same local placeholder resource under
										// pic.
										map.put("pic", R.mipmap.activity_image);
										map.put("text", title);
										map.put("sysid", sysid);
										map.put("image", image);
										map.put("createDate", vuData.getString("createDate"));
										datalist.add(map);
									}
									// Guards against a reply arriving before the adapter has been
									// assigned.
									if (newsListViewAdapter != null) {
										newsListViewAdapter.notifyDataSetChanged();
									}
								}
							} else {
								// Any code other than "200" shows the server's message instead.
								String message = res.getString("message");
								Toast.makeText(NewsListActivity.this, message, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NewsListActivity.this, getResources().getString(R.string.error_service),
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(NewsListActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Read when the request is sent, not when it is built. For example, after two
				// footer taps this sends currentPage "3" with pageSize "10".
				String pagenum = String.valueOf(SEND_LOAD_MORE_NUM);
				Map<String, String> params = new HashMap<String, String>();

				params.put("paging.currentPage", pagenum);
				params.put("paging.pageSize", "10");

				return params;
			}
		};

		mQueue.add(stringRequestTabList1);
	}

}
