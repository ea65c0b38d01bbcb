/*
 * Shows one image full screen on black, loaded by Glide from a fixed download URL with the "imgid"
 * extra appended; tapping the image closes the screen.
 */
package com.bradanor.sjt.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 全屏显示一张图片（extra "imgid" 为图片 ID），点击关闭
 */
public class ImageShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
		// A missing extra appends the text "null" to the URL.
		String imgid = getIntent().getStringExtra("imgid");
		Glide.with(this).load("https://www.topic-server.example/portal/api/sys/picture/downloadBigPic/" + imgid).into(image);
	}
}
