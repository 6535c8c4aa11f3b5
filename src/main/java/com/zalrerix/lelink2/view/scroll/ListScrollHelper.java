/*
 * The setUp methods build a ScrollHelper for the view, install a new ListScrollHelper as that
 * view's touch listener and return it; only the RecyclerView form can be horizontal. onTouch
 * leaves events alone until a move goes past an edge. It then owns the gesture by setting the
 * view's translation and returning true, and on release animates the translation back to 0.
 */
package com.zalrerix.lelink2.view.scroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Bounce over-scroll: a drag past the start or the end of a list moves the list itself by half
 * the finger's distance, and it springs back on release. The ScrollHelper says when the view
 * rests at an edge.
 */
public class ListScrollHelper implements View.OnTouchListener {
	public static final int ORIENTATION_VERTICAL = 0;
	public static final int ORIENTATION_HORIZONTAL = 1;
	private static final float DRAG_RATIO = 0.5f;
	private static final int BOUNCE_BACK_MS = 300;

	private final ScrollHelper helper;
	private final boolean horizontal;
	private float lastPos;
	private float startPos;
	private boolean overScrolling = false;

	private ListScrollHelper(ScrollHelper helper, boolean horizontal) {
		this.helper = helper;
		this.horizontal = horizontal;
	}

	public static ListScrollHelper setUp(RecyclerView recyclerView, int orientation) {
		return attach(new RecyclerViewScrollHelper(recyclerView), orientation == ORIENTATION_HORIZONTAL);
	}

	public static ListScrollHelper setUp(AbsListView listView) {
		return attach(new AbsListViewScrollHelper(listView), false);
	}

	public static ListScrollHelper setUp(ScrollView scrollView) {
		return attach(new ScrollViewScrollHelper(scrollView), false);
	}

	private static ListScrollHelper attach(ScrollHelper helper, boolean horizontal) {
		ListScrollHelper scrollHelper = new ListScrollHelper(helper, horizontal);
		helper.getView().setOnTouchListener(scrollHelper);
		return scrollHelper;
	}

	private boolean canScroll(View view, int direction) {
		return horizontal ? view.canScrollHorizontally(direction) : view.canScrollVertically(direction);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Raw screen coordinates are used because the view's own coordinates shift as its
		// translation changes.
		float pos = horizontal ? event.getRawX() : event.getRawY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastPos = pos;
				return false;
			case MotionEvent.ACTION_MOVE:
				float delta = pos - lastPos;
				lastPos = pos;
				if (!overScrolling) {
					// The helper must report the edge, and the view must also be unable to scroll
					// further that way; a positive delta means the finger moves down or right,
					// toward the start.
					boolean atStart = delta > 0 && helper.isAtTop() && !canScroll(view, -1);
					boolean atEnd = delta < 0 && helper.isAtBottom() && !canScroll(view, 1);
					if (!atStart && !atEnd) {
						return false;
					}
					overScrolling = true;
					// Measured from the position before this move, so this first move already
					// counts.
					startPos = pos - delta;
				}
				float offset = (pos - startPos) * DRAG_RATIO;
				float current = horizontal ? view.getTranslationX() : view.getTranslationY();
				// If the finger crosses back past the start point, as with translation 40 and a
				// new offset of -10, the offset is forced to 0 so the view does not jump to the
				// other side.
				if (current != 0 && Math.signum(offset) != Math.signum(current)) {
					offset = 0;
				}
				setOffset(view, offset);
				// At 0 the over-scroll ends, and later moves go back to the view's own scrolling.
				if (offset == 0) {
					overScrolling = false;
					return false;
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (overScrolling) {
					overScrolling = false;
					if (horizontal) {
						view.animate().translationX(0).setDuration(BOUNCE_BACK_MS).start();
					} else {
						view.animate().translationY(0).setDuration(BOUNCE_BACK_MS).start();
					}
					return true;
				}
				return false;
			default:
				return overScrolling;
		}
	}

	private void setOffset(View view, float offset) {
		if (horizontal) {
			view.setTranslationX(offset);
		} else {
			view.setTranslationY(offset);
		}
	}
}
