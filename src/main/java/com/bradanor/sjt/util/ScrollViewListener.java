/*
 * Callback that receives an ObservableScrollView's new and previous scroll offsets.
 */
package com.bradanor.sjt.util;

import com.bradanor.sjt.widget.ObservableScrollView;

/**
 * ObservableScrollView 的滚动监听
 */
public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
