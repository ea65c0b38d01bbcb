/*
 * Shows a swipeable image viewer. It reads a start index, a username and an array of relative
 * image paths from the launching intent. Each path gets a host prefix and becomes a PictureBean,
 * and that one list is shared by a fragment-backed ViewPager and a horizontal thumbnail strip. A
 * thumbnail tap moves the pager, and each page change updates the "n of total" indicator, flags
 * exactly one bean "checked" and scrolls the strip. onCreate must run initBundle before initEvent,
 * because both adapters are built from the list initBundle fills.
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
 * 图片查看器，实现了图片滑动查看；该类必须提供一个图片数据源，提供一个默认位置
 */
public class QualificationDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, IBaseConstant {

    /**
     * Key under which onSaveInstanceState stores the pager's current page.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * 图片viewpager
     */
    private ViewPager mImageViewPager;

    /**
     * viewpager的适配器
     */
    private ImagePagerAdapter mImageVpAdapter;

    /**
     * 当前位置
     */
    private int mDefaultIndex = 0;

    /**
     * 头部标题栏
     */
    private EaseTitleBar titleBar;

    /**
     * 指示器
     */
    private TextView indicator;

    /**
     * 用户名
     */
    private String username;

    /**
     * 数据集
     * */
    private ArrayList<PictureBean> dataSource = new ArrayList<PictureBean>();
    /**
     * 水平滚动列表
     * */
    private HorizontalListView hlvContent;
    /**
     * 底部滚动列表的适配器
     * */
    private HorizontalListViewAdapter adapter;
    /**
     * 列表的容器
     * */
    private RelativeLayout rlPhotelist;
    /**
     * Created in onCreate, passed to HorizontalListViewAdapter, and stopped in onDestroy.
     */
    private RequestQueue mQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_detail);
        mQueue = Volley.newRequestQueue(this);
        // Order matters: initBundle fills dataSource, initView binds the views, and initEvent then
        // builds the adapters over that list and uses those views.
        initBundle(savedInstanceState);
        initView();
        initEvent();
    }

    /**
     * 获取参数
     *
     * @param savedInstanceState
     */
    private void initBundle(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // Any exception here, including a bad cast of the image extra, is caught below; beans
        // added before the failure stay in dataSource.
        try {
            /** 默认位置 */
            mDefaultIndex = bundle.getInt("defaultPostion", mDefaultIndex);

            // The fallback is the field's current value, which is still null at this point.
            username = bundle.getString("username",username);

            /** 图片数据源 */
            String[] imageUrls = (String[])bundle.getSerializable("pictureViewerDatasource");


            // With a null or empty array, no beans are added and dataSource stays empty.
            if(imageUrls !=null && imageUrls.length > 0){
                for (int i = 0;i<imageUrls.length;i++){
                    PictureBean pictureBean = new PictureBean();
                    pictureBean.setFilePath("https://www.service.example"+imageUrls[i]);
                    // Every bean starts as "unChecked"; notifyDataSetChangedForAdapter later flags
                    // the selected one.
                    pictureBean.setFileName("unChecked");
                    dataSource.add(pictureBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Sjt","获取参数发生异常，原因："+e.getMessage());
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        indicator = (TextView) findViewById(R.id.indicator);
        hlvContent = (HorizontalListView) findViewById(R.id.hlv_content);
        mImageViewPager = (ViewPager) findViewById(R.id.pager);
        rlPhotelist = (RelativeLayout) findViewById(R.id.rl_photelist);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {

        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /** 图片适配器 */
        mImageVpAdapter = new ImagePagerAdapter(getSupportFragmentManager(), dataSource);
        mImageViewPager.setAdapter(mImageVpAdapter);

        // The indicator is 1-based: a start index of 2 with 5 images is formatted as position 3 of
        // 5.
        CharSequence text = getString(R.string.viewpager_indicator, mDefaultIndex + 1, mImageVpAdapter.getCount());
        indicator.setText(text);

        // 更新下标
        mImageViewPager.setCurrentItem(mDefaultIndex);
        /**初始化水平适配器*/
        adapter = new HorizontalListViewAdapter(this,dataSource,mQueue);

        // dataSource is the same list the pager adapter holds, and the fileName field serves as
        // the thumbnail's selection flag.
        hlvContent.setAdapter(adapter);
        hlvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Moves the pager to the tapped thumbnail; if the page changes, onPageSelected
                // refreshes the indicator and the highlight.
                mImageViewPager.setCurrentItem(position);
            }
        });
        // 更新下标
        mImageViewPager.setOnPageChangeListener(this);

        // The listener was attached after setCurrentItem, so the initial highlight and strip
        // position are set by hand here.
        notifyDataSetChangedForAdapter(mDefaultIndex);
        hlvContent.setSelection(mDefaultIndex);
    }

    /**
     * The parameter shadows the field. Every bean is reset to "unChecked" and then only the given
     * index is set to "checked", so the index must lie within 0 to size-1.
     */
    public void notifyDataSetChangedForAdapter(int mDefaultIndex){
        for (int i=0;i<dataSource.size();i++){
            dataSource.get(i).setFileName("unChecked");
        }
        dataSource.get(mDefaultIndex).setFileName("checked");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mImageViewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down.
        mQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The count comes from the pager adapter, which wraps the same dataSource list.
        CharSequence text = getString(R.string.viewpager_indicator, position + 1, mImageViewPager.getAdapter()
                .getCount());
        indicator.setText(text);
        notifyDataSetChangedForAdapter(position);
        hlvContent.setSelection(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 图片适配器；基于fragment的实现
     *
     */
    class ImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * This is the activity's dataSource object itself, so the page count follows that list.
         */
        public List<PictureBean> fileList;

        public ImagePagerAdapter(FragmentManager fm, List<PictureBean> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment gets its bean, the activity's username and "1". A state pager may
            // destroy pages and call getItem again for the same position.
            return PictureItemFragment.newInstance(fileList.get(position),username,"1");
        }
    }


}
