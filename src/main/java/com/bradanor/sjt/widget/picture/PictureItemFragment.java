/*
 * Shows one picture on a whole page, fitted to the screen, loaded with Glide from the address that
 * the factory stored.
 */
package com.bradanor.sjt.widget.picture;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片浏览的一页：整页显示一张图
 */
public class PictureItemFragment extends Fragment {

	/**
	 * @param bean     要显示的图（filePath 为完整地址）
	 * @param username 图片所属用户（商家图片时为商家 userId）
	 * @param type     "1" 商家图片，"2" 朋友圈图片
	 */
	public static PictureItemFragment newInstance(PictureBean bean, String username, String type) {
		PictureItemFragment fragment = new PictureItemFragment();
		Bundle args = new Bundle();
		// The address goes into the arguments so it survives fragment recreation, when
		// onCreateView reads it again.
		args.putString("filePath", bean.getFilePath());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Glide.with(this) ties the load to this fragment, so the load stops when the fragment is
		// destroyed.
		Glide.with(this).load(getArguments().getString("filePath")).into(image);
		return image;
	}
}
