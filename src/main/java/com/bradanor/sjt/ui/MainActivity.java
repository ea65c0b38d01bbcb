package com.bradanor.sjt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;

/**
 * 主页面：底部标签切换各个页面（各标签页随其页面加入）
 */
public class MainActivity extends FragmentActivity {
	//从哪里进入，登录后为 "loging"
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		id = getIntent().getStringExtra("id");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 已退出登录（或修改了密码）则回到登录页
		if (!SjtHelper.getInstance().isLoggedIn()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
}
