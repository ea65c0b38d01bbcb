package com.bradanor.sjt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bradanor.sjt.R;
import com.bradanor.sjt.fragment.InNumberFragment;
import com.bradanor.sjt.fragment.InPeopleFragment;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * 我的邀请：邀请码、累计邀请人两个标签页
 */
public class MyInviteNumberActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_invite_number_activity);
		EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		onTabClicked(findViewById(R.id.btn_in_number));
	}

	/**
	 * 切换标签页
	 */
	public void onTabClicked(View view) {
		Fragment fragment = view.getId() == R.id.btn_in_people ? new InPeopleFragment() : new InNumberFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.invite_container, fragment).commit();
		findViewById(R.id.btn_in_number).setSelected(view.getId() == R.id.btn_in_number);
		findViewById(R.id.btn_in_people).setSelected(view.getId() == R.id.btn_in_people);
	}
}
