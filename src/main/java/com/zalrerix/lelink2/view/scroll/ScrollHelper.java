package com.zalrerix.lelink2.view.scroll;

import android.view.View;

/**
 * Abstracts handling of various common scrollable views, so they can be handled in a uniform way.
 */
public interface ScrollHelper {

	/**
	 * The wrapped view that isAtTop and isAtBottom report on.
	 */
	View getView();

	boolean isAtTop();
	boolean isAtBottom();
}
