/*
 * Binds MerchantList entries to merchant rows that show the shop name, city, logo, discount labels
 * and a row of up to five diamond icons for the merchant's level. Each row is inflated once and
 * reused through a ViewHolder in the view's tag, so every bind resets the visibility, icons and
 * animations it may have changed for an earlier merchant. A discount equal to "10" hides its
 * label. A level of up to five shows that many orange diamonds, and a higher level shows five
 * blinking diamonds. The logo is loaded through Volley from a fixed host plus the merchant's logo
 * path, using the shared LruImageCache singleton.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.network.LruImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 商圈商家
 *
 */
public class MerchantListAdapter extends BaseAdapter {
    /**
     * 数据源
     */
    private List<MerchantList> mDataList;
    private LayoutInflater mLayoutInflater;
    private Context context;

    private RequestQueue mQueue;
    private String aCiry;

    public MerchantListAdapter(Context context, List<MerchantList> mDataList, RequestQueue mQueue) {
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
        if (view == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.sjt_merchant_pay_item, null);
            holder.tvName = (TextView) view.findViewById(R.id.item_tv_name);
            holder.tvCity = (TextView) view.findViewById(R.id.item_tv_city);
            holder.nivLogo = (NetworkImageView) view.findViewById(R.id.item_img_image);
            holder.layoutMp = (LinearLayout) view.findViewById(R.id.layout_item_mp);
            holder.tvRebate = (TextView) view.findViewById(R.id.item_tv_mp_list_rebate);
            holder.tvVip = (TextView) view.findViewById(R.id.item_tv_mp_list_vip);
            holder.VIPLayout = (LinearLayout) view.findViewById(R.id.item_tv_mp_list_viplayout);
            holder.img1 = (ImageView)view.findViewById(R.id.img_1);
            holder.img2 = (ImageView)view.findViewById(R.id.img_2);
            holder.img3 = (ImageView)view.findViewById(R.id.img_3);
            holder.img4 = (ImageView)view.findViewById(R.id.img_4);
            holder.img5 = (ImageView)view.findViewById(R.id.img_5);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvName.setText(mDataList.get(i).getShopName());//设置商户名称
        holder.tvCity.setText(mDataList.get(i).getCity());//设置商户所在城市

        String rebatee = mDataList.get(i).getDiscount();//获取返利比例
        String vipDiscount = mDataList.get(i).getVipdiscount();//VIP 用户折扣
        // A discount of exactly "10" hides the label. Any other value, such as "8.5", is shown
        // followed by the text_discounted string.
        if (rebatee.equals("10")) {
            holder.tvRebate.setVisibility(View.GONE);
        } else {
            holder.tvRebate.setVisibility(View.VISIBLE);
            holder.tvRebate.setText(rebatee + context.getString(R.string.text_discounted));//普通折扣
        }
        // For "10" the whole VIP layout is hidden, not only its text. Otherwise the text reads
        // text_vip, a space, the value and then text_discounted.
        if ("10".equals(vipDiscount)) {
            holder.VIPLayout.setVisibility(View.GONE);
        } else {
            holder.VIPLayout.setVisibility(View.VISIBLE);
            holder.tvVip.setText(context.getResources().getString(R.string.text_vip) +
                    " " + vipDiscount + context.getString(R.string.text_discounted));//VIP 用户折扣
        }

        // 复用的 holder 只保留这五个图标
        holder.imgList.clear();
        // The list is refilled after clear on every bind, so it always holds exactly img1 to img5
        // in that order, and indexes 0 to 4 map to those icons.
        holder.imgList.add(holder.img1);
        holder.imgList.add(holder.img2);
        holder.imgList.add(holder.img3);
        holder.imgList.add(holder.img4);
        holder.imgList.add(holder.img5);

        // Every icon is first hidden and given a constant-alpha animation from 1 to 1. This
        // replaces any blinking animation that a reused row kept from a merchant with a level
        // above five.
        for (int j = 0; j < holder.imgList.size(); j++) {
            holder.imgList.get(j).setVisibility(View.GONE);
            AlphaAnimation anim1 = new AlphaAnimation(1, 1);
            anim1.setDuration(1000);// 设置动画显示时间
            anim1.setRepeatCount(Animation.INFINITE);
            anim1.setRepeatMode(Animation.REVERSE);
            holder.imgList.get(j).setAnimation(anim1);
            anim1.start();
        }
        Log.e("level", mDataList.get(i).getShopName() + ":" + mDataList.get(i).getLevel());
        // At level 6 or more, all five icons show diamondmb2x and blink: alpha fades from 0.1 to 1
        // over 1000 ms, then reverses, and this repeats without end.
        if (mDataList.get(i).getLevel() > 5) {
            for (int j = 0; j < 5; j++) {
                holder.imgList.get(j).setVisibility(View.VISIBLE);
                holder.imgList.get(j).setImageDrawable(context.getResources().getDrawable(R.mipmap.diamondmb2x));
                AlphaAnimation anim1 = new AlphaAnimation(0.1f, 1f);
                anim1.setDuration(1000);// 设置动画显示时间
                anim1.setRepeatCount(Animation.INFINITE);
                anim1.setRepeatMode(Animation.REVERSE);
                holder.imgList.get(j).setAnimation(anim1);
                anim1.start();
            }
        } else {
            // A level from 0 to 5 shows that many orange diamonds from the left. Level 3 shows
            // img1 to img3 and leaves img4 and img5 hidden, and a level of 0 or less shows none.
            for (int j = 0; j < mDataList.get(i).getLevel(); j++) {
                holder.imgList.get(j).setVisibility(View.VISIBLE);
                holder.imgList.get(j).setImageDrawable(context.getResources().getDrawable(R.mipmap.diamondorange2x));
            }
        }

        // 加载网络图片
        holder.nivLogo.setErrorImageResId(R.mipmap.store);
        // The store icon is shown while the logo loads and again if loading fails.
        holder.nivLogo.setDefaultImageResId(R.mipmap.store);
        LruImageCache lruImageCache = LruImageCache.instance();
        ImageLoader mImageLoader = new ImageLoader(mQueue, lruImageCache); //图片加载
        // The logo path is appended to the fixed host prefix unchanged, and setImageUrl on a
        // reused view swaps in this merchant's request.
        holder.nivLogo.setImageUrl("https://www.shop-portal.example" + mDataList.get(i).getLogo(), mImageLoader);//设置商户 LOGO
        return view;
    }

    class ViewHolder {
        public NetworkImageView nivLogo;//图片
        public TextView tvName;//商户名称
        public TextView tvCity; //商户所在城市
        public LinearLayout layoutMp;
        public TextView tvRebate;//折扣
        public TextView tvVip;//VIP用户折扣
        public LinearLayout VIPLayout;//VIP布局
        private ImageView img1,img2,img3,img4,img5;
        /**
         * getView rebuilds this list from img1 to img5 on every bind and indexes it by level.
         */
        private List<ImageView> imgList = new ArrayList<ImageView>();
    }
}
