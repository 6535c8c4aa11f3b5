/*
 * Blocks interception by its grandparent once it has taken a touch event. It also pins itself back
 * to its laid-out x position after every event.
 */
package com.zalrerix.lelink2.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自身处理了触摸事件时，禁止外层父View拦截，并将水平位移复位为0
 */
public class NoParentScrollRecyclerView extends RecyclerView {

    public NoParentScrollRecyclerView(Context context) {
        super(context);
    }

    public NoParentScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoParentScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final boolean result = super.dispatchTouchEvent(event);
        if (result) {
            // Needs both a parent and a grandparent. The request goes to the grandparent, not the
            // direct parent.
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }

        // Runs whether or not the event was handled, so any horizontal offset set elsewhere is
        // cleared on each touch.
        setTranslationX(0);
        // setX(getLeft()) keeps translationX at 0, so after every event the view sits at its
        // laid-out position in its parent.
        setX(getLeft());
        return result;
    }
}
