/*
 * Binds a list of TransactionRecord objects to payment-history rows. Each row shows the trade
 * type, the amount, the status, the date and the transaction number. Rows are recycled with a
 * ViewHolder, and each bind sets every text field, so no earlier record's values remain.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.TransactionRecord;

import java.util.List;

/**
 * 交易记录
 */
public class PayTransactionRecordAdapter extends BaseAdapter {

	/**
	 * Used by reference; getCount, getItem and getView all read from it by position, so it must be
	 * non-null.
	 */
	private List<TransactionRecord> mDataList;
	private Context context;
	private LayoutInflater mLayoutInflater;
	static class ViewHolder {
		public TextView tvPayTj;//支出交易。。
		public TextView tvPayJe;//钱（无号）
		public TextView tvPayJs;//标志是成功还是失败
		public TextView tvPayTime;//时间
		public TextView tvPayId;//交易号
	}

	public PayTransactionRecordAdapter(List<TransactionRecord> mDataList, Context context) {
		super();
		this.mDataList = mDataList;
		this.context = context;

		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count follows the list's current size, so changes to the list show up after the
		// adapter is notified.
		return mDataList.size();
	}

	@Override
	public Object getItem(int i) {
		return mDataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();

				view = mLayoutInflater.inflate(
						R.layout.sjt_pay_item, null);
				viewHolder.tvPayTime = (TextView) view
						.findViewById(R.id.pay_time);
				viewHolder.tvPayJs = (TextView) view
						.findViewById(R.id.pay_is);
				viewHolder.tvPayJe = (TextView) view
						.findViewById(R.id.pay_je);
				viewHolder.tvPayTj = (TextView) view
						.findViewById(R.id.pay_tj);
				viewHolder.tvPayId = (TextView) view
						.findViewById(R.id.pay_payid);
				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder)view.getTag();
			}
			TransactionRecord transactionRecord=mDataList.get(i);
			viewHolder.tvPayTj.setText(transactionRecord.getTradeTypeName());
			// The amount is shown as stored, with no number formatting, after a yuan sign. For
			// example, a txAmt of 12.5 appears as "￥12.5".
			viewHolder.tvPayJe.setText("￥"+transactionRecord.getTxAmt());
            viewHolder.tvPayJs.setText(transactionRecord.getStatusName());
		viewHolder.tvPayTime.setText(transactionRecord.getTxDate());
		// The number is shown after a localized label and a full-width colon.
		viewHolder.tvPayId.setText(context.getResources().getString(R.string.text_deal_number)+"："+transactionRecord.getTxNo());
		return view;
	}
}
