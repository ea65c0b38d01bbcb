/*
 * Shows a friend's profile for the id passed as the "username" intent extra. onCreate finds the
 * views and then attaches listeners that open the chat, homepage, remark-editing and avatar
 * screens, each with that id. Each onResume posts a friend-detail request through this activity's
 * Volley queue. The response fills the remark, nickname, phone and signature fields and turns on
 * up to five star or diamond icons according to the friend's level. Requests are tagged with the
 * activity, so onDestroy cancels any still pending before stopping the queue.
 */
package com.bradanor.sjt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.ui.ChatActivity;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.EaseTitleBar;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 个人详情
 */
public class NewMyTopActivity extends BaseActivity {
	/**
	 * Created in onCreate and owned by this screen; every request it carries is tagged with the
	 * activity, so onDestroy can cancel them all at once.
	 */
	private RequestQueue mQueue;
	/**
	 * Passed to TipUtil when the server answers with code 407.
	 */
	private Context mCpntext;// 此界面上下文

	private RoundedImageView Avatar;
	private TextView tvName;// 用户名
	private TextView tvComment;// 用户评语
	private Button btnChatRoom;// 聊天室
	private TextView tvNick;// 昵称
	/**
	 * The friend's id. It is passed as "userId" to every screen opened from here and sent as the
	 * friendId form field.
	 */
	private String userName;// 用户名
	private LinearLayout layoutSetNick;// 设置备注
	private LinearLayout layoutToHome;// 查看主页
	private EditText edSetNick;
	private Button btnSetSuccee;
	private Button btnSetDiss;
	private TextView tvPhome;// 电话号码
	private TextView tvRemark;// 备注
	private EaseTitleBar titleBar;

	private TextView tvWhatsUp;// 好友签名
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	/**
	 * Empty until a successful response sets it, so tapping the avatar before the first reply
	 * passes an empty image id.
	 */
	private String imageId = "";// 头像图片id
	/**
	 * Holds img1 to img5 in that order, so index i is the (i+1)th level icon; the level loops
	 * index straight into it.
	 */
	private List<ImageView> imgList = new ArrayList<ImageView>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_mytop_activity);

		mCpntext = this;

		mQueue = Volley.newRequestQueue(this);
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none.
		userName = getIntent().getExtras().getString("username");

		// Must run before initEvents, which attaches listeners to the views found here.
		initViews();
		initEvents();
	}

	private void initViews() {
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setTitle(getResources().getString(R.string.tab_new_mytop_details));
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		 btnChatRoom = (Button) findViewById(R.id.btn_to_chatroom);
		Avatar = (RoundedImageView) findViewById(R.id.mytop_touxiang_image);
		tvComment = (TextView) findViewById(R.id.mytop_comment);// 个性签名
		tvNick = (TextView) findViewById(R.id.mytop_nick);
		tvRemark = (TextView) findViewById(R.id.tv_remark);
		tvPhome = (TextView) findViewById(R.id.mytop_phome);
		layoutSetNick = (LinearLayout) findViewById(R.id.mytop_setlayout_nick);
		layoutToHome = (LinearLayout) findViewById(R.id.mytop_layout_tohome);

		tvWhatsUp = (TextView) findViewById(R.id.tv_whatsup);

		img1 = (ImageView) findViewById(R.id.img_1);
		img2 = (ImageView) findViewById(R.id.img_2);
		img3 = (ImageView) findViewById(R.id.img_3);
		img4 = (ImageView) findViewById(R.id.img_4);
		img5 = (ImageView) findViewById(R.id.img_5);

		imgList.add(img1);
		imgList.add(img2);
		imgList.add(img3);
		imgList.add(img4);
		imgList.add(img5);

	}

	private void initEvents() {
		btnChatRoom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewMyTopActivity.this, ChatActivity.class).putExtra("userId", userName));
			}
		});

		layoutToHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewMyTopActivity.this, HomepageActivity.class)
						.putExtra("userId", userName));
			}
		});

		layoutSetNick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the currently shown remark, trimmed. When that screen closes, onResume
				// fetches the details again, so an edited remark shows up.
				startActivity(new Intent(NewMyTopActivity.this, RemarkActivity.class).putExtra("userId", userName)
						.putExtra("remark", tvRemark.getText().toString().trim()));
			}
		});

		// The avatar is only loaded for a non-empty id; otherwise the layout's default image
		// stays.
		if (userName != null && !"".equals(userName)) {
			EaseUserUtils.setUserAvatar(this, userName, Avatar);
		}

		Avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewMyTopActivity.this, ImageShowActivity.class);
				intent.putExtra("imgid", imageId);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, not only the first, so the data is fetched again after returning
		// from any child screen. Each call opens a new progress dialog.
		friendDetail();
	}

	/**
	 * Builds a dialog from app_updatenick_alertdialog. Both of its buttons only dismiss it, and
	 * the text in the field is not read.
	 */
	public void showAppayRes() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.app_updatenick_alertdialog, null);
		alertDialog.setView(layout);
		alertDialog.show();
		// 得到对话框的窗口
		Window dialogWindow = alertDialog.getWindow();

		// This runs after show() because the window's content is set at that point; it replaces
		// the view given to setView.
		dialogWindow.setContentView(R.layout.app_updatenick_alertdialog);
		edSetNick = (EditText) dialogWindow.findViewById(R.id.username);
		btnSetDiss = (Button) dialogWindow.findViewById(R.id.btn_diss);
		btnSetSuccee = (Button) dialogWindow.findViewById(R.id.btn_succee);
		btnSetSuccee.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		btnSetDiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	// 个人详情接口
	private void friendDetail() {
		// Closed either at the start of onResponse or in the error listener, so exactly one of the
		// two dismisses it.
		TipUtil.openProgressDialog("星辰", getResources().getString(R.string.error_please_waitting), this);
		
		StringRequest myTopRequest = new StringRequest(Method.POST, "https://app.example/century/app/friend/friendDetail",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) { // 请求成功监听
						try {
							// Closed before parsing, so a malformed body still removes the dialog
							// before the catch shows its toast.
							TipUtil.closeProgressDialog();
							TipUtil.log("好友详情", response.toString(), 1);

							// 解析服务器响应json字符串
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);

							String code = res.getString("code"); // 返回码
							String message = res.getString("message"); // 返回信息
							// This is not an else-if. For "407", the TipUtil dialog opens and then
							// the 200 check below fails, so the server message is also shown as a
							// toast.
							if (code.equals("407")) {
								TipUtil.showAppayRes(mCpntext);
							}
							if (code.equals("200")) {
								// 成功
								JSONObject data = res.getJSONObject("data");
								// Each getString throws JSONException when its key is missing, and
								// the catch then shows the service error. The four text fields are
								// set before level is read, so a missing level leaves them filled
								// and still shows the toast.
								String friendRemark = data.getString("remark");
								String nickName = data.getString("nickName");
								String mobile = data.getString("mobile");
								String whatsUp = data.getString("whatsUp");
								// Only checks that shopId exists; a reply without it goes to the
								// catch.
								data.getString("shopId");
								String isShop = data.getString("isShop");
								imageId = data.getString("imageId");
								tvRemark.setText(friendRemark);
								tvNick.setText(nickName);
								tvPhome.setText(mobile);
								tvWhatsUp.setText(whatsUp);
								int level = data.getInt("level");

								// Only the exact string "0" counts as a non-merchant; any other
								// isShop value takes the diamond branch.
								if ("0".equals(isShop)) {// 不是商家

									// The level is capped at the five available icons. For
									// example, level 8 lights all five and makes them blink.
									if (level > 5) {// 等级大于5：显示5颗黄星并闪烁
										for (int i = 0; i < 5; i++) {
											imgList.get(i).setVisibility(View.VISIBLE);
											imgList.get(i).setImageDrawable(
													NewMyTopActivity.this.getResources().getDrawable(R.mipmap.starorange2x));

											
											  // Fades from 10% to full opacity over one second and
											  // then back, repeating forever, so each icon pulses
											  // on a two-second cycle.
											  AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
											  animation.setDuration(1000);
											  animation.setRepeatCount(Animation.INFINITE);
											  animation.setRepeatMode(Animation.REVERSE);
										  		imgList.get(i).setAnimation(animation);
											    animation.start();
											 
										}
									} else {// 等级0-5：显示等级数量的黄星
										// Level 3 makes indices 0 to 2 visible; level 0 or a
										// negative level shows none. This loop only turns icons on
										// and never hides any.
										for (int i = 0; i < level; i++) {
											imgList.get(i).setVisibility(View.VISIBLE);
											imgList.get(i).setImageDrawable(
													NewMyTopActivity.this.getResources().getDrawable(R.mipmap.starorange2x));

										}
									}
								} else {// 是商家
									if (level > 5) {// 等级大于5：显示5颗钻石并闪烁
										for (int i = 0; i < 5; i++) {
											imgList.get(i).setVisibility(View.VISIBLE);
											// Blinking merchants use diamondmb2x, while lower
											// levels use diamondorange2x.
											imgList.get(i).setImageDrawable(NewMyTopActivity.this.getResources().getDrawable(R.mipmap.diamondmb2x));
											AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
											  animation.setDuration(1000);
											  animation.setRepeatCount(Animation.INFINITE);
											  animation.setRepeatMode(Animation.REVERSE);
										  		imgList.get(i).setAnimation(animation);
											    animation.start();
										}
									} else {// 等级0-5：显示等级数量的钻石
										for (int i = 0; i < level; i++) {
											imgList.get(i).setVisibility(View.VISIBLE);
											imgList.get(i).setImageDrawable(NewMyTopActivity.this.getResources().getDrawable(R.mipmap.diamondorange2x));
										}
									}
								}
							} else {// 失败
								// Every code other than "200", including "407", ends here and
								// shows the server's message.
								TipUtil.showToast(message, NewMyTopActivity.this, Toast.LENGTH_LONG);
							}
						} catch (Exception e) {
							// 请求返回数据格式错误
							e.printStackTrace();
							// Catches any exception in the handler, not only JSON errors, and
							// reports it as a service error.
							TipUtil.showToast(getResources().getString(R.string.error_service), NewMyTopActivity.this, Toast.LENGTH_LONG);
						}
					}
				}, new Response.ErrorListener() {
					// 请求错误监听
					@Override
					public void onErrorResponse(VolleyError error) {
						TipUtil.showToast(getResources().getString(R.string.error_network), NewMyTopActivity.this, Toast.LENGTH_LONG);
						TipUtil.closeProgressDialog();
					}

				}) {
			// Sent as POST form fields. loginId is the signed-in user's id from the "Sjt"
			// preferences, or empty if none is stored.
			protected Map<String, String> getParams() throws AuthFailureError {
				// 提交表单参数
				SharedPreferences settings = getSharedPreferences("Sjt", 0);
				String userId = settings.getString("userId", "");
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("loginId", userId);
				params.put("friendId", userName);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// COOKIE
				SharedPreferences mMainSharedPreferences = getSharedPreferences("Sjt", 0);
				// The stored cookie and rememberMe values are joined with a semicolon into one
				// Cookie header, so the server sees both.
				String cookie = mMainSharedPreferences.getString("cookie", "");
				String rememberMe = mMainSharedPreferences.getString("rememberMe", "");
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", cookie + ";" + rememberMe);
				return headers;
			}
		};
		// The tag lets onDestroy cancel this request through cancelAll(this).
		myTopRequest.setTag(this);
		mQueue.add(myTopRequest);
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled first so that none of their listeners run against a
		// destroyed activity; only then is the queue stopped.
		mQueue.cancelAll(this);
		mQueue.stop();
		super.onDestroy();
	}

}
