/*
 * Gives the wallet grid three cells (recharge, withdraw and bank card), each a TextView with its
 * icon above; tapping a cell starts the matching activity with the balance as the "Bamount" extra.
 */
package com.bradanor.sjt.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.BankcardActivity;
import com.bradanor.sjt.activity.WalletRechareActivity;
import com.bradanor.sjt.activity.WalletToCosumeActivity;

/**
 * 钱包页的功能九宫格：充值、提现、银行卡，点击进入对应页面
 */
public class MyGridAdapter extends BaseAdapter {
	/**
	 * TEXTS, ICONS and PAGES are read at the same position, so they must keep equal length and
	 * matching order; getCount uses TEXTS alone.
	 */
	private static final int[] TEXTS = {R.string.text_recharge, R.string.text_withdraw, R.string.text_bankcard};
	private static final int[] ICONS = {R.drawable.wallet_recharge, R.drawable.wallet_withdraw, R.drawable.wallet_bankcard};
	private static final Class<?>[] PAGES = {WalletRechareActivity.class, WalletToCosumeActivity.class, BankcardActivity.class};
	private Context mContext;
	private String Bamount;

	public MyGridAdapter(Context context, String Bamount) {
		this.mContext = context;
		this.Bamount = Bamount;
	}

	@Override
	public int getCount() {
		return TEXTS.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the Class of the page that the cell opens.
		return PAGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sjt_wallet_grid_item, parent, false);
		}
		// The item layout's root must be a TextView, or this cast fails.
		TextView tv = (TextView) convertView;
		tv.setText(TEXTS[position]);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[position], 0, 0);
		// The listener is set again on every bind, so a recycled view opens the page for its
		// current position.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Bamount", Bamount);
				intent.setClass(mContext, PAGES[position]);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
