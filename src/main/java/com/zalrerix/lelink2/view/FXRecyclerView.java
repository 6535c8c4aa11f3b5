/*
 * setAdapter keeps the caller's adapter and, once any header exists, gives RecyclerView a
 * HeaderAdapter wrapping it. addHeaderView rebuilds that wrapper so the new header shows. The
 * wrapped adapter's view types must stay out of the header range at and below -1000.
 * loadingMoreEnabled is only stored and read back here.
 */
package com.zalrerix.lelink2.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header views above the adapter's rows, and a switch for a load-more footer of
 * its own (off where ContentLoaderView pages the list).
 */
public class FXRecyclerView extends RecyclerView {
	/**
	 * Header i gets view type -1000 - i, so the third header (i = 2) is -1002; onCreateViewHolder
	 * reverses this to find the header.
	 */
	private static final int HEADER_TYPE_BASE = -1000;

	private final List<View> headerViews = new ArrayList<View>();
	private boolean loadingMoreEnabled = true;
	/**
	 * The caller's unwrapped adapter, kept so addHeaderView can wrap it again.
	 */
	private Adapter innerAdapter;

	public FXRecyclerView(Context context) {
		super(context);
	}

	public FXRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FXRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLoadingMoreEnabled(boolean enabled) {
		loadingMoreEnabled = enabled;
	}

	public boolean isLoadingMoreEnabled() {
		return loadingMoreEnabled;
	}

	public void addHeaderView(View view) {
		headerViews.add(view);
		if (innerAdapter != null) {
			setAdapter(innerAdapter);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		innerAdapter = adapter;
		// With no headers, or a null adapter, the adapter is set as it is, without a wrapper.
		super.setAdapter(headerViews.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
	}

	/**
	 * Shows the header views first, then the wrapped adapter's rows; changes of the wrapped
	 * adapter are passed on with the positions moved by the header count.
	 */
	private class HeaderAdapter extends Adapter<ViewHolder> {
		private final Adapter<ViewHolder> inner;
		private final AdapterDataObserver observer;

		@SuppressWarnings("unchecked")
		HeaderAdapter(Adapter adapter) {
			inner = adapter;
			observer = new AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					// Positions from the wrapped adapter are shifted by the header count: with 2
					// headers, an insert at inner position 0 becomes position 2 here.
					notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					notifyDataSetChanged();
				}
			};
			inner.registerAdapterDataObserver(observer);
		}

		@Override
		public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
			super.onDetachedFromRecyclerView(recyclerView);
			inner.unregisterAdapterDataObserver(observer);
		}

		@Override
		public int getItemCount() {
			return headerViews.size() + inner.getItemCount();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerViews.size()) {
				return HEADER_TYPE_BASE - position;
			}
			return inner.getItemViewType(position - headerViews.size());
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// A type counts as a header only if it is at or below -1000 and maps to an existing
			// header index; any other type goes to the wrapped adapter.
			if (viewType <= HEADER_TYPE_BASE && HEADER_TYPE_BASE - viewType < headerViews.size()) {
				View header = headerViews.get(HEADER_TYPE_BASE - viewType);
				// A view can have only one parent, so the header is detached from any earlier
				// parent before a new holder takes it.
				if (header.getParent() instanceof ViewGroup) {
					((ViewGroup) header.getParent()).removeView(header);
				}
				return new ViewHolder(header) {
				};
			}
			return inner.onCreateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// Header rows bind nothing; their view is the header itself.
			if (position >= headerViews.size()) {
				inner.onBindViewHolder(holder, position - headerViews.size());
			}
		}
	}
}
