/*
 * Hosts two tab fragments in one container and switches between them with fragment transactions,
 * starting on the invite-number tab. onTabClicked receives the tapped view and picks the tab by
 * its ID.
 */
package com.bradanor.sjt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bradanor.sjt.R;
import com.bradanor.sjt.fragment.InNumberFragment;
import com.bradanor.sjt.fragment.InPeopleFragment;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * 我的邀请：邀请码、累计邀请人两个标签页
 */
public class MyInviteNumberActivity extends FragmentActivity {
	/**
	 * Both fragments are created once with the activity and reused, so each is added to the
	 * container at most once.
	 */
	private final Fragment[] fragments = {new InNumberFragment(), new InPeopleFragment()};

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
		// 切换时只隐藏另一页，不销毁它：它的请求答复回来时仍挂在页面上
		int tab = view.getId() == R.id.btn_in_people ? 1 : 0;
		// Any view other than the people button selects tab 0, as in the initial call with the
		// number button. The expression 1 - tab names the other fragment.
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction().hide(fragments[1 - tab]);
		if (!fragments[tab].isAdded()) {
			trx.add(R.id.invite_container, fragments[tab]);
		}
		trx.show(fragments[tab]).commit();
		findViewById(R.id.btn_in_number).setSelected(view.getId() == R.id.btn_in_number);
		findViewById(R.id.btn_in_people).setSelected(view.getId() == R.id.btn_in_people);
	}
}
