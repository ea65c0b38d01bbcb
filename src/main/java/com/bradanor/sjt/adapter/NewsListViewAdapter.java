/*
 * Binds a list of maps to news rows with a title, a date and an image. The title comes from the
 * "text" key through SrcUtil.tOHTML and the date from "createDate". The "image" path is appended
 * to the host and loaded by Volley's NetworkImageView through an ImageLoader backed by the shared
 * LruImageCache. Rows are recycled with a ViewHolder.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bradanor.sjt.R;
import com.bradanor.sjt.network.LruImageCache;
import com.bradanor.sjt.util.SrcUtil;

import java.util.List;
import java.util.Map;

/**
 * 新闻适配器
 */
public class NewsListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Map<String, Object>> dataList;
    private RequestQueue mQueue;

    public NewsListViewAdapter(Context context, RequestQueue queue, List<Map<String, Object>> dataList) {
        this.mInflater = LayoutInflater.from(context);
        this.mQueue = queue;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        Map<String, Object> result = null;
        // A null list yields a null item here, while getCount reads the list's size directly.
        if (null != dataList) {
            result = dataList.get(position);
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;


        if (convertView==null) {
            convertView = mInflater.inflate(R.layout.shouye_item_tab1, null);
            holder = new ViewHolder();
            holder.newsTitle = (TextView)convertView.findViewById(R.id.tv_shouye_tab1_text);
            holder.newsImg = (NetworkImageView)convertView.findViewById(R.id.iv_shouye_tab1_img);
            holder.newsDate = (TextView)convertView.findViewById(R.id.tv_shouye_tab1_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();	/* 取出ViewHolder对象 */
        }
        // The "text" value must be non-null because toString is called on it. The "createDate"
        // value must be a String, or the cast below throws ClassCastException.
        holder.newsTitle.setText(SrcUtil.tOHTML(dataList.get(position).get("text").toString()));
        /* 设置TextView显示的内容，即我们存放在动态数组中的数据 */
        holder.newsDate.setText((String) dataList.get(position).get("createDate"));



        // The stored path is appended directly to the host, so it must start with "/". A null
        // value turns into the text "null" in the URL.
        String imgId = (String) dataList.get(position).get("image");
        String imgUrl = "https://www.app.example" + imgId;

        LruImageCache lruImageCache = LruImageCache.instance();
        // A new ImageLoader is made on every bind, but all of them share the singleton
        // LruImageCache, so cached images carry over between rows.
        ImageLoader mImageLoader = new ImageLoader(mQueue, lruImageCache);
        holder.newsImg.setDefaultImageResId(R.mipmap.news_image);
        // Calling setImageUrl again on a recycled view replaces the request for the row it showed
        // before. The default image stays until the new image arrives.
        holder.newsImg.setImageUrl(imgUrl, mImageLoader);

        return convertView;
    }

    /**
     * 存放控件 ，以优化ListView
     *
     */
    private static class ViewHolder {
        private TextView newsTitle;
        private NetworkImageView newsImg;
        private TextView newsDate;
    }
}
