/*
 * Shows ShoppingInfo records as rows with the shipping number, goods name, count and shipping
 * company name. getView inflates a row only when no recycled view is given. It keeps the looked-up
 * text views in a holder tagged on the row, then fills them from the record at that position.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.ShoppingInfo;

import java.util.List;

/**
 * ShoppingInfoAdapter
 * 
 * @ClassName: ShoppingInfoAdapter
 * 
 * 
 */
public class ShoppingInfoAdapter extends BaseAdapter {

	/**
	 * Held by reference, so rows follow changes the caller makes to this list once
	 * notifyDataSetChanged is called.
	 */
	private List<ShoppingInfo> mDataList;
	private LayoutInflater mLayoutInflater;
	private Context context;
	/**
	 * Kept as the row's tag, so a recycled row skips the four findViewById lookups.
	 */
	static class ViewHolder {
		public TextView tvShippingNumber;
		public TextView tvGoodName;
		public TextView tvCount;
		public TextView tvShippingCompanyName;
	}

	private String city;
	private RequestQueue mQueue;

	public ShoppingInfoAdapter(Context context, List<ShoppingInfo> mList,
			RequestQueue mQueue) {
		mDataList = mList;
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mQueue = mQueue;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.sjt_shopping_info_item, null);
			holder.tvShippingNumber = (TextView) convertView
					.findViewById(R.id.tv_shipping_number);
			holder.tvGoodName = (TextView) convertView
					.findViewById(R.id.tv_good_name);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tvShippingCompanyName = (TextView) convertView
					.findViewById(R.id.tv_shipping_company_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All four fields are rewritten on every bind, so a recycled row never keeps text from the
		// record it showed before.
		holder.tvShippingNumber.setText(mDataList.get(position).getShippingNumber());
		holder.tvGoodName.setText(mDataList.get(position).getGoodName());
		holder.tvCount.setText(mDataList.get(position).getCount());
		holder.tvShippingCompanyName.setText(mDataList.get(position).getShippingCompanyName());
		return convertView;
	}

}
