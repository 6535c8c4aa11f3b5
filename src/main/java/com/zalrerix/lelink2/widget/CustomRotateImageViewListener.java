/*
 * Declares callbacks for a press, for each move and for the release, where move and release report
 * a direction and a degree.
 */
package com.zalrerix.lelink2.widget;

public interface CustomRotateImageViewListener {
	
	public void actionDown();
	public void actionUp(int direction, int degree);
	public void actionMove(int direction, int degree, boolean isFirstMove);
}
