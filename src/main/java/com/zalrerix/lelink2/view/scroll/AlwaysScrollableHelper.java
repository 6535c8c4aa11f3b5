package com.zalrerix.lelink2.view.scroll;

import android.view.View;

/**
 * a {@link ScrollHelper} implementation that reports the view as being at both its top and its bottom
 */
public class AlwaysScrollableHelper implements ScrollHelper {

	protected final View view;

	public AlwaysScrollableHelper(final View view) {
		super();

		this.view = view;
	}

	@Override
	public View getView() {
		return this.view;
	}

	@Override
	public boolean isAtTop() {
		// Fixed answers, so the view always counts as resting at both edges whatever its content.
		return true;
	}

	@Override
	public boolean isAtBottom() {
		return true;
	}

}
