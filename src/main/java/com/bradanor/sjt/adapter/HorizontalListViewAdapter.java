/*
 * Binds PictureBean items to a horizontal strip of thumbnails, each loaded from the bean's file
 * path through Volley. The bean's file name also works as a selection marker: the value "checked"
 * draws an orange frame behind the image, and any other value draws a none_color frame. Row views
 * are created once and reused through a static ViewHolder kept in the view's tag.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bradanor.sjt.R;
import com.bradanor.sjt.network.LruImageCache;
import com.bradanor.sjt.widget.picture.PictureBean;

import java.util.List;

/**
 * 横向列表适配器
 *
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<PictureBean> mDataList;
	private LayoutInflater mInflater;
	private RequestQueue mQueue;
	
	public HorizontalListViewAdapter(Context mContext, List<PictureBean> mDataList, RequestQueue mQueue) {
		this.mContext = mContext;
		this.mDataList = mDataList;
		mInflater = LayoutInflater.from(mContext);
		this.mQueue = mQueue;
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, and not the PictureBean at that
		// position.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sjt_commodity_horizontal_item, null);
			holder.nivImage = (NetworkImageView) convertView.findViewById(R.id.niv_image);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.flBgColor = (FrameLayout) convertView.findViewById(R.id.fl_bg_color);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background, so a reused frame does not keep the previous item's
		// highlight.
		if (mDataList.get(position).getFileName().equals("checked")) {
			holder.flBgColor.setBackgroundColor(mContext.getResources().getColor(R.color.textdefault_orange));
		} else {
			holder.flBgColor.setBackgroundColor(mContext.getResources().getColor(R.color.none_color));
		}

		holder.nivImage.setErrorImageResId(R.mipmap.picture_defualt);
		holder.nivImage.setDefaultImageResId(R.mipmap.picture_defualt);
		LruImageCache lruImageCache = LruImageCache.instance();
		// A new ImageLoader is made on each bind, but it shares the LruImageCache singleton, so
		// images that are already cached are not fetched again.
		ImageLoader mImageLoader = new ImageLoader(mQueue, lruImageCache);
		holder.nivImage.setImageUrl(mDataList.get(position).getFilePath(), mImageLoader);
		return convertView;
	}
	
	private static class ViewHolder {
		private NetworkImageView nivImage;
		private TextView tvName;
		private FrameLayout flBgColor;
	}
}
