/*
 * Tells whether a ScrollView is at its top or bottom by asking whether it can still scroll
 * vertically.
 */
package com.zalrerix.lelink2.view.scroll;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewScrollHelper implements ScrollHelper {

	protected final ScrollView scrollView;

	public ScrollViewScrollHelper(final ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public View getView() {
		return this.scrollView;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean isAtTop() {
		// Direction -1 means upward, so this is true when no more content lies above.
		return !this.scrollView.canScrollVertically(-1);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean isAtBottom() {
		return !this.scrollView.canScrollVertically(1);
	}

}
