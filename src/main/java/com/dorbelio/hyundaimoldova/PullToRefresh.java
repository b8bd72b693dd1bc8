/*
 * Watches touches before the list handles them. A gesture that starts at the top, or reaches it
 * while moving, records its Y. Lifting the finger more than PULL_DP dp below that point, still at
 * the top, fires onRefresh once; further pulls do nothing until onRefreshComplete clears the flag.
 * Every event is still passed on, so scrolling works as usual.
 */
package com.dorbelio.hyundaimoldova;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that calls its listener when it is pulled down from its top and let go. It adds no
 * header row, so item positions stay the adapter's.
 */
public class PullToRefresh extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}
	
	private static final float PULL_DP = 60f;
	
	private OnRefreshListener onRefreshListener;
	
	private boolean refreshing = false;
	
	/**
	 * -1 means no pull is being tracked.
	 */
	private float startY = -1;

	public PullToRefresh(Context context) {
		super(context);
	}
	
	public PullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	
	public void onRefreshComplete() {
		refreshing = false;
	}
	
	private boolean isAtTop() {
		// At the top when the first item is shown and its row is not scrolled above the top
		// padding; a list with no children counts as at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = isAtTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && isAtTop()) {
				startY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// With density 2 the finger must travel more than 120 pixels.
			if (startY >= 0 && isAtTop() && event.getY() - startY > PULL_DP * getResources().getDisplayMetrics().density && !refreshing && onRefreshListener != null) {
				refreshing = true;
				onRefreshListener.onRefresh();
			}
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
