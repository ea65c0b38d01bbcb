/*
 * Shows one network image per Goods item by loading the item's main image URL into a Volley
 * NetworkImageView. Rows are inflated once and reused through a ViewHolder in the view's tag.
 * Every bind builds an ImageLoader over the shared LruImageCache singleton, so bitmaps that are
 * already cached are reused across rows and loaders.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.Goods;
import com.bradanor.sjt.network.LruImageCache;

import java.util.List;

/**
 * 商品列表页适配器
 *
 */
public class CommodityListAdapter extends BaseAdapter {
	/** 数据源 */
	private List<Goods> mDataList;
	private LayoutInflater mLayoutInflater;
	private Context context;

	private RequestQueue mQueue;
	private String aCiry;

	public CommodityListAdapter(Context context, List<Goods> mDataList, RequestQueue mQueue) {
		this.mDataList = mDataList;
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mQueue = mQueue;
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}
	
	@Override
	public Object getItem(int i) {
		return mDataList.get(i);
	}
	
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view==null) {
			holder = new ViewHolder();
			view = mLayoutInflater.inflate(R.layout.sjt_commodity_item, null);
			holder.nivImage = (NetworkImageView) view.findViewById(R.id.niv_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 加载网络图片
		holder.nivImage.setErrorImageResId(R.mipmap.picture_defualt);
		// The same placeholder is used as the default while the image loads and as the error image
		// if the load fails.
		holder.nivImage.setDefaultImageResId(R.mipmap.picture_defualt);
		LruImageCache lruImageCache = LruImageCache.instance();
		ImageLoader mImageLoader = new ImageLoader(mQueue, lruImageCache); //图片加载
		// Calling setImageUrl on a reused view replaces the previous row's request with this
		// item's URL.
		holder.nivImage.setImageUrl(mDataList.get(i).getMainImageUrl(), mImageLoader);
		return view;
	}
	
	class ViewHolder {
		public NetworkImageView nivImage;
	}
}
