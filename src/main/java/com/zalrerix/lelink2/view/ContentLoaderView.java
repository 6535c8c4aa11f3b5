package com.zalrerix.lelink2.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a list with pull-to-refresh, paging by ten rows when the list is scrolled to its end,
 * and a state view for an empty list or a failed load. The list is the FXRecyclerView placed
 * inside this view in the layout (one is made when there is none). Loading ends when the
 * adapter reports new data, or with showError.
 */
public class ContentLoaderView extends FrameLayout {
	public static final int STATE_CONTENT = 0;
	public static final int STATE_EMPTY = 1;
	public static final int STATE_ERROR = 2;
	private static final int PAGE_SIZE = 10;

	public interface OnRefreshListener {
		/** pullToRefresh is true when the user pulled the list, false for a load started in code. */
		void refreshList(boolean pullToRefresh);
	}

	public interface LoadMoreListener {
		/** pageIndex is the zero-based page to load, ten rows a page. */
		void onLoadMore(int pageIndex);
	}

	public interface OnItemClickListener {
		/** Lets the host set the picture and text of the state view shown for state. */
		void updateStateView(int state, ImageView imageView, TextView textView);
	}

	private SwipeRefreshLayout refreshLayout;
	private FXRecyclerView recycler;
	private LinearLayout stateView;
	private ImageView stateImage;
	private TextView stateText;
	private RecyclerView.Adapter adapter;
	private OnRefreshListener refreshListener;
	private LoadMoreListener moreListener;
	private OnItemClickListener stateCallback;
	private boolean loading = false;
	private boolean loadingMore = false;

	private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			onLoaded();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			onLoaded();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			onLoaded();
		}
	};

	public ContentLoaderView(Context context) {
		super(context);
	}

	public ContentLoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContentLoaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setUpViews();
	}

	private void setUpViews() {
		if (refreshLayout != null) {
			return;
		}
		for (int i = 0; i < getChildCount() && recycler == null; i++) {
			if (getChildAt(i) instanceof FXRecyclerView) {
				recycler = (FXRecyclerView) getChildAt(i);
			}
		}
		if (recycler == null) {
			recycler = new FXRecyclerView(getContext());
			recycler.setLayoutManager(new LinearLayoutManager(getContext()));
		} else {
			removeView(recycler);
		}
		refreshLayout = new SwipeRefreshLayout(getContext());
		refreshLayout.addView(recycler, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load(true);
			}
		});

		stateView = new LinearLayout(getContext());
		stateView.setOrientation(LinearLayout.VERTICAL);
		stateView.setGravity(Gravity.CENTER);
		stateImage = new ImageView(getContext());
		stateText = new TextView(getContext());
		stateText.setGravity(Gravity.CENTER);
		stateView.addView(stateImage);
		stateView.addView(stateText);
		stateView.setVisibility(GONE);
		stateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoading();
			}
		});
		addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				checkLoadMore();
			}
		});
	}

	public FXRecyclerView getRecycler() {
		setUpViews();
		return recycler;
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		setUpViews();
		if (this.adapter != null) {
			this.adapter.unregisterAdapterDataObserver(dataObserver);
		}
		this.adapter = adapter;
		adapter.registerAdapterDataObserver(dataObserver);
		recycler.setAdapter(adapter);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setMoreListener(LoadMoreListener listener) {
		moreListener = listener;
	}

	public void setUpdateStateResourceCallback(OnItemClickListener callback) {
		stateCallback = callback;
	}

	/**
	 * Shows the refresh indicator and asks the listener for the first page.
	 */
	public void startLoading() {
		setUpViews();
		refreshLayout.setRefreshing(true);
		load(false);
	}

	private void load(boolean pullToRefresh) {
		loading = true;
		loadingMore = false;
		if (refreshListener != null) {
			refreshListener.refreshList(pullToRefresh);
		}
	}

	/**
	 * Ends the load and shows the error state; a tap on it loads again.
	 */
	public void showError(Throwable error) {
		setUpViews();
		loading = false;
		loadingMore = false;
		refreshLayout.setRefreshing(false);
		stateText.setText("加载失败，点击重试");
		showState(STATE_ERROR);
	}

	private void onLoaded() {
		loading = false;
		loadingMore = false;
		refreshLayout.setRefreshing(false);
		if (adapter.getItemCount() == 0) {
			stateText.setText("暂无内容");
			showState(STATE_EMPTY);
		} else {
			showState(STATE_CONTENT);
		}
	}

	private void showState(int state) {
		if (state != STATE_CONTENT && stateCallback != null) {
			stateCallback.updateStateView(state, stateImage, stateText);
		}
		stateView.setVisibility(state == STATE_CONTENT ? GONE : VISIBLE);
	}

	/**
	 * Asks for the next page once the last row shows and the rows so far fill whole pages.
	 */
	private void checkLoadMore() {
		if (moreListener == null || adapter == null || loading || loadingMore
				|| !(recycler.getLayoutManager() instanceof LinearLayoutManager)) {
			return;
		}
		int count = adapter.getItemCount();
		int last = ((LinearLayoutManager) recycler.getLayoutManager()).findLastVisibleItemPosition();
		if (count > 0 && count % PAGE_SIZE == 0 && last >= recycler.getAdapter().getItemCount() - 1) {
			loadingMore = true;
			moreListener.onLoadMore(count / PAGE_SIZE);
		}
	}
}
