/*
 * A discovery tab that turns menu rows into screen launches and offers one-touch calls to a local
 * embassy number or a customer-service number. For the two dial rows, GetIpInfo asks an IP lookup
 * service for the device's country. If that matches the country already cached in the fields, the
 * cached numbers are shown through showDial; otherwise OneTouchCalling fetches the numbers for the
 * new country, stores them and then shows the dialog. countryCode, chineseName, chineseEmbassytel,
 * sjtServiceTel and LastTime hold this cache between clicks. onActivityCreated must create the
 * request queue and bind the views before any click can send a request.
 */
package com.bradanor.sjt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.AboutSJTActivity;
import com.bradanor.sjt.activity.AboutSJTcBank;
import com.bradanor.sjt.activity.MerchantActivity;
import com.bradanor.sjt.activity.MyQRRecordActivity;
import com.bradanor.sjt.activity.MySocialZoneNewActivity;
import com.bradanor.sjt.activity.QRRecordCodeScanActivity;
import com.bradanor.sjt.activity.ShopQRRecordActivity;
import com.bradanor.sjt.ui.MainActivity;
import com.bradanor.sjt.util.LocationUtil;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A Fragment whose host must be a MainActivity, because scan results are cast to that type and
 * handed on to it.
 */
public class DiscoveryFragment extends BaseFragment {

    private EaseTitleBar titleBar;


    private LinearLayout llMyQRRecord;
    private LinearLayout llShopQRRecord;
    private LinearLayout llSociaZone;
    private LinearLayout llmyTranMack;
    private LinearLayout layout_AboutSJT;
    private LinearLayout layout_cBank;
    private LinearLayout layout_DialEmbassy;
    private LinearLayout layout_DialSjt;

    private LinearLayout llMyQRRecordCodeScan;

    /**
     * Never assigned here; progress is shown and hidden through TipUtil's static dialog instead.
     */
    private ProgressDialog progressDialog;

    /**
     * Filled only from a successful country-info reply, then reused while the country stays the
     * same.
     */
    private String sjtServiceTel;

    private String chineseEmbassytel;

    private String chineseName;

    /**
     * Country code of the cached phone numbers. It is reset to "" when the server sends no usable
     * numbers, which makes the next click fetch them again.
     */
    private String countryCode;

    /**
     * Click time in epoch milliseconds, compared with LastTime to decide whether a new IP lookup
     * is needed.
     */
    private long inTime;

    /**
     * Time of the last IP lookup that returned code "0". It starts at 0, so the first dial click
     * always triggers a lookup.
     */
    private long LastTime;

    private String Mobile = "";

    /**
     * Per-fragment Volley queue. Every request added to it is tagged with this fragment so
     * onDestroy can cancel them in one call.
     */
    private RequestQueue mQueue;

    private View viewLine;

    /**
     * Flag read from the "Sjt" preferences; only the string "1" counts as set, and a missing key
     * becomes "".
     */
    private String isShop;

    private String isMerchant;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.discovery_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, not in a field initializer, because it needs the attached Activity as its
        // context.
        mQueue = Volley.newRequestQueue(getActivity());
        // initViews must run before initEvents, since initEvents sets listeners on the views it
        // looks up.
        initViews();
        initEvents();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cast throws ClassCastException if the fragment is hosted by another Activity.
        // Results such as request code 16 from the scan screen are handled there, not in this
        // fragment.
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.qrRecordCodeResult(requestCode,resultCode,data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with this fragment, so their listeners do not run against a
        // destroyed fragment, then stops the queue's dispatch threads.
        mQueue.cancelAll(this);
        mQueue.stop();
        super.onDestroy();
    }

    private void initEvents() {
        // One shared listener for all rows, which routes on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_social_zone:
                        Intent intent = new Intent(getActivity(),
                                MySocialZoneNewActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.ll_my_qr_record_code_scan:
                        Intent intent2 = new Intent();
                        intent2.setClass(getActivity(), QRRecordCodeScanActivity.class);
                        // CLEAR_TOP means an existing scan activity higher in the task is reused
                        // and the activities above it are finished, rather than stacking another
                        // copy.
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The reply comes back through onActivityResult with request code 16.
                        startActivityForResult(intent2, 16);
                        break;
                    case R.id.ll_my_qr_record:
                        Intent intent1 = new Intent(getActivity(),
                                MyQRRecordActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.ll_shop_qr_record:
                        Intent intent5 = new Intent(getActivity(),
                                ShopQRRecordActivity.class);
                        startActivity(intent5);
                        break;
                    case R.id.ll_my_qr_tran:
                        Intent intent3 = new Intent();
                        intent3.setClass(getActivity(),
                                MerchantActivity.class);
                        intent3.putExtra("payType", "1");
                        startActivity(intent3);
                        break;
                    case R.id.ll_my_qr_bank:
                        Intent intent6 = new Intent(getActivity(),
                                AboutSJTcBank.class);
                        startActivity(intent6);
                        break;
                    case R.id.about_sjt:
                        Intent intent4 = new Intent();
                        intent4.setClass(getActivity(), AboutSJTActivity.class);
                        startActivity(intent4);
                        break;
                    case R.id.ll_dial_embassy:
                        // Re-resolve the country when the last lookup is older than a minute
                        inTime = System.currentTimeMillis();
                        // With LastTime still 0 the difference is the whole epoch time, far above
                        // 60000 ms, so the first click always goes to the network.
                        if (inTime - LastTime > 60 * 1000) {
                            GetIpInfo("1");
                        } else {
                            // Inside the one-minute window, cached numbers are used only if a
                            // country is cached. The "".equals check comes first and also handles
                            // null, because String.equals returns false for a null argument.
                            if (!"".equals(countryCode) && countryCode != null) {
                                showDial("驻" + chineseName + "大使馆电话", chineseEmbassytel);
                            } else {
                                GetIpInfo("1");
                            }
                        }
                        break;
                    case R.id.ll_dial_sjt:
                        inTime = System.currentTimeMillis();
                        // Same one-minute rule as the embassy row; only dialType "2" differs, and
                        // it selects the service number.
                        if (inTime - LastTime > 60 * 1000) {
                            GetIpInfo("2");
                        } else {
                            if (!"".equals(countryCode) && countryCode != null) {
                                showDial("客服电话", sjtServiceTel);
                            } else {
                                GetIpInfo("2");
                            }
                        }
                        break;
                }
            }
        };
        titleBar.setTitle(getResources().getString(R.string.tab_discovery));
        llSociaZone.setOnClickListener(onClickListener);
        llMyQRRecord.setOnClickListener(onClickListener);
        llShopQRRecord.setOnClickListener(onClickListener);
        llMyQRRecordCodeScan.setOnClickListener(onClickListener);
        llmyTranMack.setOnClickListener(onClickListener);
        layout_AboutSJT.setOnClickListener(onClickListener);
        layout_cBank.setOnClickListener(onClickListener);
        layout_DialEmbassy.setOnClickListener(onClickListener);
        layout_DialSjt.setOnClickListener(onClickListener);

        // Reads role flags that are stored in the app-private "Sjt" preferences elsewhere. They
        // are read once per view creation, so a change only takes effect when the view is created
        // again.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Sjt",
                Activity.MODE_PRIVATE);
        isShop = sharedPreferences.getString("isShop", "");
        isMerchant = sharedPreferences.getString("isMerchant", "");
        // Shops and merchants both lose the transfer row, whatever the other flag is.
        if ("1".equals(isShop) || "1".equals(isMerchant)) {
            llmyTranMack.setVisibility(View.GONE);
        }
        // The shop record row and its divider line are shown or hidden together, so the divider
        // never appears without the row.
        if ("1".equals(isShop)) {
            llShopQRRecord.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        } else {
            llShopQRRecord.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        titleBar = (EaseTitleBar) getView().findViewById(R.id.title_bar);
        llSociaZone = (LinearLayout) getView().findViewById(R.id.ll_social_zone);
        llMyQRRecord = (LinearLayout) getView().findViewById(R.id.ll_my_qr_record);
        llShopQRRecord = (LinearLayout) getView().findViewById(R.id.ll_shop_qr_record);
        viewLine = getView().findViewById(R.id.view_line);
        llMyQRRecordCodeScan = (LinearLayout) getView().findViewById(R.id.ll_my_qr_record_code_scan);
        llmyTranMack = (LinearLayout) getView().findViewById(R.id.ll_my_qr_tran);
        layout_AboutSJT = (LinearLayout) getView().findViewById(R.id.about_sjt);
        layout_cBank = (LinearLayout) getView().findViewById(R.id.ll_my_qr_bank);
        layout_DialEmbassy = (LinearLayout) getView().findViewById(R.id.ll_dial_embassy);
        layout_DialSjt = (LinearLayout) getView().findViewById(R.id.ll_dial_sjt);
    }

    /**
     * Shows a confirm dialog reading "Name:mobile". Only the yes button places the call, using the
     * mobile captured when the dialog was built.
     */
    public void showDial(String Name, final String mobile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(
                R.string.text_prompt));
        builder.setMessage(Name + ":" + mobile);
        builder.setPositiveButton(getResources().getString(R.string.btn_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // ACTION_CALL dials at once without the system dialer confirmation, and it
                        // needs the CALL_PHONE permission; without it, startActivity throws a
                        // SecurityException.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + mobile));
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.btn_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Not cancelable, so back or an outside tap cannot close it; one of the two buttons must
        // be pressed.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Checks GPS through LocationUtil. It shows a "location failed" dialog when no fix is
     * returned, and an error_no_location dialog when openGPSSettings reports false.
     */
    public void DialEmbassy(String dialType) {
        if (LocationUtil.openGPSSettings(getActivity())) {
            Location location = LocationUtil.getLocation(getActivity());
            if (location != null) {
                double Latitude = location.getLatitude(); //纬度
                double longitude = location.getLongitude(); //经度

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(
                        R.string.text_prompt));
                builder.setMessage("定位失败");
                builder.setPositiveButton(getResources().getString(R.string.btn_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(
                    R.string.text_prompt));
            builder.setMessage(getResources().getString(R.string.error_no_location));
            builder.setPositiveButton(getResources().getString(R.string.btn_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Second step of the dial flow: POSTs country_id to the country-info endpoint and, on code
     * "200", overwrites all four cached fields before showing the chosen number.
     */
    private void OneTouchCalling(final String dialType, final String country_id) {
        String url = "https://service.example/api/common/getCountryInfo";
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // The progress dialog opened by GetIpInfo is closed here as soon as a
                            // reply arrives, and again after parsing.
                            TipUtil.closeProgressDialog();
                            TipUtil.log("接口成功返回", s.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(s);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            // getString and getJSONObject throw JSONException when a key is
                            // missing, so any absent field falls through to the error_service
                            // toast below.
                            JSONObject Data = res.getJSONObject("data");

                            if (code.equals("200")) {
                                countryCode = Data.getString("countryCode");
                                chineseName = Data.getString("chineseName");
                                chineseEmbassytel = Data.getString("chineseEmbassytel");
                                sjtServiceTel = Data.getString("sjtServiceTel");

                                // A dialog is shown only when both numbers are non-empty, even
                                // though just one is dialed. Otherwise the country is not kept as
                                // cached.
                                if(sjtServiceTel != null && !"".equals(sjtServiceTel) && chineseEmbassytel != null && !"".equals(chineseEmbassytel)){
                                    switch (dialType) {
                                        case "1":
                                            showDial("驻" + chineseName + "大使馆电话", chineseEmbassytel);
                                            break;
                                        case "2":
                                            showDial("客服电话", sjtServiceTel);
                                            break;
                                    }
                                }else {
                                    countryCode = ""; //没有号码的国家不记住，下次重新查询
                                    switch (dialType) {
                                        case "1":
                                            Toast.makeText(getActivity(), "获取不到当地大使馆电话", Toast.LENGTH_LONG).show();
                                            break;
                                        case "2":
                                            Toast.makeText(getActivity(), "获取不到当地客服电话", Toast.LENGTH_LONG).show();
                                            break;
                                    }
                                }
                            } else {
                                // On any code other than "200", the server's own message is shown
                                // as the toast.
                                TipUtil.showToast(message, getActivity(), 1);
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service),
                                    getActivity(), 1);
                        }
                        TipUtil.closeProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network or HTTP errors never reach the JSON code, so the cache and
                        // LastTime stay as they were.
                        TipUtil.showToast(getResources().getString(R.string.error_network), getActivity(), 1);
                        TipUtil.closeProgressDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The backend receives the country code that the IP lookup reported.
                map.put("countryCode", country_id);
                return map;
            }
        };
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

    /**
     * First step of the dial flow. It opens a progress dialog, asks the lookup service for the
     * caller's country, and either reuses the cached numbers or chains to OneTouchCalling.
     * dialType "1" selects the embassy number and "2" the service number.
     */
    public void GetIpInfo(final String dialType) {
        TipUtil.openProgressDialog("示例应用", getResources().getString(R.string.error_please_waitting), getActivity());
        // The query string carries the ip parameter, so getParams below adds no body fields.
        String url = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            TipUtil.log("接口成功返回", s.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(s);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            JSONObject Data = res.getJSONObject("data");
                            // Only code "0" counts as success. Any other code closes the progress
                            // dialog without a message or a call.
                            if (code.equals("0")) {
                                // The timestamp is updated on every successful lookup, before the
                                // number fetch runs, so later clicks within a minute skip the
                                // lookup.
                                LastTime = System.currentTimeMillis();
                                String country_id = Data.getString("country_id");
                                if (countryCode != null && !"".equals(countryCode)) {
                                    // Same country as the cached one: no second request, and the
                                    // stored numbers are offered straight away. Example: cached
                                    // "CN" and lookup "CN" open the dialog; a lookup of "US" goes
                                    // to OneTouchCalling.
                                    if ( countryCode.equals(country_id)) {
                                        switch (dialType) {
                                            case "1":
                                                showDial("驻" + chineseName + "大使馆电话", chineseEmbassytel);
                                                break;
                                            case "2":
                                                showDial("客服电话", sjtServiceTel);
                                                break;
                                        }
                                    } else {
                                        OneTouchCalling(dialType, country_id);
                                    }
                                } else {
                                    OneTouchCalling(dialType, country_id);
                                }
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service),
                                    getActivity(), 1);
                        }
                        // Runs after OneTouchCalling has only queued its request, so the progress
                        // dialog may close before the number fetch finishes.
                        TipUtil.closeProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        TipUtil.showToast(getResources().getString(R.string.error_network), getActivity(), 1);
                        TipUtil.closeProgressDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                return map;
            }
        };
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, which may be an IPv4
     * or an IPv6 text form. It returns null if there is none or if the interfaces cannot be
     * listed.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // The first match ends both loops, so addresses on later interfaces are
                        // never checked.
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }
}
