/*
 * Touch events go to a ViewDragHelper only while edgeSize is positive. DragCallback captures the
 * content only when the finger went down within edgeSize of the left edge, clamps it between 0 and
 * the layout width, and stores its left in contentLeft. computeScroll drives the settle animation
 * frame by frame, onLayout puts the content back at contentLeft after each pass, and drawChild
 * paints the shadow in the strip left of the content.
 */
package com.zalrerix.lelink2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lets the user drag the screen's content (the top-most child) to the right from the left edge.
 * Released past half the width, or flung right, it slides out; otherwise it slides back. The
 * listener hears the offset as a fraction of the width: 0 in place, 1 fully out.
 */
public class SlidingLayout extends FrameLayout {

    public interface SlidingListener {
        void onSlide(View view, float slideOffset);
    }

    private final ViewDragHelper dragHelper;
    private SlidingListener slidingListener;
    private Drawable shadow;
    private int edgeSize = 0;
    private int contentLeft = 0;
    /**
     * x of the last ACTION_DOWN in this layout's coordinates; tryCaptureView compares it with
     * edgeSize.
     */
    private float downX = 0;

    public SlidingLayout(Context context) {
        this(context, null);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setShadowResource(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setSlidingListener(SlidingListener listener) {
        this.slidingListener = listener;
    }

    /**
     * Width in pixels of the left strip where a drag may start; 0 turns sliding off.
     */
    public void setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
    }

    private View getContent() {
        // The last child is drawn on top, so it is the one that moves.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (edgeSize <= 0) {
            // With sliding off, touches take the normal FrameLayout path and the drag helper never
            // sees them.
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (edgeSize <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        dragHelper.processTouchEvent(event);
        // Every event is consumed while sliding is on, so the helper receives the rest of the
        // gesture.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = getContent();
        if (content != null && contentLeft != 0) {
            // A layout pass returns children to their laid-out positions; this shifts the content
            // by the difference. For example, left 0 and contentLeft 300 moves it 300 px right.
            content.offsetLeftAndRight(contentLeft - content.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        // Steps the settle started in onViewReleased and asks for another frame while it runs.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == getContent() && shadow != null && child.getLeft() > 0) {
            // The shadow is its intrinsic width wide, ends at the content's left edge and spans
            // the content's height.
            shadow.setBounds(child.getLeft() - shadow.getIntrinsicWidth(), child.getTop(), child.getLeft(), child.getBottom());
            shadow.draw(canvas);
        }
        return result;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getContent() && edgeSize > 0 && downX <= edgeSize;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With width 1080, a left of -20 becomes 0 and 1200 becomes 1080, so the content moves
            // only rightward and no further than fully out.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            invalidate();
            if (slidingListener != null && getWidth() > 0) {
                slidingListener.onSlide(changedView, (float) left / getWidth());
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A rightward speed above the helper's minimum, or a left past half the width, settles
            // fully out. With width 1080, a release at 600 without a fling goes to 1080, and one
            // at 500 goes back to 0.
            int finalLeft = (xvel > dragHelper.getMinVelocity() || releasedChild.getLeft() > getWidth() / 2) ? getWidth() : 0;
            dragHelper.settleCapturedViewAt(finalLeft, releasedChild.getTop());
            invalidate();
        }
    }
}
