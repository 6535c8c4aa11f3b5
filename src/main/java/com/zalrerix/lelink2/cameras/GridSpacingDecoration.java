package com.zalrerix.lelink2.cameras;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 给RecycleView设置间隙
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	
	private int spacing;
	/**
	 * Carries state from one call to the next. It is set by a first-column item and cleared by the
	 * others; the offsets are worked out from the item position alone.
	 */
	private boolean leftEdge = false;
	private int spanCount; 
 
	public GridSpacingDecoration(int spacing,int spanCount) {
		this.spacing = spacing;
		this.spanCount = spanCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		
		// 计算每个子View的实际宽度
		int childWidth = (int) ((parent.getWidth() - (float) spacing * (spanCount - 1)) / spanCount);  
		// 计算左右边需要补齐的宽度
		int wallDiffer = parent.getWidth()/spanCount - childWidth; 
		// 获取当前项位置，从0开始
		int childPos = ((RecyclerView.LayoutParams) view.getLayoutParams())
				.getViewAdapterPosition();
		// 设置垂直间距
		if (childPos < spanCount) {
			// top edge
			outRect.top = 0;
		} else {
			outRect.top = spacing;
		}
		
		outRect.bottom = 0;
		
		// item left
		//设置水平间距
		if ((childPos) % spanCount == 0) {
			outRect.left = 0;
			outRect.right = wallDiffer;
			leftEdge = true;
		} else if ((childPos + 1) % spanCount == 0) {
			leftEdge = false;
			outRect.right = 0;
			outRect.left = wallDiffer;
		} else if ((childPos - 1) % spanCount == 0) {
			leftEdge = false;
			outRect.left = spacing - wallDiffer;
			if ((childPos + 2) % spanCount == 0) {
				outRect.right = spacing - wallDiffer;
			} else {
				outRect.right = spacing / 2;
			}

		} else {
			if ((childPos + 2) % spanCount == 0) {
				leftEdge = false;			
				outRect.left = spacing/2;
				outRect.right = spacing - wallDiffer;
			} else {
				leftEdge = false;				
				outRect.left = spacing/2;
				outRect.right = spacing/2;
			}
		}	
	}
}
