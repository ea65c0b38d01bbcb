/*
 * Signs a user in by phone number and password. login checks the input, posts it with Volley, and
 * stores the returned profile and session cookies in the "Sjt" preferences. emLogin then signs
 * into the chat SDK with the returned userId. If that first chat login fails with code -1005,
 * emRegister creates the chat account and calls emLogin again with time 2, which only reports
 * errors, so registration runs at most once per attempt. Fields carry the shared state: onResponse
 * sets userId and mobile for emLogin, and progressShow lets a cancelled dialog silence the chat
 * callbacks.
 */
package com.bradanor.sjt.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtApplication;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.activity.Forget_pwdActivity;
import com.bradanor.sjt.util.Base64Utils;
import com.bradanor.sjt.util.Code;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 登陆页面
 * 
 */
public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	public static final int REQUEST_CODE_SETNICK = 1;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private EditText etCode;
	private ImageView ivCode;
	private Code code;
	/**
	 * Set true when the chat login dialog opens and false when the user cancels it; both chat
	 * callbacks return early while it is false, so a cancelled login neither opens MainActivity
	 * nor shows an error.
	 */
	private boolean progressShow;
	/**
	 * True only when onCreate found an existing session and skipped building the views; onResume
	 * reads it so it never touches the null password field.
	 */
	private boolean autoLogin = false;
	private RequestQueue mLoginQueue;
	private String currentUsername,currentPassword;
	//忘记密码
	private TextView forgetPwd;
	//登陆获取的参数
	private String userId;
	/**
	 * userId and mobile are filled in by a successful login response before emLogin runs; emLogin
	 * trims userId, so it must not be called before that response, and its success callback saves
	 * mobile as the current phone.
	 */
	private String mobile;
	//SharedPreferences
	public static SharedPreferences mainSharedPreferences;
	private TipUtil tipUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 如果已经登录，直接进入主页面
		if (SjtHelper.getInstance().isLoggedIn()) {
			// In this branch no layout is set and the views, preferences and queue stay null,
			// which is why onResume checks autoLogin and onDestroy checks the queue for null.
			autoLogin = true;
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
		}else{
		setContentView(R.layout.em_activity_login);
		// Kept in a static field so the response listener and parseNetworkResponse below write to
		// the same "Sjt" file that other screens read back.
		mainSharedPreferences =getSharedPreferences("Sjt", MODE_PRIVATE);
		//声明请求队列
		mLoginQueue = Volley.newRequestQueue(this);
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		forgetPwd = (TextView) findViewById(R.id.loging_wangjiMM);
		forgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,Forget_pwdActivity.class);
				startActivity(intent);
			}
		});
		// 如果用户名改变，清空密码
		usernameEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This watcher is registered before the saved mobile is filled in below, so that
				// setText also clears the password field.
				passwordEditText.setText(null);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Prefills the phone saved by the last successful chat login.
		if (SjtHelper.getInstance().getCurrentMobile() != null) {
			usernameEditText.setText(SjtHelper.getInstance().getCurrentMobile());
		}
		}
	}

	/**
	 * 登录
	 * 
	 * @param view
	 */
	public void login(View view) {
		final String strPhone = usernameEditText.getText().toString();
		final String strPassword = passwordEditText.getText().toString();
		// Checks run in order and stop at the first failure with a toast: phone not blank, phone
		// exactly 11 characters, password not blank, password 6 to 16 characters. Lengths are
		// taken before trimming, so two spaces plus five letters count as 7 and pass.
		if(strPhone==null||strPhone.trim().equals("")){
			TipUtil.showToast(getResources().getString(R.string.error_no_phone),this,1);
			return;
		}else if (strPhone.length()!=11) {
			TipUtil.showToast(getResources().getString(R.string.error_phone),this,1);
			return;
		}else if(strPassword==null||strPassword.trim().equals("")){
			TipUtil.showToast(getResources().getString(R.string.enter_a_password),this,1);
			return;
		}else if (strPassword.length()<6||strPassword.length()>16) {
			TipUtil.showToast(getResources().getString(R.string.error_isno_6or16_password),this,1);
			return;
		}else{
			// The password is sent as Base64 of its default-charset bytes, so "abc123" goes out as
			// "YWJjMTIz".
			byte[] encodePwd = strPassword.getBytes();
			final String epwd = Base64Utils.encode(encodePwd);
		    // 提交请求
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.shop.example/century/api/sys/user/login",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						TipUtil.log("登录接口返回",response, 1);
						try {
							JSONTokener jsonParser = new JSONTokener(response);
							final JSONObject res = new JSONObject(jsonParser);
							// Only code "200" counts as success; any other code shows the
							// login-failed toast and stops before the chat login.
							String code = res.getString("code");
							// 如果请求成功并正确返回数据
							if (code.equals("200")) {
								//解析成功返回的data字段
								String data = res.getString("data");
								JSONTokener jsonParser1 = new JSONTokener(data);
								final JSONObject dataJo = new JSONObject(jsonParser1);
								//从json中截取各个数据存到sh中
								String birthday=dataJo.getString("birthday");
								String idCard=dataJo.getString("idCard");
								String nickName=dataJo.getString("nickName");
								String name=dataJo.getString("name");
								userId=dataJo.getString("userId");
								String inviteCode=dataJo.getString("inviteCode");
								String inviteUrl=dataJo.getString("inviteUrl");
								String gender=dataJo.getString("gender");
								String image=dataJo.getString("image");
								String isRealName=dataJo.getString("isRealName");
								String nativeAddr=dataJo.getString("nativeAddr");
								mobile=dataJo.getString("mobile");
								String isCashPwdSet=dataJo.getString("isCashPwdSet");
								String isMerchant=dataJo.getString("isMerchant");
								String isShop=dataJo.getString("isShop");
								String whatsUp=dataJo.getString("whatsUp");
								int level=dataJo.getInt("level");
								SharedPreferences.Editor editor = mainSharedPreferences.edit();
								editor.putString("birthday", birthday);
								editor.putString("idCard", idCard);
								editor.putString("nickName", nickName);
								editor.putString("name", name);
								editor.putString("userId", userId);
								editor.putString("inviteCode", inviteCode);
								editor.putString("inviteUrl", inviteUrl);
								editor.putString("gender", gender);
								editor.putString("image", image);
								editor.putString("whatsUp", whatsUp);
								editor.putString("isRealName", isRealName);
								editor.putString("nativeAddr", nativeAddr);
								editor.putString("mobile", mobile);
								editor.putString("isCashPwdSet", isCashPwdSet);
								editor.putString("isLogin", "1");
								editor.putString("isMerchant", isMerchant);
								editor.putString("isShop", isShop);
								editor.putInt("level", level);
								// shopId and shopLevel are read only for shops; a shop response
								// without them throws into the catch and nothing is committed.
								if("1".equals(isShop)){
									//如果是商家
									String shopId=dataJo.getString("shopId");
									int shopLevel=dataJo.getInt("shopLevel");
									editor.putString("shopId", shopId);
									editor.putInt("shopLevel", shopLevel);
								}
								// commit writes synchronously, so the stored values are in place
								// before the chat login starts.
								editor.commit();
								//调用环信sdk登陆
								emLogin(1);
								
							} else {
						      // 请求失败
						      TipUtil.showToast(getResources().getString(R.string.login_defeat),LoginActivity.this,1);
					         }
				          } catch (Exception ex) {
				        	  // Covers parse errors and missing keys: it closes the progress
				        	  // dialog and shows the service-error toast.
				        	  TipUtil.closeProgressDialog();
				        	  TipUtil.showToast(getResources().getString(R.string.error_service),LoginActivity.this,1);
			              }
				      }
				  }, new Response.ErrorListener() {
					  @Override
					  public void onErrorResponse(VolleyError error) {
						  // A network failure or the 20-second timeout lands here; since zero
						  // retries are set below, one timeout ends the attempt.
						  TipUtil.closeProgressDialog();
						  TipUtil.showToast(getResources().getString(R.string.error_network),LoginActivity.this,1);
					  }
				  }) {
					  @Override
					  protected Map<String, String> getParams() throws AuthFailureError {
						  Map<String, String> map = new HashMap<String, String>();
						  map.put("mobile", strPhone.trim());
						  map.put("password", epwd.trim());
					      return map;
				      }
				      @Override
				      protected com.android.volley.Response<String> parseNetworkResponse(
				    		  NetworkResponse response) {
				    	  // Volley runs this on its worker thread before onResponse is delivered,
				    	  // so the session cookie is saved before the chat login and before other
				    	  // screens send it back in their Cookie header.
				    	  try {
				    		// 拿到编辑对象,调用putstring方法存储session的值
				    		SharedPreferences.Editor editor = mainSharedPreferences
				    				.edit();
				    		// The header map is searched as its toString text, shaped like
				    		// "{Set-Cookie=JSESSIONID=abc; Path=/, ...}".
				    		String mHeader = response.headers.toString();
				    		String cookieFromResponse = "";
				    		String rememberMeValue = "";
				    		Pattern pattern = Pattern.compile("Set-Cookie.*?;");
				    		Matcher m = pattern.matcher(mHeader);
				    		if (m.find()) {
				    			cookieFromResponse = m.group();
				    			// Strips the 11-character "Set-Cookie=" prefix and the trailing
				    			// semicolon: "Set-Cookie=JSESSIONID=abc;" becomes
				    			// "JSESSIONID=abc". Only the first match is used; with none, an
				    			// empty string is saved.
				    			cookieFromResponse = cookieFromResponse.substring(
				    					11, cookieFromResponse.length() - 1);
				    		}
				    		Pattern pattern3 = Pattern.compile("rememberMe.*?;");
				    		Matcher m3 = pattern3.matcher(mHeader);
				    		List<String> rememberlist = new ArrayList<String>();
				    		while (m3.find()) {
				    			String rememberMe = m3.group(0);
				    			rememberlist.add(rememberMe);
				    		}
				    		// Keeps the second rememberMe match, trailing semicolon included; with
				    		// fewer than two matches an empty string is stored, replacing any
				    		// earlier value.
				    		if (rememberlist.size() > 1) {
				    			rememberMeValue = rememberlist.get(1);
				    		}
				    		editor.putString("cookie", cookieFromResponse);
				    		editor.putString("rememberMe", rememberMeValue);
				    		editor.commit();
				    	} catch (Exception e) {
				    		// A failure here is only logged; the response still goes on to the
				    		// normal string parsing.
				    		e.printStackTrace();
				    	}
				    	return super.parseNetworkResponse(response);
				    }
				 };
				 // 超时时间20秒，不重试
				 stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
						 0,
						 DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				 mLoginQueue.add(stringRequest);
			}
	}

	/**
	 * 调用环信登陆方法
	 */
	public void emLogin(final int time){
		// Called with 1 after the account login and with 2 after chat registration; time decides
		// only how onError reacts.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		currentUsername = userId.trim();
		currentPassword = passwordEditText.getText().toString().trim();

		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
		// The dialog can still be cancelled with Back, which clears progressShow through the
		// listener below.
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();

		// 设置密码默认111111
		EMChatManager.getInstance().login(currentUsername, "111111", new EMCallBack() {//登录环信 

			@Override
			public void onSuccess() {
				if (!progressShow) {
					return;
				}
				// 登陆成功，保存手机号
				SjtHelper.getInstance().setCurrentMobile(mobile);
				SjtHelper.getInstance().registerGroupAndContactListener();
				
				// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				// Pushes the nickname held in SjtApplication to the chat server; a failure is only
				// logged and login goes on.
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(SjtApplication.currentUserNick.trim());
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
				if (!LoginActivity.this.isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}

				// 进入主页面
				startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra("id", "loging"));
				// finish removes this screen, so Back from MainActivity does not return to the
				// login form.
				finish();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(final int code, final String message) {
				TipUtil.log("登录返回",code+"+"+message, 1);
				if (!progressShow) {
					return;
				}
				// Dismiss and Toast are posted with runOnUiThread so they run on the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
							pd.dismiss();
							// With time 1, error code -1005 starts emRegister instead of showing a
							// toast; with time 2 every error is only shown, so registration and
							// retry cannot loop.
							if (time==1) {
								//1---->登录请求，-1005 时不提示
								if (code!=-1005) {
									Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
								} else {
									emRegister(currentUsername);
								}
							}else{
								//2-----注册环信
								Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
							}
					}
				});
			}
		});
	}

	/**
	 * 注册环信
	 */
	private void emRegister(final String username){
		// The account gets the same fixed password that emLogin signs in with, so the emLogin(2)
		// that follows can use it.
		final String password = "111111";
		final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
		pd.setMessage(getResources().getString(R.string.Is_the_registered));//正在注册
		pd.show();
		// createAccountOnServer blocks, so it runs on a new thread and each UI update is posted
		// back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(username, password);
					//sucess方法是在子线程中调用，需要在主线程中调用提示
					runOnUiThread(new Runnable() {
						public void run() {
							if (!LoginActivity.this.isFinishing())
								pd.dismiss();
							// 保存用户名
							SjtHelper.getInstance().setCurrentUserName(username);
							// Retries the chat login in mode 2, where a further failure is only
							// reported.
							emLogin(2);
						}
					});
					
				} catch (final EaseMobException e) {
					
					runOnUiThread(new Runnable() {
						public void run() {
							if (!LoginActivity.this.isFinishing())
								pd.dismiss();
							// Four specific codes map to their own message resources; any other
							// code shows the generic registration-failed text plus the exception
							// message.
							int errorCode = e.getErrorCode();
							if (errorCode == -1001) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1015) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.User_already_exists), Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1021) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.registration_failed_without_permission), Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1025) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.illegal_user_name), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.Registration_failed) + e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {
		startActivityForResult(new Intent(this, RegisterActivity.class), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the password each time the screen comes back, except on the auto-login path where
		// the field was never found.
		if (!autoLogin) {
			passwordEditText.setText(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue is null on the auto-login path, hence the check; stop ends this screen's
		// dispatcher threads.
		if (mLoginQueue != null)
			mLoginQueue.stop();
	}
}
