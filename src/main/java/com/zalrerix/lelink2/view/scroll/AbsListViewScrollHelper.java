/*
 * Tells whether an AbsListView is scrolled to its first or last edge, using the positions and
 * pixel bounds of its laid-out children. A list with no children counts as neither at the top nor
 * at the bottom.
 */
package com.zalrerix.lelink2.view.scroll;

import android.view.View;
import android.widget.AbsListView;

public class AbsListViewScrollHelper implements ScrollHelper {

	protected final AbsListView listView;

	public AbsListViewScrollHelper(final AbsListView listView) {
		this.listView = listView;
	}

	@Override
	public View getView() {
		return listView;
	}

	@Override
	public boolean isAtTop() {
		// The child count check runs first, so isContentAboveTop can read getChildAt(0) without
		// finding it absent.
		return this.listView.getChildCount() > 0 && !this.isContentAboveTop();
	}

	@Override
	public boolean isAtBottom() {
		return this.listView.getChildCount() > 0 && !this.isContentBelowBottom();
	}

	public boolean isContentAboveTop() {
		final int topOfFirstChild = this.listView.getChildAt(0).getTop();

		// Content lies above if the first adapter item has scrolled off, or if the first child's
		// top edge sits above the top padding.
		return this.listView.getFirstVisiblePosition() > 0 || topOfFirstChild < this.listView.getListPaddingTop();
	}

	public boolean isContentBelowBottom() {
		final int childCount = this.listView.getChildCount();
		final int itemCount = this.listView.getCount();
		// This is one past the last shown position: first visible 5 with 4 children gives 9, so
		// with 10 items, item 9 is still below.
		final int lastVisibleItem = this.listView.getFirstVisiblePosition() + childCount;
		final View bottomChild = this.listView.getChildAt(childCount - 1);
		final int bottomOfLastChild = bottomChild.getBottom();

		return lastVisibleItem < itemCount || bottomOfLastChild > this.listView.getHeight() - this.listView.getListPaddingBottom();
	}

}
