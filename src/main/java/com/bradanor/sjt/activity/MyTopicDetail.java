/*
 * Shows one topic's detail page: the author, text, up to nine pictures, praise and comment counts,
 * the names of users who praised it, and a paged list of comments. onCreate reads the topic id
 * from the launching Intent, wires the views, then fires two Volley POSTs: rePraise for the topic
 * detail and reTopicCommentList for the first comment page. Responses are handled on the main
 * thread and either write views directly or append rows to dataList, after which a message to
 * mHandler refreshes the adapter. mHandler drives paging: message 2 restarts from page 1 on
 * pull-to-refresh, message 3 asks for the next page when the scroll view reaches its bottom, and
 * isDataChangeOk gates message 3 so only one page request is pending and paging halts after a
 * short page. Posting a comment or toggling praise re-runs rePraise after a short delay so the
 * counts and names are fetched again.
 */
package com.bradanor.sjt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bradanor.sjt.R;
import com.bradanor.sjt.adapter.TopicCommentListAdapter;
import com.bradanor.sjt.network.LruImageCache;
import com.bradanor.sjt.util.ScrollViewListener;
import com.bradanor.sjt.util.TipUtil;
import com.bradanor.sjt.widget.ListViewForScrollView;
import com.bradanor.sjt.widget.ObservableScrollView;
import com.easemob.easeui.widget.EaseTitleBar;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The public methods that take a single View (showComment, showCommentCancel, sendMyTopicDetail,
 * sendPraise, showShare) have the shape Android requires for handlers named by android:onClick in
 * a layout; nothing in this class calls them.
 */
public class MyTopicDetail extends Activity {

	private EaseTitleBar titleBar;
	private RoundedImageView mNetworkImageView;
	/**
	 * Picture slots for the topic's themePic1..themePic9 values; rePraise shows or hides each one
	 * and loads its small picture through a Volley ImageLoader.
	 */
	private NetworkImageView mNetworkImageView1,mNetworkImageView2,mNetworkImageView3,mNetworkImageView4,
							 mNetworkImageView5,mNetworkImageView6,mNetworkImageView7,mNetworkImageView8,mNetworkImageView9;
	private SwipeRefreshLayout mSwipeLayout;
	private LinearLayout leftLinLayout;
	private TextView mTitle, mNickName, mCreateDateTime, mContent, mCommentNum, mCommentNum2, mPraiseNum,tvLike;
	private ImageButton btnSys;
	private TextView mTextView;
	private LinearLayout mllComment,mllbgllComment;
	private EditText mEditText;
	
	/**
	 * Rows of the picture grid; their visibility is set only from themePic1, themePic4 and
	 * themePic7, in that order, inside rePraise.
	 */
	private LinearLayout mLinearLayoutRow1,mLinearLayoutRow2,mLinearLayoutRow3;
	
	private Handler mHandler;
	private RequestQueue mQueue;
	private ListViewForScrollView mListViewForScrollView;

	private List<Map<String, String>> dataList;
	private TopicCommentListAdapter topicCommentListAdpter;
	
	/**
	 * Compared with "comment".equals(option), so a missing extra (null) or any other value leaves
	 * the comment panel closed at start.
	 */
	private String option = "";
	/**
	 * Id of the topic shown; sent as a parameter by every request in this class and also echoed
	 * into mTextView.
	 */
	private String topicId;
	/**
	 * Author id, written by rePraise from data.user.sysId; null until the first detail response,
	 * and passed to HomepageActivity when the avatar is tapped.
	 */
	private String userId;
	/**
	 * Filled by rePraise; themePicN holds the literal text "null" when the server sends a JSON
	 * null, because org.json getString converts null to that string. mainImage, shareContent and
	 * shareUrl feed showShare; TextPraiseNick feeds the like list screen.
	 */
	private String mainImage,shareContent,shareUrl,themePic1,themePic2,themePic3,themePic4,themePic5,
			themePic6,themePic7,themePic8,themePic9,sharethemePic1,mainContent,TextPraiseNick,likeList;
	private ObservableScrollView osvContent;
	
	// 下拉刷新所需
	boolean isLastRow = false;
	/**
	 * 1-based comment page number, read by getParams when Volley builds the request body, not when
	 * the request is created. Reset to 1 on refresh or after posting a comment, incremented by
	 * message 3, decremented by a network error so the failed page is asked for again.
	 */
	private int SEND_LOAD_MORE_NUM = 1;
	/**
	 * False while a comment page request is pending, and also after a page shorter than 10 rows or
	 * a non-200 code; true after a full page, a network error, or a refresh. Only message 3 reads
	 * it, so false stops further paging.
	 */
	private Boolean isDataChangeOk = true;
	private LinearLayout layout_Like;
	private List<String> praiseList = new ArrayList<String> ();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_topic_detail);

		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle(getResources().getString(R.string.tab_friends_zone));
		
		mSwipeLayout =  (SwipeRefreshLayout) findViewById(R.id.activity_list_refesh);
		mllComment = (LinearLayout) findViewById(R.id.ll_my_topic_detail_topicComment);
		mllbgllComment = (LinearLayout) findViewById(R.id.bg_my_topic_detail_black_alpha);

		// One queue serves the detail, comment, praise and picture requests and is handed to the
		// adapter too; onDestroy stops it.
		mQueue = Volley.newRequestQueue(this);
		// 接收Intent传值
		Intent intent = this.getIntent();
		topicId = intent.getStringExtra("topicId");
		option = intent.getStringExtra("option");
		
		mTextView = (TextView) findViewById(R.id.tv_my_topic_detail);
		mTextView.setText(topicId);
		mNetworkImageView = (RoundedImageView) findViewById(R.id.niv_my_topic_detail_image);
		mNickName = (TextView) findViewById(R.id.tv_my_topic_detail_title);
		mCreateDateTime = (TextView) findViewById(R.id.tv_my_topic_detail_time);
		mContent = (TextView) findViewById(R.id.tv_my_topic_detail_content);
		mNetworkImageView1 = (NetworkImageView) findViewById(R.id.niv_my_topic_detail_image1);
		mNetworkImageView2 = (NetworkImageView) findViewById(R.id.niv_my_topic_detail_image2);
		mNetworkImageView3 = (NetworkImageView) findViewById(R.id.niv_my_topic_detail_image3);
		mNetworkImageView4 = (NetworkImageView) findViewById(R.id.niv_my_topic_detail_image4);
		mNetworkImageView5 = (NetworkImageView) findViewById(R.id.niv_my_topic_detail_image5);
		mNetworkImageView6 = (NetworkImageView) findViewById(R.id.niv_my_topic_detail_image6);
		mNetworkImageView7 = (NetworkImageView) findViewById(R.id.niv_my_topic_detail_image7);
		mNetworkImageView8 = (NetworkImageView) findViewById(R.id.niv_my_topic_detail_image8);
		mNetworkImageView9 = (NetworkImageView) findViewById(R.id.niv_my_topic_detail_image9);
		mLinearLayoutRow1 = (LinearLayout) findViewById(R.id.ll_my_topic_detail_row1);
		mLinearLayoutRow2 = (LinearLayout) findViewById(R.id.ll_my_topic_detail_row2);
		mLinearLayoutRow3 = (LinearLayout) findViewById(R.id.ll_my_topic_detail_row3);
		mCommentNum = (TextView) findViewById(R.id.tv_my_topic_detail_commentNum);
		mCommentNum2 = (TextView) findViewById(R.id.tv_my_topic_detail_commentNum2);
		mPraiseNum = (TextView) findViewById(R.id.tv_my_topic_detail_praiseNum);
		mEditText = (EditText) findViewById(R.id.et_my_topic_detail_send);
		osvContent = (ObservableScrollView) findViewById(R.id.osv_content);
		layout_Like = (LinearLayout) findViewById(R.id.ll_my_topic_detail_like);
		tvLike = (TextView) findViewById(R.id.tv_my_topic_detail_like);
		
		// Opens the full praise list with the name string built by rePraise, which may still carry
		// its trailing separator when it was truncated for display.
		layout_Like.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyTopicDetail.this,ClickLikeListActivity.class);
				intent.putExtra("TextPraiseNick", TextPraiseNick);
				startActivity(intent);
			}
		});
		
		// The field must be focusable in touch mode for the requestFocus calls in showComment and
		// the "comment" option to move focus to it.
		mEditText.setFocusable(true);   
		mEditText.setFocusableInTouchMode(true);   
		
		// Created on the main thread, so every message below runs on the UI thread even when sent
		// from a network callback or a scroll event.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// Sent after every comment page response, success or parse failure or network
				// error: redraws the list, closes the progress dialog opened by rePraise, and
				// stops the refresh spinner.
				case 1:

					topicCommentListAdpter
							.notifyDataSetChanged();
					TipUtil.closeProgressDialog();
					mSwipeLayout.setRefreshing(false);
					break;
				// Pull-to-refresh: empties the list, redraws it empty, and reloads from page 1;
				// isDataChangeOk is forced true so paging can resume even after an earlier short
				// page.
				case 2:
					isDataChangeOk = true;
					dataList.clear();
					topicCommentListAdpter.notifyDataSetChanged();
					SEND_LOAD_MORE_NUM = 1;
					reTopicCommentList();
					break;
				// Load-more: example, page 1 returned 10 rows so the flag is true; reaching the
				// bottom sets page 2 and requests it, and reTopicCommentList sets the flag false
				// so repeated bottom events while waiting are ignored.
				case 3:
					if (isDataChangeOk) {
						mSwipeLayout.setRefreshing(true);
						SEND_LOAD_MORE_NUM++;// 回调一次调用翻页加1
						reTopicCommentList();
					}
				default:
					break;
				}

			}

		};
		
		ScrollViewListener scrollViewListener = new ScrollViewListener(){

			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x,
					int y, int oldx, int oldy) {
				// Bottom is reached when scroll offset plus viewport height equals the content
				// height, e.g. content 2000 px, viewport 800 px, scrollY 1200 px; an exact match
				// is required, so overshoot values do not trigger it.
				int scrollY = scrollView.getScrollY();
				int height = scrollView.getHeight();
				int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
				if(scrollY + height ==scrollViewMeasuredHeight){
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}
		};
		osvContent.setScrollViewListener(scrollViewListener);
		
		// 为SwipeRefreshLayout设置监听事件
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		});

		// 设置刷新动画的颜色
		mSwipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		
		// One map per comment, keys topicId (the comment's own id), userId, nickName, image,
		// content and createDateTime, appended by reTopicCommentList and cleared on refresh or
		// after a new comment.
		dataList = new ArrayList<Map<String, String>>();
		dataList.clear();
		
		mListViewForScrollView = (ListViewForScrollView) findViewById(R.id.lv_my_topic_detail_topicCommentList);
		topicCommentListAdpter = new TopicCommentListAdapter(this, dataList, mQueue);
		mListViewForScrollView.setAdapter(topicCommentListAdpter);
		// Tracks whether the list's last row is visible: set when first visible plus visible count
		// equals the total of a non-empty list, cleared once scrolling goes idle.
		mListViewForScrollView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {// 滚动到最底部，状态变空闲
					isLastRow = false;
				}

			}

			@Override
			public void onScroll(AbsListView v, int firstItem, int visble,
					int total) {
				if (firstItem + visble == total && total > 0) {// 最后一行可见，并且总数大于0
					isLastRow = true;
				}
			}
		});
		
		// Opened with option "comment": shows the input panel and its dimmed backdrop and focuses
		// the field straight away.
		if("comment".equals(option)){
			mllComment.setVisibility(View.VISIBLE);
			mllbgllComment.setVisibility(View.VISIBLE);
			mEditText.requestFocus();
			
			// The keyboard is requested from a Timer thread 680 ms later, after the panel has been
			// shown and the field focused.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mEditText, 0);		
				}
			}, 680);		
		}
		
		// Avatar opens the author's homepage; FLAG_ACTIVITY_SINGLE_TOP reuses a HomepageActivity
		// already on top of the stack instead of stacking another.
		mNetworkImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyTopicDetail.this,HomepageActivity.class).putExtra("userId", userId);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		// Each picture opens ImageShowActivity with its raw picture id; before the detail response
		// arrives that id is still null.
		mNetworkImageView1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImage(themePic1);
			}
		});
		mNetworkImageView2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImage(themePic2);
			}
		});
		mNetworkImageView3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImage(themePic3);
			}
		});
		mNetworkImageView4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImage(themePic4);
			}
		});
		mNetworkImageView5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImage(themePic5);
			}
		});
		mNetworkImageView6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImage(themePic6);
			}
		});
		mNetworkImageView7.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImage(themePic7);
			}
		});
		mNetworkImageView8.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImage(themePic8);
			}
		});
		mNetworkImageView9.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImage(themePic9);
			}
		});
		// Detail and first comment page are enqueued independently, so their responses can arrive
		// in either order.
		rePraise();
		reTopicCommentList();
	}

	/**
	 * A zero count shows a label string instead of "0"; e.g. 0 praises and 5 comments gives the
	 * praise label and "5". mCommentNum, set in rePraise, always shows the number.
	 */
	private void PraiseNumandcommentNum(int praisenum, int commentnum) {
		
		if (praisenum == 0) {			
			mPraiseNum.setText(getResources().getString(R.string.text_good));
		} else {
			String pNum = Integer.toString(praisenum);
			mPraiseNum.setText(pNum);
		}
		
		if (commentnum == 0) {
			mCommentNum2.setText(getResources().getString(R.string.text_comment));	
		} else {
			String cNum2 = Integer.toString(commentnum);
			mCommentNum2.setText(cNum2);
		}
	}
	// 翻页数据处理
	private void loadData() {
		// Re-requests whatever page SEND_LOAD_MORE_NUM currently holds without changing it.
		reTopicCommentList();
	}
	
	/**
	 * 隐藏虚拟键盘
	 */
	public void hideSoftInputView() {
		// Does nothing when the window's soft input mode is already hidden or no view has focus,
		// since a window token is needed to dismiss the keyboard.
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null){
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	/**
	 * Requests one page of 10 comments for topicId and appends the rows to dataList; every
	 * response, good or bad, ends with message 1 so the list redraws and spinners stop.
	 */
	private void reTopicCommentList() {		
				
		// Set before enqueueing so message 3 cannot start a second page request while this one is
		// pending.
		isDataChangeOk = false;
		StringRequest stringRequest1 = new StringRequest(Request.Method.POST,
				 "https://www.topic-server.example/portal/api/topic/topicCommentList",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Re-enabled first; the short-page and non-200 checks below may turn it
						// off again.
						isDataChangeOk = true;
						Log.e("话题评论列表", response);
						try {
							JSONTokener jsonTokener = new JSONTokener(response);
							JSONObject res = (JSONObject) jsonTokener
									.nextValue();
							// The code is compared as text; the message value is discarded but
							// still required, since getString throws JSONException when the key is
							// absent.
							String code = res.getString("code");
							res.getString("message");
							if (code.equals("200")) {
								// 获取data数组
								JSONArray data = res.getJSONArray("data");
								// A page with other than 10 rows is treated as the last one: e.g.
								// 23 comments come back as 10, 10 and 3, and after the third page
								// no page 4 is requested until a refresh.
								if(data.length() != 10){
									isDataChangeOk = false;
								}
								// A missing key in any comment throws and leaves the loop early,
								// so rows already added from this page stay in dataList.
								for (int i = 0; i < data.length(); i++) {
									JSONObject commentList = (JSONObject) data.get(i);
									String commentId = commentList.getString("sysId");
									String content = commentList.getString("content");
									String createDateTime = commentList.getString("createDateTime");
									JSONObject user = commentList.getJSONObject("user");
									String userId = user.getString("sysId");
									String nickName = user.getString("nickName");
									
									String image = user.getString("image");
									
									Map<String, String> map = new HashMap<String, String>();
									map.put("topicId", commentId);
									map.put("userId", userId);
									map.put("nickName", nickName);
									map.put("image", image);
									map.put("content", content);
									map.put("createDateTime", createDateTime);
									Log.e("image", image);
									dataList.add(map);
								}
								
							} else {
								isDataChangeOk = false;
							}

						} catch (JSONException | ClassCastException e) {
							e.printStackTrace();
							Toast.makeText(MyTopicDetail.this, getResources().getString(R.string.error_service), Toast.LENGTH_LONG).show();
						}
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
						
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network failure: the page number steps back so the next bottom scroll
						// asks for the same page again, e.g. page 3 fails, the counter returns to
						// 2, then message 3 raises it to 3.
						isDataChangeOk = true;
						SEND_LOAD_MORE_NUM--;
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
						Toast.makeText(MyTopicDetail.this, getResources().getString(R.string.error_network)	, Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Read lazily, so the page sent is the value at dispatch time.
				String num = String.valueOf(SEND_LOAD_MORE_NUM);
				Map<String, String> map = new HashMap<String, String>();
				map.put("topicId", topicId);
				map.put("paging.currentPage", num);
				// Must stay equal to the 10 used in the short-page check above, or paging would
				// stop after the first page or never stop.
				map.put("paging.pageSize", "10");
				return map;
			}
		};
		mQueue.add(stringRequest1);
	}

	/**
	 * Opens the comment panel and shows the keyboard 680 ms later on a Timer thread, as onCreate
	 * does for option "comment".
	 */
	public void showComment(View view) {
	
		mllComment.setVisibility(View.VISIBLE);
		mllbgllComment.setVisibility(View.VISIBLE);
		mEditText.requestFocus();
		
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);		
			}
		}, 680);		

	}

	public void showCommentCancel(View view) {
		// The keyboard is hidden before the panel goes away, while the field can still supply the
		// focused window token.
		hideSoftInputView();
		mllComment.setVisibility(View.GONE);
		mllbgllComment.setVisibility(View.GONE);
	}

	/**
	 * Whitespace-only input is rejected with a toast; otherwise the text is captured in a final
	 * local so getParams can read it when the request is built.
	 */
	public void sendMyTopicDetail(View view) {
		final String content = mEditText.getText().toString();
		if(content.trim().equals("")){
			Toast.makeText(this, getResources().getString(R.string.error_input_isnull), Toast.LENGTH_LONG).show();
		}else{
			StringRequest stringRequest2 = new StringRequest(Request.Method.POST,
					"https://www.topic-server.example/portal/app/topic/topicComment",
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							// 回传数据
							try {
								JSONTokener jsonTokener = new JSONTokener(response);
								JSONObject res = (JSONObject) jsonTokener
										.nextValue();
								String code = res.getString("code");
								// This local named Message hides the android.os.Message type
								// inside this callback.
								String Message = res.getString("message");
								if (code.equals("200")) {
									Toast.makeText(MyTopicDetail.this,Message,Toast.LENGTH_LONG).show();
									// After a successful post the comment list restarts from page
									// 1 and the detail is fetched again 1000 ms later; the
									// TimerTask is only used as a Runnable, so postDelayed runs it
									// on the main thread.
									SEND_LOAD_MORE_NUM = 1;
									dataList.clear();	
									topicCommentListAdpter.notifyDataSetChanged();
									reTopicCommentList();
									TimerTask tast = new TimerTask() {
										
										@Override
										public void run() {
											rePraise();
											
										}
									};
									mHandler.postDelayed(tast, 1000);
								} else {
									Toast.makeText(MyTopicDetail.this,Message,Toast.LENGTH_LONG).show();
								}

							} catch (JSONException | ClassCastException e) {
								e.printStackTrace();
								Toast.makeText(MyTopicDetail.this, getResources().getString(R.string.error_service), Toast.LENGTH_LONG).show();
							}
							
						}			
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Toast.makeText(MyTopicDetail.this, getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
						}
					}) {
	
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// loginId comes from the "Sjt" preferences, defaulting to an empty string when
					// nothing is stored.
					SharedPreferences sharedPreferences = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
					String userId = sharedPreferences.getString("userId", "");
					Map<String, String> map = new HashMap<String, String>();
					map.put("loginId", userId);
					map.put("topicSysId", topicId);
					map.put("content", content);
					return map;
				}
	
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Builds the Cookie header by joining the stored session cookie and
					// remember-me value with ";", e.g. "a=1" and "b=2" become "a=1;b=2".
					SharedPreferences sharedPreferences = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
					String sessionid = sharedPreferences.getString("cookie", "");
					String rememberme = sharedPreferences.getString("rememberMe","");
					HashMap<String, String> localHashMap = new HashMap();
					String cookie = sessionid + ";" + rememberme;
					localHashMap.put("Cookie", cookie);
					return localHashMap;
				}
			};
			
			// The panel closes and the keyboard is dismissed as soon as the request is enqueued,
			// without waiting for the server.
			mQueue.add(stringRequest2);
			hideSoftInputView();
			mllComment.setVisibility(View.GONE);
			mllbgllComment.setVisibility(View.GONE);
		}	
		// Runs on both branches, so the field is emptied whether or not a request was sent.
		mEditText.setText("");		
	}
	
	
	/**
	 * Toggles the current user's praise on the topic; the server answers with the new count and
	 * praiseSwitch, "1" meaning now praised and "0" meaning removed, other values showing no
	 * toast.
	 */
	public void sendPraise(View view) {

		StringRequest stringRequest3 = new StringRequest(Request.Method.POST,
				"https://www.topic-server.example/portal/app/topic/topicPraise",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 回传数据
						try {
							JSONTokener jsonTokener = new JSONTokener(response);
							// Building a JSONObject from the tokener throws JSONException when the
							// body is not an object, instead of the cast used in the comment
							// callbacks.
							JSONObject res = new JSONObject(jsonTokener);
							String code = res.getString("code");
							String Message = res.getString("message");
							if (code.equals("200")) {
								JSONObject data = res.getJSONObject("data");
								String praiseNum = data.getString("praiseNum");
								String praiseSwitch = data.getString("praiseSwitch");
								
								// The count arrives as text here, so "0" is matched as a string to
								// show the label instead of a number.
								if (praiseNum.equals("0")) {			
									mPraiseNum.setText(getResources().getString(R.string.text_good));
								} else {
									mPraiseNum.setText(praiseNum);
								}
								
								if (praiseSwitch.equals("1")) {
									Toast.makeText(MyTopicDetail.this,getResources().getString(R.string.error_isgood_yes),Toast.LENGTH_LONG).show();
									
								} else if (praiseSwitch.equals("0")) {
									Toast.makeText(MyTopicDetail.this,getResources().getString(R.string.error_isgood_no),Toast.LENGTH_LONG).show();
								}
								
								// The detail, including the praise names row, is fetched again 200
								// ms later on the main thread via postDelayed.
								TimerTask tast = new TimerTask() {
									
									@Override
									public void run() {
										rePraise();
										
									}
								};
								mHandler.postDelayed(tast, 200);
								
							} else {

								Toast.makeText(MyTopicDetail.this,Message,Toast.LENGTH_LONG).show();
							}

						} catch (JSONException | ClassCastException e) {
							e.printStackTrace();
							Toast.makeText(MyTopicDetail.this, getResources().getString(R.string.error_service), Toast.LENGTH_LONG).show();
						}
					}					
					
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(MyTopicDetail.this, getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Same login id and Cookie handling as the comment post.
				SharedPreferences sharedPreferences = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String userId = sharedPreferences.getString("userId", "");
				Map<String, String> map = new HashMap<String, String>();
				map.put("loginId", userId);
				map.put("topicSysId", topicId);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences sharedPreferences = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String sessionid = sharedPreferences.getString("cookie", "");
				String rememberme = sharedPreferences.getString("rememberMe","");
				HashMap<String, String> localHashMap = new HashMap();
				String cookie = sessionid + ";" + rememberme;
				localHashMap.put("Cookie", cookie);
				return localHashMap;
			}
		};
		
		mQueue.add(stringRequest3);

	}
	
	// 话题详情请求
	private void rePraise(){
		// Fetches the topic detail and fills the header, pictures, counts, praise names and the
		// share fields. The progress dialog opened here is closed by this response, by its error,
		// or by message 1 from the comment list, whichever comes first.
		TipUtil.openProgressDialog("示例应用", 
				getResources().getString(R.string.error_please_waitting), this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.topic-server.example/portal/api/topic/topicDetail",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						TipUtil.closeProgressDialog();
						try {
							JSONTokener jsonTokener = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonTokener);
							String code = res.getString("code");
							String Message = res.getString("message");
							if (code.equals("200")) {
								JSONObject data = res.getJSONObject("data");
								JSONObject user = data.getJSONObject("user");
								// Overwrites the author id used by the avatar click.
								userId = user.getString("sysId");
								String nickName = user.getString("nickName");
								String image = user.getString("image");
								data.getString("sysId");
								String content = data.getString("content");
								mainContent = data.getString("content");
								themePic1 = data.getString("themePic1");
								themePic2 = data.getString("themePic2");
								themePic3 = data.getString("themePic3");
								themePic4 = data.getString("themePic4");
								themePic5 = data.getString("themePic5");
								themePic6 = data.getString("themePic6");
								themePic7 = data.getString("themePic7");
								themePic8 = data.getString("themePic8");
								themePic9 = data.getString("themePic9");
								shareUrl = data.getString("shareUrl");
								// An empty name list hides the like row; otherwise the row is
								// shown and the names are joined for display.
								JSONArray praiseNickList = data.getJSONArray("praiseNickList");
								TextPraiseNick = "";
								if(praiseNickList.length() == 0){
									layout_Like.setVisibility(View.GONE);
								}else{
									layout_Like.setVisibility(View.VISIBLE);
									
									for(int i= 0; i<praiseNickList.length(); i++){
										
										// At most the first 11 names go into the joined text, each
										// followed by the separator character.
										if(i<11){
											TextPraiseNick += praiseNickList.getString(i) + "、";	
										}
										
										 likeList = praiseNickList.getString(i);
										praiseList.add(i,likeList);
										
									}
									// Over 60 characters the text is cut to 60 plus "...";
									// otherwise the trailing separator is removed, e.g. three
									// names "Ann", "Bo", "Cy" give 11 characters and display as
									// the three names with two separators.
									if(TextPraiseNick.length()>60){
										String text = TextPraiseNick.substring(0, 60) + "...";
										tvLike.setText(text);
									}else{
										TextPraiseNick =TextPraiseNick.substring(0, TextPraiseNick.length()-1);
										tvLike.setText(TextPraiseNick);
									}
								}
									
								int praiseNum = data.getInt("praiseNum");
								int commentNum = data.getInt("commentNum");
								String createDateTime = data.getString("createDateTime");
								
								// Saved for showShare: the author's picture id and the raw
								// content, before placeholder replacement.
								mainImage = image;
								shareContent = content;
								String imgUrl = "https://www.topic-server.example/portal/api/sys/picture/downloadSmallPic/"
								+ image;
								LruImageCache lruImageCache = LruImageCache.instance();
								new ImageLoader(mQueue, lruImageCache);
								
								// The avatar is loaded with Glide from the small-picture endpoint,
								// while the grid pictures use Volley ImageLoader.
								Glide.with(MyTopicDetail.this).load(imgUrl).into(mNetworkImageView);
								PraiseNumandcommentNum(praiseNum,commentNum);
								
								// Later checks override earlier ones, so order matters: e.g.
								// pictures 1 to 5 set and 6 to 9 "null" leaves rows 1 and 2
								// visible, row 3 hidden by the themePic7 check, and slots 6, 8 and
								// 9 hidden.
								if(themePic1.equals("null")){
									mLinearLayoutRow1.setVisibility(View.GONE);								
									mLinearLayoutRow2.setVisibility(View.GONE);
									mLinearLayoutRow3.setVisibility(View.GONE);									
									mNetworkImageView1.setVisibility(View.GONE);	
								}else{
									mLinearLayoutRow1.setVisibility(View.VISIBLE);								
									mLinearLayoutRow2.setVisibility(View.VISIBLE);
									mLinearLayoutRow3.setVisibility(View.VISIBLE);									
									mNetworkImageView1.setVisibility(View.VISIBLE);									
									mNetworkImageView1.setDefaultImageResId(R.mipmap.picture_defualt);
									String imgUrl1 = "https://www.topic-server.example/portal/api/sys/picture/downloadSmallPic/"
									+ themePic1;
									LruImageCache lruImageCache1 = LruImageCache.instance();
									ImageLoader mImageLoader1 = new ImageLoader(
											mQueue, lruImageCache1);
									mNetworkImageView1.setImageUrl(imgUrl1, mImageLoader1);
								}
								
								if(themePic2.equals("null")){
									mNetworkImageView2.setVisibility(View.GONE);
								}else{
									mNetworkImageView2.setVisibility(View.VISIBLE);
									mNetworkImageView2.setDefaultImageResId(R.mipmap.picture_defualt);
									String imgUrl2 = "https://www.topic-server.example/portal/api/sys/picture/downloadSmallPic/"
									+ themePic2;
									LruImageCache lruImageCache2 = LruImageCache.instance();
									ImageLoader mImageLoader2 = new ImageLoader(
											mQueue, lruImageCache2);
									mNetworkImageView2.setImageUrl(imgUrl2, mImageLoader2);
								}
								
								if(themePic3.equals("null")){
									mNetworkImageView3.setVisibility(View.GONE);
								}else{
									mNetworkImageView3.setVisibility(View.VISIBLE);
									mNetworkImageView3.setDefaultImageResId(R.mipmap.picture_defualt);
									String imgUrl3 = "https://www.topic-server.example/portal/api/sys/picture/downloadSmallPic/"
									+ themePic3;
									LruImageCache lruImageCache3 = LruImageCache.instance();
									ImageLoader mImageLoader3 = new ImageLoader(
											mQueue, lruImageCache3);
									mNetworkImageView3.setImageUrl(imgUrl3, mImageLoader3);
								}
								
								if(themePic4.equals("null")){
									mLinearLayoutRow2.setVisibility(View.GONE);
									mLinearLayoutRow3.setVisibility(View.GONE);									
									mNetworkImageView4.setVisibility(View.GONE);
								}else{
									mLinearLayoutRow2.setVisibility(View.VISIBLE);
									mLinearLayoutRow3.setVisibility(View.VISIBLE);									
									mNetworkImageView4.setVisibility(View.VISIBLE);
									mNetworkImageView4.setDefaultImageResId(R.mipmap.picture_defualt);
									String imgUrl4 = "https://www.topic-server.example/portal/api/sys/picture/downloadSmallPic/"
									+ themePic4;
									LruImageCache lruImageCache4 = LruImageCache.instance();
									ImageLoader mImageLoader4 = new ImageLoader(
											mQueue, lruImageCache4);
									mNetworkImageView4.setImageUrl(imgUrl4, mImageLoader4);
								}
								
								if(themePic5.equals("null")){
									mNetworkImageView5.setVisibility(View.GONE);
								}else{
									mNetworkImageView5.setVisibility(View.VISIBLE);
									mNetworkImageView5.setDefaultImageResId(R.mipmap.picture_defualt);
									String imgUrl5 = "https://www.topic-server.example/portal/api/sys/picture/downloadSmallPic/"
									+ themePic5;
									LruImageCache lruImageCache5 = LruImageCache.instance();
									ImageLoader mImageLoader5 = new ImageLoader(
											mQueue, lruImageCache5);
									mNetworkImageView5.setImageUrl(imgUrl5, mImageLoader5);
								}

								if(themePic6.equals("null")){
									mNetworkImageView6.setVisibility(View.GONE);
								}else{
									mNetworkImageView6.setVisibility(View.VISIBLE);
									mNetworkImageView6.setDefaultImageResId(R.mipmap.picture_defualt);
									String imgUrl6 = "https://www.topic-server.example/portal/api/sys/picture/downloadSmallPic/"
									+ themePic6;
									LruImageCache lruImageCache6 = LruImageCache.instance();
									ImageLoader mImageLoader6 = new ImageLoader(
											mQueue, lruImageCache6);
									mNetworkImageView6.setImageUrl(imgUrl6, mImageLoader6);
								}
								if(themePic7.equals("null")){
									mLinearLayoutRow3.setVisibility(View.GONE);
									mNetworkImageView7.setVisibility(View.GONE);
								}else{
									mLinearLayoutRow3.setVisibility(View.VISIBLE);
									mNetworkImageView7.setVisibility(View.VISIBLE);
									mNetworkImageView7.setDefaultImageResId(R.mipmap.picture_defualt);
									String imgUrl7 = "https://www.topic-server.example/portal/api/sys/picture/downloadSmallPic/"
									+ themePic7;
									LruImageCache lruImageCache7 = LruImageCache.instance();
									ImageLoader mImageLoader7 = new ImageLoader(
											mQueue, lruImageCache7);
									mNetworkImageView7.setImageUrl(imgUrl7, mImageLoader7);
								}
								if(themePic8.equals("null")){
									mNetworkImageView8.setVisibility(View.GONE);
								}else{
									mNetworkImageView8.setVisibility(View.VISIBLE);
									mNetworkImageView8.setDefaultImageResId(R.mipmap.picture_defualt);
									String imgUrl8 = "https://www.topic-server.example/portal/api/sys/picture/downloadSmallPic/"
									+ themePic8;
									LruImageCache lruImageCache8 = LruImageCache.instance();
									ImageLoader mImageLoader8 = new ImageLoader(
											mQueue, lruImageCache8);
									mNetworkImageView8.setImageUrl(imgUrl8, mImageLoader8);
								}				
								if(themePic9.equals("null")){
									mNetworkImageView9.setVisibility(View.GONE);
								}else{
									mNetworkImageView9.setVisibility(View.VISIBLE);
									mNetworkImageView9.setDefaultImageResId(R.mipmap.picture_defualt);
									String imgUrl9 = "https://www.topic-server.example/portal/api/sys/picture/downloadSmallPic/"
									+ themePic9;
									LruImageCache lruImageCache9 = LruImageCache.instance();
									ImageLoader mImageLoader9 = new ImageLoader(
											mQueue, lruImageCache9);
									mNetworkImageView9.setImageUrl(imgUrl9, mImageLoader9);
								}
								mNickName.setText(nickName);
								mCreateDateTime.setText(createDateTime);
								// Any bracketed token of 2 or 3 characters, such as "[ab]" or
								// "[abc]", is replaced by a fixed tag for display only;
								// shareContent keeps the original text.
								content = content.replaceAll("\\[.{2,3}\\]", "[表情]");
								mContent.setText(content);
								// Unlike mCommentNum2, this count shows "0" rather than a label.
								String cNum = Integer.toString(commentNum);
								mCommentNum.setText(cNum);						
								
							} else {
								// Non-200 codes show the server's message and leave the previous
								// values in the views.
								Toast.makeText(MyTopicDetail.this,Message,Toast.LENGTH_LONG).show();
							}

						} catch (JSONException | ClassCastException e) {
							TipUtil.closeProgressDialog();
							e.printStackTrace();
							Toast.makeText(MyTopicDetail.this, getResources().getString(R.string.error_service), Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						TipUtil.closeProgressDialog();
						Toast.makeText(MyTopicDetail.this, getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The detail request sends only the topic id, with no login id or Cookie header.
				map.put("topicSysId", topicId);
				return map;
			}

		};
		
		mQueue.add(stringRequest);
	}
	//分享点击
		public void showShare(View view) {
			// Shares with values from the last detail response; before it arrives shareUrl and
			// shareContent are null and the image URL ends in "null" through string concatenation.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			oks.setTitleUrl(shareUrl);
			
			oks.setTitle("来自示例应用的分享");
		
			oks.setImageUrl("https://www.topic-server.example/portal/api/sys/picture/downloadBigPic/" + mainImage);
			oks.setText(shareContent);
			oks.setUrl(shareUrl);
			
			// 启动分享GUI
			oks.show(this);		
			
			
		}
	    private void showImage(String imgid){
		   	// Passes the raw picture id, not a URL, to ImageShowActivity.
		   	Intent intent = new Intent(this,ImageShowActivity.class);
		   	intent.putExtra("imgid", imgid);
		   	startActivity(intent);
    	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so requests still queued are not processed after the
		// activity is destroyed.
		mQueue.stop();
	}
}
