package com.drarorex.fortune.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pictures: a pinch on a PhotoView can leave the pager with a pointer
 * index that no longer exists, which ViewPager reports with an IllegalArgumentException. Such
 * touch events are dropped instead of crashing the screen.
 */
public class HackyViewPager extends ViewPager {

	private static final String TAG = HackyViewPager.class.getSimpleName();

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the gesture to the child, such as the PhotoView being pinched.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Touch event dropped", e);
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.w(TAG, "Touch event dropped", e);
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// False tells the parent the pager did not handle this event.
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Touch event dropped", e);
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.w(TAG, "Touch event dropped", e);
			return false;
		}
	}
}
