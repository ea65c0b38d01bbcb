/*
 * Shows the nicknames of users who liked an item, passed in as one string in the "TextPraiseNick"
 * extra and set into a single TextView. setAdd posts the stored user id to the addReceiver
 * endpoint while a progress dialog is open. It sends the cookie and rememberMe values from the
 * "Sjt" preferences as a Cookie header. A code of "200" in the reply is accepted silently. Any
 * other code shows the server message, and parse or network failures show fixed error strings.
 */
package com.bradanor.sjt.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 点赞列表
 */
public class ClickLikeListActivity extends BaseActivity {
	private EaseTitleBar titleBar;
	private String likeNickList;
	private TextView tvlikeNick;
	private RequestQueue mQueue;//volley队列
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_click_likelist_activity);
		mQueue = Volley.newRequestQueue(this);
		// Read before initEvents, which copies it into the TextView.
		likeNickList= getIntent().getStringExtra("TextPraiseNick");

		initViews();
		initEvents();

	}

	private void initViews() {
		tvlikeNick = (TextView) findViewById(R.id.like_nick);

	}

	private void initEvents() {
		// The title bar is looked up here, not in initViews; initEvents must still follow
		// initViews because it uses tvlikeNick.
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});
		tvlikeNick.setText(likeNickList);


	}


	/**
	 * 提交 addReceiver 请求
	 */
	private void setAdd(){
		// The dialog opened here is closed in both the success and the error listener, so it is
		// dismissed on either path.
		TipUtil.openProgressDialog("示例应用",
				this.getResources().getString(R.string.error_please_waitting),
				this);
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, "https://www.shop-demo.example/century/app/receiver/addReceiver",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Closed before parsing, so a malformed reply that throws below still
							// dismisses the dialog.
							TipUtil.closeProgressDialog();
							TipUtil.log("接口成功返回", response.toString(), 1);
							JSONTokener jsonParser = new JSONTokener(response);
							// 此时还未读取任何josn文本，直接读取就是一个JSONObject对象。
							JSONObject res = new JSONObject(jsonParser);
							// getString throws JSONException when "code" or "message" is missing;
							// the catch turns that into the service error toast.
							String code = res.getString("code");
							String message = res
									.getString("message");
							// The code is compared as a string; org.json's getString also turns a
							// numeric 200 into "200", so both forms match.
							if (code.equals("200")) {

							} else {
								TipUtil.showToast(message,
										ClickLikeListActivity.this, 1);
							}

						}catch (Exception ex) {
							ex.printStackTrace();
							TipUtil.showToast(
									ClickLikeListActivity.this.getResources().getString(
											R.string.error_service),
									ClickLikeListActivity.this, 1);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(
						ClickLikeListActivity.this.getResources().getString(
								R.string.error_network),
						ClickLikeListActivity.this, 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				//请求参数
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mainSharedPreferences = ClickLikeListActivity.this
						.getSharedPreferences("Sjt",
								ClickLikeListActivity.this.MODE_PRIVATE);
				// Falls back to an empty loginId when no user id has been saved.
				String userId = mainSharedPreferences.getString(
						"userId", "");
				map.put("loginId", userId);
				return map;
			}
			//传递header的参数，主要是cookie
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				//获取保存在本地的cookie
				SharedPreferences mainSharedPreferences = ClickLikeListActivity.this
						.getSharedPreferences("Sjt",
								ClickLikeListActivity.this.MODE_PRIVATE);
				String cookie = mainSharedPreferences.getString("cookie", "");
				String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
				HashMap<String, String> localHashMap = new HashMap<String, String>();
				//封装header参数，现在只有cookie
				String cookieValue = cookie + ";" + rememberMeValue;
				localHashMap.put("Cookie", cookieValue);
				return localHashMap;
			}

		};
		// Volley runs the request off the main thread and delivers both listeners on the main
		// thread, so the UI calls inside them are allowed.
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue so no queued request is dispatched after the activity is destroyed.
		mQueue.stop();
	}
}
