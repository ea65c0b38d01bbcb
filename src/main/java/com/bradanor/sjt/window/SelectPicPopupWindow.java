/*
 * Shows a bottom popup that takes a cash password and pays a merchant. The OK button and the
 * password grid filling up both call pay with the merchant id and amounts captured by the
 * constructor. pay posts the encoded password, stored user id, amounts and session cookie to the
 * applyConsume endpoint through the window's own Volley queue. A "200" reply hides the keyboard,
 * dismisses the popup and opens ChatActivity for the merchant's user, while any other code only
 * shows the server message. showAppayRes offers a separate confirm dialog that leads to
 * MerchantActivity.
 */
package com.bradanor.sjt.window;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.bradanor.sjt.activity.MerchantActivity;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.ui.ChatActivity;
import com.bradanor.sjt.util.Base64Utils;
import com.bradanor.sjt.util.TipUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SelectPicPopupWindow extends PopupWindow {
	private Button  btn_ok;
	private GridPasswordView gpvCashPwd;
	private TextView  forger_pwd;
	private View mMenuView;
	private String cashPwd="",ComeNumber,webHost="";
	private Context mContext;
	private RequestQueue mQueue;
	/**
	 * Held only so a successful payment can open the chat with this merchant's user id.
	 */
	private MerchantList aMerchant;
	public SelectPicPopupWindow(Activity context,final String MerchantId,final String discount,
								final String discountAmount, final String orderAmount, final String mBlance, MerchantList merchantList) {
		super(context);
		mContext=context;
		aMerchant=merchantList;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.sjt_payok_item, null);
		mQueue = Volley.newRequestQueue(mMenuView.getContext());
		gpvCashPwd=(GridPasswordView) mMenuView.findViewById(R.id.pay_cashpwd);
		forger_pwd=(TextView) mMenuView.findViewById(R.id.sjt_forget_pwd);
		forger_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// setpwd "3" is passed to the reset screen, while RechargePopupWindow opens the
				// same screen without this extra.
				intent.putExtra("setpwd","3");
				intent.setClass(mContext, Forget_pwdPayActivity.class);
				mContext.startActivity(intent);
			}
		});
		btn_ok=(Button) mMenuView.findViewById(R.id.btn_payok);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				pay(gpvCashPwd.getPassWord(),MerchantId,discount,discountAmount,orderAmount,mBlance);
			}
		});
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
				
				// Top of pop_layout within mMenuView; releasing above it, for example y=80 against
				// a top of 200, dismisses, while y=250 does not.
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

		gpvCashPwd.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onChanged(String psw) {

			}

			@Override
			public void onMaxLength(String psw) {
				// Fires as soon as the grid holds its maximum digits and submits without a button
				// press; psw is ignored and the grid is read again.
				pay(gpvCashPwd.getPassWord(),MerchantId,discount,discountAmount,orderAmount,mBlance);
			}
		});

	}
	
	private void pay(final String cashPwd,final String MerchantId,final String discount,
					 final String discountAmount, final String orderAmount,final String mBlance){
		byte[] encodePwd=cashPwd.getBytes();
		final String pwd=Base64Utils.encode(encodePwd);
		// Disabled until the response or error listener re-enables it, blocking repeat presses
		// while the request is in flight.
		btn_ok.setEnabled(false);
		TipUtil.openProgressDialog("世纪通", mContext.getResources().getString(R.string.error_please_waitting), mContext);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.paycenter.example/century/app/account/applyConsume",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Closed and re-enabled before parsing, so a reply that throws
							// JSONException still leaves the popup usable.
							TipUtil.closeProgressDialog();
							btn_ok.setEnabled(true);
							TipUtil.log("确认支付接口成功返回",response.toString(),1);
							JSONTokener jsonParser = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonParser);
							String code=res.getString("code");
							String message=res.getString("message");
							if(code.equals("200")){
								// The keyboard is hidden while the grid is still attached to the
								// popup's window, before dismiss removes it.
								InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(gpvCashPwd.getWindowToken(), 0);
								dismiss();
								mContext.startActivity(new Intent(mContext, ChatActivity.class).putExtra("userId",aMerchant.getUserId()));
							}else{
								// Unlike in RechargePopupWindow, a non-200 code keeps the popup
								// open for another attempt.
								TipUtil.showToast(message,mContext,1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							TipUtil.showToast(mContext.getResources().getString(R.string.error_service),mContext,1);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(mContext.getResources().getString(R.string.error_network),mContext,1);
				TipUtil.closeProgressDialog();
				btn_ok.setEnabled(true);
			}
		}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls getParams when building the POST body; loginId and payerId both
				// hold the stored userId, or an empty string if none is stored.
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mainSharedPreferences=mContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String userId=mainSharedPreferences.getString("userId", "");

				map.put("loginId", userId);
				map.put("payerId", userId);
				map.put("cashPwd", pwd);
				map.put("recieverId", MerchantId);
				map.put("orderAmount", orderAmount);
				map.put("discount", discount);
				// The same discountAmount fills two fields, so "45.00" sends discountAmount=45.00
				// and accountAmount=45.00; concatenating with an empty string turns a null into
				// the text "null".
				map.put("discountAmount", discountAmount+"");
				map.put("accountAmount", discountAmount+"");
				// cardAmount and fee are fixed at "0", and payMethod at "3", for every request.
				map.put("cardAmount", "0");
				map.put("fee", "0");
				map.put("payMethod", "3");
				return map;

			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences mainSharedPreferences=mContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				String cookie=mainSharedPreferences.getString("cookie", "");
				String rememberMeValue=mainSharedPreferences.getString("rememberMe", "");
				HashMap<String, String> localHashMap = new HashMap<String, String>();
				// Joins cookie and rememberMe with a semicolon, so "a=1" and "r=2" give "a=1;r=2";
				// with neither stored, the header is ";".
				String cookieValue=cookie+";"+rememberMeValue;
				localHashMap.put("Cookie", cookieValue);
				return localHashMap;
			}
		};
		// 20000 ms timeout and 0 retries, so Volley never re-sends a slow payment POST
		// automatically.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest);
	}

	/**
	 * Shows res in a dialog whose confirm button closes it and opens MerchantActivity with payType
	 * "2", clearing activities above an existing instance.
	 */
	public void showAppayRes(String res) {
		new AlertDialog.Builder(mContext).setMessage(res).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent intent=new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("payType","2");
				intent.setClass(mContext, MerchantActivity.class);
				mContext.startActivity(intent);
			}
		}).show();
	}

}
