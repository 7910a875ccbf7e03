/*
 * Wraps ViewPager so that a listener sees each ACTION_DOWN in dispatchTouchEvent before the pager
 * or its pages handle it; the event is then dispatched as usual and the result returned.
 */
package com.mobvista.sdk.core.ad.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * A ViewPager that tells its listener of each touch going down on it, even one that a page takes.
 */
public class ExViewPager extends ViewPager {

	public interface OnTouchDownListener {
		void onTouchDown(ExViewPager v, MotionEvent event);
	}

	private OnTouchDownListener mOnTouchDownListener;

	public ExViewPager(Context context) {
		super(context);
	}

	public void setOnTouchDownListener(OnTouchDownListener listener) {
		mOnTouchDownListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// getActionMasked strips the pointer index; later fingers send ACTION_POINTER_DOWN, so
		// only the first finger down is reported.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mOnTouchDownListener != null) {
			mOnTouchDownListener.onTouchDown(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
