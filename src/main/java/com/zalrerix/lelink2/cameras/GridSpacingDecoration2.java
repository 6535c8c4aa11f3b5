package com.zalrerix.lelink2.cameras;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid spacing: every item gets a left and bottom gap of spacing, except the first column, which
 * has no left gap.
 */
public class GridSpacingDecoration2 extends RecyclerView.ItemDecoration {
	private int spacing;
	private int spanCount = 1;

	public GridSpacingDecoration2(int spacing, int span) {
		this.spacing = spacing;
		// A span of 0 or less is clamped to 1, so the modulo below never divides by zero.
		if(span <= 1){
			span = 1 ;
		}
		spanCount = span;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
							   RecyclerView.State state) {

		// spacing to the left of each item
		outRect.left = spacing;

		// spacing below each item
		outRect.bottom = spacing;

		// the first column has no left margin
		int itemPosition = parent.getChildLayoutPosition(view);
		// For example, with spanCount 3, positions 0, 3 and 6 get left 0.
		if(itemPosition % spanCount == 0){
			outRect.left = 0;
		}
	}
}
