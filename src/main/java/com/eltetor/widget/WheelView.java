/*
 * Shows a window of adapter rows around currentItem and turns it by touch. onMeasure and onDraw
 * both call buildItems to fill itemsLayout from the adapter and measureItems to size the rows, and
 * onDraw paints them shifted by scrollingOffset. Drags feed doScroll directly, while flings, taps
 * and snapping run through the Scroller, whose frames scrollStep posts into doScroll until settle
 * leaves the offset at zero. After rebuild, itemHeight is 0 until the next measure or draw, and
 * doScroll, settle and taps do nothing until then.
 */
package com.eltetor.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.eltetor.widget.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel picker. It shows visibleItems rows of its adapter with the current item in the
 * middle; dragging or flinging turns it, and it settles on the nearest item. Each change of the
 * current item is sent to the changing listeners.
 */
public class WheelView extends View {

    private static final int SETTLE_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    /**
     * 0 means the rows have not been measured since the last rebuild; measureItems always sets it
     * to at least 1.
     */
    private int itemHeight = 0;
    /** Pixels the wheel is turned past currentItem; positive moves earlier items into view. */
    private int scrollingOffset = 0;

    /**
     * Never added to the view tree: its rows are measured, laid out and drawn by hand in
     * measureItems and onDraw.
     */
    private final LinearLayout itemsLayout;
    /**
     * Adapter index of itemsLayout's first row, currentItem minus half; it can be negative, and
     * such rows are blank.
     */
    private int firstItem;
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollerY;
    private float lastTouchY;
    private boolean moved;
    private final Paint linePaint = new Paint();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    /**
     * One animation frame: turns the wheel by what the Scroller advanced since the last frame,
     * then posts itself again. doScroll may force the Scroller to finish at either end of the
     * list, which ends the loop here.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean running = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastScrollerY);
            lastScrollerY = y;
            // If the run stops between rows, settle starts a short scroll that posts this again;
            // the loop stops once the offset is 0.
            if (running && !scroller.isFinished()) {
                post(this);
            } else if (scrollingOffset != 0) {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at 0, with bounds so wide they never stop it, and the list ends
                // are kept by doScroll. A downward fling gives a positive y, which brings earlier
                // items into view.
                lastScrollerY = 0;
                int max = Integer.MAX_VALUE / 2;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
                post(scrollStep);
                return true;
            }
        });
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        rebuild();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index outside the adapter's items is ignored. */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeCurrentItem(index);
    }

    private void changeCurrentItem(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private void rebuild() {
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    /** Fills itemsLayout with the rows from one above to one below the visible ones. */
    private void buildItems() {
        // One extra row above and one below the visible ones: with visibleItems 5, half is 3 and 7
        // rows are built, from currentItem - 3 to currentItem + 3, with the current one at index
        // 3.
        int half = visibleItems / 2 + 1;
        firstItem = currentItem - half;
        View[] cached = new View[itemsLayout.getChildCount()];
        for (int i = 0; i < cached.length; i++) {
            cached[i] = itemsLayout.getChildAt(i);
        }
        itemsLayout.removeAllViews();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        for (int i = 0; i <= 2 * half; i++) {
            int index = firstItem + i;
            View old = i < cached.length ? cached[i] : null;
            View view;
            if (index >= 0 && index < count) {
                view = viewAdapter.getItem(index, old, itemsLayout);
            } else if (viewAdapter != null) {
                view = viewAdapter.getEmptyItem(old, itemsLayout);
            } else {
                view = null;
            }
            // A plain empty View fills any row the adapter gave nothing for, so there are always 2
            // * half + 1 rows, which onDraw's offsets rely on.
            if (view == null) {
                view = new View(getContext());
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void measureItems(int width) {
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // itemsLayout is not in the view tree, so layout is called here to give its rows their
        // sizes and positions before they are drawn.
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        int height = 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            height = Math.max(height, itemsLayout.getChildAt(i).getMeasuredHeight());
        }
        // The tallest row sets the height of every row; the floor of 1 keeps doScroll from
        // dividing by zero when no row has any height.
        itemHeight = height > 0 ? height : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        buildItems();
        measureItems(width - getPaddingLeft() - getPaddingRight());
        // For example, 40 px rows, 5 visible and no padding ask for 200 px; an exact height from
        // the parent wins, and an at-most height caps it.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        buildItems();
        measureItems(getWidth() - getPaddingLeft() - getPaddingRight());
        int center = getHeight() / 2;
        canvas.save();
        // The current item's row is centred, shifted by the part of a turn still in progress.
        int top = center - (currentItem - firstItem) * itemHeight - itemHeight / 2 + scrollingOffset;
        // With a 200 px view, 40 px rows, half 3 and no offset, top is 100 - 120 - 20 = -40, which
        // puts the current row at 80 to 120, centred on 100.
        canvas.translate(getPaddingLeft(), top);
        // Each row is drawn on its own, one itemHeight below the one before.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            itemsLayout.getChildAt(i).draw(canvas);
            canvas.translate(0, itemHeight);
        }
        canvas.restore();
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (gestureDetector.onTouchEvent(event)) {
            // Only a fling returns true here, on its ACTION_UP; the switch is then skipped, and
            // scrollStep settles the wheel once the fling runs out.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                lastTouchY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The int cast drops fractions, and lastTouchY moves only once a whole pixel has
                // passed, so slow drags still add up.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    moved = true;
                    lastTouchY = event.getY();
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && itemHeight > 0) {
                    // A tap above or below the middle row turns the wheel to the tapped item.
                    int items = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    startScroll(-items * itemHeight - scrollingOffset);
                } else {
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Turns the wheel by delta pixels, moving currentItem whenever a whole row has passed. */
    private void doScroll(int delta) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight <= 0) {
            return;
        }
        scrollingOffset += delta;
        // Division truncates toward zero: with 40 px rows, an offset of 95 gives count 2, moves
        // currentItem back two and leaves 15; an offset of -95 moves it forward two and leaves
        // -15.
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemsCount = viewAdapter.getItemsCount();
        // Past the first or last item, only the rows that exist are taken out of the offset, and
        // the rest is then cut back to half a row below.
        if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemsCount) {
            count = currentItem - itemsCount + 1;
            pos = itemsCount - 1;
        }
        changeCurrentItem(pos);
        scrollingOffset -= count * itemHeight;
        // At either end the wheel does not turn further than half a row.
        if ((currentItem == 0 && scrollingOffset > itemHeight / 2)
                || (currentItem >= itemsCount - 1 && scrollingOffset < -itemHeight / 2)) {
            scrollingOffset = scrollingOffset > 0 ? itemHeight / 2 : -itemHeight / 2;
            scroller.forceFinished(true);
        }
    }

    /** Turns the wheel to the nearest whole row. */
    private void settle() {
        if (scrollingOffset == 0 || itemHeight <= 0) {
            return;
        }
        int offset = scrollingOffset;
        int itemsCount = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // More than half a row away, the target becomes the neighbouring row if there is one. With
        // 40 px rows, an offset of 25 becomes -15, so the wheel turns 15 px further and doScroll
        // steps back one item; an offset of 15 is simply turned back to 0.
        if (offset > itemHeight / 2 && currentItem > 0) {
            offset -= itemHeight;
        } else if (offset < -itemHeight / 2 && currentItem < itemsCount - 1) {
            offset += itemHeight;
        }
        startScroll(-offset);
    }

    private void startScroll(int distance) {
        if (distance == 0) {
            return;
        }
        scroller.forceFinished(true);
        // Each run starts at 0 to match lastScrollerY, and any frame already posted is removed so
        // that only one loop runs.
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        removeCallbacks(scrollStep);
        post(scrollStep);
    }
}
