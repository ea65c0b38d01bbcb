/*
 * Base for the list tabs. Subclasses supply a title resource, set up the shared ListView in
 * initList, and rebuild its rows in refresh. onActivityCreated runs initList before any refresh
 * can happen. After that, refresh is called from onResume, when the tab becomes visible again, on
 * local contact-change broadcasts and on every received chat message. Both listeners are
 * registered once the view exists and released in onDestroy.
 */
package com.bradanor.sjt.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradanor.sjt.Constant;
import com.bradanor.sjt.R;
import com.bradanor.sjt.fragment.BaseFragment;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * 消息和通讯录标签的共同部分：标题栏下一个列表，显示时、联系人变了或收到消息时刷新
 */
public abstract class ChatListFragment extends BaseFragment {
	protected ListView listView;
	/**
	 * Any broadcast with the contact-changed action triggers a full rebuild; the intent's contents
	 * are ignored.
	 */
	private final BroadcastReceiver contactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};
	/**
	 * Fires for every incoming message whatever its sender, so unread counts and ordering stay
	 * current.
	 */
	private final EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(EMMessage message) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.em_fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((EaseTitleBar) getView().findViewById(R.id.title_bar)).setTitle(getResources().getString(title()));
		listView = (ListView) getView().findViewById(R.id.list);
		initList();
		// Registered here rather than in onResume, so refreshes keep happening while the tab is
		// hidden; onDestroy removes both.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactReceiver, new IntentFilter(Constant.ACTION_CONTACT_CHANGED));
		EMChatManager.getInstance().addMessageListener(messageListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// MainActivity switches tabs with hide and show, which does not call onResume, so a tab
		// that becomes visible refreshes here.
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactReceiver);
		EMChatManager.getInstance().removeMessageListener(messageListener);
		super.onDestroy();
	}

	/** 标题 */
	protected abstract int title();

	/** 设置列表的 adapter 和点击 */
	protected abstract void initList();

	/**
	 * Rebuilds the list from current data; it relies on initList having already created the
	 * adapter.
	 */
	protected abstract void refresh();
}
