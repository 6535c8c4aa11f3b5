// Stand-in for the HorizontalListView of the XListView library (not served): an AdapterView laying its items out in a row.
package com.maxwin.xlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mSelection = INVALID_POSITION;
    private int mContentWidth;
    private float mLastX;
    private boolean mDragging;
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return mSelection == INVALID_POSITION ? null : getChildAt(mSelection);
    }

    @Override
    public void setSelection(int position) {
        mSelection = position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fillChildren();
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int widthSpec = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
            setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        fillChildren();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        mContentWidth = x + getPaddingRight();
        scrollTo(Math.max(0, Math.min(getScrollX(), mContentWidth - getWidth())), 0);
    }

    /**
     * Creates every item view at once, passing no convertView, and rebuilds all of them when the
     * count changes, whereas the library's version adds only the visible items and recycles the
     * rest.
     */
    private void fillChildren() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (getChildCount() == count) {
            return;
        }
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    /**
     * In this stub only dragging scrolls the row: there is no fling and no tap handling, so item
     * click listeners never fire, unlike the library's HorizontalListView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int dx = (int) (mLastX - ev.getX());
            scrollTo(Math.max(0, Math.min(getScrollX() + dx, mContentWidth - getWidth())), 0);
        }
        mLastX = ev.getX();
        return true;
    }
}
