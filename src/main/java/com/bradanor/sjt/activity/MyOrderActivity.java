/*
 * Order screen with two tabs whose fragments depend on the stored account type. Shop or merchant
 * accounts get unsettled-order and daily-account fragments, and other users get settled and
 * unsettled lists. show switches tabs by recoloring the labels, hiding the other fragment and
 * adding the selected one the first time it is shown.
 */
package com.bradanor.sjt.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.fragment.PayNoTransactionFragment;
import com.bradanor.sjt.fragment.PayTransactionFragment;
import com.bradanor.sjt.fragment.mTransaction_AccountFragment;
import com.bradanor.sjt.fragment.mTransaction_DayAccountFragment;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * 我的订单：普通用户看已结算交易和未结算订单；商家（分店）看本店未结算订单和每日结算
 */
public class MyOrderActivity extends FragmentActivity implements View.OnClickListener {
	private TextView[] tabs;
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_my_order_activity);
		EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tabs = new TextView[]{(TextView) findViewById(R.id.tv_order_tab1), (TextView) findViewById(R.id.tv_order_tab2)};
		SharedPreferences sp = getSharedPreferences("Sjt", Context.MODE_PRIVATE);
		// Either isShop or isMerchant equal to "1" selects the merchant fragments. Missing keys
		// default to empty strings and give the regular user tabs.
		if ("1".equals(sp.getString("isShop", "")) || "1".equals(sp.getString("isMerchant", ""))) {
			fragments = new Fragment[]{new mTransaction_AccountFragment(), new mTransaction_DayAccountFragment()};
			tabs[0].setText(R.string.text_unsettled);
			tabs[1].setText(R.string.text_day_account);
		} else {
			fragments = new Fragment[]{new PayTransactionFragment(), new PayNoTransactionFragment()};
			tabs[0].setText(R.string.text_settled);
			tabs[1].setText(R.string.text_unsettled);
		}
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		show(0);
	}

	@Override
	public void onClick(View v) {
		// There are only two tabs, so any click that is not on the first label selects index 1.
		show(v == tabs[0] ? 0 : 1);
	}

	/**
	 * 切换标签页
	 */
	private void show(int tab) {
		for (int i = 0; i < tabs.length; i++) {
			// The selected label uses the default text color and the other label uses the grey
			// variant.
			tabs[i].setTextColor(getResources().getColor(i == tab ? R.color.textdefault : R.color.textdefault_textgrey));
		}
		// 切换时只隐藏另一页，不销毁它：它的请求答复回来时仍挂在页面上
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction().hide(fragments[1 - tab]);
		// Added only on first show; later switches just show the existing instance.
		if (!fragments[tab].isAdded()) {
			trx.add(R.id.fl_order_content, fragments[tab]);
		}
		trx.show(fragments[tab]).commit();
	}
}
