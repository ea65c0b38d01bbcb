/*
 * Two-page ViewPager screen for friends' topics and my topics, with two labels kept in step with
 * the pager. Tapping a label pages to it, and paging marks the matching label as selected.
 */
package com.bradanor.sjt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.fragment.MineTabSquareFragment;
import com.bradanor.sjt.fragment.SocialTabSquareFragment;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * 朋友圈：好友的话题和我的话题两个标签页
 */
public class MySocialZoneNewActivity extends FragmentActivity {
	private ViewPager mViewPager;
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_social_zone_new);
		EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(getResources().getString(R.string.tab_friends_zone));
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_friends_topic), (TextView) findViewById(R.id.tv_tab_my_topic)};
		// The fragment instances are created once here and returned by position, so getItem never
		// builds new ones.
		final Fragment[] fragments = {new SocialTabSquareFragment(), new MineTabSquareFragment()};
		mViewPager = (ViewPager) findViewById(R.id.vp_social_zone);
		// 两页同时保留：删除我的话题后要刷新好友话题页
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		// Both swipes and label taps end here, so the selection state follows the visible page.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
		}
		// Marks the first label at start, because onPageSelected does not fire for the initial
		// page.
		selectTab(0);
	}

	private void selectTab(int position) {
		// Exactly one label is selected at a time.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
	}
}
