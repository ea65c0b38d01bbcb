/*
 * Shows the password settings screen, where the title bar's left button closes it and two rows
 * each open a separate activity: one for the login password, one for the payment password. Nothing
 * is kept between clicks, and each click builds a fresh Intent.
 */
package com.bradanor.sjt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * 密码设置：登录密码、支付密码
 */
public class Set_pwdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls, or they find no views and the
		// listener setup fails.
		setContentView(R.layout.sjt_set_pwd_activity);
		EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.set_login_pwd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Set_pwdActivity.this, Setting_pwdActivity.class));
			}
		});
		findViewById(R.id.set_pay_pwd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Set_pwdActivity.this, Setting_pwdPayActivity.class));
			}
		});
	}
}
