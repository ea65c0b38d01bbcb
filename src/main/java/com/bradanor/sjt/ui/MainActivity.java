/*
 * Bottom-tab container. tabIds and fragments are parallel arrays, so index i pairs a button with
 * its page. showTab hides the current page, adds the chosen one on its first use, shows it and
 * moves the selected state. Each fragment is added once and afterwards only hidden or shown, which
 * is why ChatListFragment refreshes in onHiddenChanged. A Volley queue created here is handed to
 * the QR result handler and stopped in onDestroy.
 */
package com.bradanor.sjt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.activity.QRRecordCodeResult;
import com.bradanor.sjt.fragment.DiscoveryFragment;
import com.bradanor.sjt.fragment.HomeFragment;
import com.bradanor.sjt.fragment.MeFragment;

/**
 * 主页面：底部标签切换各个页面（各标签页随其页面加入）
 */
public class MainActivity extends FragmentActivity {
	//从哪里进入，登录后为 "loging"
	private String id;
	// 底部标签：main_bottom 中的按钮与其页面一一对应；加一个标签即加一个按钮，并在下面两处各加一项
	private final int[] tabIds = {R.id.btn_home, R.id.btn_conversation, R.id.btn_address_list, R.id.btn_discovery, R.id.btn_me};
	/**
	 * The order must match tabIds: index 1 is the conversation tab and index 2 the contacts tab.
	 */
	private final Fragment[] fragments = {new HomeFragment(), new ConversationListFragment(), new ContactListFragment(),
			new DiscoveryFragment(), new MeFragment()};
	/**
	 * -1 means no tab is shown yet, so the first showTab skips hiding.
	 */
	private int currentTab = -1;
	private QRRecordCodeResult scanResult;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		id = getIntent().getStringExtra("id");
		mQueue = Volley.newRequestQueue(this);
		scanResult = new QRRecordCodeResult(this, mQueue);
		showTab(0);
	}

	/**
	 * 底部标签点击
	 */
	public void onTabClicked(View view) {
		// Matches the clicked button's id to find its index; a view not listed in tabIds changes
		// nothing.
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == view.getId()) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			trx.hide(fragments[currentTab]);
			findViewById(tabIds[currentTab]).setSelected(false);
		}
		// The fragment is added on its first selection; later selections only show it.
		if (!fragments[index].isAdded()) {
			trx.add(R.id.fragment_container, fragments[index]);
		}
		// Clicking the current tab again hides and re-shows the same page in one transaction.
		trx.show(fragments[index]).commit();
		findViewById(tabIds[index]).setSelected(true);
		currentTab = index;
	}

	/**
	 * 处理发现、我两个页面扫描二维码的结果：与商家页面扫描的结果一样处理，结果在主页面之上
	 */
	public void qrRecordCodeResult(int requestCode, int resultCode, Intent data) {
		// Delegates to the shared handler built in onCreate with this activity's queue.
		scanResult.qrRecordCodeResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 已退出登录（或修改了密码）则回到登录页
		if (!SjtHelper.getInstance().isLoggedIn()) {
			// finish removes the main page, so pressing back from the login page does not return
			// here.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate, ending its dispatch threads.
		mQueue.stop();
	}
}
