/*
 * Container that consumes every touch event reaching its own onTouchEvent, while dispatch and
 * hover interception keep the ViewGroup defaults. Its onLayout is empty, so this class never
 * positions any children.
 */
package com.zalrerix.lelink2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class CustomInterceptViewGroup extends ViewGroup {
    public CustomInterceptViewGroup(Context context) {
        super(context);
        init(context);
    }

    public CustomInterceptViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomInterceptViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }


    private void init(Context context) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    /**
     * Returning true claims the gesture, so touches that reach this group are not passed on to
     * views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
