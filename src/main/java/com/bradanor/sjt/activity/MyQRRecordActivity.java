/*
 * Renders the current user's personal QR code at the screen width, so that another user can scan
 * it to send a friend request.
 */
package com.bradanor.sjt.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.util.QRBitmapUtil;
import com.easemob.easeui.widget.EaseTitleBar;
import com.google.zxing.WriterException;

/**
 * 我的二维码：扫码的人加我为好友
 */
public class MyQRRecordActivity extends Activity {
	private ImageView imgQR;
	private EaseTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_qrrecord);
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle(getResources().getString(R.string.tab_my_qr_number));
		imgQR = (ImageView) findViewById(R.id.mqrrimage);
		DisplayMetrics dm = new DisplayMetrics();
		// The screen width in pixels is passed as the bitmap size, so the code is as wide as the
		// display.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 内容为 addfriend:用户ID，扫码后加好友
		String info = "addfriend:" + getSharedPreferences("Sjt", 0).getString("userId", "");
		try {
			// With no stored user ID the content is just the prefix and the colon. A
			// WriterException leaves the image empty and is only logged.
			Bitmap qrCodeBitmap = QRBitmapUtil.createQRCode(info, dm.widthPixels);
			imgQR.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
