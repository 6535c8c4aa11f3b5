package com.nornevel.fund.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornevel.fund.common.AppUtil;

/**
 * The gesture lock area: a square holding the GestureDrawline, placed into a parent with
 * setParentView.
 */
public class GestureContentView extends FrameLayout {

	private final GestureDrawline drawline;

	/**
	 * @param isVerify true to check each path against passWord (checkedSuccess/checkedFail), false
	 *                 to hand each path to onGestureCodeInput
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		drawline = new GestureDrawline(context, isVerify, passWord, callBack);
		addView(drawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds this view to the parent as a square four fifths of the screen width wide.
	 */
	public void setParentView(ViewGroup parent) {
		int side = AppUtil.getScreenDispaly(getContext())[0] * 4 / 5;
		parent.addView(this, new ViewGroup.LayoutParams(side, side));
	}

	public void clearDrawlineState(long delayTime) {
		drawline.clearDrawlineState(delayTime);
	}
}
