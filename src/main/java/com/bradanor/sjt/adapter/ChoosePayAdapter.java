/*
 * Binds BankCard entries to rows in a payment-method picker that show the bank name, an amount, a
 * bank logo and a background that can grey a row out. Row views are inflated once and reused
 * through a ViewHolder kept in the view's tag. The logo comes from the parallel bankcode and
 * bankicon resource arrays. The isShowCreditCard flag passed to the constructor, together with
 * each card's type, decides which rows are greyed.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.BankCard;

import java.util.List;

/**
 * 选择支付方式
 *
 */
public class ChoosePayAdapter extends BaseAdapter {
	/** 数据源 */
	private List<BankCard> mDataList;
	private LayoutInflater mLayoutInflater;
	private Context context;
	private RequestQueue mQueue;
	private String recommendName;
	private String isShowCreditCard;  //是否显示信用卡 0 表示不显示
	Handler mHandler;
	public ChoosePayAdapter(Context context, List<BankCard> mDataList, RequestQueue mQueue, Handler handler, String isShowCreditCard) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mDataList = mDataList;
		this.mQueue = mQueue;
		this.mHandler = handler;
		this.isShowCreditCard = isShowCreditCard;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.sjt_chosepay_item, null);
			holder.tvBankName = (TextView) convertView.findViewById(R.id.tv_bankname);
			holder.tvBankCardNo = (TextView) convertView.findViewById(R.id.tv_bankcardno);
			holder.tvBankImage = (ImageView) convertView.findViewById(R.id.a_yh_image);//image
			holder.CheckLayout = (LinearLayout) convertView.findViewById(R.id.ly_chackbank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvBankName.setText(mDataList.get(position).getCardName()); //得到银行名称
		String cardType = mDataList.get(position).getCardType();
		String cardNo = mDataList.get(position).getBankCardNo();         //得到银行卡号
		// Here getBankCardNo holds a value that is shown as money: text containing a dot, such as
		// "12.50", becomes "￥12.50", and any other text shows an empty label.
		if (cardNo.indexOf(".") != -1) {
			cardNo = "￥" + cardNo;
		} else {
			cardNo = "";
		}
		holder.tvBankCardNo.setText(cardNo);

		// The default logo is set before the lookup so that a recycled row never keeps another
		// card's icon when no code matches.
		holder.tvBankImage.setImageResource(R.mipmap.yl);
		String [] cBankcode = context.getResources().getStringArray(R.array.bankcode);
		TypedArray tType = context.getResources().obtainTypedArray(R.array.bankicon);
		// Index i of bankcode pairs with index i of bankicon, and the loop stops at the first
		// equal code.
		for (int i = 0; i < cBankcode.length; i++) {
			if (cBankcode[i].toString().equals(mDataList.get(position).getBankCode().toString())) {
				holder.tvBankImage.setImageResource(tType.getResourceId(i, 0));
				break;
			}
		}

		// With the flag "0", rows whose card type is "02" get a grey background and all other rows
		// white; any other flag leaves every row white. Every branch sets a colour, which a
		// recycled row needs.
		if (isShowCreditCard.equals("0")) {
			if (cardType.equals("02")) {
				holder.CheckLayout.setBackgroundColor(Color.rgb(220,220,220));//灰色
			} else {
				holder.CheckLayout.setBackgroundColor(Color.rgb(255,255,255));//白色
			}
		} else {
			holder.CheckLayout.setBackgroundColor(Color.rgb(255,255,255));//白色
		}

		return convertView;
	}
	
	class ViewHolder {
		public TextView tvBankName;
		public TextView tvBankCardNo;
		public ImageView tvBankImage;
		public RadioButton cbCheck;
		public LinearLayout CheckLayout;
	}
}
