/*
 * Lets a RecyclerView inside another scrolling view take over a gesture only once the finger has
 * moved past the touch slop along an axis its layout manager scrolls. Otherwise it leaves the
 * events to its children. It tracks one active pointer and its start point. When not already
 * dragging, it compares the move against that start before asking RecyclerView's own intercept
 * logic. setScrollingTouchSlop keeps the local slop equal to the one RecyclerView uses.
 */
package com.zalrerix.lelink2.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 判断滑动方向是不是自己可滑动的方向，
 * 若是则交由自己的 RecyclerView 判断是否拦截，若不是则不拦截，让子view优先滑动
 */
public class NestedHorizentalRecyclerView extends RecyclerView {

    /**
     * Starts at -1. Only ACTION_DOWN and ACTION_POINTER_DOWN set it, so a lifted pointer stays
     * active until the next one lands.
     */
    private int activePointerId = -1;
    /**
     * down event x and y
     */
    private int lastTouchX;
    private int lastTouchY;

    /**
     * 系统认为的是否滑动的起始阈值
     */
    private int touchSlop;

    public NestedHorizentalRecyclerView(Context context) {
        this(context, null);
    }

    public NestedHorizentalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedHorizentalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            // Mirrors the slop RecyclerView picks for the same constant, so the pre-check below
            // uses its threshold. Other constants leave touchSlop unchanged.
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldIntercept = false;

        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(ev, 0);

                // Adding 0.5 before the cast rounds to the nearest pixel.
                final int touchX = (int) (ev.getX() + 0.5f);
                final int touchY = (int) (ev.getY() + 0.5f);
                lastTouchX = touchX;
                lastTouchY = touchY;

                shouldIntercept = super.onInterceptTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
                // The active pointer has left the screen, so this move is not intercepted.
                if (index < 0) {
                    break;
                }

                final int x = (int) (MotionEventCompat.getX(ev, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(ev, index) + 0.5f);
                // Once dragging, every move goes straight to RecyclerView's own handling.
                if (getScrollState() == SCROLL_STATE_DRAGGING) {
                    shouldIntercept = super.onInterceptTouchEvent(ev);
                } else {
                    final int dx = x - lastTouchX;
                    final int dy = y - lastTouchY;
                    // Throws if no layout manager is set.
                    final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    final boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    boolean startScroll = false;
                    // An axis counts only past the slop, and only if it dominates the move unless
                    // both axes scroll. For a horizontal-only list with slop 16, dx 20 and dy 30
                    // fails, because 20 < 30, so the child keeps the gesture.
                    if (canScrollHorizontally
                            && Math.abs(dx) > touchSlop
                            && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                        startScroll = true;
                    }
                    if (canScrollVertically
                            && Math.abs(dy) > touchSlop
                            && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                        startScroll = true;
                    }

                    // When no axis qualifies, the && skips the super call, so RecyclerView never
                    // sees this move.
                    shouldIntercept = startScroll && super.onInterceptTouchEvent(ev);
                }


                break;
            }
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int actionIndex = MotionEventCompat.getActionIndex(ev);
                // The newest pointer becomes the active one, and its landing point is the new
                // start for the slop check.
                activePointerId = MotionEventCompat.getPointerId(ev, actionIndex);
                final int x = (int) (MotionEventCompat.getX(ev, actionIndex) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(ev, actionIndex) + 0.5f);

                lastTouchX = x;
                lastTouchY = y;

                shouldIntercept = super.onInterceptTouchEvent(ev);
                break;
            }
            default:
                shouldIntercept = super.onInterceptTouchEvent(ev);
                break;
        }

        return shouldIntercept;
    }
}
