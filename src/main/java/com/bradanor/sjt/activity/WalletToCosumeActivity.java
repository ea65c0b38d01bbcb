/*
 * Runs a withdrawal screen that moves wallet balance to a bound bank card. Each onResume fetches
 * the balance and the card list, fills the amount and card views, and preselects the first card.
 * Tapping the pay-type row either opens a card picker or sends the user to AddBankActivity. Every
 * edit of the amount field is normalised, then triggers a fee request whose result is kept in
 * textFee. Submitting by the button or the keyboard's Next action validates the input and posts a
 * withdrawal with the selected card number. All three requests share one Volley queue, are tagged
 * with this activity, and send the login id and cookie read from the "Sjt" preferences.
 */
package com.bradanor.sjt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bradanor.sjt.adapter.ChoosePayAdapter;
import com.bradanor.sjt.entity.BankCard;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 类描述：提现页面
 */
public class WalletToCosumeActivity extends BaseActivity{
	
	//声明控件
	private Button btn_OK;
	/**
	 * Shows the wallet balance string returned by getBindBankCard.
	 */
	private EditText edtAmount;
	/**
	 * Withdrawal amount typed by the user; its TextWatcher trims it and requests the fee on every
	 * change.
	 */
	private EditText edtCosume;
	private ImageView imgBankLogo;
	private TextView tBankNanme,tBankNumber_Type;
	/**
	 * Displays the fee returned by getfee; it is cleared when the amount field becomes empty.
	 */
	private EditText edFee;
	
	private LinearLayout payTypeLayout;	//选择支付方式layout
	private RequestQueue mQueue;	//RequestQueue对象 volley框架类
	private EaseTitleBar titleBar;
	private final BankCard payBack = new BankCard();
	/**
	 * Cards parsed from the last getBindBankCard response, in server order. The same list object
	 * is handed to the adapter, so it is cleared and refilled in place and never replaced.
	 */
	private List<BankCard> mDatalist = new ArrayList<BankCard>();
	private ChoosePayAdapter adapter;	//自定义弹框下listview的适配器
	private ListView listView;
	private LinearLayout Layout_addBankPay;
	/**
	 * Created in onCreate before the adapter, because the adapter receives it; a message with what
	 * == 1 refreshes the card list.
	 */
	private Handler mHandler;
	private String aBankName,aBankNumber,aBankType;
	/**
	 * Balance text from the server; onCount parses it, so it must hold a number by the time the
	 * Next-key check runs.
	 */
	private String Bamount = "";
	/**
	 * Card number of the current selection, set by the first-card default or by the picker, and
	 * posted by withdraw as bankCardNo.
	 */
	private String BankCard = "";
	private String Cosume = "";
	/**
	 * Compared with the text_bankcard_type_2 string resource to block submission for that card
	 * type.
	 */
	private String BankCardType = "";				//记录当前选中的银行卡类型
	/**
	 * Last fee from getfee. While it is empty the Next-key path skips the balance check.
	 */
	private String textFee = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_wallet_tocosume);
		// One queue for every request on this screen; onDestroy cancels requests tagged with this
		// activity and then stops the queue.
		mQueue = Volley.newRequestQueue(WalletToCosumeActivity.this);
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Adapter refreshes are routed through this handler, so getBindBankCard signals a refresh
		// with a message rather than touching the adapter directly.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
			};
		};
		// Built after mHandler and mQueue exist, because both are passed in here.
		adapter = new ChoosePayAdapter(this,mDatalist,mQueue,mHandler,"0");
		initViews();
		initEvents();
	}
	private void initViews(){
		btn_OK = (Button)findViewById(R.id.c_btn_pay);
		edtAmount = (EditText)findViewById(R.id.c_amount);
		edtCosume = (EditText)findViewById(R.id.c_cosume);
		imgBankLogo = (ImageView)findViewById(R.id.c_yh_image);
		edFee = (EditText)findViewById(R.id.et_fee);
		tBankNanme = (TextView)findViewById(R.id.c_bankname);
		payTypeLayout = (LinearLayout) findViewById(R.id.c_layout_pay_type);
	}
	private void initEvents(){		
		// Submit check order: a card must be loaded, then the amount must be neither "" nor "0",
		// then the selected card must not be the blocked type. Only then is withdraw called. Input
		// such as "0.00" is not equal to "0" and passes this check.
		btn_OK.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Cosume = edtCosume.getText().toString();
			
				if(mDatalist.size() == 0){
					TipUtil.showToast(getResources().getString(R.string.error_please_add_bankcard), WalletToCosumeActivity.this, 1);
				}else{
					if(Cosume.equals("") || "0".equals(Cosume)){
						TipUtil.showToast(getResources().getString(R.string.error_please_input_cosume_amount), WalletToCosumeActivity.this, 1);
					}else if(BankCardType.equals(getResources().getString(R.string.text_bankcard_type_2))){
						TipUtil.showToast(getResources().getString(R.string.error_nonsupport_credit_card), WalletToCosumeActivity.this, 1);
					}else{
						withdraw(Cosume,BankCard);
					}
				}
		}
		});
		// Handles the keyboard's Next action with the same checks as the button, plus a balance
		// check. Returning true consumes the action; returning false for any other action leaves
		// it to the default handling.
		edtCosume.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					InputMethodManager inputmanger = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					Cosume = edtCosume.getText().toString();
					if(mDatalist.size() == 0){
						TipUtil.showToast(getResources().getString(R.string.error_please_add_bankcard), WalletToCosumeActivity.this, 1);
					}else{
						if(Cosume.equals("") || "0".equals(Cosume)){
							TipUtil.showToast(getResources().getString(R.string.error_please_input_cosume_amount), WalletToCosumeActivity.this, 1);
						}else if(BankCardType.equals(getResources().getString(R.string.text_bankcard_type_2))){
							TipUtil.showToast(getResources().getString(R.string.error_nonsupport_credit_card), WalletToCosumeActivity.this, 1);
						}else if(!"".equals(textFee) && onCount(textFee,Cosume,Bamount)){
							TipUtil.showToast(getResources().getString(R.string.error_balance_not_enough), WalletToCosumeActivity.this, 1);
						}else{
							withdraw(Cosume,BankCard);
						}
					}
					return true;
				}
				return false;
			}
		});
		// With cards loaded, this opens the picker dialog. With none, it disables the amount field
		// and opens AddBankActivity with type "2"; onResume refetches the list when the user comes
		// back.
		payTypeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDatalist.size() > 0){
					initData();
				}else{
					edtCosume.setFocusable(false);
					edtCosume.setEnabled(false);
					Intent intent = new Intent();
					Bundle bundle =new Bundle();
					bundle.putString("type", "2");
					intent.putExtras(bundle);				
					intent.setClass(WalletToCosumeActivity.this, AddBankActivity.class);
					startActivity(intent);
				}
			}
		});
		//对输入的金额进行控制：最多两位小数，去掉多余的前导0
		edtCosume.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//超过2位小数时截断
				if(s.toString().contains(".")){  
					if(s.length() - 1 - s.toString().indexOf(".") > 2){  
		        	s = s.toString().subSequence(0,s.toString().indexOf(".")+3);  
		        	// setText re-enters this watcher with the new text and fires afterTextChanged
		        	// again, so the fee request follows the corrected value.
		        	edtCosume.setText(s);  
		        	edtCosume.setSelection(s.length());  
		        }	
		        }  
		        // A lone "." becomes "0." and the cursor is placed after the point.
		        if(s.toString().trim().substring(0).equals(".")){  
		        	s = "0" + s;  
		        	edtCosume.setText(s);  
		        	edtCosume.setSelection(2);  
		        }  
		          
		        // A leading 0 may only be followed by a point. For "05", the character at index 1
		        // is "5", so the field is reset to "0"; "0.5" is left unchanged.
		        if(s.toString().startsWith("0") && s.toString().trim().length()>1){  
		        	if(!s.toString().substring(1,2).equals(".")){  
		        		edtCosume.setText(s.subSequence(0, 1));  
		        		edtCosume.setSelection(1);  
		        	 }  
		         }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(edtCosume.getText().toString().length() ==  0){
					edFee.setText("");
					TipUtil.showToast(getResources().getString(R.string.error_please_input_amount), WalletToCosumeActivity.this, 1);
				}else{
					getfee(edtCosume.getText().toString());
				}
			}
		});
	}
//	************获取绑定的银行卡接口**************
	private void getBindBankCard(){
		// The parsed response needs "code", "message" and a "data" object. A missing key throws
		// JSONException, which shows the service-error toast.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://www.wallet-app.example/app/account/getPayMethodInfo",new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					TipUtil.log("获取绑定的银行卡接口成功返回",response.toString(), 1);	
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser); // 将json字符串转换为json对象
					String code = res.getString("code");
					String message = res.getString("message");
					JSONObject aData = res.getJSONObject("data");
					// The balance is read and shown before code is checked, so a non-200 reply
					// that still carries data.balance updates the field.
					Bamount = aData.getString("balance");
					edtAmount.setText(Bamount);
					if(code.equals("200")){			
						// The list is rebuilt from scratch on each successful reply, so repeated
						// onResume calls do not duplicate cards.
						mDatalist.clear();
						JSONArray bList = aData.getJSONArray("cardList");
						if (bList.length() != 0 ) {
								for (int i = 0; i < bList.length(); i++) {
									JSONObject item = (JSONObject) bList.get(i);
									final BankCard bankCard = new BankCard();
									bankCard.setBankCardNo(item.getString("bankCardNo"));
									bankCard.setPhone(item.getString("phone"));
									bankCard.setCardType(item.getString("accountType"));
									bankCard.setAvailable(item.getString("available"));
									bankCard.setLimit(item.getString("limit"));
									bankCard.setCardName(item.getString("cardName"));
									bankCard.setBankCode(item.getString("bankCode"));
									mDatalist.add(i, bankCard);				
								}
								// Asks the handler to call notifyDataSetChanged now that the
								// shared list has changed.
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
								// Both branches make the first card the current selection. When
								// its type matches text_bankcard_type_2, the bank-name label shows
								// the unsupported-credit-card message instead of the card name,
								// and submission will be refused.
								if(mDatalist.get(0).getCardType().equals(getResources().getString(R.string.text_bankcard_type_2))){
									aBankName = mDatalist.get(0).getCardName();
									aBankNumber = mDatalist.get(0).getBankCardNo();	
									aBankType = mDatalist.get(0).getBankCode();
									BankCardType = mDatalist.get(0).getCardType();
									BankCard = mDatalist.get(0).getBankCardNo();
									// The logo is found by position: the index of the card's
									// bankCode in the bankcode array is used in the bankicon typed
									// array. If no code matches, the previous image stays.
									String[] bankCodes = getResources().getStringArray(R.array.bankcode);		
									TypedArray ar = getResources().obtainTypedArray(R.array.bankicon);					  
									for (int j = 0; j < bankCodes.length; j++) {					
										if(bankCodes[j].toString().equals(mDatalist.get(0).getBankCode())){
											imgBankLogo.setImageResource(ar.getResourceId(j, 0));									
											break;
										}					
									}
									tBankNanme.setText(getResources().getString(R.string.error_nonsupport_credit_card));
								}else{
									aBankName = mDatalist.get(0).getCardName();
									aBankNumber = mDatalist.get(0).getBankCardNo();	
									aBankType = mDatalist.get(0).getBankCode();
									BankCardType = mDatalist.get(0).getCardType();
									BankCard = mDatalist.get(0).getBankCardNo();
									tBankNanme.setText(aBankName);		
									String[] bankCodes = getResources().getStringArray(R.array.bankcode);		
									TypedArray ar = getResources().obtainTypedArray(R.array.bankicon);					  
									for (int j = 0; j < bankCodes.length; j++) {					
										if(bankCodes[j].toString().equals(mDatalist.get(0).getBankCode())){
											imgBankLogo.setImageResource(ar.getResourceId(j, 0));									
											break;
										}					
									}
								}
								
							
							}else {
								// An empty card list leaves mDatalist empty, which makes the
								// submit paths ask for a card, and offers a jump to the add-card
								// screen.
								showAppayRes();
							}
						}
					else{
						TipUtil.showToast(message, WalletToCosumeActivity.this, 1);
					}
					} catch (JSONException ex) {
						ex.printStackTrace();
						TipUtil.showToast(getResources().getString(R.string.error_service), WalletToCosumeActivity.this, 1);
					}
				// Placed after the try/catch, so the progress dialog is closed on success, on a
				// non-200 code and on a parse failure alike.
				TipUtil.closeProgressDialog();
			}
			}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network), WalletToCosumeActivity.this, 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// The login id comes from the "userId" preference and is "" if it was never
				// stored.
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mainSharedPreferences = getSharedPreferences(
						"Sjt", Activity.MODE_PRIVATE);		
				String loginId =	mainSharedPreferences.getString("userId", "");			
				map.put("loginId", loginId);
				return map;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences mainSharedPreferences = getSharedPreferences(
						"Sjt", Activity.MODE_PRIVATE);		
				String jsessionid = mainSharedPreferences.getString("cookie","");
				String rememberMe = mainSharedPreferences.getString("rememberMe","");
					HashMap<String, String> localHashMap = new HashMap<String, String>();
				// The stored session cookie and rememberMe value are joined with ";" into one
				// Cookie header.
				String cookie = jsessionid + ";" + rememberMe;
					localHashMap.put("Cookie", cookie);			
					return localHashMap;
			}
		};
		// The activity is the tag that onDestroy's cancelAll(this) matches.
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}	
	//选择银行卡的弹框
	private void initData() {	
		// The dialog is shown before its window content is replaced with the custom layout; the
		// views are then looked up in that window.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.app_selectpay_alertdialog);
		TextView tv_title = (TextView)window.findViewById(R.id.tv_dialog_title);
		tv_title.setText(getResources().getString(R.string.tab_alertdialog_bankcard));
		listView = (ListView)window.findViewById(R.id.lv_listview);
		Layout_addBankPay = (LinearLayout)window.findViewById(R.id.layout_addbankpay);
		// Reuses the activity-wide adapter, so the picker lists the cards from the last
		// getBindBankCard reply.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
				// A card of type "02" is ignored: nothing is selected and the dialog stays open.
				// Any other card becomes the selection and updates the label and logo.
				if(!mDatalist.get(position).getCardType().equals("02")){
					
					aBankName = mDatalist.get(position).getCardName();
					aBankNumber = mDatalist.get(position).getBankCardNo();	
					aBankType = mDatalist.get(position).getBankCode();
					BankCardType = mDatalist.get(position).getCardType();
					tBankNanme.setText(aBankName);
				
					BankCard = mDatalist.get(position).getBankCardNo();
					String[] bankCodes = getResources().getStringArray(R.array.bankcode);		
					TypedArray ar = getResources().obtainTypedArray(R.array.bankicon);					  
					for (int j = 0; j < bankCodes.length; j++) {					
						if(bankCodes[j].toString().equals(mDatalist.get(position).getBankCode())){
							imgBankLogo.setImageResource(ar.getResourceId(j, 0));									
							break;
						}					
					}
					// Closed only after a selectable card is chosen.
					alertDialog.dismiss();	
				}
			}
		});	
		// The add-card row always opens AddBankActivity with type "2", even when cards exist.
		Layout_addBankPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle =new Bundle();
				bundle.putString("type", "2");
				intent.putExtras(bundle);
				intent.setClass(WalletToCosumeActivity.this, AddBankActivity.class);
				startActivity(intent);
				alertDialog.dismiss();				
			}
		});
	}
	//***********获取手续费接口***********************************
	private void getfee(final String amount){
		// Posts the trimmed amount with the login id. On a 200 code the fee string is stored in
		// textFee for onCount and shown in edFee.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://www.wallet-app.example/app/account/getfee",new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					TipUtil.log("获取绑定的银行卡接口成功返回",response.toString(), 1);	
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser); // 将json字符串转换为json对象
					String code = res.getString("code");
					String message = res.getString("message");
					JSONObject aData = res.getJSONObject("data");
					if(code.equals("200")){
						// textFee keeps the last successful fee; a later failed request does not
						// clear it.
						textFee =aData.getString("fee");
						edFee.setText(textFee);
					}else{
						TipUtil.showToast(message, WalletToCosumeActivity.this, 1);	
					}
					} catch (JSONException ex) {
						ex.printStackTrace();
						TipUtil.showToast(getResources().getString(R.string.error_service), WalletToCosumeActivity.this, 1);
					}
				TipUtil.closeProgressDialog();
			}
			}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network), WalletToCosumeActivity.this, 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mainSharedPreferences = getSharedPreferences(
						"Sjt", Activity.MODE_PRIVATE);		
				String loginId =	mainSharedPreferences.getString("userId", "");			
				map.put("loginId", loginId);
				map.put("amount", amount.trim());
				return map;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences mainSharedPreferences = getSharedPreferences(
						"Sjt", Activity.MODE_PRIVATE);		
				String jsessionid = mainSharedPreferences.getString("cookie","");
				String rememberMe = mainSharedPreferences.getString("rememberMe","");
					HashMap<String, String> localHashMap = new HashMap<String, String>();
				String cookie = jsessionid + ";" + rememberMe;
					localHashMap.put("Cookie", cookie);			
					return localHashMap;
			}
		};
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}
	
	/**
	 * The parameter BankCard hides the field of the same name; getParams posts this parameter
	 * value.
	 */
	private void withdraw(final String amount,final String BankCard){
		// Opened before the request is queued; both listeners close it.
		TipUtil.openProgressDialog("钱包助手", getResources().getString(R.string.error_please_waitting), WalletToCosumeActivity.this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://www.wallet-app.example/app/account/withdraw",new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					TipUtil.log("接口成功返回",response.toString(), 1);	
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser); // 将json字符串转换为json对象
					String code = res.getString("code");
					String message = res.getString("message");
					if(code.equals("200")){
						TipUtil.showToast(getResources().getString(R.string.error_depositors_submit_success), WalletToCosumeActivity.this, 1);
						Intent intent = new Intent();
						// On success WalletActivity is started with CLEAR_TOP, which removes the
						// activities above an existing WalletActivity instance, this screen
						// included, from the task.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(WalletToCosumeActivity.this, WalletActivity.class);
						startActivity(intent);
					}else{
						TipUtil.showToast(message, WalletToCosumeActivity.this, 1);	
					}
					} catch (JSONException ex) {
						ex.printStackTrace();
						TipUtil.showToast(getResources().getString(R.string.error_service), WalletToCosumeActivity.this, 1);
					}
				TipUtil.closeProgressDialog();
			}
			}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network), WalletToCosumeActivity.this, 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mainSharedPreferences = getSharedPreferences(
						"Sjt", Activity.MODE_PRIVATE);		
				String loginId =	mainSharedPreferences.getString("userId", "");			
				map.put("loginId", loginId);
				map.put("amount", amount.trim());
				map.put("bankCardNo", BankCard);
				return map;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences mainSharedPreferences = getSharedPreferences(
						"Sjt", Activity.MODE_PRIVATE);		
				String jsessionid = mainSharedPreferences.getString("cookie","");
				String rememberMe = mainSharedPreferences.getString("rememberMe","");
					HashMap<String, String> localHashMap = new HashMap<String, String>();
				String cookie = jsessionid + ";" + rememberMe;
					localHashMap.put("Cookie", cookie);			
					return localHashMap;
			}
		};
		stringRequest.setTag(this);
		mQueue.add(stringRequest);		
	}
	/**
	 * Non-cancelable prompt: "yes" opens AddBankActivity with type "2", and "no" only closes the
	 * prompt.
	 */
	public void showAppayRes() {
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.text_prompt));// 设置消息标题
		builder.setMessage(getResources().getString(R.string.error_noting_binding_bankcard));// 设置消息内容
		builder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();//关闭提示框
				Intent intent = new Intent();
				Bundle bundle =new Bundle();
				bundle.putString("type", "2");
				intent.putExtras(bundle);
				intent.setClass(WalletToCosumeActivity.this, AddBankActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();//关闭提示框
			}
		});	
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();   //创建提示框	 
		dialog.show();   //显示提示框
	}
	@Override
		public void onResume() {		
			super.onResume();
			getBindBankCard();
		}

		@Override
		protected void onDestroy() {
			// Cancels requests tagged with this activity, so their listeners do not run after the
			// activity is gone; stop then shuts down the queue's threads.
			mQueue.cancelAll(this);
			mQueue.stop();
			super.onDestroy();
		}
		
	//手续费加提现金额超过余额时返回true
		public boolean onCount(String fee,String cosume,String bamount){
			boolean exceeds = true;
			double aFee = Double.parseDouble(fee);
			double aCosume = Double.parseDouble(cosume);
			double aBamount = Double.parseDouble(bamount);
			// Example: fee 2.0 and amount 98.0 against a balance of 100.0 gives 100.0 > 100.0,
			// which is false, so the withdrawal may proceed.
			if((aFee + aCosume) > aBamount){
				exceeds = true;
			}else{
				exceeds = false;
			}	
			return exceeds;
		}
		}
