/*
 * Binds a list of maps to activity rows, each showing the map's text, an image fetched from a
 * fixed host plus the map's image path, and an optional discount badge. getView inflates a row
 * only when no recycled view is given, keeps its views in a ViewHolder stored as the view's tag,
 * and refills that holder on every bind. Images load through the LruImageCache singleton and the
 * request queue passed in by the caller.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bradanor.sjt.R;
import com.bradanor.sjt.network.LruImageCache;

import java.util.List;
import java.util.Map;

/**
 * Activity List
 */

public class ActivityListViewAdapter extends BaseAdapter{
    private LayoutInflater mInflater;

    private RequestQueue mQueue;
    // 列表数据
    private List<Map<String, Object>> dataList;

    public ActivityListViewAdapter(Context context,
                                   RequestQueue mQueue,
                                   List<Map<String, Object>> data) {

        mInflater = LayoutInflater.from(context);
        this.mQueue = mQueue;
        this.dataList = data;
    }

    public int getCount() {
        return dataList.size();
    }

    /**
     * Returns null when no list was given; a position outside the list still throws.
     */
    public Object getItem(int position) {
        Map<String, Object> object = null;
        if (dataList != null)
            object = dataList.get(position);
        return object;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled convertView already carries its holder, so inflation and findViewById run
        // only for new rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shouye_item_tab3, null);
            holder = new ViewHolder();
            holder.activityTitle = (TextView) convertView.findViewById(R.id.tv_shouye_tab3_text);
            // 要处理的网络图片在此
            holder.newsImg = (NetworkImageView) convertView.findViewById(R.id.iv_shouye_tab3_img);
            // 折扣、标签
            holder.activityDiscount = (TextView) convertView.findViewById(R.id.tv_discount);
            // 折扣布局
            holder.layoutDis = (LinearLayout) convertView.findViewById(R.id.layout_dis);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 折扣
        String discount = (String) dataList.get(position).get("discount");
        // Discount cases: null or empty clears the text; "10" hides the whole discount layout; any
        // other value, for example "8.5", shows the layout with "8.5 折".
        if("".equals(discount) || discount == null){
            holder.activityDiscount.setText("");
        }else if("10".equals(discount)){
            holder.layoutDis.setVisibility(View.GONE);
        }else{
            holder.layoutDis.setVisibility(View.VISIBLE);
            holder.activityDiscount.setText(discount + " 折");
        }

        holder.activityTitle.setText((String) dataList.get(position).get("text"));
        String imgId = (String) dataList.get(position).get("image");
        String imgUrl = "https://www.shop.example" + imgId;

        LruImageCache lruImageCache = LruImageCache.instance();
        ImageLoader mImageLoader = new ImageLoader(mQueue, lruImageCache);
        // The default image shows until the URL finishes loading; on a recycled view setImageUrl
        // replaces the load started for its previous row.
        holder.newsImg.setDefaultImageResId(R.mipmap.activity_image);
        holder.newsImg.setImageUrl(imgUrl, mImageLoader);
        return convertView;
    }

    private static class ViewHolder {
        // 活动标题
        private TextView activityTitle;
        // 活动图片
        private NetworkImageView newsImg;
        // 活动折扣
        private TextView activityDiscount;
        // 折扣布局
        private LinearLayout layoutDis;
    }
}
