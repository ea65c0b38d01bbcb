/*
 * Shows one row per TransactionRecord with its date and its amount after the yuan sign, so an
 * amount of "12.50" appears as "￥12.50". The list is held by reference, so it shows whatever the
 * caller's list contains.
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
 * 商家每日结算：一天一行（日期、当日金额）
 */
public class PaydayTransactionRecordAdapter extends BaseAdapter {

	private List<TransactionRecord> mDataList;
	private LayoutInflater mLayoutInflater;

	public PaydayTransactionRecordAdapter(List<TransactionRecord> mDataList, Context context) {
		this.mDataList = mDataList;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
		if (view == null) {
			// A recycled row is reused as it is; both texts are overwritten below, so no old
			// values remain.
			view = mLayoutInflater.inflate(R.layout.sjt_pay_item, null);
		}
		TransactionRecord transactionRecord = mDataList.get(i);
		((TextView) view.findViewById(R.id.pay_time)).setText(transactionRecord.getTxDate());
		((TextView) view.findViewById(R.id.pay_je)).setText("￥" + transactionRecord.getTxAmt());
		return view;
	}
}
