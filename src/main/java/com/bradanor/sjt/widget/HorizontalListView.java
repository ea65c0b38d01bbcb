/*
 * Horizontal list built as an AdapterView that wraps a HorizontalScrollView holding one
 * LinearLayout row. Every adapter change, whether through setAdapter or the registered observer,
 * rebuilds the whole row from fresh item views, each wired to performItemClick. setSelection
 * stores an index and scrolls to that child after layout. Measure and layout size the scroll view
 * to fill this view.
 */
package com.bradanor.sjt.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：把适配器的各项从左到右排成一行，可横向滑动，点击一项即回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private final HorizontalScrollView mScrollView;
	private final LinearLayout mRow;
	private int mSelection;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollView = new HorizontalScrollView(context);
		mScrollView.setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		mScrollView.addView(mRow);
		// AdapterView rejects addView, so the scroll view is attached with addViewInLayout.
		addViewInLayout(mScrollView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Unregistering stops the old adapter from rebuilding this row.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillRow();
	}

	/**
	 * 按适配器重建这一行
	 */
	private void fillRow() {
		mRow.removeAllViews();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			final int position = i;
			// convertView is always null, so the adapter builds every item view anew on each
			// rebuild.
			View item = mAdapter.getView(i, null, mRow);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			mRow.addView(item);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mRow.getChildAt(mSelection);
	}

	/**
	 * 选中一项并滑动到它
	 */
	@Override
	public void setSelection(int position) {
		mSelection = position;
		// Posting waits until the children are laid out, so getLeft is meaningful; an index with
		// no child gives null and is skipped.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				View item = getSelectedView();
				if (item != null) {
					mScrollView.smoothScrollTo(item.getLeft(), 0);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mScrollView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		mScrollView.layout(0, 0, right - left, bottom - top);
	}
}
