/*
 * Merchant detail screen with two swipeable fragment pages, info at index 0 and pay at index 1,
 * plus a third tab that opens a chat with the merchant. onCreate reads the payType and Merchant
 * extras, sizes the tab underline to a third of the screen width and builds the pager, opening
 * page 1 when payType is "2". A page listener recolours the tab labels and slides the underline
 * while swiping, keeping mCurrentPageIndex in step. Every network call posts form data through one
 * Volley queue, created in onCreate and stopped in onDestroy, with a Cookie header built from the
 * "Sjt" preferences. A returned payment result either opens the chat or cancels the pay fragment's
 * order.
 */
package com.bradanor.sjt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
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
import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.fragment.MerchantItemInfoFragment;
import com.bradanor.sjt.fragment.MerchantItemPayFragment;
import com.bradanor.sjt.ui.ChatActivity;
import com.bradanor.sjt.util.MyViewPager;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 商家详情
 */
public class MerchantItemActivity extends FragmentActivity {
    /**
     * Both pages are created with the activity. tab02 is also asked for its order number when a
     * payment fails or is declined.
     */
    MerchantItemInfoFragment tab01 = new MerchantItemInfoFragment();
    MerchantItemPayFragment tab02 = new MerchantItemPayFragment();
    private EaseTitleBar titleBar;

    //TitleBar 三个 Text View
    private TextView mMessageTextView;
    private TextView mWaitingToPayTextView;
    private TextView mFriendTextView;

    //TitleBar 三个Layout
    private LinearLayout mTab1;
    private LinearLayout mTab2;
    private LinearLayout mTab3;

    private ImageView mTabline;
    private MyViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mDatas;

    /**
     * Written in onPageSelected and read in onPageScrolled to choose the underline offset formula.
     */
    private int mCurrentPageIndex;//当前页卡的编号
    /**
     * Underline width and the step per page, e.g. 360 on a 1080-pixel-wide screen.
     */
    private int mScreen1_3;//屏幕的1/3
    private String shopId;
    /**
     * One queue serves every request below. onDestroy stops it.
     */
    private RequestQueue mQueue;
    /**
     * Taken from the launching intent. shopDetail can replace it with a freshly fetched copy
     * through setaMerchant.
     */
    private MerchantList aMerchant;
    private String payType;
    private Handler mHandler;

    private ImageView mTabline2;
    private List<EaseUser> users = new ArrayList<EaseUser>();

    private LinearLayout mChatLinearLayout;

    private Fragment[] fragments;

    public MerchantList getaMerchant() {
        return aMerchant;
    }

    public void setaMerchant(MerchantList aMerchant) {
        this.aMerchant = aMerchant;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sjt_merchant_top);
        //初始化
        mQueue = Volley.newRequestQueue(this);
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        //判断商家信息是从哪里跳转过来的，并显示本地已经获取的信息
        payType = intent.getStringExtra("payType");
        aMerchant = (MerchantList) intent.getSerializableExtra("Merchant");
        initTabLine();
        initView();
        // The launching intent must carry payType, or this call throws. Only the exact string "2"
        // opens the pay page; any other value stays on page 0.
        if(payType.equals("2")) {
            resetTextView();
            //选择中心消费的类别颜色变为主题色并进入对应的Fragment tab02
            mWaitingToPayTextView.setTextColor(getResources().getColor(R.color.textdefault));
            mViewPager.setCurrentItem(1);
        } else {
            resetTextView();
            //选择信息的类别颜色变为主题色并进入对应的Fragment tab01
            mFriendTextView.setTextColor(getResources().getColor(R.color.textdefault));
        }
        titleBar.setTitle(getResources().getString(R.string.tab_merchant_details));
    }

    /**
     * 初始化各种滑动图片line的动画的初始状态
     */
    private void initTabLine() {
        // The underline's width is fixed once here; onPageScrolled then only moves its left
        // margin.
        mTabline = (ImageView) findViewById(R.id.id_iv_tabline);
        //获取Window
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Integer division drops the remainder, e.g. 1080 / 3 = 360 and 1081 / 3 = 360.
        mScreen1_3 = outMetrics.widthPixels / 3;
        // Relies on the layout already giving the underline layout params, which are edited in
        // place and reapplied.
        android.view.ViewGroup.LayoutParams lp = mTabline.getLayoutParams();
        lp.width = mScreen1_3;
        mTabline.setLayoutParams(lp);
    }

    /**
     * 初始化Textview和viewpager的动画,绑定titleBar 三个Layout的监听器
     */
    private void initView() {
        mViewPager = (MyViewPager) findViewById(R.id.aviewpager);
        mMessageTextView = (TextView) findViewById(R.id.id_tv_chat);
        mWaitingToPayTextView = (TextView) findViewById(R.id.id_tv_pay);
        mFriendTextView = (TextView) findViewById(R.id.id_tv_friend);
        mTab1 = (LinearLayout) findViewById(R.id.id_ll_tab1);
        mTab2 = (LinearLayout) findViewById(R.id.id_ll_tab2);
        mTab3 = (LinearLayout) findViewById(R.id.id_ll_tab3);
        // Insertion order fixes the page indices that the tab clicks, onCreate and onPageSelected
        // all assume: 0 for info, 1 for pay.
        mDatas = new ArrayList<Fragment>();

        mDatas.add(tab01);
        mDatas.add(tab02);

        // The adapter reads mDatas on every call, so its page count follows the list (two here).
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return mDatas.get(arg0);
            }
        };
        mViewPager.setAdapter(mAdapter);

        // Tab 1 recolours its label and jumps to page 0. Tab 2 does the same for page 1.
        mTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Layout 1 绑定 切换Fragment动画,改变Textview颜色,下同
                resetTextView();
                mFriendTextView.setTextColor(getResources().getColor(R.color.textdefault));
                mViewPager.setCurrentItem(0);

            }
        });
        mTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTextView();
                mWaitingToPayTextView.setTextColor(getResources().getColor(R.color.textdefault));
                mViewPager.setCurrentItem(1);
            }
        });
        // Tab 3 never changes the page; it only leads to the chat screen.
        mTab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接判断用户环信库是否有该商家信息,如果有则直接聊天,否则添加
                if (SjtHelper.getInstance().getContactList().get(aMerchant.getUserId()) == null) {
                    AddShop(aMerchant.getUserId());
                } else {
                    //如果有了就直接跳转到聊天界面
                    startActivity(new Intent(MerchantItemActivity.this, ChatActivity.class).putExtra("userId", aMerchant.getUserId()));
                }
            }
        });
        // Registered after the adapter is set, so later page changes, including the setCurrentItem
        // call in onCreate, reach the listener.
        intoVP();
    }


    /**
     * 监听页卡切换,更新文字颜色并随滑动移动Line
     */
    private void intoVP() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every label goes back to the default colour, then only the label for the
                // selected index is set again, so exactly one case is applied.
                resetTextView();
                switch (position) {
                    case 0:
                        mFriendTextView.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case 1:
                        mWaitingToPayTextView.setTextColor(getResources().getColor(R.color.black));
                        break;

                    default:
                        break;
                }
                // Stored last, so the next onPageScrolled uses the new page as its base.
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPx) {
                //获取Line的Layout
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabline
                        .getLayoutParams();
                //从左到右 0 - 1 - 2
                //页面滚动的时候且"只滚动了一个页面"，你就以mScreen1/3*相对格次数 => eg : 选中第一个,则没有格次数,所以就是 mScreen1/3*0 如果是第二个,则相对于第一个格子,假如滚动了3分之2, 那么就要移动相对于第一个格子mScreen1/3*1 + mScreen1/3*2/3 ,下同
                if (mCurrentPageIndex == 0 && position == 0) {
                    // Swiping right from page 0: with a third of 360 and offset 0.5, the margin is
                    // 360*0.5 + 0 = 180, halfway to the second slot.
                    lp.leftMargin = (int) (mScreen1_3 * positionOffset + mCurrentPageIndex * mScreen1_3);
                } else if (mCurrentPageIndex == 1 && position == 0) {
                    // Dragging back from page 1 toward page 0: the reported offset falls from 1,
                    // so with offset 0.25 the margin is 360 + (0.25 - 1)*360 = 90.
                    lp.leftMargin = (int) (mCurrentPageIndex * mScreen1_3
                            + (positionOffset - 1) * mScreen1_3);

                } else if (mCurrentPageIndex == 1 && position == 1) { //mCurrentPageIndex = 1了
                    // Moving right from page 1: with offset 0.5 the margin is 360 + 180 = 540.
                    lp.leftMargin = (int) (mCurrentPageIndex * mScreen1_3 + mScreen1_3
                            * positionOffset);
                } else if (mCurrentPageIndex == 2 && position == 1) {
                    // Returning from page 2 toward page 1 follows the same pattern: 720 + (offset
                    // - 1)*360.
                    lp.leftMargin = (int) (mCurrentPageIndex * mScreen1_3
                            + (positionOffset - 1) * mScreen1_3);
                }
                // Reapplying the params is what moves the view. Editing the margin alone has no
                // visible effect.
                mTabline.setLayoutParams(lp); //滑动的过程中改变 Line的 view,提供动画给用户,让用户有连贯的感觉
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    //重置标签文字颜色
    protected void resetTextView() {
        // Callers reset all three labels and then highlight a single one, so no earlier highlight
        // survives a switch.
        mFriendTextView.setTextColor(getResources().getColor(R.color.black));
        mWaitingToPayTextView.setTextColor(getResources().getColor(R.color.black));
        mMessageTextView.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 通联支付结果
        if (1356 == requestCode) {
            // A null data intent is ignored: no chat, no cancel and no toast.
            if (data != null) {
                String payRes = null;
                String payAmount = null;
                String payTime = null;
                String payOrderId = null;
                // getString throws on the first missing key, so the values read before it stay set
                // and the rest stay null. For example, if payTime is absent, payRes and payAmount
                // are set while payTime and payOrderId remain null.
                try {

                    JSONObject resultJson = new JSONObject(data.getExtras().getString(
                            "result"));
                    payRes = resultJson.getString("allinpay_pay_res");
                    payAmount = resultJson.getString("payAmount");
                    payTime = resultJson.getString("payTime");
                    payOrderId = resultJson.getString("payOrderId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the exact success string opens the chat. A null result, a parse failure or
                // any other value cancels the order currently held by tab02 and shows the failure
                // toast.
                if (payRes != null && payRes.equals("allinpay_pay_success")) {
                    startActivity(new Intent(MerchantItemActivity.this,ChatActivity.class)
                            .putExtra("userId", aMerchant.getUserId()));
                } else {
                    consumeCancel(tab02.getOrderNo());
                    TipUtil.showToast(getResources().getString(R.string.error_pay_no), MerchantItemActivity.this, 1);
                }
                Log.d("payResult", "payRes: " + payRes + "  payAmount: " + payAmount
                        + "  payTime: " + payTime + "  payOrderId: " + payOrderId);
            }
        }
    }

    //交易状态回调提示
    public void showAppayRes(String res1) {
        // The parameter is copied into a final local so the anonymous click listener can capture
        // it.
        final String res = res1;
        new AlertDialog.Builder(MerchantItemActivity.this)
                .setMessage(res).setTitle(getResources().getString(R.string.text_prompt))
                .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); //关闭提示对话框
                        // The decision rests on the shown message matching the error_pay_ok
                        // resource text exactly. Any other message cancels tab02's order instead.
                        if (res.equals(getResources().getString(R.string.error_pay_ok))) {
                            //启动到MerchantActivity
                            Intent intent = new Intent();
                            // With CLEAR_TOP, an existing MerchantActivity in the task is brought
                            // forward and the activities above it, this one included, are cleared.
                            // payType "2" is passed on to it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("payType", "2");
                            intent.setClass(MerchantItemActivity.this,
                                    com.bradanor.sjt.activity.MerchantActivity.class);
                            startActivity(intent);
                        } else {
                            //取消消费
                            Log.e("OrderNo", tab02.getOrderNo());
                            consumeCancel(tab02.getOrderNo());
                        }
                    }

                }).show();
    }

    /***** 取消消费订单 *****/
    private void consumeCancel(final String orderNo) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.merchant-app.example/century/app/account/consumeCancel", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    TipUtil.closeProgressDialog();
                    TipUtil.log("接口返回成功", response.toString(), 1);
                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject res = new JSONObject(jsonParser);
                    String code = res.getString("code");
                    String message = res.getString("message");
                    if (code.equals("200")) {
                        Log.e("depositCancel", "订单取消成功");
                    } else {
                        TipUtil.log("订单取消失败！", message.toString(), 1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // A missing stored userId sends an empty loginId rather than failing.
                SharedPreferences mainSharedPreferences = MerchantItemActivity.this.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String userId = mainSharedPreferences.getString("userId", "");
                map.put("loginId", userId);
                map.put("orderNo", orderNo);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = MerchantItemActivity.this.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap<String, String>();
                // The header joins the two stored values with ";", e.g. "a=1" and "b=2" give
                // "a=1;b=2". With neither stored it is just ";".
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);
                return localHashMap;
            }
        };
        mQueue.add(stringRequest);
    }

    /***** 商家详情接口 *****/
    private void shopDetail(final String shopId) {
        TipUtil.openProgressDialog("商家助手", getResources().getString(R.string.error_please_waitting), this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.merchant-app.example/century/api/shop/shopDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    TipUtil.closeProgressDialog();
                    TipUtil.log("接口返回成功", response.toString(), 1);
                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject res = new JSONObject(jsonParser);
                    String code = res.getString("code");
                    String message = res.getString("message");
                    if (code.equals("200")) {
                        // Every listed key must be present: getString throws on the first missing
                        // one, and the catch below turns that into the service-error toast,
                        // leaving aMerchant unchanged.
                        JSONObject aData = res.getJSONObject("data");
                        MerchantList merchantList = new MerchantList();
                        merchantList.setShopId(aData.getString("shopId")); //商家ID
                        merchantList.setShopName(aData.getString("shopName"));
                        merchantList.setLogo(aData.getString("logo"));
                        merchantList.setDiscount(aData.getString("discount"));
                        merchantList.setAddress(aData.getString("address"));
                        merchantList.setTelephone(aData.getString("telephone"));
                        merchantList.setTelephoneOne(aData.getString("telephoneOne"));
                        merchantList.setMobile(aData.getString("mobile"));
                        merchantList.setDesc(aData.getString("desc"));
                        merchantList.setCity(aData.getString("city"));
                        merchantList.setImage(aData.getString("image"));
                        merchantList.setUserId(aData.getString("userId")); //商家用户ID
                        setaMerchant(merchantList);
                        initView();
                    } else {
                        TipUtil.showToast(message, MerchantItemActivity.this, 1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    TipUtil.showToast(getResources().getString(R.string.error_service), MerchantItemActivity.this, 1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures close the dialog here, because the success listener's close is
                // never reached.
                TipUtil.showToast(getResources().getString(R.string.error_network), MerchantItemActivity.this, 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("shopId", shopId);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = MerchantItemActivity.this.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap<String, String>();
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);
                return localHashMap;
            }
        };
        mQueue.add(stringRequest);
    }

    /***** 添加商家为好友 *****/
    private void AddShop(final String friendId) {
        TipUtil.openProgressDialog("商家助手", getResources().getString(R.string.error_please_waitting), this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.merchant-app.example/century/app/friend/addFriendIsShop", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    TipUtil.closeProgressDialog();
                    TipUtil.log("接口返回成功", response.toString(), 1);
                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject res = new JSONObject(jsonParser);
                    String code = res.getString("code");
                    String message = res.getString("message");
                    // data is read before the code check, so a reply without a data object lands
                    // in the catch and shows the service-error toast instead of the server
                    // message.
                    JSONObject Data = res.getJSONObject("data");
                    if (code.equals("200")) {
                        JSONObject aData = Data.getJSONObject("friendShop");
                        String userId = aData.getString("userId");
                        String nick = aData.getString("nickName");
                        String initialLetter = aData.getString("initialLetter");
                        String mobile = aData.getString("mobile");
                        String imageId = aData.getString("imageId");
                        String imageUrl = aData.getString("imageUrl");
                        String Shopid = aData.getString("shopId");
                        //商家信息头像等
                        EaseUser user = new EaseUser(userId);
                        user.setNick(nick);
                        user.setMobile(mobile);
                        user.setInitialLetter(initialLetter);
                        user.setAvatarid(imageId);
                        user.setAvatar(imageUrl);
                        user.setShopId(Shopid);
                        // "1" flags this contact as a shop account.
                        user.setIsShop("1");
                        EaseCommonUtils.setUserInitialLetter(user);
                        // Once stored, the contact can be found by tab 3's lookup, so later taps
                        // go straight to the chat without another request.
                        SjtHelper.getInstance().updateUser(user);
                        //进入聊天
                        startActivity(new Intent(MerchantItemActivity.this, ChatActivity.class).putExtra("userId", friendId));
                    } else {
                        new AlertDialog.Builder(MerchantItemActivity.this)
                                .setMessage(message).setTitle(getResources().getString(R.string.text_prompt))
                                .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TipUtil.showToast(getResources().getString(R.string.error_service), MerchantItemActivity.this, 1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(getResources().getString(R.string.error_network), MerchantItemActivity.this, 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                SharedPreferences mainSharedPreferences = MerchantItemActivity.this.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String userId = mainSharedPreferences.getString("userId", "");
                map.put("loginId", userId);
                map.put("userId", userId);
                map.put("friendId", friendId);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = MerchantItemActivity.this.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap<String, String>();
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);
                return localHashMap;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still pending when the activity is
        // destroyed are not processed further.
        mQueue.stop();
    }
}
