/*
 * Shows the static payment details layout, with no data loading or event handling.
 */
package com.bradanor.sjt.activity;

import android.os.Bundle;

import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;

/**
 * 消费详情
 */
public class DetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_pay_details);
	}

}
