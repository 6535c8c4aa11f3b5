/*
 * Touches pass through until onInterceptTouchEvent sees a mostly horizontal leftward move beyond
 * the touch slop while the content cannot scroll further right. From then on, onTouchEvent moves
 * the content and the hint by translation. The hint is a child added in the constructor, so
 * getContent returns the first other child. A release past the threshold sets refreshing, which
 * blocks new pulls until finishRefresh.
 */
package com.zalrerix.lelink2.widget.pullleft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a horizontal list. Dragged further left once the list shows its right end, the list moves
 * with the finger and a hint appears at the right; let go past the threshold it stays open and the
 * listener refreshes, until finishRefresh closes it again.
 */
public class PullLeftToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final float DRAG_RATIO = 0.5f;
	private static final int ANIM_MS = 250;

	private final int touchSlop;
	private final int threshold;
	private final TextView hintView;
	private OnRefreshListener refreshListener;
	private boolean pullable = true;
	private boolean refreshing = false;
	private boolean dragging = false;
	private float downX;
	private float downY;

	public PullLeftToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullLeftToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, such as 180 at density 3. It is both the hint's width and the pull
		// needed to refresh.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		hintView = new TextView(context);
		hintView.setGravity(Gravity.CENTER);
		hintView.setEms(1);
		hintView.setVisibility(GONE);
		addView(hintView, new LayoutParams(threshold, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setPullable(boolean pullable) {
		this.pullable = pullable;
	}

	/**
	 * Closes the pull and shows for a moment whether the refresh succeeded.
	 */
	public void finishRefresh(boolean success) {
		refreshing = false;
		hintView.setText(success ? "刷新成功" : "刷新失败");
		moveContent(0, true);
	}

	private View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != hintView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = getContent();
		if (!pullable || refreshing || content == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (dx < -touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
						&& !content.canScrollHorizontally(1)) {
					dragging = true;
					// downX is reset to where the drag takes over, so the offset starts at 0
					// instead of jumping by the slop.
					downX = ev.getX();
				}
				break;
		}
		// Returning true takes the gesture from the child, which then receives ACTION_CANCEL.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging) {
			return super.onTouchEvent(event);
		}
		// Half the finger's distance, capped at 0 so the content moves only left. A finger 400 px
		// left of downX gives -200, which passes a 180 px threshold.
		float offset = Math.min(0, (event.getX() - downX) * DRAG_RATIO);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				hintView.setText(-offset >= threshold ? "释放刷新" : "左拉刷新");
				moveContent(offset, false);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if (-offset >= threshold && refreshListener != null) {
					refreshing = true;
					hintView.setText("正在刷新");
					// The content rests one threshold to the left, uncovering the hint exactly.
					moveContent(-threshold, true);
					refreshListener.onRefresh();
				} else {
					moveContent(0, true);
				}
				return true;
		}
		return true;
	}

	private void moveContent(float offset, boolean animate) {
		View content = getContent();
		if (content == null) {
			return;
		}
		hintView.setVisibility(VISIBLE);
		if (animate) {
			content.animate().translationX(offset).setDuration(ANIM_MS).start();
			// The hint's layout slot is at the right edge, and a translation of threshold puts it
			// just off screen; it follows the content, so at offset -threshold it rests fully in
			// view.
			hintView.animate().translationX(threshold + offset).setDuration(ANIM_MS).start();
		} else {
			content.setTranslationX(offset);
			hintView.setTranslationX(threshold + offset);
		}
	}
}
