/*
 * Static helpers for UI feedback: one shared toast hidden 3000 ms after its latest show, a
 * reference-counted progress dialog, tagged error logging, a string emptiness check, and a modal
 * dialog that clears the login flag and opens LoginActivity. Each three- or four-argument
 * openProgressDialog call must be paired with one closeProgressDialog, since the dialog is only
 * dismissed when the shared counter returns to zero.
 */
package com.bradanor.sjt.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.LoginActivity;

/**
 * @description：提示工具类，包含进度条
 */
public class TipUtil {

    /**
     * Bound to the looper of the thread that first loads this class.
     */
    private static Handler mHandler = new Handler();
    /**
     * Posted again on every show, so the toast is cancelled 3000 ms after the most recent message.
     */
    private static Runnable mCancelToastTask = new Runnable() {
        @Override
        public void run() {
            mToast.cancel();
        }
    };
    private static Toast mToast;
    private static int duration = 3000;

    public static void showToast(String tips, Context context)
    {

        try {
            showToast(tips, context, Toast.LENGTH_SHORT);
        }catch (Exception e)
        {
            Log.e("Sjt",""+e.getMessage());
        }
    }

    public static void showToast(String tips, Context context, int viewType) {

        // Dropping the pending cancel keeps an older timer from hiding new text: shows at 0 and
        // 2000 ms end at 5000 ms, not 3000.
        mHandler.removeCallbacks(mCancelToastTask);
        if(mToast!=null){
            // An existing toast only gets new text, so viewType is ignored after the first call.
            mToast.setText(tips);
        }else {
            if (viewType == Toast.LENGTH_SHORT) {
                mToast = Toast.makeText(context, tips, Toast.LENGTH_SHORT);
            } else {
                mToast = Toast.makeText(context, tips, Toast.LENGTH_LONG);
            }
        }
        mHandler.postDelayed(mCancelToastTask, duration);
        mToast.show();

    }


    public static ProgressDialog mProgressDialog;
    public static int progressDialogCount = 0;    //进度条被调用的次数

    ///<summary>
    ///打开进度条
    ///</summary>
    public static void openProgressDialog(String title, Context context)
    {
        try {
            // Shows a bare dialog without touching progressDialogCount; title is not applied.
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.show();
        }catch (Exception e)
        {
            Log.e("Sjt",""+e.getMessage());
        }

    }

    ///<summary>
    ///打开进度条
    ///</summary>
    synchronized public static void openProgressDialog(String title, String message, Context ctx, int Mode) {


        // Only the first of overlapping calls shows a dialog; nested calls only count. The count
        // rises before show, so a failed show still leaves it at 1.
        if (progressDialogCount == 0) {
            //只有首次进，打开进度条
            try {

                progressDialogCount += 1;
                // Mode 1 makes the dialog non-cancelable; any other value lets the user cancel it.
                if (Mode == 1) //不可以触摸消失
                {
                    mProgressDialog = ProgressDialog.show(ctx, title, message, false, false);
                }
                else   //可以触摸消失
                {
                    mProgressDialog = ProgressDialog.show(ctx, title, message, false, true);
                }
            } catch (Exception e)
            {
                Log.e("Sjt",""+e.getMessage());
            }
        } else {
            progressDialogCount += 1;   //递加，以便于标识它被调用的次数

        }

    }

    ///<summary>
    ///打开进度条 ,默认不能被触摸消失
    ///</summary>
    synchronized public static void openProgressDialog(String title, String message, Context ctx) {
        try {
            openProgressDialog(title, message, ctx, 1);
        }catch (Exception e)
        {
            Log.e("Sjt",""+e.getMessage());
        }
    }

    ///<summary>
    ///关闭进度条
    ///</summary>
    synchronized public static void closeProgressDialog() {
        try {
            // Guarding the decrement keeps the count at zero or above when closes outnumber opens.
            if (progressDialogCount > 0) {
                //处理--次
                progressDialogCount -= 1;
            }

            // Example: two opens give count 2; the first close leaves 1 and keeps the dialog, the
            // second reaches 0 and dismisses it.
            if (progressDialogCount == 0) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss(); //关闭
                }
            }
        }catch (Exception e)
        {
            Log.e("Sjt",""+e.getMessage());
        }

    }

    //显示日志
    public static void log(String typeText,String respone,int isShow){

        // Nothing is logged unless isShow is exactly 1.
        if(isShow==1) {
            try
            {
                Log.e( "Sjt",typeText+":"+respone );
            } catch (Exception e) {
                Log.e("Sjt",""+e.getMessage());
            }
        }
    }

    public static Boolean isEmpty(String param){
        try
        {
            // A null argument throws inside the try, is logged, and yields false, so null is not
            // treated as empty.
            if(param.length() == 0||param.equals("")) {
                return true;
            }
        }catch (Exception e)
        {
            Log.e("Sjt",""+e.getMessage());
        }

        return false;
    }

    /**
     * Cannot be dismissed with the back key; only the positive button closes it.
     */
    public static void showAppayRes(final Context context)
    {
        //初始化对话框
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.text_prompt));//标题
        builder.setMessage(context.getResources().getString(R.string.text_remote_login));

        //添加确定按钮
        builder.setPositiveButton(context.getResources().getString(R.string.btn_yes),new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();   //关闭对话框
                // Commit is synchronous, so isLogin is already "0" when LoginActivity starts.
                context.getSharedPreferences("Sjt", 0).edit().putString("isLogin", "0").commit();
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });

        //设置是否可以按返回键取消  true取消   false不能取消
        builder.setCancelable(false);

        //创建并显示对话框
        builder.create().show();
    }

}
