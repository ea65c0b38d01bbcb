/*
 * Shows the current shop's QR code under a title bar whose back button closes the screen. onCreate
 * measures the screen width and calls Create2QR. Create2QR builds the text "shopId:" plus the
 * shopId stored in the "Sjt" preferences and has QRBitmapUtil render it at that width into imgQR.
 * isFileExist, createImageDir and saveUserImg read and write files under the Constant directories.
 * The Volley queue is created in onCreate and stopped in onDestroy.
 */
package com.bradanor.sjt.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.util.Constant;
import com.bradanor.sjt.util.QRBitmapUtil;
import com.easemob.easeui.widget.EaseTitleBar;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 商家二维码
 */
public class ShopQRRecordActivity extends Activity{
   
	private ImageButton btnSys;
	private ImageView imgQR;
	private TextView mTitle,userName;
	private LinearLayout leftLinLayout;
	private RequestQueue mQueue;
	private ImageView userImg;
	protected int mScreenWidth;
	private EaseTitleBar titleBar;

	 private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_qrrecord);
		// Get a Volley request queue
		mQueue = Volley.newRequestQueue(this);
	
		titleBar = (EaseTitleBar)findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle(getResources().getString(R.string.tab_shop_qr_number));
		imgQR = (ImageView)findViewById(R.id.mqrrimage);
		 //获取当前屏幕的大小

	    DisplayMetrics dm = new DisplayMetrics();

	    getWindowManager().getDefaultDisplay().getMetrics(dm);

	    // The width in pixels becomes the size passed to the QR renderer, so on a 1080-pixel-wide
	    // screen createQRCode receives 1080.
	    mScreenWidth =dm.widthPixels;
	   
	    Create2QR();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_qrrecord, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; every other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void Create2QR()
    {
        // With no stored shopId, the encoded text is just "shopId:".
        String info = "shopId:"+ getSharedPreferences("Sjt", 0).getString("shopId", "");
        try {
            // A null bitmap or a WriterException leaves the image view empty; the exception is
            // only printed.
            Bitmap qrCodeBitmap = QRBitmapUtil.createQRCode(info, mScreenWidth);
            if(qrCodeBitmap!=null){
            	imgQR.setImageBitmap(qrCodeBitmap);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

	
	/**
	 * 判断本地文件是否存在
	 * 
	 * @param filename 文件名
	 * @return 文件是否存在
	 */
	private boolean isFileExist(String filename) {
		boolean isSuc = false;
		// An empty name returns false without touching the disk; any other name is looked up under
		// CAMERA_PICTURE_PATH.
		if(!filename.equals("")){
			File file = new File(Constant.CAMERA_PICTURE_PATH,filename);
			if(file.exists()){
				isSuc = true;
			}
		}
		return isSuc;
	}
	
	
	/**
	 * 创建应用所需要的目录
	 */
	private void createImageDir(){
		 // 先创建系统缓存文件夹
        File dir0 = new File(Constant.SYSTEM_CACHE_PATH);
        // mkdir creates a single directory level and its result is not checked; the cache
        // directory is created before the picture directory.
        if (!dir0.exists())
            dir0.mkdir();

        // 再创建照片文件夹
        File dir = new File(Constant.CAMERA_PICTURE_PATH);
        if (!dir.exists())
            dir.mkdir();
	}

	/**
	 * 保存图片到本地
	 * 
	 * @param bitmap 图片
	 * @param imgName 文件名
	 */
	private void saveUserImg(Bitmap bitmap, String imgName) {
		// An empty name skips saving. An existing file with that name is deleted and rewritten as
		// PNG, a lossless format that ignores the quality value 90. I/O errors are printed only.
		if(!imgName.equals("")){
			File mFile = new File(Constant.CAMERA_PICTURE_PATH, imgName);
	        if (mFile.exists())
	            mFile.delete();
	        try {
	            FileOutputStream fOut = new FileOutputStream(mFile);
	            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
	            fOut.flush();
	            fOut.close();
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate.
		mQueue.stop();
	}
}
