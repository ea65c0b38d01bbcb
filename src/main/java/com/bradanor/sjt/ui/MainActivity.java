package com.bradanor.sjt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：底部标签切换各个页面
 */
public class MainActivity extends FragmentActivity {
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<TextView> tabs = new ArrayList<TextView>();
	private LinearLayout mainBottom;
	private int currentTabIndex = -1;
	//从哪里进入，登录后为 "loging"
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		id = getIntent().getStringExtra("id");
		mainBottom = (LinearLayout) findViewById(R.id.main_bottom);
		if (fragments.size() > 0) {
			showTab(0);
		}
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

	private void addTab(String title, Fragment fragment) {
		final int index = fragments.size();
		TextView tab = (TextView) getLayoutInflater().inflate(R.layout.main_tab, mainBottom, false);
		tab.setText(title);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(index);
			}
		});
		mainBottom.addView(tab);
		tabs.add(tab);
		fragments.add(fragment);
	}

	private void showTab(int index) {
		if (index == currentTabIndex) {
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragments.get(index)).commit();
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setSelected(i == index);
		}
		currentTabIndex = index;
	}
}
