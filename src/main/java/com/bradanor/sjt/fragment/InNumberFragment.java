/*
 * Shows the user's stored invite code and a QR code for the stored invite URL, and on a button
 * press fetches share text and a logo path from the server before opening a share sheet.
 * onActivityCreated builds a Volley queue. It then calls initViews, which reads the views, the
 * screen width and the invite values from the "Sjt" preferences, and finally draws the QR code
 * from those values. The button calls getAboutSJT, whose success path passes the returned fields
 * to showShare. The request is tagged with this fragment so onDestroy can cancel it.
 */
package com.bradanor.sjt.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.AboutSJT;
import com.bradanor.sjt.util.QRBitmapUtil;
import com.bradanor.sjt.util.TipUtil;
import com.bradanor.sjt.window.InvitationPopupWindow;
import com.google.zxing.WriterException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 邀请码
 */
public class InNumberFragment extends BaseFragment {
    private AboutSJT mAboutSJT;
    private Context aContext;
    private RequestQueue mQueue;
    private ImageView inImage;
    private LinearLayout intoLayout;
    private Button btn_Into;
    private TextView showNumber;
    /**
     * Filled from the aboutus reply's data object just before showShare runs; null until the
     * button has succeeded once.
     */
    private String LogoURL, inviteContent, inviteTitle;
    InvitationPopupWindow menuWindow;
    private String shareContent = null;
    private String sharethemePic1 = null;
    /**
     * Pixel width of the default display, used as the QR bitmap size so the code spans the screen
     * width.
     */
    protected int mScreenWidth;
    /**
     * Both read from preferences in initViews and default to the empty string when absent, so they
     * are not null once initViews has run.
     */
    private String inviteCode;
    private String inviteUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sjt_innumber_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        aContext = getActivity();
        mQueue = Volley.newRequestQueue(aContext);
        // initViews must run before Create2QR, because it sets inviteUrl, mScreenWidth and
        // inImage, which the QR step reads.
        initViews();
        Create2QR();
    }

    private void initViews() {
        btn_Into = (Button) getView().findViewById(R.id.btn_set_into);
        showNumber = (TextView) getView().findViewById(R.id.in_show_number);
        inImage = (ImageView)getView().findViewById(R.id.minnumberimage);
        intoLayout = (LinearLayout)getView().findViewById(R.id.sjt_into_layout);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Sjt", Context.MODE_PRIVATE);
        inviteCode = sharedPreferences.getString("inviteCode", "");
        inviteUrl = sharedPreferences.getString("inviteUrl", "");
        // A stored code of "0" hides the button row and shows the no-authority message in place of
        // the code; any other value is shown as is.
        if (inviteCode.equals("0")) {
            intoLayout.setVisibility(View.GONE);
            showNumber.setText(getResources().getString(R.string.error_isno_invitation_authority));
        }else {
            showNumber.setText(inviteCode);
        }

        btn_Into.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getAboutSJT();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged with this fragment (see setTag in getAboutSJT) so
        // no callback runs after destruction, then stops the queue's dispatchers.
        mQueue.cancelAll(this);
        mQueue.stop();
    }

    /**
     * 生成二维码
     */
    public void Create2QR() {
        String uri = inviteUrl;
        // createQRCode throws WriterException when encoding fails; the image view then keeps
        // whatever it showed before, as it also does when the bitmap is null.
        try {
            //生成二维码图片
            Bitmap bitmap = QRBitmapUtil.createQRCode(uri, mScreenWidth);
            //显示在一个ImageView上面
            if (bitmap != null){
                inImage.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    //==================  分享  =================
    // 第三方分享图
    public void showShare(String LogoURL, String inviteTitle, String inviteContent) {
        // The parameters shadow the fields of the same names, so the values passed in are used
        // here.
        shareContent = getResources().getString(R.string.app_name);
        sharethemePic1 = "20160218100000001280";

        // The share SDK is initialised on each call, before the share sheet is built.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();

        // The title link and the generic URL both point at the stored invite URL, so each target
        // opens the same page.
        oks.setTitleUrl(inviteUrl);
        oks.setTitle(inviteTitle);
        // The server's logo value is a path appended to the portal base address.
        oks.setImageUrl("https://www.invite.example/portal"+LogoURL);
        oks.setText(inviteContent);
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(inviteUrl);

        // 启动分享GUI
        oks.show(getActivity());

    }
    //============================ 第三方分享 ===============================

    private void getAboutSJT() {
        // POSTs with no parameters or headers.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.invite.example/portal/api/common/aboutus",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            TipUtil.log("接口成功返回", response.toString(), 1);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject res = new JSONObject(jsonParser);
                            String code = res.getString("code");
                            String message = res.getString("message");
                            // getJSONObject throws when "data" is missing or not an object, so
                            // such a reply lands in the catch and shows the service-error toast,
                            // whatever the code.
                            JSONObject Data = res.getJSONObject("data");
                            // A 407 code calls showAppayRes and, not being 200, then also shows
                            // the server's message as a toast.
                            if (code.equals("407")) {
                                TipUtil.showAppayRes(getActivity());
                            }
                            if(code.equals("200")){
                                LogoURL = Data.getString("logo");
                                inviteContent = Data.getString("inviteContent");
                                inviteTitle = Data.getString("inviteTitle");
                                showShare(LogoURL, inviteTitle, inviteContent);
                            }else {
                                TipUtil.showToast(message, aContext, 1);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            TipUtil.showToast(getResources().getString(R.string.error_service), aContext, 1);
                        }
                        // Runs after success, a non-200 code or a parse error, closing any
                        // progress dialog.
                        TipUtil.closeProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TipUtil.showToast(getResources().getString(R.string.error_network), aContext, 1);
                TipUtil.closeProgressDialog();
            }

        });
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

}
