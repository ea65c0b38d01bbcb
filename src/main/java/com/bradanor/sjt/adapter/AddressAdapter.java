/*
 * Shows the user's delivery addresses and drives editing, deleting and choosing the default
 * address against the shop server. Row actions either open the edit screen or post to a receiver
 * endpoint through the caller's Volley queue; delete first asks for confirmation, and a successful
 * delete or set-default calls getAddress, which replaces the list contents from the server and
 * redraws. All three posts send the stored userId as loginId and one Cookie header built from the
 * stored cookie and rememberMe values in the "Sjt" preferences. Replies are JSON with a code,
 * where "200" means success, and a message that is shown otherwise.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.AddressAddActivity;
import com.bradanor.sjt.entity.Address;
import com.bradanor.sjt.util.TipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddressAdapter extends BaseAdapter {

    /**
     * The constructor replaces this initial list with the caller's, so the adapter works on that
     * same object and getAddress clears and refills it in place.
     */
    private List<Address> mDataList = new ArrayList<Address>();
    private Context context;
    private LayoutInflater mLayoutInflater;
    private RequestQueue mQueue;

    public AddressAdapter(Context context, List<Address> aList, RequestQueue mQueue) {
        this.mDataList = aList;
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mQueue = mQueue;
    }

    @Override
    public int getCount() {
        // Counts the shared list, so it reflects each refill by getAddress once
        // notifyDataSetChanged has run.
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

    /**
     * Cached child views of one row, stored as that row view's tag.
     */
    class ViewHolder {
        public TextView tvAddress;
        public TextView tvName;
        public TextView tvPhome;
        public LinearLayout layout_delect;
        public LinearLayout layout_edit;
        public CheckBox checkBox;
        public LinearLayout layout_setCheck;
        public TextView tvCheck;
    }

    /**
     * Rebinds one row; text and every listener are set again on each call, so the handlers always
     * capture the current position i rather than the one the recycled view was first built for.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();

            view = mLayoutInflater.inflate(R.layout.sjt_address_item, null);
            viewHolder.tvAddress = (TextView) view.findViewById(R.id.item_tv_address);
            viewHolder.tvName = (TextView) view.findViewById(R.id.item_tv_name);
            viewHolder.tvPhome = (TextView) view.findViewById(R.id.item_tv_phome);
            viewHolder.layout_delect = (LinearLayout) view.findViewById(R.id.item_layout_delete);
            viewHolder.layout_edit = (LinearLayout) view.findViewById(R.id.item_layout_edit);
            // 设置为默认地址
            // checkbox
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.item_check);
            // 父布局
            viewHolder.layout_setCheck = (LinearLayout) view.findViewById(R.id.item_layout_setcheck);
            // 是否默认
            viewHolder.tvCheck = (TextView) view.findViewById(R.id.item_check_text);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 复用的行还挂着上一个位置的监听，先去掉，免得 setChecked 把那个位置设为默认
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // isDefault is compared as text: "1" shows the box checked with the default label in
        // orange, any other value, such as "0", shows it unchecked with the set-default label in
        // grey.
        if(mDataList.get(i).getIsDefault().equals("1")){
            viewHolder.checkBox.setChecked(true);
            viewHolder.tvCheck.setText(context.getResources().getString(R.string.text_address_default));
            viewHolder.tvCheck.setTextColor(context.getResources().getColor(R.color.textdefault_orange));
        }else{
            viewHolder.checkBox.setChecked(false);
            viewHolder.tvCheck.setText(context.getResources().getString(R.string.text_set_default));
            viewHolder.tvCheck.setTextColor(context.getResources().getColor(R.color.textdefault_textgrey));
        }

        // Checking posts set-default for this row's sysId and disables the box so it can't be
        // toggled while that runs; unchecking enables it again.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if(b){
                    buttonView.setEnabled(false);
                    defaultReceiver(mDataList.get(i).getSysId());
                }else{
                    buttonView.setEnabled(true);
                }
            }
        });

        // The surrounding layout posts set-default as well, without touching the checkbox, even
        // when this row is already the default.
        viewHolder.layout_setCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                defaultReceiver(mDataList.get(i).getSysId());
            }
        });

        viewHolder.tvAddress.setText(mDataList.get(i).getAddress());
        viewHolder.tvPhome.setText(mDataList.get(i).getPhone());
        viewHolder.tvName.setText(mDataList.get(i).getConsignee());

        // edit address
        viewHolder.layout_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // to edit activity
                Intent intent = new Intent();
                // The edit screen receives the whole Address as a Serializable extra under
                // "address", plus "Type" set to "1".
                intent.setClass(context, AddressAddActivity.class);
                Bundle mBundle = new Bundle();// 封装到Bundle
                Address address = mDataList.get(i);
                mBundle.putSerializable("address", address);
                intent.putExtras(mBundle);
                intent.putExtra("Type", "1");
                context.startActivity(intent);
            }
        });

        viewHolder.layout_delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion goes through the confirmation dialog rather than straight to the
                // request.
                showAppayRes(mDataList.get(i).getSysId());
            }
        });

        return view;
    }

    /**
     * Posts delReceiver for one sysId behind a progress dialog; on code "200" it reloads the list
     * through getAddress and shows a success toast.
     */
    private void delectAddress(final String sysId){

        TipUtil.openProgressDialog("示例应用",
                context.getResources().getString(R.string.error_please_waitting),
                context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.shop.example/century/app/receiver/delReceiver",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Closing the dialog first means it is dismissed even when the reply
                            // fails to parse and the catch shows the service error.
                            TipUtil.closeProgressDialog();

                            TipUtil.log("获取地址", response.toString(), 1);

                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            // getString throws when code or message is missing, which lands in the
                            // catch below.
                            String code = res.getString("code");
                            String message = res.getString("message");

                            // The row is not removed locally; the list is reloaded, so the adapter
                            // shows whatever the server now returns.
                            if (code.equals("200")) {
                                // success
                                getAddress();
                                TipUtil.showToast(context.getResources()
                                        .getString(R.string.error_delete_success), context, 1);
                            } else {
                                TipUtil.showToast(message, context, 1);
                            }

                        } catch (Exception ex) {
                            // Any parse or cast error ends here with the service error toast, and
                            // the list is left as it was.
                            ex.printStackTrace();
                            TipUtil.showToast(context.getResources().
                                    getString(R.string.error_service),
                                    context, 1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure shows the network toast and also closes the progress dialog
                // opened above.
                TipUtil.showToast(context.getResources().
                        getString(R.string.error_network), context, 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            // Form body: loginId is the stored userId, empty when none is saved, and sysId names
            // the address to delete.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                String userId = context.getSharedPreferences("Sjt",
                        Context.MODE_PRIVATE)
                        .getString("userId", "");
                map.put("loginId", userId);
                map.put("sysId", sysId);
                return map;
            }

            // Both stored values go into one Cookie header joined by ";", e.g. cookie "a=1" and
            // rememberMe "b=2" give "a=1;b=2".
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                SharedPreferences mainSharedPreferences = context.getSharedPreferences("Sjt",
                        Context.MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");

                HashMap<String, String> localHashMap = new HashMap();
                cookie = cookie + ";" + rememberMeValue; //同时发送多个cookies
                localHashMap.put("Cookie", cookie);
                return localHashMap;
            }
        };

        // Adding the request starts it asynchronously; the listeners above run later, on the main
        // thread.
        mQueue.add(stringRequest);
    }

    /**
     * Reloads the whole list: posts queryReceiver with loginId and, on code "200", clears the list
     * and appends one Address per element of data, in the server's order.
     */
    private void getAddress() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.shop.example/century/app/receiver/queryReceiver",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            TipUtil.log("获取地址", response.toString(), 1);

                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");

                            if (code.equals("200")) {
                                // success
                                JSONArray data = res.getJSONArray("data");
                                // Clearing before the loop means a reply whose data array is empty
                                // leaves an empty list.
                                mDataList.clear();
                                for (int i = 0; i < data.length(); i++) {
                                    // Each element must be an object holding every key read below;
                                    // a missing key throws into the catch, which then skips
                                    // notifyDataSetChanged.
                                    JSONObject aData = (JSONObject) data.get(i);
                                    Address address = new Address();
                                    address.setSysId(aData.getString("sysId"));
                                    address.setAddress(aData.getString("address"));
                                    address.setAreaName(aData.getString("areaName"));
                                    address.setConsignee(aData.getString("consignee"));
                                    address.setIsDefault(aData.getString("isDefault"));
                                    address.setPhone(aData.getString("phone"));
                                    address.setIpCode(aData.getString("zipCode"));
                                    // areaName feeds both setAreaName and setArexz, and zipCode
                                    // goes to setIpCode.
                                    address.setArexz(aData.getString("areaName"));
                                    address.setUserId(aData.getString("userId"));

                                    mDataList.add(address);
                                }

                            } else {
                                TipUtil.showToast(message, context, 1);
                            }

                            // Runs after either branch, so a non-200 reply still redraws, with the
                            // rows unchanged.
                            notifyDataSetChanged();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(context.getResources().
                                    getString(R.string.error_service),
                                    context, 1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                TipUtil.showToast(context.getResources().
                        getString(R.string.error_network), context, 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            // Only loginId is sent, with no sysId, since the reply is taken as the full list.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                String userId = context.getSharedPreferences("Sjt",
                        Context.MODE_PRIVATE)
                        .getString("userId", "");
                map.put("loginId", userId);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                SharedPreferences mainSharedPreferences = context.getSharedPreferences("Sjt",
                        Context.MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");

                HashMap<String, String> localHashMap = new HashMap();
                cookie = cookie + ";" + rememberMeValue; //同时发送多个cookies
                localHashMap.put("Cookie", cookie);
                return localHashMap;
            }
        };

        mQueue.add(stringRequest);
    }

    /**
     * Posts defaultReceiver for one sysId, without a progress dialog; on code "200" it reloads the
     * list, whose isDefault values then redraw every checkbox.
     */
    private void defaultReceiver(final String sysId) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.shop.example/century/app/receiver/defaultReceiver",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            TipUtil.log("设置默认地址返回", response.toString(), 1);

                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");

                            if (code.equals("200")) {
                                // The reload, not the tapped checkbox, decides which row ends up
                                // shown as the default.
                                getAddress();
                            } else {
                                TipUtil.showToast(message, context, 1);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(context.getResources().
                                    getString(R.string.error_service),
                                    context, 1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                TipUtil.showToast(context.getResources().
                        getString(R.string.error_network), context, 1);
                TipUtil.closeProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                String userId = context.getSharedPreferences("Sjt",
                        Context.MODE_PRIVATE)
                        .getString("userId", "");
                map.put("loginId", userId);
                map.put("sysId", sysId);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                SharedPreferences mainSharedPreferences = context.getSharedPreferences("Sjt",
                        Context.MODE_PRIVATE);
                String cookie = mainSharedPreferences.getString("cookie", "");
                String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");

                HashMap<String, String> localHashMap = new HashMap();
                cookie = cookie + ";" + rememberMeValue; //同时发送多个cookies
                localHashMap.put("Cookie", cookie);
                return localHashMap;
            }
        };

        mQueue.add(stringRequest);
    }

    /**
     * Asks before deleting the address with the given sysId; setCancelable(false) stops the back
     * key from closing the dialog, so the user must pick yes or no.
     */
    public void showAppayRes(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.text_prompt));
        builder.setMessage(context.getResources().getString(R.string.error_is_delete_address));
        builder.setPositiveButton(context.getResources().getString(R.string.btn_yes),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Only the yes button leads to delectAddress; no just closes the dialog.
                delectAddress(id);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.btn_no),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }
}
