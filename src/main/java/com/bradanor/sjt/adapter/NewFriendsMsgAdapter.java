/*
 * Shows friend and group invitation messages as list rows and lets the user accept or refuse
 * pending ones. getView picks which buttons and texts a row shows from the message status.
 * Accepting first posts to the server through the shared Volley queue, and only on a "200" code
 * does emAcceptInvitation mark the message AGREED in the database on a worker thread. Refusing
 * runs on a worker thread: it calls the chat SDK for friend requests, stores REFUSED, then reloads
 * the friend list through Getusernames. The worker threads cast context to Activity to post UI
 * updates, so the adapter must be built with an Activity.
 */
package com.bradanor.sjt.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.db.InviteMessgeDao;
import com.bradanor.sjt.db.UserDao;
import com.bradanor.sjt.domain.InviteMessage;
import com.bradanor.sjt.domain.InviteMessage.InviteMesageStatus;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

	private Context context;
	private InviteMessgeDao messgeDao;
	final Map<String, EaseUser> userlist = new HashMap<String, EaseUser>();
	/**
	 * The same list passed to the superclass; getView reads each row's reason and nick from it by
	 * position.
	 */
	final List<InviteMessage>mDataList;
	/**
	 * Caller-supplied Volley queue; the add-friend and friend-list requests are both added to it.
	 */
	private RequestQueue mQueue;

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects, RequestQueue mQueqe) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.mDataList = objects;
		messgeDao = new InviteMessgeDao(context);
		mQueue = mQueqe;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.em_row_invite_msg, null);
			holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
			holder.reason = (TextView) convertView.findViewById(R.id.message);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.status = (Button) convertView.findViewById(R.id.user_state);
			holder.status2 = (Button) convertView.findViewById(R.id.user_state2);
			holder.groupContainer = (LinearLayout) convertView.findViewById(R.id.ll_group);
			holder.groupname = (TextView) convertView.findViewById(R.id.tv_groupName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Looked up from resources on every bind; only some of them are used, depending on the
		// status.
		String strAdd = context.getResources().getString(R.string.Has_agreed_to_your_friend_request);
		String strAgree = context.getResources().getString(R.string.agree);
		String strAdded = context.getResources().getString(R.string.Request_to_add_you_as_a_friend);
		String strApply = context.getResources().getString(R.string.Apply_to_the_group_of);
		String strAccept = context.getResources().getString(R.string.Has_agreed_to);
		String strRefuse = context.getResources().getString(R.string.Has_refused_to);
		String strError = context.getResources().getString(R.string.error_be_refuse);


		final InviteMessage msg = getItem(position);

		// For a null item the recycled view is returned unchanged, still showing whatever row it
		// last held.
		if(msg != null) {
			// 设置group信息
			if (msg.getGroupId() != null) { // 为群聊申请
				holder.groupContainer.setVisibility(View.VISIBLE);
				holder.groupname.setText(msg.getGroupName());
			} else {
				holder.groupContainer.setVisibility(View.GONE);
			}

			// Reason and nick come from the backing list at this position, or from msg when that
			// entry is null. The status branches below may then overwrite the reason text.
			if(mDataList.get(position) == null) {
						holder.reason.setText(msg.getReason());
						holder.name.setText(msg.getNick());
			}else {
				holder.reason.setText(mDataList.get(position).getReason());
				holder.name.setText(mDataList.get(position).getNick());
			}

			// Final copy so the anonymous click listeners can reach the buttons of this binding.
			final ViewHolder holderCopy = holder;

			// Answers to the user's own requests: both buttons are hidden and the reason is
			// replaced by fixed text. status uses INVISIBLE, so it keeps its space, while status2
			// uses GONE.
			if (msg.getStatus() == InviteMesageStatus.BEAGREED) {
				holder.status.setVisibility(View.INVISIBLE);
				holder.status2.setVisibility(View.GONE);
				holder.reason.setText(strAdd);
			} else if (msg.getStatus() == InviteMesageStatus.BEREFUSED) {
				holder.status.setVisibility(View.INVISIBLE);
				holder.status2.setVisibility(View.GONE);
				holder.reason.setText(strError);
			} else {
				// Pending requests get both buttons enabled with the default background. The
				// background is set again because an AGREED or REFUSED binding of a recycled row
				// cleared it. A status not handled by any branch leaves the buttons as the
				// recycled view had them.
				if (msg.getStatus() == InviteMesageStatus.BEINVITEED
						|| msg.getStatus() == InviteMesageStatus.BEAPPLYED) {
					holder.status.setVisibility(View.VISIBLE);
					holder.status2.setVisibility(View.VISIBLE);
					holder.status.setEnabled(true);

					holder.status.setBackgroundResource(android.R.drawable.btn_default);
					holder.status2.setBackgroundResource(android.R.drawable.btn_default);

					holder.status.setText(strAgree);

					// A friend invite gets default text only when the reason is null. A group
					// application also gets it when the reason is empty, for example "apply to
					// group" text plus the group name.
					if(msg.getStatus() == InviteMesageStatus.BEINVITEED){
						if (msg.getReason() == null) {
							// 如果没写理由
							holder.reason.setText(strAdded);
						}
					}else{
						if(TextUtils.isEmpty(msg.getReason())){
							holder.reason.setText(strApply + msg.getGroupName());
						}
					}


					//同意好友请求
					holder.status.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							acceptInvitation(holderCopy.status, holderCopy.status2, msg);
						}
					});
					//拒绝好友请求
					holder.status2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							refuseInvitation(holderCopy.status, holderCopy.status2, msg);
						}
					});

				} else if (msg.getStatus() == InviteMesageStatus.AGREED) {
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setText(strAccept);
					holder.status.setBackgroundDrawable(null);
					holder.status.setEnabled(false);
					holder.status2.setVisibility(View.GONE);

				} else if (msg.getStatus() == InviteMesageStatus.REFUSED) {
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setText(strRefuse);
					holder.status.setBackgroundDrawable(null);
					holder.status.setEnabled(false);
					holder.status2.setVisibility(View.GONE);

				}
			}


			// The avatar URL ends with the sender's avatar id. getUser() must return non-null
			// here, or binding throws a NullPointerException.
			String ImgURL = "https://www.app.example/api/sys/picture/downloadSmallPic/" +
					msg.getUser().getAvatarid();
			Glide.with(context).load(ImgURL).into(holder.avator);
		}

		return convertView;
	}

	/**
	 * status is the accept button, or the result label once answered; status2 is the refuse
	 * button.
	 */
	private static class ViewHolder {
		ImageView avator;
		TextView name;
		TextView reason;
		Button status;
		Button status2;

		LinearLayout groupContainer;
		TextView groupname;
	}

	/**
	 * 同意好友请求或者群申请
	 *
	 * @param button
	 * @param msg
	 */
	private void acceptInvitation(final Button button, final Button button2, final InviteMessage msg){
		// Nothing local changes here. The message is marked agreed only after the server call in
		// AgreeAddFriends returns code "200".
		AgreeAddFriends(button,button2, msg);
	}
	/**
	 * 同意好友请求或者群申请
	 *
	 * @param button
	 * @param msg
	 */
	private void emAcceptInvitation(final Button button, final Button button2, final InviteMessage msg){
		// Runs after the server has accepted the friend. The dialog cannot be dismissed by
		// touching outside it, and the database work runs on a new thread.
		final ProgressDialog pd = new ProgressDialog(context);
		String st1 = context.getResources().getString(R.string.Are_agree_with);
		final String st2 = context.getResources().getString(R.string.Has_agreed_to);
		final String st3 = context.getResources().getString(R.string.Agree_with_failure);
		pd.setMessage(st1);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {

				try {
					// msg is changed before the database write. If the write throws, the in-memory
					// item already reads AGREED while the user sees the failure toast.
					msg.setStatus(InviteMesageStatus.AGREED);
					// 更新db
					ContentValues values = new ContentValues();
					// Stored as the enum ordinal, so reordering the InviteMesageStatus constants
					// changes the meaning of rows already saved.
					values.put("status", msg.getStatus().ordinal());
					messgeDao.updateMessage(msg.getId(), values);
					//同步联系人列表
					SjtHelper.getInstance().asyncFetchContactsFromServer(null);
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							// Views may only be touched on the UI thread, which is why the result
							// is posted back through the Activity.
							pd.dismiss();
							button.setText(st2);
							button.setBackgroundDrawable(null);
							button.setEnabled(false);
							button2.setVisibility(View.GONE);

						}
					});
				} catch (final Exception e) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// The failure text has the exception message appended directly after
							// it.
							Toast.makeText(context, st3 + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();
	}

	/**
	 * 忽略好友请求
	 *
	 * @param button
	 * @param msg
	 */
	private void refuseInvitation(final Button button, final Button button2, final InviteMessage msg){
		// Shows its own ProgressDialog and does the SDK and database work on a new thread. Views
		// are updated only through runOnUiThread.
		final ProgressDialog pd = new ProgressDialog(context);
		String st1 = context.getResources().getString(R.string.error_refuse_in);
		final String st2 = context.getResources().getString(R.string.error_refuse_yes);
		final String st3 = context.getResources().getString(R.string.error_refuse_no);
		pd.setMessage(st1);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				// Only friend requests, where the group id is null, are refused through the chat
				// SDK; group applications are changed locally only.
				try {
					//调用sdk的拒绝方法
					if(msg.getGroupId() == null)
						EMChatManager.getInstance().refuseInvitation(msg.getFrom());
					msg.setStatus(InviteMesageStatus.REFUSED);
					// 更新db
					ContentValues values = new ContentValues();
					values.put("status", msg.getStatus().ordinal());
					messgeDao.updateMessage(msg.getId(), values);
					// Runs after the status update, with the sender's id.
					messgeDao.deleteMessage(msg.getFrom());
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {

							pd.dismiss();
							// Starts a separate friend-list request that opens its own progress
							// dialog, after this one is dismissed.
							Getusernames();
							button.setText(st2);
							button.setBackgroundDrawable(null);
							button.setEnabled(false);
							button2.setVisibility(View.GONE);
							TipUtil.showToast(st2, context, 1);

						}
					});
				} catch (final Exception e) {

					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(context, st3 + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});

				}

			}
		}).start();
	}

	//同意添加
	private void AgreeAddFriends(final Button button, final Button button2, final InviteMessage msg){

		// Opens the shared TipUtil progress dialog, which both the success and the error listener
		// close.
		TipUtil.openProgressDialog("世纪通",context.getResources().getString(R.string.error_please_waitting),context);
		String strUrl = "https://www.app.example/app/friend/addFriend";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, strUrl
				,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							TipUtil.log("同意添加好友接口接口成功返回",s.toString(),1);
							JSONTokener jsonParser = new JSONTokener(s);
							JSONObject res = new JSONObject(jsonParser);
							String code=res.getString("code");
							String message=res.getString("message");
							// The code is compared as a string. On success emAcceptInvitation
							// opens its own ProgressDialog for the local update.
							if (code.equals("200")) {
								TipUtil.closeProgressDialog();
								emAcceptInvitation(button, button2, msg);
								TipUtil.showToast(context.getResources().getString(R.string.error_add_firiend_success),context,1);

							} else {
								// On a non-200 code the server's message is shown and the buttons
								// stay active, so the user can try again.
								TipUtil.showToast(message,context,1);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							TipUtil.showToast(context.getResources().getString(R.string.error_service),context,1);
						}
						// Reached after every parsed response, including the success path that
						// already closed the dialog.
						TipUtil.closeProgressDialog();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						TipUtil.showToast(context.getResources().getString(R.string.error_network),context,1);
						TipUtil.closeProgressDialog();
					}
				}) {
			// Sent as form parameters. loginId and userId carry the same stored value, or an empty
			// string if none is stored; friendId is the sender of the invitation.
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mainSharedPreferences = context.getSharedPreferences("Sjt",0);
				String userId =  mainSharedPreferences.getString("userId",
						"");

				map.put("loginId", userId);
				map.put("userId", userId);
				map.put("friendId", msg.getFrom());
				return map;
			}

			// The two stored values are joined with ";". If neither is stored, the header is just
			// ";".
			public Map<String,String> getHeaders() throws AuthFailureError {
				SharedPreferences mainSharedPreferences = context.getSharedPreferences("Sjt",0);
				String sessionId =  mainSharedPreferences.getString("cookie",
						"");
				String rememberMe =  mainSharedPreferences.getString("rememberMe",
						"");
				HashMap<String,String> headers = new HashMap<String, String>();
				String content = sessionId+";"+rememberMe;
				headers.put("Cookie", content);
				return headers;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Fetches the user's friends from the server and replaces both the in-memory contact list of
	 * SjtHelper and the contacts saved through UserDao.
	 */
	public void Getusernames() {

		TipUtil.openProgressDialog("世纪通",context.getResources().getString(R.string.error_please_waitting),context);
		final List<String> usernames = new ArrayList<String>();
		final Map<String, EaseUser> userlist = new HashMap<String, EaseUser>();
		String strUrl = "https://www.app.example/app/friend/friendList";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, strUrl
				,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							// Closed before parsing, so a parse failure leaves no dialog open.
							TipUtil.closeProgressDialog();
							TipUtil.log("获取好友列表",s.toString(),1);
							JSONTokener jsonParser = new JSONTokener(s);
							JSONObject res = new JSONObject(jsonParser);
							String code = res.getString("code");
							String message = res.getString("message");
							// Read before the code check, so a response without a "data" object
							// fails here whatever the code. The exception is only printed.
							JSONObject Data = res.getJSONObject("data");
							if (code.equals("200")) {
								JSONArray friendList = Data.getJSONArray("friendList");
								// Each entry must have all six keys. One missing key throws and
								// ends the loop before the contact list is cleared. For example,
								// if the second of three entries lacks "mobile", the old contacts
								// stay in place.
								for (int i = 0; i < friendList.length(); i++) {
									JSONObject aData = (JSONObject) friendList.get(i);
									String userId = aData.getString("userId");
									String nick = aData.getString("nickName");
									String initialLetter = aData.getString("initialLetter");
									String mobile = aData.getString("mobile");
									String imageId = aData.getString("imageId");
									String imageUrl = aData.getString("imageUrl");
									EaseUser user = new EaseUser(userId);
									user.setNick(nick);
									user.setMobile(mobile);
									user.setInitialLetter(initialLetter);
									user.setAvatarid(imageId);
									user.setAvatar(imageUrl);
									EaseCommonUtils.setUserInitialLetter(user);
									// For a duplicate userId the map keeps the last entry.
									userlist.put(userId, user);
									usernames.add(i, userId);
								}

								// Cleared and refilled only after the whole list has parsed, so
								// the in-memory list is never left half-built.
								SjtHelper.getInstance().getContactList().clear();
								SjtHelper.getInstance().getContactList().putAll(userlist);
								UserDao dao = new UserDao(context);
								List<EaseUser> users = new ArrayList<EaseUser>(userlist.values());
								// The saved contacts are the map's values, one per distinct
								// userId.
								dao.saveContactList(users);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						TipUtil.showToast(context.getResources().getString(R.string.error_network),context,1);
						TipUtil.closeProgressDialog();
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences mainSharedPreferences = context.getSharedPreferences("Sjt",0);
				String userId =  mainSharedPreferences.getString("userId",
						"");
				// Only the stored login id is sent; the cookie header is built as in
				// AgreeAddFriends.
				map.put("loginId", userId);

				return map;
			}

			public Map<String,String> getHeaders() throws AuthFailureError {
				SharedPreferences mainSharedPreferences = context.getSharedPreferences("Sjt",0);
				String sessionId =  mainSharedPreferences.getString("cookie",
						"");
				String rememberMe =  mainSharedPreferences.getString("rememberMe",
						"");
				HashMap<String,String> headers = new HashMap<String, String>();
				String content = sessionId + ";" + rememberMe;
				headers.put("Cookie", content);
				return headers;
			}
		};
		mQueue.add(stringRequest);
	}
}
