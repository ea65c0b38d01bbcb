/*
 * Shows the locally stored invitation and notification messages, each filled in with the sender's
 * profile from the server. onCreate loads the messages from InviteMessgeDao and sends one
 * userDetail request per message. Each reply with code "200" sets the message's nick, avatar,
 * mobile and user and appends it to mDate, the list the adapter shows. Each reply that parses
 * posts message 1 to mHandler, which refreshes the adapter and closes the progress dialog. The
 * requests reuse the userId and session cookies the login screen saved in the "Sjt" preferences.
 */
package com.bradanor.sjt.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.adapter.NewFriendsMsgAdapter;
import com.bradanor.sjt.db.InviteMessgeDao;
import com.bradanor.sjt.domain.InviteMessage;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 申请与通知
 * 
 */
public class NewFriendsMsgActivity extends BaseActivity {

	private ListView listView;
	private NewFriendsMsgAdapter adapter;
	private Context mContext;
	private Handler mHandler;
	private RequestQueue mQueue;
	/**
	 * Starts empty and grows as replies arrive, so rows appear in reply order rather than stored
	 * order, and messages whose lookup fails are never shown.
	 */
	private List<InviteMessage> mDate=new ArrayList<InviteMessage>();
	InviteMessgeDao dao = new InviteMessgeDao(this);
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_new_friends_msg);
		mQueue= Volley.newRequestQueue(this);
		mHandler =new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 1 is handled; adapter is already set here because Volley delivers
				// replies to the main thread only after onCreate has returned.
				switch (msg.what) {
				    case 1:
				    	adapter.notifyDataSetChanged();
				    	TipUtil.closeProgressDialog();
					  break;
				}
			}
		};
		//获取当前登录人的申请与通知中的信息
		List<InviteMessage> msgs = dao.getMessagesList();
		
		// With no stored messages, the empty DAO list becomes the adapter's list and no request is
		// sent.
		if(msgs.size()==0){
			mDate=msgs;
		}else{
			for (int i=0;i<msgs.size();i++) {
				GetOneFriendData(msgs.get(i),i);
			}
		}
		inView();
		// 设置adapter
		adapter=new NewFriendsMsgAdapter(this,1,mDate,mQueue);
		listView.setAdapter(adapter);
		// 设置申请信息为已读
		dao.saveUnreadMessageCount(0);
	}
	@Override
	public void back(View view) {
		finish();
	}
	public void inView(){
		listView = (ListView) findViewById(R.id.list);
	}
	/*获取好友信息*/
	public void GetOneFriendData(final InviteMessage msg,final int i){
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				  "https://www.shop.example/century/app/sys/user/userDetail",
					new Response.Listener<String>() {
				    	@Override
				        public void onResponse(String response) {
				    		try {
							   TipUtil.log("获取好友信息",response.toString(), 1);
							   JSONTokener jsonParser =  new JSONTokener(response);
							   JSONObject res = new JSONObject(jsonParser);
							   String code=res.getString("code");
							   String message=res.getString("message");
							   JSONObject aData=res.getJSONObject("data");
							   // data is read before code is checked, so a reply without a data
							   // object goes to the catch and its service-error toast instead of
							   // showing its own message.
							   if(code.equals("200")){
								   String userId=aData.getString("userId");
								   String nick=aData.getString("nickName");
								   String initialLetter=aData.getString("nickInitialLetter");
								   String mobile=aData.getString("mobile");
								   String imageId=aData.getString("image");
								   String imageUrl=aData.getString("imageUrl");
								   EaseUser user=new EaseUser(userId);
								   user.setNick(nick);
								   user.setInitialLetter(initialLetter);
								   user.setMobile(mobile);
								   user.setAvatarid(imageId);
								   user.setAvatar(imageUrl);
								   msg.setNick(nick);
								   msg.setAvatar(imageId);
								   msg.setMobile(mobile);
								   // The adapter gets both the flat fields and a full EaseUser for
								   // the sender.
								   msg.setUser(user);
								   mDate.add(msg);
							   }else{
								   TipUtil.showToast(message, NewFriendsMsgActivity.this, 1);
							   }
							   // Sent on both success and a non-200 code, so the refresh and
							   // dialog close happen once per parsed reply; a reply that fails to
							   // parse sends nothing.
							   Message msg1=new Message();
							   msg1.what=1;
							   mHandler.sendMessage(msg1);
							} catch (Exception ex) {
								ex.printStackTrace();
								TipUtil.showToast(getResources().getString(R.string.error_service), NewFriendsMsgActivity.this, 1);
							}
				        }
				    },new Response.ErrorListener() {
					    @Override
					    public void onErrorResponse(VolleyError error) {
					    	 TipUtil.showToast(getResources().getString(R.string.error_network), NewFriendsMsgActivity.this, 1);
					    	 TipUtil.closeProgressDialog();
					    }
				    }) {
				    	@Override
						protected Map<String, String> getParams() throws AuthFailureError {
							Map<String, String> map = new HashMap<String, String>();
							SharedPreferences mainSharedPreferences = getSharedPreferences(
									"Sjt", MODE_PRIVATE);
							// loginId is the caller's id saved by the login screen, or an empty
							// string if none is saved; userId is the message's sender.
							String userId=mainSharedPreferences.getString("userId", "");
							map.put("loginId", userId);
							map.put("userId",msg.getFrom());
							return map;
				        }
				    	@Override
				    	public Map<String, String> getHeaders() throws AuthFailureError {
				    			//获取sessionid
				    			SharedPreferences mainSharedPreferences = getSharedPreferences(
				    					"Sjt", MODE_PRIVATE);
				    			String cookie = mainSharedPreferences.getString("cookie", "");
				    			String rememberMeValue = mainSharedPreferences.getString(
				    					"rememberMe", "");
				    			HashMap<String, String> localHashMap = new HashMap<String, String>();
				    			// Joins the two stored values: "JSESSIONID=abc" and
				    			// "rememberMe=xyz;" give "JSESSIONID=abc;rememberMe=xyz;"; with
				    			// nothing stored, the header is just ";".
				    			String cookieValue = cookie + ";" + rememberMeValue;
				    			localHashMap.put("Cookie", cookieValue);
				    			return localHashMap;
				    	}
				    };
		//提交请求
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads when the screen is destroyed.
		mQueue.stop();
	}
}
