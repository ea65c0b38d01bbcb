/*
 * Builds the user's profile screen from values cached in the "Sjt" shared preferences and links
 * its rows to other screens. onActivityCreated creates a Volley queue and wires every view and
 * listener through initViews. Each onResume then reloads the avatar, nickname and level icons from
 * preferences. Tapping the commodity row posts the cached shopId to the shop-detail endpoint and
 * opens CommodityListActivity with the parsed merchant. Requests are tagged with this fragment so
 * onDestroy can cancel them before stopping the queue.
 */
package com.bradanor.sjt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.CommodityListActivity;
import com.bradanor.sjt.activity.MyInviteNumberActivity;
import com.bradanor.sjt.activity.MyOrderActivity;
import com.bradanor.sjt.activity.MydataActivity;
import com.bradanor.sjt.activity.QRRecordCodeScanActivity;
import com.bradanor.sjt.activity.SettingActivity;
import com.bradanor.sjt.activity.WalletActivity;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.ui.MainActivity;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MeFragment extends BaseFragment{

    private EaseTitleBar titleBar;//标题
    private ImageView ciHeadimage;// 头像
    private TextView tvNickName;//昵称
    private LinearLayout show_me_zhxx;//账户信息
    private LinearLayout show_me_qb;//钱包
    private LinearLayout show_me_sz;//设置
    private LinearLayout show_me_yqm;//邀请码
    private LinearLayout show_me_commodit;//商品
    private LinearLayout llMyOrder;//我的订单
    private View show_view_commodit;//商品
    private ImageView img1,img2,img3,img4,img5;
    /**
     * Holds the five level icons in display order, img_1 first, so index i maps to the (i+1)th
     * icon that the onResume loops reveal.
     */
    private List<ImageView> imgList=new ArrayList<ImageView>();

    /**
     * Assigned only in onResume when isShop is "1", and read later by the commodity row's click
     * listener.
     */
    private String shopId;
    /**
     * Set from preferences in onResume and compared against "1" to choose between the shop
     * (diamond) display and the user (star) display.
     */
    private String isShop;

    /**
     * Created in onActivityCreated; shopDetail adds to it, and onDestroy cancels and stops it.
     */
    private RequestQueue mQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.me_fragment,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The queue must exist before any click can reach shopDetail, and initViews needs
            // getView(), which is non-null here because onCreateView has already returned the
            // inflated layout.
            mQueue = Volley.newRequestQueue(getActivity());
            initViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences mainSharedPreferences=getActivity().getSharedPreferences("Sjt", Activity.MODE_PRIVATE);

        String image = mainSharedPreferences.getString("image", "");
        String nickName = mainSharedPreferences.getString("nickName", "");
        isShop = mainSharedPreferences.getString("isShop", "");
        // An empty cached image name skips Glide, leaving the layout's default avatar in place.
        if (!"".equals(image)){
            Glide.with(getActivity()).load("https://www.shop-app.example/century/api/sys/picture/downloadBigPic/"+image).into(ciHeadimage);
        }
        // Shop accounts show the commodity row and its divider, and rank by shopLevel using
        // diamond icons.
        if ("1".equals(isShop)){
            shopId = mainSharedPreferences.getString("shopId", "");
            int shopLevel = mainSharedPreferences.getInt("shopLevel", 0);
            show_me_commodit.setVisibility(View.VISIBLE);
            show_view_commodit.setVisibility(View.VISIBLE);
            // A level of 0 or less shows no icons. For example, shopLevel 3 shows img_1 to img_3
            // as static diamonds, and shopLevel 7 caps at all five icons, using the alternate
            // diamond image with a pulsing animation.
            if (shopLevel >0){
                if (shopLevel>5){
                    for (int i=0;i<5;i++){
                        imgList.get(i).setVisibility(View.VISIBLE);
                        imgList.get(i).setImageDrawable(getResources().getDrawable(R.mipmap.diamond_fg2x));
                        // Fades alpha from 0.1 to 1.0 over one second, then reverses forever, so
                        // the capped icons keep blinking.
                        AlphaAnimation  alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
                        alphaAnimation1.setDuration(1000);//执行一次动画的时间为1秒。
                        alphaAnimation1.setRepeatCount(Animation.INFINITE);
                        alphaAnimation1.setRepeatMode(Animation.REVERSE);
                        imgList.get(i).setAnimation(alphaAnimation1);
                        alphaAnimation1.start();
                    }
                }else{
                    for (int i=0;i<shopLevel;i++){
                        imgList.get(i).setVisibility(View.VISIBLE);
                        imgList.get(i).setImageDrawable(getResources().getDrawable(R.mipmap.diamondw2x));
                    }
                }

            }
        }else{
            // Non-shop accounts use the same scheme with stars and the "level" key. For example,
            // level 2 shows two static stars, and level 6 shows five blinking stars.
            int level = mainSharedPreferences.getInt("level", 0);
            if (level >5){
                for (int i=0;i<5;i++){
                    imgList.get(i).setVisibility(View.VISIBLE);
                    imgList.get(i).setImageDrawable(getResources().getDrawable(R.mipmap.star_fg2x));
                    AlphaAnimation  alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
                    alphaAnimation1.setDuration(1000);//执行一次动画的时间为1秒。
                    alphaAnimation1.setRepeatCount(Animation.INFINITE);
                    alphaAnimation1.setRepeatMode(Animation.REVERSE);
                    imgList.get(i).setAnimation(alphaAnimation1);
                    alphaAnimation1.start();
                }
            }else{
                for (int i=0;i<level;i++){
                    imgList.get(i).setVisibility(View.VISIBLE);
                    imgList.get(i).setImageDrawable(getResources().getDrawable(R.mipmap.star2x));
                }
            }

        }
        tvNickName.setText(nickName);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cast assumes the host is MainActivity. Results such as the scan started with request
        // code 16 are handed to its qrRecordCodeResult.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.qrRecordCodeResult(requestCode,resultCode,data);
    }

    /**
     * Must run only once the view exists. It caches view references, rebuilds imgList and attaches
     * every click listener.
     */
    private void initViews(){
        getActivity().getSharedPreferences("Sjt", Activity.MODE_PRIVATE);

        titleBar = (EaseTitleBar) getView().findViewById(R.id.title_bar);

        ciHeadimage = (ImageView) getView().findViewById(R.id.profile_image);

        tvNickName = (TextView) getView().findViewById(R.id.tv_nick_name);

        show_me_zhxx = (LinearLayout) getView().findViewById(R.id.me_show_zhxx);

        show_me_qb = (LinearLayout) getView().findViewById(R.id.me_show_qb);

        show_me_sz = (LinearLayout) getView().findViewById(R.id.me_show_sz);

        show_me_yqm = (LinearLayout) getView().findViewById(R.id.me_show_yqm);

        show_me_commodit = (LinearLayout) getView().findViewById(R.id.ll_my_commodit);

        show_view_commodit = getView().findViewById(R.id.view_my_commodit);

        llMyOrder = (LinearLayout) getView().findViewById(R.id.ll_my_order);

        img1 = (ImageView) getView().findViewById(R.id.img_1);
        img2 = (ImageView) getView().findViewById(R.id.img_2);
        img3= (ImageView) getView().findViewById(R.id.img_3);
        img4 = (ImageView) getView().findViewById(R.id.img_4);
        img5 = (ImageView) getView().findViewById(R.id.img_5);

        // Clearing first keeps the list at exactly five entries that point to the current views,
        // even when the view is created again for the same fragment instance.
        imgList.clear();
        imgList.add(img1);
        imgList.add(img2);
        imgList.add(img3);
        imgList.add(img4);
        imgList.add(img5);

        // The account-info row and the avatar (below) both open MydataActivity.
        show_me_zhxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MydataActivity.class);
                startActivity(intent);
            }
        });

        llMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyOrderActivity.class);
                startActivity(intent);
            }
        });

        if ("1".equals(isShop)){

        }
        // Sends whatever shopId onResume last cached, which stays unset unless the account is a
        // shop.
        show_me_commodit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopDetail(shopId);
            }
        });

        show_me_qb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WalletActivity.class);
                startActivity(intent);
            }
        });

        show_me_sz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        show_me_yqm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyInviteNumberActivity.class);
                startActivity(intent);
            }
        });
        ciHeadimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MydataActivity.class);
                startActivity(intent);
            }
        });

        // Gives the title bar the none_color background and turns its left icon into a scan
        // button.
        titleBar.setBackgroundColor(getResources().getColor(R.color.none_color));
        titleBar.setLeftImageResource(R.mipmap.sweep);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), QRRecordCodeScanActivity.class);
                // CLEAR_TOP removes any activities above an existing scan activity instead of
                // stacking another one. The result comes back through onActivityResult with
                // request code 16.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 16);
            }
        });
    }


    /**
     * Shows a progress dialog, then POSTs shopId as a form parameter to the shop-detail endpoint.
     * The dialog is closed on success and on network error alike.
     */
    private void shopDetail(final String shopId){
        TipUtil.openProgressDialog("世纪通",getResources().getString(R.string.error_please_waitting),getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://www.shop-app.example/century/api/shop/shopDetail",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is closed before parsing, so a malformed reply still
                            // dismisses it before the catch shows its toast.
                            TipUtil.closeProgressDialog();
                            TipUtil.log("接口返回成功", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            // The status code is compared as the string "200". Any other value
                            // shows the server's own message as a toast.
                            String code = res.getString("code");
                            String message = res.getString("message");
                            if (code.equals("200")) {

                                // Every field is read with getString, so one missing key throws a
                                // JSONException. The catch block handles it with the generic
                                // service-error toast, and no screen opens.
                                JSONObject aData = res.getJSONObject("data");
                                    MerchantList merchantList = new MerchantList();
                                    merchantList.setShopId(aData.getString("shopId"));
                                    merchantList.setShopName(aData.getString("shopName"));//店名
                                    merchantList.setLogo(aData.getString("logo"));//商家Logo
                                    merchantList.setDiscount(aData.getString("discount"));//折扣
                                    merchantList.setAddress(aData.getString("address"));//店铺地址
                                    merchantList.setTelephone(aData.getString("telephone"));//固定电话
                                    merchantList.setTelephoneOne(aData.getString("telephoneOne"));//固定电话
                                    merchantList.setMobile(aData.getString("mobile"));//手机号
                                    merchantList.setDesc(aData.getString("desc"));//店铺描述
                                    merchantList.setCity(aData.getString("city"));//市区
                                    merchantList.setImage(aData.getString("image"));//商家形象
                                    merchantList.setUserId(aData.getString("userId"));//用户id
                                    merchantList.setLastTopic(aData.getString("lastTopic"));//最新话题
                                    merchantList.setNewGoods(aData.getString("newGoods"));//最新商品

                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), CommodityListActivity.class);
                                    Bundle mBundle = new Bundle();
                                    // MerchantList travels as a Serializable extra under the key
                                    // "Merchant" for CommodityListActivity to read.
                                    mBundle.putSerializable("Merchant", merchantList);
                                    intent.putExtras(mBundle);
                                    startActivity(intent);

                            } else {
                                TipUtil.showToast(message, getActivity(), 1);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), getActivity(), 1);
                        }
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show a network-error toast and dismiss the progress
                // dialog.
                TipUtil.showToast(getResources().getString(R.string.error_network),getActivity(),1);
                TipUtil.closeProgressDialog();
            }
        }
        ) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // Volley sends this map as the form-encoded POST body, so the server receives
                // shopId=<cached value>.
                Map<String,String> map = new HashMap<String, String>();
                map.put("shopId",shopId);
                return map;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Reads the session values at send time rather than when the request is built, so
                // the latest stored cookie is used.
                SharedPreferences mainSharedPreferences= getActivity().getSharedPreferences("Sjt", Activity.MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap<String, String>();
                // Joins the stored session cookie and remember-me value with a semicolon into one
                // Cookie header. For example, "A=1" and "B=2" become "A=1;B=2".
                String cookieValue = cookie+";"+rememberMeValue;
                localHashMap.put("Cookie", cookieValue);
                return localHashMap;
            }
        };
        // Tagging with the fragment lets onDestroy cancel exactly these pending requests, so their
        // callbacks cannot reach a destroyed fragment.
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        // Cancels first so no callbacks are delivered, then stops the queue's dispatch threads. No
        // request can be sent after this point.
        mQueue.cancelAll(this);
        mQueue.stop();
        super.onDestroy();
    }

}
