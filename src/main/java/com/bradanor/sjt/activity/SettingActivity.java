/*
 * Shows the settings screen, with rows that open the password, chat and about screens, a dial-out
 * contact prompt, a cache-clearing prompt and a log-off button. On creation it builds a Volley
 * queue, wires the views, then posts a request whose response fills the shared mAboutSJT object in
 * place. The about row and the contact prompt both read that object at click time, so before the
 * response arrives they see whatever a fresh AboutSJT holds. The cache size label is refreshed on
 * every resume and after each clear. When the activity is destroyed, requests tagged with it are
 * cancelled and the queue is stopped.
 */
package com.bradanor.sjt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.bradanor.sjt.entity.AboutSJT;
import com.bradanor.sjt.ui.BaseActivity;
import com.bradanor.sjt.util.Constant;
import com.bradanor.sjt.util.FileUtil;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.easeui.widget.EaseTitleBar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingActivity extends BaseActivity {
	private LinearLayout Set_Mima, Clean_hc, About_sjt, Contact_sjt,Set_Chat;
	private Button Btn_Fh;
	private EaseTitleBar titleBar;
	private TextView tvDeleteCache;
	private RequestQueue mQueue;
	/**
	 * Filled in place by the about-us response and read only inside click handlers, so each click
	 * sees the values loaded by then.
	 */
	private AboutSJT mAboutSJT = new AboutSJT();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_setting_activity);
		// Must exist before getAboutSJT adds its request; onDestroy cancels the activity's
		// requests and stops it.
		mQueue = Volley.newRequestQueue(this);
		initViews();
		getAboutSJT();
	}

	private void initViews() {
		Set_Mima = (LinearLayout) findViewById(R.id.set_ma);
		Clean_hc = (LinearLayout) findViewById(R.id.clean_hc);
		About_sjt = (LinearLayout) findViewById(R.id.about_sjt);
		Contact_sjt = (LinearLayout) findViewById(R.id.contact_sjt);
		Set_Chat = (LinearLayout) findViewById(R.id.setting_chat);
		Btn_Fh = (Button) findViewById(R.id.btn_set_retun);
		tvDeleteCache = (TextView) findViewById(R.id.tv_delete_cache);
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);

		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingActivity.this.finish();
			}
		});

		Set_Mima.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, Set_pwdActivity.class);
				startActivity(intent);
			}
		});
		Set_Chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, ChatSttingActivity.class);
				startActivity(intent);
			}
		});
		About_sjt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, About_sjtActivity.class);
				Bundle mBundle = new Bundle();
				// Sent as a serializable extra under the key aboutSJT, so the about screen gets
				// the values held at the moment of the click.
				mBundle.putSerializable("aboutSJT", mAboutSJT);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
		Contact_sjt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setTitle(getResources().getString(R.string.text_prompt));
				// The number is read when the row is tapped, so the text is only complete once the
				// about-us response has set it.
				builder.setMessage(getResources().getString(R.string.text_complaint_phone) + mAboutSJT.getTelephone() + getResources().getString(R.string.text_is_dialled_phone));
				builder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// has to place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mAboutSJT.getTelephone()));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Not cancelable, so the dialog closes only through its yes or no button; the
				// cache dialog below does the same.
				builder.setCancelable(false);
				builder.create().show();
			}
		});

		Clean_hc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setMessage(getResources().getString(R.string.text_is_wipe_cache));
				builder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears first and then re-measures, so the label shows what is left after
						// the deletion.
						doCache();
						getCache();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
			}
		});

		// Mode 0 is MODE_PRIVATE; the same Sjt file holds the isLogin flag that log-off writes.
		SharedPreferences mPrefs = getSharedPreferences("Sjt", 0);
		String mobile = mPrefs.getString("mobile", "");

		// Masks the stored mobile number, keeping its first three and last four characters: for
		// 13812345678, substring(0,3) is 138 and substring(7,11) is 5678, giving (138 **** 5678).
		Btn_Fh.setText(getResources().getString(R.string.btn_log_off) + "(" + mobile.substring(0, 3) + " **** " + mobile.substring(mobile.length() - 4, mobile.length()) + ")");
		Btn_Fh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences mainSharedPreferences = getSharedPreferences("Sjt", 0);
				SharedPreferences.Editor editor = mainSharedPreferences.edit();
				// Log-off only sets isLogin to "0" and closes this screen; the other stored values
				// are left as they are.
				editor.putString("isLogin", "0");
				editor.commit();
				finish();
			}
		});

	}

	private void doCache() { // 删除
		// Passes false as deleteThisPath, then calls createImageDir once the deletion has run.
		Boolean deleteThisPath = false;
		FileUtil.deleteFolderFile(Constant.SYSTEM_CACHE_PATH, deleteThisPath);
		FileUtil.createImageDir();
	}

	// 获取
	private void getCache() {
		// If measuring or formatting throws, the label is set to the empty string.
		File file = new File(Constant.SYSTEM_CACHE_PATH);
		long size = 0;
		String Size = "";
		try {
			size = FileUtil.getFolderSize(file);
			Size = FileUtil.getFormatSize(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvDeleteCache.setText(Size);
	}

	private void getAboutSJT() {
		TipUtil.openProgressDialog("示例应用", getResources().getString(R.string.error_please_waitting), SettingActivity.this);
		final String PostUrl = "https://www.service.example/backend/api/common/aboutus";
		// A POST with no body parameters, whose response must carry code, message and data; a
		// missing key throws JSONException, which shows the service-error toast.
		StringRequest stringRequest = new StringRequest(Method.POST, PostUrl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					TipUtil.closeProgressDialog();
					TipUtil.log("接口成功返回", response.toString(), 1);
					JSONTokener jsonParser = new JSONTokener(response);
					JSONObject res = new JSONObject(jsonParser);
					String code = res.getString("code");
					String message = res.getString("message");
					// data is read before code is checked, so a reply that lacks data goes to the
					// catch branch instead of showing its message.
					JSONObject Data = res.getJSONObject("data");
					if (code.equals("200")) {
						mAboutSJT.setContent(Data.getString("content"));
						mAboutSJT.setAddress(Data.getString("address"));
						mAboutSJT.setTelephone(Data.getString("telephone"));
						mAboutSJT.setImage(Data.getString("image"));
					} else {
						TipUtil.showToast(message, SettingActivity.this, 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					TipUtil.showToast(getResources().getString(R.string.error_service), SettingActivity.this, 1);
				}
				// Runs after both success and parse failure; on the normal path the dialog was
				// already closed at the top of the try.
				TipUtil.closeProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TipUtil.showToast(getResources().getString(R.string.error_network), SettingActivity.this, 1);
				TipUtil.closeProgressDialog();
			}
		});
		// The tag is what lets onDestroy cancel this request by the activity instance.
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show after onCreate and on each return to the foreground.
		getCache();
	}

	@Override
	protected void onDestroy() {
		// Cancelling before stopping means no response callback reaches the views of the destroyed
		// activity.
		mQueue.cancelAll(this);
		mQueue.stop();
		super.onDestroy();
	}
}
