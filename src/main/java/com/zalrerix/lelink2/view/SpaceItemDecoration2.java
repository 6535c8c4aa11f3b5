package com.zalrerix.lelink2.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical list spacing with margins: space on the left, right and below every item, and above
 * the first one.
 */
public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
	private int space;

	public SpaceItemDecoration2(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.left = space;
		outRect.right = space;
		outRect.bottom = space;
		if (parent.getChildAdapterPosition(view) == 0) {
			outRect.top = space;
		}
	}
}
