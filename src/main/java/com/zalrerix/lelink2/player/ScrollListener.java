/*
 * Callback for ObservableScrollView scroll changes, with the new and previous x and y offsets.
 */
package com.zalrerix.lelink2.player;

public interface ScrollListener {
	public void onScrollChanged(ObservableScrollView listView, int x, int y, int oldX, int oldY);
}
