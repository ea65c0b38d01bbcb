/*
 * Shows a bottom payment popup that takes a cash password and submits one order payment. The OK
 * button and the password grid filling up both call pay with the constructor's Code and orderNo.
 * pay posts the encoded password, stored user id and session cookie through the window's own
 * Volley queue; a "200" reply opens PaySuccessActivity, and any other code shows the server
 * message and dismisses. From submission until a reply or error arrives, the OK button is disabled
 * and a progress dialog is shown.
 */
package com.bradanor.sjt.window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.Forget_pwdPayActivity;
import com.bradanor.sjt.activity.PaySuccessActivity;
import com.bradanor.sjt.util.Base64Utils;
import com.bradanor.sjt.util.TipUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RechargePopupWindow extends PopupWindow {
	private Button  btn_ok;
	private GridPasswordView gpvCashPwd;
	private TextView  forger_pwd;
	private View mMenuView;
	private String type="3",cashPwd="",ComeNumber,webHost="";
	private Context mContext;
	private RequestQueue mQueue;
	
	/**
	 * Code and orderNo are captured by the listeners below and become the verificationCode and
	 * orderNo form fields of every payment request this window sends.
	 */
	public RechargePopupWindow(Activity context,View.OnClickListener itemsOnClick,final String Code,final String orderNo,final String verificationCode,String Mobile) {
		super(context);
		mContext=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.sjt_payok_item, null);
		Log.d("n00000000000000", orderNo+"!!!!!!");
		mQueue = Volley.newRequestQueue(mMenuView.getContext());
		gpvCashPwd=(GridPasswordView) mMenuView.findViewById(R.id.pay_cashpwd);
		btn_ok=(Button) mMenuView.findViewById(R.id.btn_payok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				pay(Code,gpvCashPwd.getPassWord(),orderNo);
			}
		});//设置按钮监听

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

		//点击弹出框外部时销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				// Top of pop_layout in mMenuView coordinates; a release at y=80 against a top of
				// 200 dismisses, while y=250 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});
		forger_pwd=(TextView) mMenuView.findViewById(R.id.sjt_forget_pwd);

		forger_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mContext, Forget_pwdPayActivity.class);
				mContext.startActivity(intent);
			}
		});
		gpvCashPwd.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onChanged(String psw) {

			}

			@Override
			public void onMaxLength(String psw) {
				// Submits automatically as soon as the grid is full, ignoring psw and reading the
				// grid again, so it sends the same values a button press would.
				pay(Code,gpvCashPwd.getPassWord(),orderNo);
			}
		});

	}

	private void pay(final String verificationCode,final String cashPwd,final String orderNo){
		byte[] encodePwd=cashPwd.getBytes();
		final String pwd=Base64Utils.encode(encodePwd);
		// Disabled here and re-enabled in both the response and error listeners, blocking repeat
		// button presses while the request is in flight.
		btn_ok.setEnabled(false);
		TipUtil.openProgressDialog("世纪通", mContext.getResources().getString(R.string.error_please_waitting), mContext);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.paycenter.example/century/app/account/pay",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The dialog is closed and the button re-enabled before parsing, so a
							// malformed reply that throws JSONException still leaves the popup
							// usable.
							TipUtil.closeProgressDialog();
							btn_ok.setEnabled(true);
							TipUtil.log("确认充值接口成功返回",response.toString(),1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
							String code=res.getString("code");
							String message=res.getString("message");
							// Only a code equal to "200" counts as success; for example "500"
							// shows the server's message and dismisses the popup.
							if(code.equals("200")){
								JSONObject  dataJson=res.getJSONObject("data");
								String newOrderNo=dataJson.getString("orderNo");
								Intent intent = new Intent(mContext, PaySuccessActivity.class);// 新建一个Intent对象
								Bundle bundle=new Bundle();
								// type is always "3" here, and the order number forwarded is the
								// one returned by the server, not the one sent.
								bundle.putString("type", type);
								bundle.putString("orderNo", newOrderNo);
								intent.putExtras(bundle);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mContext.startActivity(intent);
							}else{
								TipUtil.showToast(message,mContext,1);
								dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							TipUtil.showToast(mContext.getResources().getString(R.string.error_service),mContext,1);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure keeps the popup open; the toast, the dialog close and the
				// button re-enable leave it ready for another attempt.
				TipUtil.showToast(mContext.getResources().getString(R.string.error_network),mContext,1);
				TipUtil.closeProgressDialog();
				btn_ok.setEnabled(true);
			}
		}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls getParams when building the POST body; loginId falls back to an
				// empty string when no userId is stored in the Sjt preferences.
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mainSharedPreferences=mContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String userId=mainSharedPreferences.getString("userId", "");
				map.put("loginId", userId);
				map.put("verificationCode", verificationCode);
				map.put("orderNo", orderNo);
				map.put("cashPwd", pwd);
				return map;

			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences mainSharedPreferences=mContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String cookie=mainSharedPreferences.getString("cookie", "");
				String rememberMeValue=mainSharedPreferences.getString("rememberMe", "");
				HashMap<String, String> localHashMap = new HashMap<String, String>();
				// Joins the two stored values with a semicolon, so "a=1" and "r=2" give "a=1;r=2";
				// with neither stored, the header is just ";".
				String cookieValue=cookie+";"+rememberMeValue;
				localHashMap.put("Cookie", cookieValue);
				return localHashMap;
			}
		};
		// 20000 ms timeout with 0 retries, so a slow payment POST is not re-sent automatically.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest);
	}

}
