/*
 * Lists phone number strings as single-line rows, reading straight from the list passed in, since
 * the adapter keeps that list by reference.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 选择要拨打的商家电话
 */
public class ChooseMobileAdapter extends BaseAdapter {
	private List<String> mDataList;
	private LayoutInflater mLayoutInflater;

	public ChooseMobileAdapter(Context context, List<String> mDataList) {
		this.mDataList = mDataList;
		mLayoutInflater = LayoutInflater.from(context);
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		String mobile = mDataList.get(position);
		((TextView) convertView).setText(mobile == null ? "" : mobile);
		return convertView;
	}
}
