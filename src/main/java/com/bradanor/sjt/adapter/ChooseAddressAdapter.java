package com.bradanor.sjt.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bradanor.sjt.entity.Address;

import java.util.List;

/**
 * 聊天中选择收货地址：每行收货人、电话和地址
 */
public class ChooseAddressAdapter extends BaseAdapter {
	private Context mContext;
	private List<Address> mDataList;

	public ChooseAddressAdapter(Context context, List<Address> dataList, RequestQueue queue, Handler handler) {
		this.mContext = context;
		this.mDataList = dataList;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, android.R.layout.simple_list_item_2, null);
		}
		Address address = mDataList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(address.getConsignee() + "  " + address.getPhone());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(address.getAddress());
		return convertView;
	}
}
