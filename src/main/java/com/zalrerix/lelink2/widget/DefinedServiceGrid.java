package com.zalrerix.lelink2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that takes the full height of its rows instead of scrolling, for use inside a list row.
 */
public class DefinedServiceGrid extends GridView {

	public DefinedServiceGrid(Context context) {
		super(context);
	}

	public DefinedServiceGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DefinedServiceGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
