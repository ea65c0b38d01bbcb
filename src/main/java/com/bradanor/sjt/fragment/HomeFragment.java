/*
 * Home tab that inflates its layout and opens the news list or the activity list when one of two
 * rows is tapped.
 */
package com.bradanor.sjt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.ActivityListActivity;
import com.bradanor.sjt.activity.NewsListActivity;

/**
 * 首页标签：新闻资讯、商家活动
 */
public class HomeFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// One listener serves both rows, and any id other than ll_news, here ll_activity, opens
		// ActivityListActivity.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> target = v.getId() == R.id.ll_news ? NewsListActivity.class : ActivityListActivity.class;
				startActivity(new Intent(getActivity(), target));
			}
		};
		// The listeners are attached in onActivityCreated, which runs after onCreateView, so
		// getView() is not null here.
		getView().findViewById(R.id.ll_news).setOnClickListener(onClickListener);
		getView().findViewById(R.id.ll_activity).setOnClickListener(onClickListener);
	}
}
