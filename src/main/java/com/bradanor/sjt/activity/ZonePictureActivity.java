/*
 * Displays a swipeable set of pictures. The intent carries an array of file path strings and a
 * start index, each path becomes a PictureBean, and a FragmentStatePagerAdapter creates one
 * PictureItemFragment per bean. Each time a page is selected, the "n of total" indicator is
 * rewritten. The bean at that position is marked "checked" in its fileName and every other bean
 * "unChecked", so exactly one is marked.
 */
package com.bradanor.sjt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.widget.picture.IBaseConstant;
import com.bradanor.sjt.widget.picture.PictureBean;
import com.bradanor.sjt.widget.picture.PictureItemFragment;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示图片信息
 * 
 * 
 * 
 */
public class ZonePictureActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, IBaseConstant {
	private static final String STATE_POSITION = "STATE_POSITION";
	private int mDefaultIndex = 0;
	private ViewPager mImageViewPager;
	private TextView indicator;
	private ArrayList<PictureBean> dataSource = new ArrayList<PictureBean>();
	private EaseTitleBar titleBar;
	private ImagePagerAdapter mImageVpAdapter;
	private RequestQueue mQueue;
	private RelativeLayout rlPhotelist;
	private String username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_picture);
		mQueue = Volley.newRequestQueue(this);
		initBundle(savedInstanceState);
		initView();
		initEvent();
	}

	private void initBundle(Bundle savedInstanceState) {
		Bundle bundle = this.getIntent().getExtras();
		try {
			// The key is spelled "defaultPostion"; when it is absent the index stays 0.
			mDefaultIndex = bundle.getInt("defaultPostion", mDefaultIndex);
			// A null extras bundle or a wrongly typed value throws into the catch below, leaving
			// dataSource empty or partly filled.
			String[] idStrings = (String[]) bundle
					.getSerializable("pictureViewerDatasource");

			if (idStrings != null && idStrings.length > 0) {
				for (int i = 0; i < idStrings.length; i++) {
					PictureBean pictureBean = new PictureBean();
					pictureBean.setFilePath(idStrings[i]);
					// Every bean starts unChecked; notifyDataSetChangedForAdapter later marks the
					// selected one.
					pictureBean.setFileName("unChecked");
					dataSource.add(pictureBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Sjt", "获取参数发生异常，原因：" + e.getMessage());
		}

	}

	private void initView() {
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		indicator = (TextView) findViewById(R.id.indicator);
		mImageViewPager = (ViewPager) findViewById(R.id.pager);
		rlPhotelist = (RelativeLayout) findViewById(R.id.rl_photelist);

	}

	private void initEvent() {
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mImageVpAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				dataSource);
		mImageViewPager.setAdapter(mImageVpAdapter);

		// The indicator is 1-based: with mDefaultIndex 2 and five pictures the format receives 3
		// and 5.
		CharSequence text = getString(R.string.viewpager_indicator,
				(mDefaultIndex + 1), mImageVpAdapter.getCount());
		indicator.setText(text);
		mImageViewPager.setCurrentItem(mDefaultIndex);
		// The listener is attached after the start page is set, and the initial marking comes from
		// the direct call below.
		mImageViewPager.setOnPageChangeListener(this);
		notifyDataSetChangedForAdapter(mDefaultIndex);
	}

	class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public List<PictureBean> fileList;

		public ImagePagerAdapter(FragmentManager fm, List<PictureBean> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// Treats a null list as zero pages.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {

			// Every fragment receives username, which stays "" in this class, and the text "2".
			return PictureItemFragment.newInstance(fileList.get(position),
					username, 2 + "");
		}
	}

	/**
	 * 标记当前选中的图片
	 * 
	 * @param position
	 */
	public void notifyDataSetChangedForAdapter(int position) {
		// Clears every flag before setting one, so each selection leaves exactly one bean checked.
		for (int i = 0; i < dataSource.size(); i++) {
			dataSource.get(i).setFileName("unChecked");
		}
		// Needs at least one picture; with an empty dataSource this get throws.
		dataSource.get(position).setFileName("checked");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Records the current page under STATE_POSITION in the saved state.
		outState.putInt(STATE_POSITION, mImageViewPager.getCurrentItem());
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Adds one to the zero-based position for display and takes the total from the adapter's
		// count.
		CharSequence text = getString(R.string.viewpager_indicator,
				(position + 1), mImageViewPager.getAdapter().getCount());
		indicator.setText(text);
		notifyDataSetChangedForAdapter(position);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
