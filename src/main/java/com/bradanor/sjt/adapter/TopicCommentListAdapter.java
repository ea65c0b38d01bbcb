/*
 * Renders a list of topic comments, each a map of string fields, as rows with an avatar, a
 * nickname, text with emoji expanded, and a time. It also lets the logged-in user delete their own
 * comments. getView binds each map to a recycled row. Tapping the avatar opens the commenter's
 * homepage, and the delete area shows only when the row's userId matches the userId saved in the
 * "Sjt" preferences. Confirming a delete posts to the server through the shared Volley queue; on a
 * "200" code the row's map is removed from the backing list and the list is redrawn. A second
 * request path fetches the first ten comments of a topic and appends them to the same list.
 */
package com.bradanor.sjt.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.HomepageActivity;
import com.bradanor.sjt.network.LruImageCache;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TopicCommentListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Backing list shared by reference with the caller, so additions and removals here change the
	 * caller's list and the reverse; every row is read from it by position.
	 */
	private List<Map<String,String>> mDataList;
	private long mSumTime;
	/**
	 * Volley queue supplied by the caller; every request built here is added to it.
	 */
	private RequestQueue mQueue;
	/**
	 * Used for inflation, preference lookups, dialogs, toasts and starting activities; the
	 * AlertDialog built from it needs a context that can host windows, such as an Activity.
	 */
	private Context context;


	public TopicCommentListAdapter(Context context,List<Map<String,String>> list,RequestQueue mQueue){
		mLayoutInflater = LayoutInflater.from(context);
		mDataList = list;
		this.mQueue = mQueue;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they shift when a row is removed.
		return position;	
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first use of a row inflates the layout and caches its child views in a ViewHolder
		// tag; recycled rows reuse the cached views instead of calling findViewById again.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.topic_comment_list_item, null);
			holder.img = (RoundedImageView) convertView.findViewById(R.id.niv_topic_comment_list_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.tv_topic_comment_list_item_nickName);
			holder.content = (TextView) convertView.findViewById(R.id.tv_topic_comment_list_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_topic_comment_list_item_time);
			holder.lldelete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, String> map = mDataList.get(position);
		
		holder.title.setText(map.get("nickName"));
		
		// Content goes through EaseSmileUtils so that emoji codes in the text are shown as smiley
		// images in the returned span.
		Spannable span = EaseSmileUtils.getSmiledText(context, map.get("content"));  
        // 设置内容  
		holder.content.setText(span);  
		
		holder.time.setText(map.get("createDateTime"));
		
		final String imgId = map.get("image");
		final String userId = map.get("userId");
		final String topicId = map.get("topicId");
		// The avatar address is the small-picture download path with the row's image id appended.
		String imgUrl = "https://www.backend.example/app-server/api/sys/picture/downloadSmallPic/"+imgId;

		LruImageCache lruImageCache =LruImageCache.instance(); 
		ImageLoader mImageLoader = new ImageLoader(mQueue, lruImageCache);
		// Glide loads the avatar asynchronously and replaces any earlier load on the same view, so
		// a recycled row shows the image for its new position.
		Glide.with(context).load(imgUrl).into(holder.img);
		
		 // Tapping the avatar opens HomepageActivity for this row's commenter; SINGLE_TOP reuses
		 // an instance already on top instead of stacking another.
		 holder.img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HomepageActivity.class).putExtra("userId", userId);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
			}
		});
		 
		 // Logged-in user id from the "Sjt" preferences, or the default when it was never stored.
		 final String  myUserId  = context.getSharedPreferences("Sjt", 0).getString("userId", "");
		// The map must hold a userId because equals is called on it; visibility is set in both
		// branches because a recycled row may carry the previous row's state.
		if(userId.equals(myUserId)){
			holder.lldelete.setVisibility(View.VISIBLE);
		}else{
			holder.lldelete.setVisibility(View.GONE);		}
		
		// Delete asks for confirmation first; only the positive button sends the request, and
		// setCancelable(false) means the dialog closes only through one of its two buttons.
		holder.lldelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getResources().getString(R.string.text_prompt));
				builder.setMessage(context.getResources().getString(R.string.error_is_delete));
				builder.setPositiveButton(context.getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// position and topicId are captured when the row was bound, so the request
						// removes whichever index this row held at that time.
						deleteTopic(topicId,myUserId,position);
					}
				});
				builder.setNegativeButton(context.getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
			}
		});
		
		return convertView;
	}
	
	/**
	 * Appends to the backing list without notifying; the caller must call notifyDataSetChanged for
	 * the new row to appear.
	 */
	public void addItem(Map<String,String> map){
		mDataList.add(map);
	}
	
//	布局优化，即数据最多只包含所有Item元素
	class ViewHolder{
		/**
		 * Child views cached per inflated row so that getView can rebind without lookups.
		 */
		public TextView title,time,content;
		public RoundedImageView img;
		public LinearLayout lldelete;
	}
	
	/**
	 * Opens a progress dialog, then posts the comment id with the login id. On code "200" it
	 * removes the item at position from the list; otherwise it toasts the server message. The
	 * login id that is sent is read from preferences inside getParams, not taken from the userId
	 * argument.
	 */
	public void deleteTopic(final String topicId,final String userId,final int position){
		TipUtil.openProgressDialog("示例应用", context.getResources().getString(R.string.error_please_waitting), context);
		StringRequest stringRequest = new StringRequest(Method.POST, "https://www.backend.example/app-server/app/topic/deleteComment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                        	TipUtil.closeProgressDialog();
                        	TipUtil.log("删除评论", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            if (code.equals("200")) {
                            	mDataList.remove(position);
								TipUtil.showToast(context.getResources().getString(R.string.error_delete_success), context, 1);
                            } else {
                            	TipUtil.showToast(message, context, 1);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(context.getResources().getString(R.string.error_service), context, 1);

                        }
                        // Runs after a success, a server error or a parse failure alike, so the
                        // dialog is closed and the list redrawn in every case except a network
                        // error.
                        TipUtil.closeProgressDialog();
                        notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// A network failure leaves the list unchanged and only toasts and closes
                    	// the dialog.
                    	TipUtil.showToast(context.getResources().getString(R.string.error_network), context, 1);
                    	TipUtil.closeProgressDialog();
                    }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                SharedPreferences sp = context.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String userId = sp.getString("userId","");
                // Form fields: loginId is the stored user id, and sysId is the comment id passed
                // in as topicId.
                map.put("loginId", userId);
                map.put("sysId", topicId);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
            	SharedPreferences mainSharedPreferences = context.getSharedPreferences("Sjt", 0);
        		String cookie = mainSharedPreferences.getString("cookie", "");
        		String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
        		HashMap<String, String> headers = new HashMap<String, String>();
        		// The Cookie header joins the stored cookie and the remember-me value with a
        		// semicolon, e.g. "a=1" and "b=2" become "a=1;b=2".
        		String cookieValue = cookie + ";" + rememberMeValue;
        		headers.put("Cookie", cookieValue);
        		return headers;
            }
        };
        mQueue.add(stringRequest);

	}
	
	
	/**
	 * Requests page 1 of a topic's comments, ten per page, and appends each returned comment to
	 * the backing list without clearing it, so two calls list the first page twice.
	 */
	private void reTopicCommentList(String sysId) {
		StringRequest commentListRequest = new StringRequest(Method.POST,
				"https://www.backend.example/app-server/api/topic/topicCommentList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("话题评论列表", response);
						try {
							JSONTokener jsonTokener = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonTokener);
							String code = res.getString("code");
							String message = res.getString("message");
							if (code.equals("200")) {

								// 获得话题评论列表
								JSONArray data = res.getJSONArray("data");
								if (data.length() == 10) {

								}
								// Each comment is flattened into the same map keys that getView
								// reads; the comment's own sysId is stored under "topicId", which
								// is the id deleteTopic later sends.
								for (int i = 0; i < data.length(); i++) {
									JSONObject dataObject = (JSONObject) data.get(i);
									String commentId = dataObject.getString("sysId");
									String content = dataObject.getString("content");
									String createDateTime = dataObject.getString("createDateTime");

									// 获得用户
									JSONObject userObject = dataObject.getJSONObject("user");
									String userId = userObject.getString("sysId");
									String nickName = userObject.getString("nickName");
									String image = userObject.getString("image");

									// 存储数据
									Map<String, String> map = new HashMap<String, String>();
									map.put("topicId", commentId);
									map.put("userId", userId);
									map.put("nickName", nickName);
									map.put("image", image);
									map.put("content", content);
									map.put("createDateTime", createDateTime);
									Log.e("image", image);
									mDataList.add(map);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context,
									context.getResources().getString(R.string.error_service),
									Toast.LENGTH_LONG).show();
						}

						// Redraws after a success, a non-200 code or a JSON error alike; a non-200
						// code adds nothing and shows no message.
						notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(
								context,
								context.getResources().getString(R.string.error_network),
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("topicId", sysId);
				map.put("paging.currentPage", "1");
				map.put("paging.pageSize", "10");
				return map;
			}
		};
		mQueue.add(commentListRequest);
	}
}
