/*
 * Fills a list with Address items as two-line rows: consignee and phone on the first line, address
 * on the second.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bradanor.sjt.entity.Address;

import java.util.List;

/**
 * 聊天中选择收货地址：每行收货人、电话和地址
 */
public class ChooseAddressAdapter extends ArrayAdapter<Address> {

	public ChooseAddressAdapter(Context context, List<Address> dataList, RequestQueue queue, Handler handler) {
		// Resource id 0 is passed because getView below inflates its own row layout.
		super(context, 0, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled by the list, and a new one is inflated only when no old view is handed
		// in.
		if (convertView == null) {
			convertView = View.inflate(getContext(), android.R.layout.simple_list_item_2, null);
		}
		Address address = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(address.getConsignee() + "  " + address.getPhone());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(address.getAddress());
		return convertView;
	}
}
