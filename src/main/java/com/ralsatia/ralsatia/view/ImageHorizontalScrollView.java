package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The row of station images. Its one child is the LinearLayout the images are added to. Scrolling
 * by touch can be switched off while the images are pushed out of sight.
 */
public class ImageHorizontalScrollView extends HorizontalScrollView {

	/**
	 * 0: touches do not scroll the images; 1: they do.
	 */
	private int mScrollMode = 1;

	public ImageHorizontalScrollView(Context context) {
		super(context);
	}

	public ImageHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setmScrollMode(int mScrollMode) {
		this.mScrollMode = mScrollMode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves taps to the images themselves.
		return mScrollMode != 0 && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollMode != 0 && super.onTouchEvent(ev);
	}
}
