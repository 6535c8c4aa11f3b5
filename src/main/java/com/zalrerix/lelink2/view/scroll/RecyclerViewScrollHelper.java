/*
 * Tells whether a RecyclerView with a LinearLayoutManager is at its first or last item, based on
 * which items are fully visible. Any other layout manager is refused when the helper is built.
 */
package com.zalrerix.lelink2.view.scroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewScrollHelper implements ScrollHelper {

	protected final RecyclerView recyclerView;
	protected final LinearLayoutManager layoutManager;

	public RecyclerViewScrollHelper(final RecyclerView recyclerView) {
		// The check and the cast below rely on the layout manager being set before this
		// constructor runs.
		if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
			throw new IllegalArgumentException("Recycler views with non-linear layout managers"
					+ " are not supported by this adapter. Consider implementing a new adapter, instead");
		}
		this.recyclerView = recyclerView;
		this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
	}

	@Override
	public View getView() {
		return this.recyclerView;
	}

	@Override
	public boolean isAtTop() {
		return this.layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
	}

	@Override
	public boolean isAtBottom() {
		// This is true only when the adapter's last index is completely visible; a partly clipped
		// last row does not count.
		return this.layoutManager.findLastCompletelyVisibleItemPosition() == this.recyclerView.getAdapter().getItemCount() - 1;
	}

}
