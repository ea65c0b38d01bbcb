/*
 * Binds a list of ItemBean posts to list rows, each showing an avatar, title, time, text with
 * bracketed tokens masked, praise and comment counts, and up to nine thumbnails laid out in three
 * rows. Rows are recycled through a ViewHolder kept in the view tag, so getView resets every
 * visibility, text and listener on each call. Taps on the avatar, comment area, share area or a
 * thumbnail start an activity or the share dialog. A tap on the praise area posts a request
 * through the shared Volley queue, writes the returned count into the data list and sends a
 * message with what 1 to the Handler passed in. Thumbnail slots whose id is the literal string
 * "null" count as empty, both for display and for the picture viewer.
 */
package com.bradanor.sjt.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.HomepageActivity;
import com.bradanor.sjt.activity.MyTopicDetail;
import com.bradanor.sjt.activity.ZonePictureActivity;
import com.bradanor.sjt.entity.ItemBean;
import com.bradanor.sjt.network.LruImageCache;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MySocialZoneAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Holds the ViewHolder of the row bound by the most recent getView call; each call overwrites
	 * it, so listeners must not read it later and instead capture final locals.
	 */
	private ViewHolder holder;
	// 当前上下文对象
	private Context context;
	// 布局填充器
	private LayoutInflater mLayoutInflater;
	// 请求队列
	private RequestQueue mQueue;
	// 数据源
	private List<ItemBean> mDataList;
	private long mSumTime;
	/**
	 * Receives the message with what 1 after a successful praise toggle; the adapter itself never
	 * refreshes the list, so the owner of this Handler must do it.
	 */
	private Handler mHandler;

	/**
	 * The list is stored as given, so the caller's changes to it show up here, and praise updates
	 * write straight into the caller's list.
	 */
	public MySocialZoneAdapter(Context context, List<ItemBean> list,
			RequestQueue queue, Handler handler) {

		mLayoutInflater = LayoutInflater.from(context);
		// 数据源
		mDataList = list;
		mQueue = queue;
		this.context = context;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when items are inserted or removed.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only a fresh row is inflated and looked up with findViewById; a recycled row reuses the
		// lookups cached in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// 实例化item布局对象
			convertView = mLayoutInflater.inflate(
					R.layout.my_social_zone_lv_item, null);
			// 实例化item中图片的ImageView
			holder.img = (RoundedImageView) convertView
					.findViewById(R.id.niv_social_zone_image);
			// 实例化item中标题的TextView
			holder.title = (TextView) convertView
					.findViewById(R.id.niv_social_zone_title);
			// 实例化item中时间的TextView
			holder.time = (TextView) convertView
					.findViewById(R.id.niv_social_zone_time);
			// 实例化item中内容的TextView
			holder.content = (TextView) convertView
					.findViewById(R.id.niv_social_zone_content);
			// 实例化邻域第一张图的ImageView
			holder.img1 = (NetworkImageView) convertView
					.findViewById(R.id.niv_social_zone_image1);
			// 实例化邻域第二张图的ImageView
			holder.img2 = (NetworkImageView) convertView
					.findViewById(R.id.niv_social_zone_image2);
			// 实例化邻域第三张图的ImageView
			holder.img3 = (NetworkImageView) convertView
					.findViewById(R.id.niv_social_zone_image3);
			// 实例化邻域第四张图的ImageView
			holder.img4 = (NetworkImageView) convertView
					.findViewById(R.id.niv_social_zone_image4);
			// 实例化邻域第五张图的ImageView
			holder.img5 = (NetworkImageView) convertView
					.findViewById(R.id.niv_social_zone_image5);
			// 实例化邻域第六张图的ImageView
			holder.img6 = (NetworkImageView) convertView
					.findViewById(R.id.niv_social_zone_image6);
			// 实例化邻域第七张图的ImageView
			holder.img7 = (NetworkImageView) convertView
					.findViewById(R.id.niv_social_zone_image7);
			// 实例化邻域第八张图的ImageView
			holder.img8 = (NetworkImageView) convertView
					.findViewById(R.id.niv_social_zone_image8);
			// 实例化邻域第九张图的ImageView
			holder.img9 = (NetworkImageView) convertView
					.findViewById(R.id.niv_social_zone_image9);

			holder.llrow1 = (LinearLayout) convertView
					.findViewById(R.id.ll_social_zone_row1);
			holder.llrow2 = (LinearLayout) convertView
					.findViewById(R.id.ll_social_zone_row2);
			holder.llrow3 = (LinearLayout) convertView
					.findViewById(R.id.ll_social_zone_row3);

			holder.praiseNum = (TextView) convertView
					.findViewById(R.id.tv_my_social_zone_praiseNum);
			holder.commentNum = (TextView) convertView
					.findViewById(R.id.tv_my_social_zone_commentNum);
			holder.llpraiseNum = (LinearLayout) convertView
					.findViewById(R.id.ll_my_social_zone_praiseNum);
			holder.llcommentNum = (LinearLayout) convertView
					.findViewById(R.id.ll_my_social_zone_commentNum);
			holder.llshare = (LinearLayout) convertView
					.findViewById(R.id.ll_my_social_zone_share);
			holder.lldelete = (LinearLayout) convertView
					.findViewById(R.id.ll_delete);
			// 设置ViewHolder对象
			convertView.setTag(holder);
		} else {
			// 复用ViewHolder缓存对象
			holder = (ViewHolder) convertView.getTag();
		}
		// The delete area is hidden on every bind, so no row in this adapter ever shows it.
		holder.lldelete.setVisibility(LinearLayout.GONE);
		final ItemBean bean = mDataList.get(position);

		// 获得图片的url地址
		String imgUrl = "https://www.sjt.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid;
		LruImageCache lruImageCache = LruImageCache.instance();
		ImageLoader mImageLoader = new ImageLoader(mQueue, lruImageCache);

		// Glide loads the avatar into the rounded view and replaces whatever a recycled row showed
		// before.
		Glide.with(context).load(imgUrl).into(holder.img);
		// 点击头像跳转
		holder.img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HomepageActivity.class)
						.putExtra("userId", bean.userId);
				// With SINGLE_TOP an existing HomepageActivity at the top of the stack is reused
				// instead of stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
			}
		});

		// A zero count shows the label text instead of the digit 0; for example 0 praises shows
		// the praise label while 3 shows "3".
		if (bean.praiseNum == 0) {
			holder.praiseNum.setText(context.getResources().getString(
					R.string.text_good));
		} else {
			String pNum = Integer.toString(bean.praiseNum);
			holder.praiseNum.setText(pNum);
		}

		if (bean.commentNum == 0) {
			holder.commentNum.setText(context.getResources().getString(
					R.string.text_comment));
		} else {
			String cNum = Integer.toString(bean.commentNum);
			holder.commentNum.setText(cNum);
		}

		// 点击评论
		holder.llcommentNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyTopicDetail.class);
				intent.putExtra("topicId", bean.topicId);
				intent.putExtra("option", "comment");
				context.startActivity(intent);
			}
		});

		// 点击分享
		holder.llshare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// ShareSDK is initialised before each share; both the title link and the main link
				// are the item's shareUrl, and the image is the big version of the avatar image
				// id.
				ShareSDK.initSDK(context);
				OnekeyShare oks = new OnekeyShare();
				oks.setTitleUrl(bean.shareUrl);
				oks.setTitle("来自世纪通的分享");
				oks.setImageUrl("https://www.sjt.example/century/api/sys/picture/downloadBigPic/" + bean.itemImageResid);
				oks.setText(bean.itemContent);
				oks.setUrl(bean.shareUrl);

				// 启动分享GUI
				oks.show(context);

			}
		});

		// Each thumbnail passes its fixed slot index, 0 for the first through 8 for the ninth, as
		// the picture the viewer opens on.
		holder.img1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImage(position, 0);
			}
		});
		holder.img2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImage(position, 1);
			}
		});
		holder.img3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImage(position, 2);
			}
		});
		holder.img4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImage(position, 3);
			}
		});
		holder.img5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImage(position, 4);
			}
		});
		holder.img6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImage(position, 5);
			}
		});
		holder.img7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImage(position, 6);
			}
		});
		holder.img8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImage(position, 7);
			}
		});
		holder.img9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImage(position, 8);
			}
		});

		// Praise toggles on the server; the response says whether this tap liked or unliked the
		// topic and carries the new total.
		holder.llpraiseNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// 点赞请求的URL
				String urlString = "https://www.sjt.example/century/app/topic/topicPraise";
				// 添加点赞请求的stringRequest对象，传入post请求方法、请求的url、成功回调和失败回调
				StringRequest stringRequest = new StringRequest(Request.Method.POST,
						urlString, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						// 创建JSONTokener对象
						try {
							// The body is parsed as a JSON object; a malformed body or a missing
							// code, message, data, praiseNum or praiseSwitch key throws
							// JSONException before any state changes.
							JSONTokener jsonTokener = new JSONTokener(response);
							JSONObject res = new JSONObject(jsonTokener);
							String code = res.getString("code");
							// This local String is named Message, but the later declaration still
							// uses the android.os.Message type because a type is expected there.
							String Message = res.getString("message");
							// 如果请求成功
							if (code.equals("200")) {
								// 获得服务器返回的data对象
								JSONObject data = res.getJSONObject("data");

								String praiseNum = data
										.getString("praiseNum");
								Log.e(praiseNum, praiseNum);
								// 点赞成功返回1，取消点赞成功返回0
								String praiseSwitch = data
										.getString("praiseSwitch");
								// 更新点赞数目
								try
								{
									// The new count goes into the captured position of the shared
									// list; if the value is not an integer the old count stays,
									// but the refresh message below is still sent.
									mDataList.get(position).praiseNum = Integer
											.parseInt(praiseNum);
								} catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								// 通知刷新

								Message message = new Message();
								// Sending what 1 is the only signal that the count changed; the
								// row text itself is not touched here.
								message.what = 1;
								mHandler.sendMessage(message);
								// 点赞成功
								if (praiseSwitch
										.equals("1")) {

									Toast.makeText(
											context,
											context.getResources().getString(R.string.error_isgood_yes),
											Toast.LENGTH_LONG).show();

								}
								// 取消点赞成功
								else if (praiseSwitch.equals("0")) {

									Toast.makeText(context,
											context.getResources().getString(R.string.error_isgood_no),
											Toast.LENGTH_LONG).show();

								}
							}
							// 请求失败，显示服务器返回的失败信息
							else {

								Toast.makeText(context, Message,
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context,
									context.getResources().getString(R.string.error_service),
									Toast.LENGTH_LONG).show();
						}

					}

				}, new Response.ErrorListener() {
					// 网络请求失败
					public void onErrorResponse(VolleyError error) {

						Toast.makeText(context,
								context.getResources().getString(R.string.error_network),
								Toast.LENGTH_LONG).show();
					}
				}) {

					// Volley form-encodes these pairs as the POST body; the login id comes from
					// the "Sjt" preferences and is blank if none is saved.
					protected Map<String, String> getParams()
							throws AuthFailureError {
						String userId = context.getSharedPreferences("Sjt",
								Context.MODE_PRIVATE).getString("userId", "");
						Map<String, String> map = new HashMap<String, String>();

						map.put("loginId", userId);
						map.put("topicSysId", bean.topicId);

						// 返回添加进去的map健值对
						return map;
					}

					// The Cookie header joins the stored cookie and rememberMe values with a
					// semicolon; for example "a=1" and "b=2" give "a=1;b=2".
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						// 从本地获得cookie和rememberMe信息并发送请求
						String cookie = context.getSharedPreferences(
								"Sjt", Context.MODE_PRIVATE).getString(
								"cookie", "");
						String rememberMeValue = context
								.getSharedPreferences("Sjt",
										Context.MODE_PRIVATE).getString(
										"rememberMe", "");

						HashMap<String, String> headers = new HashMap<String, String>();
						String cookieValue = cookie + ";" + rememberMeValue;
						headers.put("Cookie", cookieValue);
						return headers;
					}

				};
				// 添加点赞请求
				mQueue.add(stringRequest);

			}

		});



		// Row visibility is decided in order and later blocks override earlier ones: slot 1 shows
		// or hides all three rows, slot 4 then sets rows 2 and 3, and slot 7 sets row 3. For
		// example, images in slots 1 to 5 leave row 1 and row 2 visible and row 3 hidden. Each id
		// must be non-null, since equals is called on it.
		if (bean.itemImageResid1.equals("null")) {

			holder.llrow1.setVisibility(View.GONE);
			holder.llrow2.setVisibility(View.GONE);
			holder.llrow3.setVisibility(View.GONE);
			holder.img1.setVisibility(View.GONE);
		} else {

			holder.llrow1.setVisibility(View.VISIBLE);
			holder.llrow2.setVisibility(View.VISIBLE);
			holder.llrow3.setVisibility(View.VISIBLE);

			holder.img1.setVisibility(View.VISIBLE);
			// 显示缺省图
			holder.img1
					.setDefaultImageResId(R.mipmap.picture_defualt);
			// 获得图片的url地址
			String imgUrl1 = "https://www.sjt.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid1;
			LruImageCache lruImageCache1 = LruImageCache.instance();
			ImageLoader mImageLoader1 = new ImageLoader(mQueue, lruImageCache1);
			holder.img1.setImageUrl(imgUrl1, mImageLoader1);

		}

		// Slots 2, 3, 5, 6, 8 and 9 only toggle their own view; the row containers are driven by
		// slots 1, 4 and 7 alone.
		if (bean.itemImageResid2.equals("null")) {

			holder.img2.setVisibility(View.GONE);
		} else {

			holder.img2.setVisibility(View.VISIBLE);
			// 显示缺省图
			holder.img2
					.setDefaultImageResId(R.mipmap.picture_defualt);
			// 获得图片的url地址
			String imgUrl2 = "https://www.sjt.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid2;
			LruImageCache lruImageCache2 = LruImageCache.instance();
			ImageLoader mImageLoader2 = new ImageLoader(mQueue, lruImageCache2);
			holder.img2.setImageUrl(imgUrl2, mImageLoader2);

		}

		if (bean.itemImageResid3.equals("null")) {

			holder.img3.setVisibility(View.GONE);
		} else {

			holder.img3.setVisibility(View.VISIBLE);
			// 显示缺省图
			holder.img3
					.setDefaultImageResId(R.mipmap.picture_defualt);
			// 获得图片的url地址
			String imgUrl3 = "https://www.sjt.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid3;
			LruImageCache lruImageCache3 = LruImageCache.instance();
			ImageLoader mImageLoader3 = new ImageLoader(mQueue, lruImageCache3);
			holder.img3.setImageUrl(imgUrl3, mImageLoader3);

		}

		// Slot 4 opens the second row, so its branch also sets the visibility of rows 2 and 3.
		if (bean.itemImageResid4.equals("null")) {

			holder.llrow2.setVisibility(View.GONE);
			holder.llrow3.setVisibility(View.GONE);
			holder.img4.setVisibility(View.GONE);
		} else {

			holder.llrow2.setVisibility(View.VISIBLE);
			holder.llrow3.setVisibility(View.VISIBLE);
			holder.img4.setVisibility(View.VISIBLE);
			// 显示缺省图
			holder.img4
					.setDefaultImageResId(R.mipmap.picture_defualt);
			// 获得图片的url地址
			String imgUrl4 = "https://www.sjt.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid4;
			LruImageCache lruImageCache4 = LruImageCache.instance();
			ImageLoader mImageLoader4 = new ImageLoader(mQueue, lruImageCache4);
			holder.img4.setImageUrl(imgUrl4, mImageLoader4);

		}

		if (bean.itemImageResid5.equals("null")) {

			holder.img5.setVisibility(View.GONE);
		} else {

			holder.img5.setVisibility(View.VISIBLE);
			// 显示缺省图
			holder.img5
					.setDefaultImageResId(R.mipmap.picture_defualt);
			// 获得图片的url地址
			String imgUrl5 = "https://www.sjt.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid5;
			LruImageCache lruImageCache5 = LruImageCache.instance();
			ImageLoader mImageLoader5 = new ImageLoader(mQueue, lruImageCache5);
			holder.img5.setImageUrl(imgUrl5, mImageLoader5);

		}

		if (bean.itemImageResid6.equals("null")) {

			holder.img6.setVisibility(View.GONE);
		} else {

			holder.img6.setVisibility(View.VISIBLE);
			// 显示缺省图
			holder.img6
					.setDefaultImageResId(R.mipmap.picture_defualt);
			// 获得图片的url地址
			String imgUrl6 = "https://www.sjt.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid6;
			LruImageCache lruImageCache6 = LruImageCache.instance();
			ImageLoader mImageLoader6 = new ImageLoader(mQueue, lruImageCache6);
			holder.img6.setImageUrl(imgUrl6, mImageLoader6);

		}

		// Slot 7 opens the third row, so its branch also sets row 3's visibility.
		if (bean.itemImageResid7.equals("null")) {

			holder.llrow3.setVisibility(View.GONE);
			holder.img7.setVisibility(View.GONE);
		} else {

			holder.llrow3.setVisibility(View.VISIBLE);
			holder.img7.setVisibility(View.VISIBLE);
			// 显示缺省图
			holder.img7
					.setDefaultImageResId(R.mipmap.picture_defualt);
			// 获得图片的url地址
			String imgUrl7 = "https://www.sjt.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid7;
			LruImageCache lruImageCache7 = LruImageCache.instance();
			ImageLoader mImageLoader7 = new ImageLoader(mQueue, lruImageCache7);
			holder.img7.setImageUrl(imgUrl7, mImageLoader7);

		}

		if (bean.itemImageResid8.equals("null")) {

			holder.img8.setVisibility(View.GONE);
		} else {

			holder.img8.setVisibility(View.VISIBLE);
			// 显示缺省图
			holder.img8
					.setDefaultImageResId(R.mipmap.picture_defualt);
			// 获得图片的url地址
			String imgUrl8 = "https://www.sjt.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid8;
			LruImageCache lruImageCache8 = LruImageCache.instance();
			ImageLoader mImageLoader8 = new ImageLoader(mQueue, lruImageCache8);
			holder.img8.setImageUrl(imgUrl8, mImageLoader8);

		}

		if (bean.itemImageResid9.equals("null")) {

			holder.img9.setVisibility(View.GONE);
		} else {

			holder.img9.setVisibility(View.VISIBLE);
			// 显示缺省图
			holder.img9
					.setDefaultImageResId(R.mipmap.picture_defualt);
			// 获得图片的url地址
			String imgUrl9 = "https://www.sjt.example/century/api/sys/picture/downloadSmallPic/" + bean.itemImageResid9;
			LruImageCache lruImageCache9 = LruImageCache.instance();
			ImageLoader mImageLoader9 = new ImageLoader(mQueue, lruImageCache9);
			holder.img9.setImageUrl(imgUrl9, mImageLoader9);

		}

		holder.title.setText(bean.itemTitle);
		holder.time.setText(bean.itemTime);
		String textContent = bean.itemContent;
		// 把表情标记替换为文字
		textContent = textContent.replaceAll("\\[.{2,3}\\]", "[表情]");
		holder.content.setText(textContent);
		// 最后返回convertView视图

		return convertView;
	}

	/**
	 * Builds the big-picture URL list for one item and opens the viewer at the tapped index.
	 */
	private void showImage(int position, int dot) {

		// The array length is the number of non-"null" slots, and index i is filled from slot i+1.
		// For example, slots 1 to 3 filled give three URLs, and tapping the third thumbnail passes
		// 2 as the start index.
		String[] imageUrls = new String[pictureSize(position)];

		// pictureSize is evaluated again on each pass; it reads the same item each time, so the
		// bound stays equal to the array length.
		for (int i = 0; i < pictureSize(position); i++) {

			if (i == 0) {
				imageUrls[i] = "https://www.sjt.example/century/api/sys/picture/downloadBigPic/"
						+ mDataList.get(position).itemImageResid1;
			}

			if (i == 1) {
				imageUrls[i] = "https://www.sjt.example/century/api/sys/picture/downloadBigPic/"
						+ mDataList.get(position).itemImageResid2;
			}

			if (i == 2) {
				imageUrls[i] = "https://www.sjt.example/century/api/sys/picture/downloadBigPic/"
						+ mDataList.get(position).itemImageResid3;
			}

			if (i == 3) {
				imageUrls[i] = "https://www.sjt.example/century/api/sys/picture/downloadBigPic/"
						+ mDataList.get(position).itemImageResid4;
			}

			if (i == 4) {
				imageUrls[i] = "https://www.sjt.example/century/api/sys/picture/downloadBigPic/"
						+ mDataList.get(position).itemImageResid5;
			}

			if (i == 5) {
				imageUrls[i] = "https://www.sjt.example/century/api/sys/picture/downloadBigPic/"
						+ mDataList.get(position).itemImageResid6;
			}

			if (i == 6) {
				imageUrls[i] = "https://www.sjt.example/century/api/sys/picture/downloadBigPic/"
						+ mDataList.get(position).itemImageResid7;
			}

			if (i == 7) {
				imageUrls[i] = "https://www.sjt.example/century/api/sys/picture/downloadBigPic/"
						+ mDataList.get(position).itemImageResid8;
			}

			if (i == 8) {
				imageUrls[i] = "https://www.sjt.example/century/api/sys/picture/downloadBigPic/"
						+ mDataList.get(position).itemImageResid9;
			}
		}

		// The start index goes under "defaultPostion" and the URL array under
		// "pictureViewerDatasource"; the viewer reads these exact keys.
		Intent intent = new Intent(context, ZonePictureActivity.class);
		// 默认显示点击的图片位置
		intent.putExtra("defaultPostion", dot);
	    // 传递图片数组的url数组
		intent.putExtra("pictureViewerDatasource", imageUrls);

		context.startActivity(intent);

	}

	/**
	 * Counts the slots of one item whose id is not the literal "null", checking all nine
	 * regardless of gaps; for example, slots 1, 2 and 5 filled give 3.
	 */
	private int pictureSize(int position) {

		int count = 0;
		if (!mDataList.get(position).itemImageResid1.equals("null")) {
			count++;
		}
		if (!mDataList.get(position).itemImageResid2.equals("null")) {
			count++;
		}
		if (!mDataList.get(position).itemImageResid3.equals("null")) {
			count++;
		}
		if (!mDataList.get(position).itemImageResid4.equals("null")) {
			count++;
		}
		if (!mDataList.get(position).itemImageResid5.equals("null")) {
			count++;
		}
		if (!mDataList.get(position).itemImageResid6.equals("null")) {
			count++;
		}
		if (!mDataList.get(position).itemImageResid7.equals("null")) {
			count++;
		}
		if (!mDataList.get(position).itemImageResid8.equals("null")) {
			count++;
		}
		if (!mDataList.get(position).itemImageResid9.equals("null")) {
			count++;
		}
		return count;
	};

	// 创建ViewHolder静态类
	private static class ViewHolder {
		// 实例化头像的ImageView
		public RoundedImageView img;
		// 实例化标题的TextView
		public TextView title;
		// 实例化时间的TextView
		public TextView time;
		// 实例化内容的TextView
		public TextView content;
		// 实例化邻域第一张图的ImageView
		public NetworkImageView img1;
		// 实例化邻域第二张图的ImageView
		public NetworkImageView img2;
		// 实例化邻域第三张图的ImageView
		public NetworkImageView img3;
		// 实例化邻域第四张图的ImageView
		public NetworkImageView img4;
		// 实例化邻域第五张图的ImageView
		public NetworkImageView img5;
		// 实例化邻域第六张图的ImageView
		public NetworkImageView img6;
		// 实例化邻域第七张图的ImageView
		public NetworkImageView img7;
		// 实例化邻域第八张图的ImageView
		public NetworkImageView img8;
		// 实例化邻域第九张图的ImageView
		public NetworkImageView img9;

		/**
		 * Containers for the three thumbnail rows, shown or hidden by slots 1, 4 and 7 in getView.
		 */
		public LinearLayout llrow1;
		public LinearLayout llrow2;
		public LinearLayout llrow3;

		/**
		 * Delete action container, always set to GONE by this adapter.
		 */
		public LinearLayout lldelete;

		/**
		 * Tap targets for praise, comment and share; praiseNum and commentNum show either a count
		 * or a label when the count is zero.
		 */
		public LinearLayout llpraiseNum;
		public LinearLayout llcommentNum;
		public LinearLayout llshare;
		public TextView praiseNum;
		public TextView commentNum;

	}

	/**
	 * The adapter-level click handler does nothing; every row action uses its own listener set in
	 * getView.
	 */
	@Override
	public void onClick(View v) {

	}

}
