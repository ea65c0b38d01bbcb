/*
 * Binds Invite records to rows that show an avatar, the reward amount, an optional name, the
 * registration time and the mobile number. Rows are inflated once and reused through a ViewHolder
 * kept in the view's tag, so every bind overwrites each field and resets the name's visibility.
 * The avatar is loaded with Glide from a fixed host prefix followed by the invite's image path.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.Invite;

import java.util.List;

public class InviteAdapter extends BaseAdapter {
    private List<Invite> mDataList;
    private Context context;
    private LayoutInflater mLayoutInflater;

    public InviteAdapter(Context context, List<Invite> mDataList, RequestQueue mQueu) {
        this.mDataList = mDataList;
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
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
            view = mLayoutInflater.inflate(R.layout.sjt_inprople_ltem, null);
            holder.imgUser = (ImageView) view.findViewById(R.id.inpeople_touxiang_image);
            holder.tvAmount = (TextView) view.findViewById(R.id.inpeople_amount);
            holder.tvName = (TextView) view.findViewById(R.id.inpeople_name);
            holder.tvTime = (TextView) view.findViewById(R.id.inpeople_time);
            holder.tvPhome = (TextView) view.findViewById(R.id.inpeople_phome);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Invite mInvite = mDataList.get(i);
        // A null name, or one that is empty after trimming, hides the name view. Otherwise the
        // view is made visible again, which is needed when a recycled row had hidden it.
        if (mInvite.getName() == null || "".equals(mInvite.getName().toString().trim())) {
            holder.tvName.setVisibility(View.GONE);
        } else {
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(mInvite.getName());
        }
        // The amount is written after the yuan sign, so 20 is shown as "￥20".
        holder.tvAmount.setText("￥" + mInvite.getInvitedAmount());//邀请奖励金额
        holder.tvTime.setText(mInvite.getRegTime());//注册时间
        holder.tvPhome.setText(mInvite.getMobile());//手机号
        // The image path is appended to the fixed host prefix unchanged. Glide, bound to this
        // adapter's context, loads the result into the avatar view.
        Glide.with(context).load("https://www.shop-portal.example/century" + mInvite.getImage()).into(holder.imgUser);
        return view;
    }

    static class ViewHolder {
        private TextView tvAmount; //奖励金额
        private TextView tvName;
        private TextView tvTime;//注册时间
        private ImageView imgUser;//头像
        private TextView tvPhome;//手机号
    }
}
