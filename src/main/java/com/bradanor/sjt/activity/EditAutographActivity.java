/*
 * Edits the user's personal status text. On start it fills the text field with any value saved
 * under "whatsUp" in the "Sjt" shared preferences. The title bar's save button copies the field
 * into whatsUp and calls putEdit, which POSTs it with the stored login id and cookie header
 * through a Volley queue. On code "200" the activity saves the new text locally and closes;
 * otherwise it shows the server message. onDestroy cancels requests tagged with this activity and
 * stops the queue.
 */
package com.bradanor.sjt.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EditAutographActivity extends BaseActivity {

	/**
	 * Created in onCreate and stopped in onDestroy, so its lifetime matches the activity.
	 */
	private RequestQueue mQueue;
	private EaseTitleBar titleBar;
	private EditText editText;
	/**
	 * Holds the saved text at start and the field's text at save time; getParams sends it and the
	 * success handler stores it.
	 */
	private String whatsUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_activity_edit_autograph);
		mQueue = Volley.newRequestQueue(this);
		
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		editText = (EditText) findViewById(R.id.et_publish_content);
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setRightImageResource(R.mipmap.btn_save);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The text is captured before putEdit, so getParams and the success handler use
				// the same value even if the field changes while the request is in flight.
				whatsUp = editText.getText().toString();
				putEdit();
			}
		});
		titleBar.setTitle(getResources().getString(R.string.text_my_gxqm));
		// The empty default stands for "nothing saved", and in that case the field keeps its
		// layout content.
		whatsUp = getSharedPreferences("Sjt", MODE_PRIVATE).getString ("whatsUp", "") ;
		if("".equals(whatsUp) || whatsUp == null){
			
		}else{
			 editText.setText(whatsUp);
		}
		
	}
	
	private void putEdit(){
		// Both the success listener and the error listener close this dialog, so it is dismissed
		// whichever way the request ends.
		TipUtil.openProgressDialog("世纪通", getResources().getString(R.string.error_please_waitting),this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/century/app/sys/user/editWhatsUp",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try{
							// The dialog is closed before parsing, so a JSONException in the catch
							// below still leaves it closed.
							TipUtil.closeProgressDialog();
							TipUtil.log("接口成功返回",response.toString(),1);
							JSONTokener jsonParser = new JSONTokener(response);
				            // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
				            JSONObject res = new JSONObject(jsonParser);
				             String code = res.getString("code");
				             String message = res.getString("message");
				             // The code is compared as a string; any other value keeps the screen
				             // open and shows the server's message so the user can retry.
				             if(code.equals("200")){
				            	 SharedPreferences user = getSharedPreferences("Sjt", MODE_PRIVATE);
				 	        	 SharedPreferences.Editor editor = user.edit();
				 	        	 editor.putString("whatsUp",whatsUp);
				 	        	 // commit writes synchronously, so the new text is stored before
				 	        	 // finish runs.
				 	        	 editor.commit();
				 	        	 finish();
				             }else{
				            	 TipUtil.showToast(message, EditAutographActivity.this, 1);
				             }
						}catch(JSONException ex){
							ex.printStackTrace();
							TipUtil.showToast(getResources().getString(R.string.error_service), EditAutographActivity.this, 1);
						}
					}
				}, new Response.ErrorListener() {
			@Override
				public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network),EditAutographActivity.this, 1);
					TipUtil.closeProgressDialog();
			}
		}) {
	        @Override
	        protected Map<String, String> getParams() throws AuthFailureError {
	           Map<String, String> map = new HashMap<String, String>();
	           SharedPreferences user = getSharedPreferences("Sjt", MODE_PRIVATE);
	           // An empty default means a user with no stored id sends an empty loginId.
	           String loginID = user.getString("userId", "") ;
	           map.put("loginId", loginID);
	           map.put("whatsUp", whatsUp);
	           return map;
	        }
	        @Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            SharedPreferences user = getSharedPreferences("Sjt", MODE_PRIVATE);
		        String cookie = user.getString("cookie","") ;
		        String rememberMe= user.getString("rememberMe","") ;
		        HashMap<String, String> localHashMap = new HashMap<String, String>();
		        // Joins the stored cookie and rememberMe values with a semicolon. For example,
		        // "a=1" and "b=2" become "a=1;b=2", and two missing values become ";".
		        String cookie2 = cookie+";"+rememberMe;
		        localHashMap.put("Cookie", cookie2);
		        return localHashMap;
	        };
	    };
	     // The tag lets cancelAll(this) in onDestroy drop this request if the activity closes
	     // first.
	     stringRequest.setTag(this);
	     mQueue.add(stringRequest);
		
			
	}

	@Override
	protected void onDestroy() {
		mQueue.cancelAll(this);
		mQueue.stop();
		super.onDestroy();
	}

}
