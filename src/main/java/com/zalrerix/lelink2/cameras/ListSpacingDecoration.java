package com.zalrerix.lelink2.cameras;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * List spacing: every item gets a left and bottom gap of spacing, except the first item, which has
 * no left gap.
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {
	private int spacing;

	public ListSpacingDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
							   RecyclerView.State state) {

		// spacing to the left of each item
		outRect.left = spacing;

		// spacing below each item
		outRect.bottom = spacing;

		// the first item has no left margin
		int itemPosition = parent.getChildLayoutPosition(view);
		// getChildLayoutPosition returns -1 for a view no longer laid out, so such a view keeps
		// the left gap.
		if(itemPosition == 0){
			outRect.left = 0;
		}
	}
}
