/*
 * Adds a fixed left offset of spacing pixels to every RecyclerView item and leaves the other three
 * sides at zero.
 */
package com.zalrerix.lelink2.cameras;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LeftOffsetDecoration extends RecyclerView.ItemDecoration {
	private int spacing;

	public LeftOffsetDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		outRect.left = spacing;
	}
}
