/*
 * Shows one merchant's details taken from the launching Activity's Intent: name, address, phone
 * numbers, a row of level diamonds, and up to three topic and three new-goods images loaded with
 * Glide. initViews binds the views and attaches click handlers that open qualification, homepage
 * and commodity screens with the current merchant, and a phone row opens a dialog for dialing
 * either telephone. Two Volley POST methods fetch shop details or goods by shopId through the
 * fragment's own request queue. Each request is tagged with the fragment, so onDestroy can cancel
 * whatever is still pending.
 */
package com.bradanor.sjt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bradanor.sjt.R;
import com.bradanor.sjt.activity.BusinessQualificationActivity;
import com.bradanor.sjt.activity.CommodityListActivity;
import com.bradanor.sjt.activity.HomepageActivity;
import com.bradanor.sjt.adapter.ChooseMobileAdapter;
import com.bradanor.sjt.entity.MerchantList;
import com.bradanor.sjt.util.TipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MerchantItemInfoFragment extends BaseFragment {
	private TextView tvMerchantName;
	private EditText etAddress;
	private TextView etTelephone;
	private LinearLayout llCallPhone;

	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;

	/**
	 * Both arrays have four slots filled in initViews, but every loader below writes only indices
	 * 0 to 2 because of its i < 3 guard.
	 */
	private ImageView[] goodsImage = new ImageView[4];
	private ImageView[] shopImage = new ImageView[4];

	private String payType;
	private String telephone;
	private String imgURL;

	private LinearLayout LayoutMerchanData;
	private LinearLayout layoutHomepage;
	private LinearLayout layoutCommodity;

	private RequestQueue mQueue;
	/**
	 * Holds the raw body of the last successful getGoods response.
	 */
	private String jsonString = "";
	/**
	 * The five level images in order img1 to img5; the level loop indexes this list directly, so
	 * its order must match the layout.
	 */
	private List<ImageView> imgList = new ArrayList<>();

	private ListView listView;
	private LinearLayout layoutMobile1;
	private LinearLayout layoutMobile2;
	private TextView tvMobile1;
	private TextView tvMobile2;

	private List<String> mDataList;
	private ChooseMobileAdapter adapter;
	/**
	 * The merchant on screen: read from the Intent, replaced by a successful shopDetail response,
	 * and read again at click time by each listener.
	 */
	private MerchantList aMerchant;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.sjt_merchant_data_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This queue belongs to the fragment and is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(getActivity());
		Intent intent = getActivity().getIntent();
		payType = intent.getStringExtra("payType");
		// Both branches read the same "Merchant" extra, so the merchant comes from the Intent
		// whatever payType value is passed.
		if (payType.equals("0")) {
			aMerchant = (MerchantList) intent.getSerializableExtra("Merchant");
		} else {
			aMerchant = (MerchantList) intent.getSerializableExtra("Merchant");
		}

		// initViews must run after aMerchant is assigned, since it ends by reading getLastTopic
		// and getNewGoods from it.
		initViews();

		if (aMerchant != null) {
			tvMerchantName.setText(aMerchant.getShopName());
			etAddress.setText(aMerchant.getAddress());
			// Both landline numbers are shown joined, e.g. "1234 , 5678".
			telephone = aMerchant.getTelephone() + " , " + aMerchant.getTelephoneOne();
			etTelephone.setText(telephone);
		}
		// Level 3 turns on img1 to img3 with the orange diamond; level 7 turns on all five with
		// the other drawable and a pulsing alpha animation. Images past the level keep the
		// visibility set in the layout.
		int level = aMerchant.getLevel();  //获取等级
		if (level > 5) {
			for (int i = 0; i < 5; i++) {
				imgList.get(i).setVisibility(View.VISIBLE);
				imgList.get(i).setImageDrawable(getResources().getDrawable(R.mipmap.diamondmb2x));
				//渐变式显示钻石
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f,1.0f);
				alphaAnimation.setDuration(1000);
				// With REVERSE and INFINITE the alpha climbs from 0.1 to 1.0 over one second,
				// falls back over the next, and repeats for as long as the view lives.
				alphaAnimation.setRepeatCount(Animation.INFINITE);
				alphaAnimation.setRepeatMode(Animation.REVERSE);
				imgList.get(i).setAnimation(alphaAnimation);
				alphaAnimation.start();
			}
		} else {
			for (int i = 0; i < level; i++) {
				imgList.get(i).setVisibility(View.VISIBLE);
				imgList.get(i).setImageDrawable(getResources().getDrawable(R.mipmap.diamondorange2x));
			}
		}
	}

	private void initViews() {
		tvMerchantName = (TextView) getView().findViewById(R.id.et_merchantname);
		etAddress = (EditText) getView().findViewById(R.id.et_address);
		etTelephone = (TextView) getView().findViewById(R.id.et_telephone);
		llCallPhone = (LinearLayout) getView().findViewById(R.id.ll_call_phone);
		img1 = (ImageView) getView().findViewById(R.id.img_1);
		img2 = (ImageView) getView().findViewById(R.id.img_2);
		img3 = (ImageView) getView().findViewById(R.id.img_3);
		img4 = (ImageView) getView().findViewById(R.id.img_4);
		img5 = (ImageView) getView().findViewById(R.id.img_5);
		// Clearing first keeps the list at exactly five entries if the view is rebuilt and
		// initViews runs again.
		imgList.clear();
		imgList.add(img1);
		imgList.add(img2);
		imgList.add(img3);
		imgList.add(img4);
		imgList.add(img5);
		shopImage[0] = (ImageView) getView().findViewById(R.id.shopdata_img1);
		shopImage[1] = (ImageView) getView().findViewById(R.id.shopdata_img2);
		shopImage[2] = (ImageView) getView().findViewById(R.id.shopdata_img3);
		shopImage[3] = (ImageView) getView().findViewById(R.id.shopdata_img4);

		goodsImage[0] = (ImageView) getView().findViewById(R.id.iv_goods1);
		goodsImage[1] = (ImageView) getView().findViewById(R.id.iv_goods2);
		goodsImage[2] = (ImageView) getView().findViewById(R.id.iv_goods3);
		goodsImage[3] = (ImageView) getView().findViewById(R.id.iv_goods4);

		LayoutMerchanData = (LinearLayout) getView().findViewById(R.id.ll_gs_zz);
		layoutHomepage = (LinearLayout) getView().findViewById(R.id.layout_homepage);
		layoutCommodity = (LinearLayout) getView().findViewById(R.id.layout_commodity);

		// The click handlers read aMerchant when tapped, not when attached, so a merchant set
		// later by shopDetail is the one passed on.
		LayoutMerchanData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BusinessQualificationActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("Merchant", aMerchant);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});

		layoutHomepage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), HomepageActivity.class);
				// The homepage screen receives only the merchant's userId, not the whole object.
				intent.putExtra("userId", aMerchant.getUserId());
				startActivity(intent);
			}
		});

		layoutCommodity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CommodityListActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("Merchant", aMerchant);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});

		llCallPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new dialog and adapter are built on every tap.
				initMobile();
			}
		});

		// aMerchant must be non-null here, because both getters are called on it directly.
		setLastTopicImage(aMerchant.getLastTopic());
		setNewGoodsImage(aMerchant.getNewGoods());
	}

	/**
	 * lastTopic is a '|'-separated list of relative image paths, and the pipe is escaped because
	 * split takes a regex. For "a.jpg||b.jpg", slot 0 gets a.jpg, slot 1 is skipped as empty, and
	 * slot 2 gets b.jpg. Each path is prefixed with the mall base URL.
	 */
	private void setLastTopicImage(String lastTopic) {
		// 获取主题图片数目
		String[] imageUrls = lastTopic.split("\\|");
		// 获取主题图片
		for(int i = 0; i < imageUrls.length; i++) {
			String imageUrl = lastTopic.split("\\|")[i];
			if(!"".equals(imageUrl) && i < 3){
				shopImage[i].setVisibility(View.VISIBLE);
				Glide.with(getActivity()).load("https://www.shop.example/mall" + imageUrl).into(shopImage[i]);
			}
		}
	}

	/**
	 * Works like setLastTopicImage but fills goodsImage, the same slots getGoods writes to, so
	 * whichever finishes loading last decides what shows.
	 */
	private void setNewGoodsImage(String newGoods) {
		// 获取新品图片数目
		String[] imageUrls = newGoods.split("\\|");
		// 获取新品图片
		for(int i = 0; i < imageUrls.length; i++) {
			String imageUrl = newGoods.split("\\|")[i];
			if(!"".equals(imageUrl) && i < 3){
				goodsImage[i].setVisibility(View.VISIBLE);
				Glide.with(getActivity()).load("https://www.shop.example/mall" + imageUrl).into(goodsImage[i]);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// cancelAll(this) drops the requests tagged in shopDetail and getGoods, so their callbacks
		// do not reach a destroyed fragment; stop then halts the queue's dispatchers.
		mQueue.cancelAll(this);
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * Opens a progress dialog and posts shopId. Both the success and error listeners close the
	 * dialog, so it cannot stay open after a reply or failure.
	 */
	private void shopDetail(final String shopId) {
		TipUtil.openProgressDialog("示例商城", getResources().getString(R.string.error_please_waitting), getActivity());
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/mall/api/shop/shopDetail", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The dialog is closed before parsing, so it is dismissed even if the JSON
					// below throws.
					TipUtil.closeProgressDialog();
					TipUtil.log("接口返回成功", response.toString(), 1);
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser);
					String code = res.getString("code");
					String message = res.getString("message");
					// code is compared as the string "200"; any other value shows the server's
					// message as a toast.
					if (code.equals("200")) {
						JSONObject aData = res.getJSONObject("data");
						MerchantList merchantList = new MerchantList();
						merchantList.setShopId(aData.getString("shopId"));
						merchantList.setShopName(aData.getString("shopName"));
						merchantList.setLogo(aData.getString("logo"));
						merchantList.setDiscount(aData.getString("discount"));
						merchantList.setAddress(aData.getString("address"));
						merchantList.setTelephone(aData.getString("telephone"));
						merchantList.setTelephoneOne(aData.getString("telephoneOne"));
						merchantList.setMobile(aData.getString("mobile"));
						merchantList.setDesc(aData.getString("desc"));
						merchantList.setCity(aData.getString("city"));
						merchantList.setImage(aData.getString("image"));
						// The new object carries only the fields set above. Fields such as level,
						// lastTopic or userId are not filled by this method.
						aMerchant = merchantList;
						tvMerchantName.setText(aMerchant.getShopName());
						etAddress.setText(aMerchant.getAddress());
						// The shown number here is the mobile field alone, unlike the two joined
						// telephones set in onActivityCreated.
						telephone = aMerchant.getMobile();
						etTelephone.setText(telephone);
					} else {
						TipUtil.showToast(message, getActivity(), 1);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					TipUtil.showToast(getResources().getString(R.string.error_service), getActivity(), 1);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network), getActivity(), 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("shopId", shopId);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The Cookie header joins the stored "cookie" and "rememberMe" values with ';';
				// e.g. "a=1" and "b=2" give "a=1;b=2".
				SharedPreferences mainSharedPreferences = getActivity().getSharedPreferences("Sjt", Activity.MODE_PRIVATE);
				String cookie = mainSharedPreferences.getString("cookie", "");
				String rememberMeValue = mainSharedPreferences.getString("rememberMe", "");
				HashMap<String, String> headers = new HashMap<String, String>();
				String cookieValue = cookie + ";" + rememberMeValue;
				headers.put("Cookie", cookieValue);
				return headers;
			}
		};
		// The tag lets onDestroy cancel this request through cancelAll(this).
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	private void initMobile(){
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown and would overwrite earlier content.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.app_selectpay_mobile_alertdialog);

		TextView dialogTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
		listView = (ListView) window.findViewById(R.id.lv_listview);
		mDataList = new ArrayList<>();
		// Position 0 holds telephone and position 1 telephoneOne, matching the order the adapter
		// lists them.
		mDataList.add(0, aMerchant.getTelephone());
		mDataList.add(1, aMerchant.getTelephoneOne());
		adapter = new ChooseMobileAdapter(getActivity(), mDataList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null or empty number is ignored, so tapping that row does nothing.
				if(mDataList.get(position) != null && !"".equals(mDataList.get(position))) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mDataList.get(position)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Posts shopId and shows the main images of the first three goods. It opens and closes the
	 * progress dialog the same way as shopDetail.
	 */
	private void getGoods(final String shopId) {
		TipUtil.openProgressDialog("示例商城", getResources().getString(R.string.error_please_waitting), getActivity());
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/mall/api/shop/goods", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					TipUtil.closeProgressDialog();
					jsonString = response;
					TipUtil.log("接口返回成功", response.toString(), 1);
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser);
					String code = res.getString("code");
					String message = res.getString("message");
					if (code.equals("200")) {
						JSONObject data = res.getJSONObject("data");
						data.getString("shopId");
						JSONArray goodList = data.getJSONArray("goodList");
						for (int i = 0; i < goodList.length(); i++) {
							JSONObject jsonGoods = goodList.getJSONObject(i);
							// Items past the third are walked by the loop but change nothing on
							// screen.
							if (i < 3){
								String imageUrl = "https://www.shop.example" + jsonGoods.getString("mainImageUrl");
								goodsImage[i].setVisibility(View.VISIBLE);
								Glide.with(getActivity()).load(imageUrl).into(goodsImage[i]);
							}
						}
					} else {
						TipUtil.showToast(message, getActivity(), 1);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					TipUtil.showToast(getResources().getString(R.string.error_service), getActivity(), 1);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network), getActivity(), 1);
				TipUtil.closeProgressDialog();
			}
		}) {
			// Only getParams is overridden, so unlike shopDetail this request sends no Cookie
			// header.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("shopId", shopId);
				return map;
			}
		};
		// Tagged like shopDetail so onDestroy can cancel it.
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}
}
