/*
 * Feeds the shared list with one synthetic new-friends entry followed by the helper's contacts in
 * sorted() order. ContactAdapter renders both kinds of row and carries the invitation unread count
 * that refresh sets. Clicks are routed by username: the placeholder opens the request list, and
 * any other row opens ChatActivity with that userId. ForwardMessageActivity reuses sorted and
 * ContactAdapter without the placeholder.
 */
package com.bradanor.sjt.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.sjt.Constant;
import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.db.InviteMessgeDao;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录标签：第一行新的朋友（申请与通知，显示未读数），然后按首字母排的联系人；点联系人进入聊天。
 * 联系人变了或收到消息时刷新
 */
public class ContactListFragment extends ChatListFragment {
	private ContactAdapter adapter;

	@Override
	protected int title() {
		return R.string.tab_contact;
	}

	@Override
	protected void initList() {
		adapter = new ContactAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String username = adapter.getItem(position).getUsername();
				// The placeholder is told apart from real contacts only by its reserved username.
				if (Constant.NEW_FRIENDS_USERNAME.equals(username)) {
					startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
				} else {
					startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", username));
				}
			}
		});
	}

	@Override
	protected void refresh() {
		EaseUser newFriends = new EaseUser(Constant.NEW_FRIENDS_USERNAME);
		newFriends.setNick(getResources().getString(R.string.text_new_friends));
		// The count is set before the rows are re-added, so the new rows read the fresh value.
		adapter.newFriendsUnread = new InviteMessgeDao(getActivity()).getUnreadMessagesCount();
		// Clearing and then adding in this order keeps the new-friends row at position 0.
		adapter.clear();
		adapter.add(newFriends);
		adapter.addAll(sorted(SjtHelper.getInstance().getContactList().values()));
	}

	/**
	 * 联系人按首字母、再按昵称排
	 */
	static List<EaseUser> sorted(Collection<EaseUser> users) {
		List<EaseUser> list = new ArrayList<EaseUser>(users);
		Collections.sort(list, new Comparator<EaseUser>() {
			@Override
			public int compare(EaseUser a, EaseUser b) {
				// Initial letters are compared as strings, so 'B' sorts before 'L'. Two contacts
				// under 'L' fall back to nickname order, so 'Li' comes before 'Lu'. Both
				// comparisons are case-sensitive String.compareTo. A null initial becomes the text
				// "null" through String.valueOf.
				int c = String.valueOf(a.getInitialLetter()).compareTo(String.valueOf(b.getInitialLetter()));
				return c != 0 ? c : a.getNick().compareTo(b.getNick());
			}
		});
		return list;
	}

	/**
	 * 联系人的行：头像、昵称；新的朋友一行带未读数
	 */
	static class ContactAdapter extends ArrayAdapter<EaseUser> {
		/**
		 * Unread invitation count, written by refresh and shown only on the new-friends row;
		 * ForwardMessageActivity leaves it at 0.
		 */
		int newFriendsUnread;

		ContactAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field below is set again to clear the previous
			// contact.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.em_row_contact, null);
			}
			EaseUser user = getItem(position);
			EaseUserUtils.setUserAvatar(getContext(), user.getUsername(), (ImageView) convertView.findViewById(R.id.avatar));
			((TextView) convertView.findViewById(R.id.name)).setText(user.getNick());
			// Contact rows share the conversation row layout, so the last-message line is hidden.
			convertView.findViewById(R.id.message).setVisibility(View.GONE);
			boolean unread = Constant.NEW_FRIENDS_USERNAME.equals(user.getUsername()) && newFriendsUnread > 0;
			TextView unreadView = (TextView) convertView.findViewById(R.id.unread_msg_number);
			// The text is set on every row, but only the placeholder with a positive count shows
			// it: 3 unread invitations shows 3, and 0 hides the badge.
			unreadView.setText(String.valueOf(newFriendsUnread));
			unreadView.setVisibility(unread ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
