/*
 * Handles the text returned by the scan screen for the activity that started it, choosing one
 * action by what the text contains. Personal codes send a friend request, shop codes start a shop
 * lookup, links open in a browser, and anything else opens a web search. The checks run in that
 * order, so text containing both "addfriend" and "http" is treated as a friend code. The owning
 * activity supplies its request queue and passes its onActivityResult arguments to
 * qrRecordCodeResult. Friend requests go through the chat SDK on a background thread, while shop
 * details come from a server request before the shop screen opens.
 */
package com.bradanor.sjt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.widget.EaseAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 扫描二维码结果的处理，商家页面和主页面（发现、我）共用：加好友、进入商家、打开链接或搜索，都在扫描的页面之上
 */
public class QRRecordCodeResult {

    private Activity mContext;//扫描的页面
    private RequestQueue mQueue;
    /**
     * Reused for each friend request. It is shown before the worker thread starts and dismissed on
     * the UI thread when the thread ends.
     */
    private ProgressDialog progressDialog;

    /**
     * Callbacks use this activity for dialogs, toasts, preferences and starting new screens.
     */
    public QRRecordCodeResult(Activity context, RequestQueue queue) {
        mContext = context;
        mQueue = queue;
    }

    /**
     * 处理扫描二维码返回的结果
     */
    public void qrRecordCodeResult(int requestCode, int resultCode, Intent data) {
        // Only request code 16 with RESULT_OK is handled; any other code, or a cancelled scan,
        // does nothing.
        switch (requestCode) {
            case 16:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    Log.e("weixin", bundle.getString("result").toString());
					/* 扫描到的内容 */
                    String result = bundle.getString("result");
                    // Splits at the first colon: "addfriend:42" gives option "addfriend" and ID
                    // "42". An option other than exactly "addfriend" falls through the inner
                    // switch and nothing happens.
                    if (result.indexOf("addfriend") >= 0) { //扫描个人二维码
                        int i = result.indexOf(':');
                        String option = result.substring(0, i);
                        String friendId = result.substring(i + 1);
                        switch (option) {
                            case "addfriend":
                                qrAddfrind(friendId);
                                break;
                        }
                    } else if (result.indexOf("shopId") >= 0) { //扫描商家二维码，当前用户不是商家时查询该商家
                        SharedPreferences sjtSharedPreferences = mContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                        String isShop = sjtSharedPreferences.getString("isShop", "");
                        // The shop is looked up only when isShop is exactly "0". Any other value,
                        // including a missing key, shows the is-shop error toast.
                        if ("0".equals(isShop)) {
                            int i = result.indexOf(':');
                            String option = result.substring(0, i);
                            // For example, "shopId:7" gives option "shopId" and shop ID "7".
                            String shopId = result.substring(i + 1);
                            switch (option) {
                                case "shopId":
                                    shopDetail(shopId);
                                    break;
                            }
                        } else {
                            TipUtil.showToast(mContext.getResources().getString(R.string.error_is_shop), mContext, 1);
                        }
                    } else if (result.indexOf("http") >= 0) { //http超链接，跳转浏览器打开
                        Intent intent = new Intent("android.intent.action.VIEW");
                        // Any text that contains "http" anywhere is parsed as the URI, not only
                        // text that starts with it.
                        intent.setData(Uri.parse(result));
                        mContext.startActivity(intent); //启动浏览器
                    } else { //其他结果跳百度搜索
                        Intent intent = new Intent("android.intent.action.VIEW");
                        // The text is URI-encoded before being appended as the query, so spaces
                        // and symbols arrive as one parameter.
                        intent.setData(Uri.parse("https://www.baidu.com/s?wd=" + Uri.encode(result)));
                        mContext.startActivity(intent); //启动浏览器
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 扫描个人二维码加好友
     */
    private void qrAddfrind(final String addfriendId) {
        //如果是自己
        if (EMChatManager.getInstance().getCurrentUser().equals(addfriendId)) {
            // The chat user name is the user ID, the same value encoded in the personal QR code.
            new EaseAlertDialog(mContext, R.string.not_add_myself).show();
            return;
        }

        //判断出现在是否已经是好友
        if (SjtHelper.getInstance().getContactList().containsKey(addfriendId)) {
            //如果是好友，根据是否在黑名单中给出不同提示
            if (EMContactManager.getInstance().getBlackListUsernames().contains(addfriendId)) {
                new EaseAlertDialog(mContext, R.string.user_already_in_contactlist).show();
            } else {
                new EaseAlertDialog(mContext, R.string.This_user_is_already_your_friend).show();
            }
            return;
        }

        // A new dialog is created for each request and kept in the field for the worker thread's
        // callbacks.
        progressDialog = new ProgressDialog(mContext);
        String st = mContext.getResources().getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(st);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // addContact runs on a new thread, and UI updates return through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {

                try {
                    String st1 = mContext.getResources().getString(R.string.Add_a_friend);
                    // The request reason is a fixed localized string, not user input.
                    EMContactManager.getInstance().addContact(addfriendId, st1);
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String st2 = mContext.getResources().getString(R.string.send_successful);
                            TipUtil.showToast(st2, mContext, 1);
                        }
                    });
                } catch (final Exception e) {
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String st2 = mContext.getResources().getString(R.string.Request_add_buddy_failure);
                            // The failure toast appends the exception message to the localized
                            // prefix.
                            TipUtil.showToast(st2 + e.getMessage(), mContext, 1);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 根据扫码得到的商家ID查询商家详情并进入商家页面
     */
    private void shopDetail(final String shopId) {
        // The progress dialog is closed in every response path: first thing on success, and after
        // the toast on a network error.
        TipUtil.openProgressDialog("商户助手", mContext.getResources().getString(R.string.error_please_waitting), mContext);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://www.merchant-app.example/app/api/shop/shopDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            TipUtil.closeProgressDialog();
                            TipUtil.log("接口返回成功", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            // code and message are required. A response without them goes to the
                            // catch block and shows the service error toast.
                            String code = res.getString("code");
                            String message = res.getString("message");
                            // Code "407" calls showAppayRes and then, since it is not "200", also
                            // shows the message as a toast.
                            if (code.equals("407")) {
                                TipUtil.showAppayRes(mContext);
                            }
                            if (code.equals("200")) {
                                JSONObject itemData = res.getJSONObject("data");
                                MerchantList merchantList = new MerchantList();
                                merchantList.setShopId(itemData.getString("shopId"));
                                merchantList.setShopName(itemData.getString("shopName"));
                                merchantList.setLogo(itemData.getString("logo"));
                                merchantList.setDiscount(itemData.getString("discount"));
                                merchantList.setAddress(itemData.getString("address"));
                                merchantList.setTelephone(itemData.getString("telephone"));
                                merchantList.setTelephoneOne(itemData.getString("telephoneOne"));
                                merchantList.setMobile(itemData.getString("mobile"));
                                merchantList.setDesc(itemData.getString("desc"));
                                merchantList.setCity(itemData.getString("city"));
                                merchantList.setImage(itemData.getString("image"));
                                merchantList.setUserId(itemData.getString("userId"));
                                merchantList.setLastTopic(itemData.getString("lastTopic"));
                                merchantList.setNewGoods(itemData.getString("newGoods"));
                                // level is read as an int, so a non-numeric value throws and ends
                                // in the service error toast instead of opening the shop.
                                merchantList.setLevel(itemData.getInt("level"));
                                Intent intent = new Intent();
                                intent.setClass(mContext, MerchantItemActivity.class);
                                Bundle mBundle = new Bundle();
                                // The shop is passed as a serializable "Merchant" object and also
                                // as the plain "shopId" extra, with "payType" set to "2".
                                mBundle.putSerializable("Merchant", merchantList);//压入数据
                                intent.putExtras(mBundle);
                                intent.putExtra("shopId", shopId);
                                intent.putExtra("payType", "2");
                                mContext.startActivity(intent);
                            } else {
                                TipUtil.showToast(message, mContext, 1);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(mContext.getResources().getString(R.string.error_service), mContext, 1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(mContext.getResources().getString(R.string.error_network), mContext, 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The scanned shop ID is the only form parameter.
                map.put("shopId", shopId);
                return map;
            }
            /*
             * 重写getHeaders()设置请求头
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences mainSharedPreferences = mContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
                HashMap<String, String> localHashMap = new HashMap();
                // Same cookie format as the contact sync: cookie and rememberMe joined by a
                // semicolon.
                String cookieValue = cookie + ";" + rememberMeValue;
                localHashMap.put("Cookie", cookieValue);//存入cookie
                return localHashMap;
            }
        };
        mQueue.add(stringRequest);
    }
}
