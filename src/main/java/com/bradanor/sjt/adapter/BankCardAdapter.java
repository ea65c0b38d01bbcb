/*
 * Lists bank cards, one row per BankCard, showing the card name, card type, a masked number and a
 * bank logo. getView reuses rows through a ViewHolder tag and finds the logo by locating the
 * card's bank code in the bankcode string array, then taking the drawable at the same index of the
 * bankicon array.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.BankCard;

import java.util.List;

public class BankCardAdapter extends BaseAdapter{

	private List<BankCard> mDataList;
	private Context context;
	private LayoutInflater mLayoutInflater;
	private RequestQueue mQueue;
	private String recommendName;
	
	public BankCardAdapter(Context context, List<BankCard> list, RequestQueue mQueue){
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mDataList = list;
		this.mQueue = mQueue;
		
		
	}
	
	@Override
	public int getCount() {
		return this.mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder{
		public TextView tvBankName;					//银行卡名称
		public TextView tvCardType;					//类型
		public TextView tvBankCardNo;				//银行卡号
		public ImageView tvBankImage;				//logo
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Only new rows are inflated; recycled ones get their holder back from the tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			
			convertView = mLayoutInflater.inflate(R.layout.sjt_bank_card_a_item, null);
			
			viewHolder.tvBankName = (TextView)convertView.findViewById(R.id.tv_bankname);
			viewHolder.tvCardType = (TextView)convertView.findViewById(R.id.tv_cardtype);
			viewHolder.tvBankCardNo = (TextView)convertView.findViewById(R.id.tv_bankcardno);
			viewHolder.tvBankImage = (ImageView) convertView.findViewById(R.id.a_yh_image);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.tvBankName.setText(mDataList.get(position).getCardName());
		viewHolder.tvCardType.setText(mDataList.get(position).getCardTypeName());
		String cardNo = mDataList.get(position).getBankCardNo();
		// Keeps the first and last four characters, so "6222021234567890" becomes "6222 ****
		// 7890"; a number shorter than four characters throws StringIndexOutOfBoundsException.
		cardNo  =cardNo.substring(0, 4) + " **** " + cardNo.substring(cardNo.length()-4, cardNo.length());
		viewHolder.tvBankCardNo.setText(cardNo);
		// R.mipmap.yl is set first as the fallback, so a recycled row never keeps the previous
		// card's logo when no code matches.
		viewHolder.tvBankImage.setImageResource(R.mipmap.yl);
		String[] bankCodes = context.getResources().getStringArray(R.array.bankcode);
		TypedArray ar = context.getResources().obtainTypedArray(R.array.bankicon);
		// bankcode and bankicon must be parallel arrays: a match at index i takes the icon at
		// index i and the first match wins; getResourceId yields 0 when that entry is not a
		// resource.
		for(int i=0;i<bankCodes.length;i++){
			if(bankCodes[i].toString().equals(mDataList.get(position).getBankCode().toString())){
				viewHolder.tvBankImage.setImageResource(ar.getResourceId(i, 0));
				break;
			}
		}
		return convertView;
	}

}
