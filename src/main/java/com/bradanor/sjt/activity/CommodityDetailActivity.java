/*
 * Shows product images in a swipeable pager, with a horizontal thumbnail strip kept in step with
 * it. initBundle turns the relative URLs in the "pictureViewerDatasource" extra into PictureBean
 * items with the site host prefixed. The pager adapter and the thumbnail adapter share that one
 * dataSource list. Selecting a page updates the "n of total" indicator and flags that bean
 * "checked" while the others become "unChecked". Tapping a thumbnail moves the pager, which then
 * drives the same update through onPageSelected.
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
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.adapter.HorizontalListViewAdapter;
import com.bradanor.sjt.widget.HorizontalListView;
import com.bradanor.sjt.widget.picture.IBaseConstant;
import com.bradanor.sjt.widget.picture.PictureBean;
import com.bradanor.sjt.widget.picture.PictureItemFragment;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页面
 */
public class CommodityDetailActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, IBaseConstant{
	private EaseTitleBar titleBar;
	private ViewPager mImageViewPager;
	/**
	 * Starting page; nothing in this class changes it, so the viewer opens on the first image.
	 */
	private int mDefaultIndex = 0;
	/**
	 * Shared by both adapters; each bean's fileName is used as a selection flag, "checked" or
	 * "unChecked", not as a name.
	 */
	private ArrayList<PictureBean> dataSource = new ArrayList <PictureBean>();
	private ImagePagerAdapter mImageVpAdapter;

	private HorizontalListViewAdapter adapter;
	private HorizontalListView hlvContent;
	private TextView indicator;
	private RequestQueue mQueue;//volley队列
	private RelativeLayout rlPhotelist;
	private String username;

	private static final String STATE_POSITION = "STATE_POSITION";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_detail);
		mQueue = Volley.newRequestQueue(this);
		initBundle();
		initView();
		initEvent();

	}

	private void initBundle() {
		Bundle bundle = getIntent().getExtras();
		try {
			// The two-argument getString returns the field's current value, null at this point,
			// when the extra is absent.
			username = bundle.getString("username",username);
			String[] imageUrls = (String[]) bundle
					.getSerializable("pictureViewerDatasource");
			// A missing or empty array leaves dataSource empty.
			if (imageUrls != null && imageUrls.length > 0) {
				for (int i = 0; i < imageUrls.length; i++) {

					PictureBean pictureBean = new PictureBean();
					pictureBean.setFilePath("https://www.shop-demo.example"+imageUrls[i]);
					pictureBean.setFileName("unChecked");
					dataSource.add(pictureBean);
				}
			}

		} catch (Exception e) {
			// Any failure, such as an intent without extras, is only logged; the activity goes on
			// with whatever beans were already added.
			e.printStackTrace();
			Log.e("Sjt", "获取参数发生异常，原因："+e.getMessage());
		}

	}

	private void initView() {
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		indicator = (TextView) findViewById(R.id.indicator);
		hlvContent = (HorizontalListView)findViewById(R.id.hlv_content);
		mImageViewPager = (ViewPager) findViewById(R.id.pager);
		rlPhotelist = (RelativeLayout) findViewById(R.id.rl_photelist);

	}

	private void initEvent() {
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});

		mImageVpAdapter = new ImagePagerAdapter(getSupportFragmentManager(), dataSource);
		mImageViewPager.setAdapter(mImageVpAdapter);

		// The indicator starts at page 1; with three images the format arguments are 1 and 3.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mImageVpAdapter.getCount());
		indicator.setText(text);
		mImageViewPager.setCurrentItem(mDefaultIndex);

		adapter =new HorizontalListViewAdapter(this,dataSource,mQueue);
		hlvContent.setAdapter(adapter);
		hlvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Changing the pager item fires onPageSelected, which then updates the indicator
				// and the thumbnail highlight.
				mImageViewPager.setCurrentItem(position);
			}
		});
		mImageViewPager.setOnPageChangeListener(this);
		// Marks the first thumbnail as selected; this relies on dataSource holding an entry at
		// mDefaultIndex.
		notifyDataSetChangedForAdapter(mDefaultIndex);
		hlvContent.setSelection(mDefaultIndex);

	}

	/**
	 * Clears every flag, then sets only the given position, so exactly one bean is "checked"
	 * before the strip redraws.
	 */
	public void notifyDataSetChangedForAdapter(int position){
		for (int i = 0; i < dataSource.size(); i++) {
			dataSource.get(i).setFileName("unChecked");
		}
		dataSource.get(position).setFileName("checked");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current page index under STATE_POSITION.
		outState.putInt(STATE_POSITION, mImageViewPager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// position is zero-based and shown one-based, so index 2 of 5 images displays 3 and 5.
		CharSequence text = getString(R.string.viewpager_indicator, position + 1, mImageViewPager
				.getAdapter().getCount());
		indicator.setText(text);
		//更新HorizontalListView
		notifyDataSetChangedForAdapter(position);
		hlvContent.setSelection(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Creates a PictureItemFragment per page on demand; FragmentStatePagerAdapter discards
	 * off-screen fragments and keeps only their saved state.
	 */
	class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<PictureBean> fileList;

		public ImagePagerAdapter(FragmentManager fm, List<PictureBean> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its bean, the username from the extras and the fixed argument "1".
			return PictureItemFragment.newInstance(fileList.get(position), username,"1");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue shared with the thumbnail adapter so no request is dispatched after
		// destroy.
		mQueue.stop();
	}
}
