/*
 * Shows a merchant's picture page: it reads the serialized "Merchant" extra, titles the bar with
 * the shop name and fills up to six image slots from the merchant's image string. All six slots
 * are hidden first, then one slot per path segment is shown and loaded with Glide, so surplus
 * segments are ignored and missing ones leave slots hidden.
 */
package com.bradanor.sjt.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.ui.BaseActivity;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家信息详情
 */
public class MerchantDataActivity extends BaseActivity {

	private EaseTitleBar titleBar;
	private MerchantList aMerchant;
	private ImageView img_1,img_2,img_3,img_4,img_5,img_6;

	private String imgURL;

	/**
	 * Slot order here decides which path segment lands in which view: segment 0 goes to img_1,
	 * segment 5 to img_6.
	 */
	private List<ImageView> LisetImageView = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sjt_merchantdata_activity);

		// The intent must carry a MerchantList with a non-null image string, because both are
		// dereferenced straight away.
		aMerchant = (MerchantList) this.getIntent().getSerializableExtra("Merchant");

		imgURL = aMerchant.getImage();
		Log.e("img",imgURL);

		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(aMerchant.getShopName());
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MerchantDataActivity.this.finish();
			}
		});

		img_1 = (ImageView) findViewById(R.id.shopdata_img1);
		img_2 = (ImageView) findViewById(R.id.shopdata_img2);
		img_3 = (ImageView) findViewById(R.id.shopdata_img3);
		img_4 = (ImageView) findViewById(R.id.shopdata_img4);
		img_5 = (ImageView) findViewById(R.id.shopdata_img5);
		img_6 = (ImageView) findViewById(R.id.shopdata_img6);

		// Hiding every slot first keeps the slots without a matching path segment invisible.
		img_1.setVisibility(View.GONE);
		img_2.setVisibility(View.GONE);
		img_3.setVisibility(View.GONE);
		img_4.setVisibility(View.GONE);
		img_5.setVisibility(View.GONE);
		img_6.setVisibility(View.GONE);

		LisetImageView.add(img_1);
		LisetImageView.add(img_2);
		LisetImageView.add(img_3);
		LisetImageView.add(img_4);
		LisetImageView.add(img_5);
		LisetImageView.add(img_6);

		// 图片地址以 "|" 分隔
		String[] newsplitstr = imgURL.split("\\|");
		// Bounded by both lengths. For example, "a.jpg|b.jpg|c.jpg" shows three slots and leaves
		// three hidden. An empty image string splits into one empty segment, so the first slot is
		// still shown with the bare base address.
		for (int i = 0; i < newsplitstr.length && i < LisetImageView.size(); i++) {
			// Segments are relative paths, appended to the fixed server base.
			String aimgUrl = "https://www.merchant-app.example"+newsplitstr[i];

			Log.e("img",aimgUrl);

			ImageView ShowView= LisetImageView.get(i);

			ShowView.setVisibility(View.VISIBLE);
			Glide.with(this).load(aimgUrl).into(ShowView);
		}

	}


}
