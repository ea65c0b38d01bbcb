/*
 * Binds a list of BankCard entries to rows that show the bank name, a masked card number and a
 * bank logo. getView inflates sjt_bank_card_b_item only for a new row and caches its child views
 * in a ViewHolder stored as the view's tag, so a recycled row only has its text and image
 * overwritten. The logo is chosen by matching the card's bank code against the parallel bankcode
 * and bankicon resource arrays.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.BankCard;

import java.util.List;

/**
 * 根据钱包界面
 *
 */
public class BankCardByWalletAdapter extends BaseAdapter {
	/** 数据源 */
	private List<BankCard> mDataList;
	private LayoutInflater mLayoutInflater;
	private Context context;
	private RequestQueue mQueue;
	private String recommendName;
	Handler mHandler;
	public BankCardByWalletAdapter(Context context, List<BankCard> mDataList, RequestQueue mQueue, Handler handler) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mDataList = mDataList;
		this.mQueue = mQueue;
		this.mHandler = handler;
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
		// 加载数据源
		ViewHolder holder;
		// A null convertView means there is no recycled row to reuse, so the layout is inflated
		// and its child views are looked up once here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.sjt_bank_card_b_item, null);
			holder.tvBankName = (TextView) convertView.findViewById(R.id.tv_bankname);
			holder.tvBankCardNo = (TextView) convertView.findViewById(R.id.tv_bankcardno);
			holder.tvBankImage = (ImageView) convertView.findViewById(R.id.a_yh_image);//image
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvBankName.setText(mDataList.get(position).getCardName()); //得到银行名称
		String cardNo = mDataList.get(position).getBankCardNo();         //得到银行卡号
			// Only the last four characters are kept, so "6222001234567890" is shown as "****
			// 7890"; the card number needs at least four characters.
			cardNo = "**** " + cardNo.substring(cardNo.length()-4, cardNo.length());
		holder.tvBankCardNo.setText(cardNo);
		
		// The default logo is set first because a recycled row still holds the previous card's
		// icon, and the loop below may find no matching code.
		holder.tvBankImage.setImageResource(R.mipmap.yl);
		String [] cBankcode = context.getResources().getStringArray(R.array.bankcode);
		TypedArray tType = context.getResources().obtainTypedArray(R.array.bankicon);
		// bankcode and bankicon are read as parallel arrays: a match at index i uses the icon at
		// the same index i, and the first match wins.
		for (int i = 0; i < cBankcode.length; i++) {
			if (cBankcode[i].toString().equals(mDataList.get(position).getBankCode().toString())) {
				holder.tvBankImage.setImageResource(tType.getResourceId(i, 0));
				break;
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		public TextView tvBankName;
		public TextView tvBankCardNo;
		public ImageView tvBankImage;
		public CheckBox cbCheck;
	}
}
