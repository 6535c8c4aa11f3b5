/*
 * Listener for a transform's reset, move and move end; the end also carries auto-scroll flags.
 */
package com.zalrerix.lelink2.widget;

public interface OnTransformListener {
	/** 恢复 **/
	void onReset();
	/** 正在移动 **/
	void onMove(int width, int height);
	/** 移动结束 **/
	void onMoveEnd(int width, int height,final boolean autoScrollVertical,final boolean autoScrollHorizontal);

}
