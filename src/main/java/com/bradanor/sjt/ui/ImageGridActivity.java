/*
 * Its whole content is one empty TextView, with no layout file.
 */
package com.bradanor.sjt.ui;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 选择视频：本应用没有入口（聊天的扩展菜单没有注册视频项），是一个空页面
 */
public class ImageGridActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new TextView(this));
	}
}
