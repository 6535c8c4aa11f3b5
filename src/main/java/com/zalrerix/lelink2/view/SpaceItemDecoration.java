package com.zalrerix.lelink2.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical list spacing: a gap of space above every item but the first.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
	private int space;

	public SpaceItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (parent.getChildAdapterPosition(view) > 0) {
			outRect.top = space;
		}
	}
}
