/*
 * Abstract base for screens that gives each activity instance its own Volley request queue,
 * created in onCreate and, in onDestroy, cleared of requests tagged with the activity and then
 * stopped. Helpers start another activity with optional extras and a right-to-left slide, read
 * string extras from the launching intent, and finish an activity. Subclasses supply initView,
 * initEvent and initData, which buildActivity runs in that order.
 */
package com.bradanor.sjt.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;

public abstract class myBaseActivity  extends FragmentActivity{

	/*
	 * 网络请求队列
	 */
	protected RequestQueue mQueue = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field starts null, so each new instance creates its queue here; the check keeps a
		// queue that already exists.
		if(mQueue == null){
			mQueue = Volley.newRequestQueue(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Only requests whose tag is this activity are cancelled; stop() then halts the
			// queue's dispatchers, so requests added afterwards are not processed.
			mQueue.cancelAll(this);
			mQueue.stop();
		} 
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void intentActivity(Activity activity, Class<?> myClass) {
		intentActivity(activity, myClass, null, AnimationEnum.fadein);
	}

	public void intentActivity(Activity activity, Class<?> myClass,
			Bundle data) {
		intentActivity(activity, myClass, data, AnimationEnum.fadein);
	}

	/**
	 * TargetApi(5) covers overridePendingTransition, which needs API level 5.
	 */
	@TargetApi(5)
	public void intentActivity(Activity activity, Class<?> myClass,
							   Bundle data, AnimationEnum animationEnum) {

		Intent intent = new Intent();

		if (data != null) {
			intent.putExtras(data);
		}
		intent.setClass(activity, myClass);
		activity.startActivity(intent);

		// overridePendingTransition only affects the transition when called right after
		// startActivity; the original value keeps the system default animation.
		switch (animationEnum) {
		case fadein:
			activity.overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
			break;
		case original:
			break;
		default:
			break;
		}
	}

	@TargetApi(5)
	public void intentCleanTopActivity(Activity activity, Class<?> myClass){
		Intent intent = new Intent();
		intent.setClass(activity, myClass);
		//若目标activity已在任务栈中，则关闭其上的所有activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
	}
	
	public String getBundle(Activity activity, String Key) {
		// When the intent carries no extras, the result stays empty text.
		String Value = "";
		Bundle bundle = activity.getIntent().getExtras();
		if (bundle != null) {
			Value = Value + bundle.getString(Key);
		}
		return Value;
	}

	public void finishActivity(Activity activity) {
		activity.finish();
	}

	public enum AnimationEnum {
		fadein, original
	}

	/**
	 * Nothing in this class calls it, so a subclass must; the fixed order lets initEvent and
	 * initData rely on what initView prepared.
	 */
	protected void buildActivity() {
		initView();
		initEvent();
		initData();
	}

	protected abstract void initView();

	protected abstract void initEvent();

	protected abstract void initData();

}
