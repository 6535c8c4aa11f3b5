/*
 * A ViewPager whose swiping can be switched off with setPagingEnabled; paging is on by default.
 */
package com.zalrerix.lelink2.local;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LVViewPager extends ViewPager{
	private boolean pagingEnabled = true;
	public LVViewPager(Context context,AttributeSet attrs) {
		super(context,attrs);
		
	}
	public LVViewPager(Context context) {
		super(context);
	}
	
	/**
	 * While paging is disabled, touch handling and interception both return false, so drags
	 * neither turn pages nor get taken from child views.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.pagingEnabled?super.onTouchEvent(event):false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.pagingEnabled?super.onInterceptTouchEvent(event):false;
	}
	
	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
}
