/*
 * Shows the sjt_in_item layout as a full-width bottom popup with a transparent background, focus
 * and the AnimBottom animation, and dismisses it when a touch is released above the pop_layout
 * panel. A Volley queue is created with the window and stopped when it is dismissed.
 */
package com.bradanor.sjt.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.R;
import com.jungly.gridpasswordview.GridPasswordView;

public class InvitationPopupWindow extends PopupWindow {
	private Button  btn_ok;
	private GridPasswordView gpvCashPwd;
	private TextView  forger_pwd;
	private View mMenuView;
	private String type="3",cashPwd="",ComeNumber,webHost="";
	private Context mContext;
	private RequestQueue mQueue;
	
	public InvitationPopupWindow(Activity context,View.OnClickListener itemsOnClick) {
		super(context);
		mContext=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.sjt_in_item, null);

		// Stopped in dismiss, so requests still queued are not dispatched once the window closes.
		mQueue = Volley.newRequestQueue(mMenuView.getContext());
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				// Top of pop_layout in mMenuView coordinates; a release at y=80 against a top of
				// 200 dismisses, while y=250 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				// Only the release is checked, so a press outside that ends inside the panel keeps
				// the popup open.
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Stops the queue created in the constructor after the window itself closes.
		mQueue.stop();
	}

}
