package com.zalrerix.lelink2.messagesnew;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid placed in a list row: it takes the height of all its rows instead of scrolling.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
