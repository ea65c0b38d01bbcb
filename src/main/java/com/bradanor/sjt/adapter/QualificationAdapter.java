/*
 * Shows an array of relative image paths as network images, each loaded from the path appended to
 * a fixed host. getView reuses rows through a holder and hands each full URL to a Volley
 * ImageLoader backed by the cache returned by LruImageCache.instance(). A placeholder image shows
 * while loading and when loading fails.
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
import com.bradanor.sjt.network.LruImageCache;

/**
 * QualificationAdapter
 * 
 * @ClassName: QualificationAdapter
 * 
 * 
 */
public class QualificationAdapter extends BaseAdapter {

	/**
	 * The row count is this array's length, so the array must be non-null when the adapter is
	 * attached.
	 */
	private String[] imageUrls;
	private LayoutInflater mLayoutInflater;
	private Context context;
	private String city;
	private RequestQueue mQueue;

	class ViewHolder {
		public NetworkImageView nivImage;
	}

	public QualificationAdapter(Context context, String[] imageUrls,
			RequestQueue queue) {
		this.imageUrls = imageUrls;
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		mQueue = queue;
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mLayoutInflater.inflate(
					R.layout.sjt_commodity_item, null);
			holder.nivImage = (NetworkImageView) convertView
					.findViewById(R.id.niv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both placeholders are set on every bind, so a recycled row shows the placeholder instead
		// of the previous image while the new one loads.
		holder.nivImage.setErrorImageResId(R.mipmap.picture_defualt);
		holder.nivImage.setDefaultImageResId(R.mipmap.picture_defualt);
		// 取得图片缓存实例
		LruImageCache imageCache = LruImageCache.instance();
		ImageLoader mImageLoader = new ImageLoader(mQueue, imageCache);
		holder.nivImage.setImageUrl("https://www.shop.example"
				+ imageUrls[position], mImageLoader);
		return convertView;
	}

}
