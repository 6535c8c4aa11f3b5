/*
 * A vertical picker view that draws adapter rows around a centred current item and lets the user
 * drag or fling through them. Touches go to a GestureDetector: drags feed doScroll directly, while
 * flings start the Scroller, whose positions computeScroll turns into per-frame doScroll deltas.
 * doScroll keeps scrollOffset as the pixel remainder within one row and turns each whole row
 * passed into a setCurrentItem call, which notifies listeners. When a lift without fling, or the
 * end of a fling, leaves a partial row, justify starts a short scroll to the nearest row. When
 * that scroll ends, finishScroll zeroes the offset.
 */
package com.zalrerix.lelink2.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows visibleItems rows of the adapter with the current item in the middle, the
 * label after it. Dragged or flung, it rolls and settles on the nearest item; a cyclic wheel wraps
 * round at its ends. Changing listeners hear each change of the current item.
 */
public class WheelView extends View {
	private static final int TEXT_SIZE_SP = 18;
	private static final int ITEM_COLOR = 0xFF999999;
	private static final int VALUE_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;
	private static final int JUSTIFY_MS = 200;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private String label;
	private boolean cyclic = false;
	/**
	 * Notification iterates over a copy, so a listener may add listeners during its callback.
	 */
	private final List<OnChangedListener> changingListeners = new ArrayList<OnChangedListener>();

	private final Paint itemPaint;
	private final Paint valuePaint;
	private final Paint linePaint;
	/**
	 * Rows are twice the text size; for example, 36 px text gives 72 px rows.
	 */
	private final int itemHeight;
	private final int padding;
	/**
	 * Pixel shift of the drawn rows from rest, positive downwards; after doScroll it stays within
	 * one row on a non-cyclic wheel.
	 */
	private int scrollOffset = 0;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * The scroller's previous y, so each frame passes only the change since then.
	 */
	private int lastScrollY;
	/**
	 * Marks the settling scroll, so that finishScroll zeroes the offset instead of justifying
	 * again.
	 */
	private boolean justifying = false;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(ITEM_COLOR);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(VALUE_COLOR);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		itemHeight = (int) (textSize * 2);
		padding = (int) (10 * getResources().getDisplayMetrics().density);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any fling or settling, so the finger takes over from where the wheel
				// stands.
				scroller.forceFinished(true);
				justifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the last position minus the current one, so negating it makes
				// downward positive, as doScroll expects.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling starts at 0 with wide bounds; only changes in y matter, since
				// computeScroll tracks lastScrollY.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	/**
	 * A current item past the new adapter's end moves to its last item, and listeners hear it.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			setCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnChangedListener listener) {
		if (!changingListeners.contains(listener)) {
			changingListeners.add(listener);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items wraps round on a cyclic wheel and is ignored on another.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps negatives too: index -1 with 10 items gives (-1 + 10) % 10 = 9.
			index = ((index % count) + count) % count;
		}
		// The rows jump to a new index, so any partial shift is dropped.
		scrollOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnChangedListener listener : new ArrayList<OnChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * Moves the wheel by delta pixels (down is positive), stepping the current item for each whole
	 * row passed.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			scrollOffset = 0;
			return;
		}
		scrollOffset += delta;
		// Division truncates toward zero: a 150 px offset with 72 px rows gives 2 steps and pos =
		// currentItem - 2, with 6 px left over.
		int steps = scrollOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Only the rows that exist are stepped, so the leftover offset keeps the overshoot
			// past the end.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		// The offset is computed before setCurrentItem, which resets scrollOffset to 0, and is
		// stored after it.
		int offset = scrollOffset - steps * itemHeight;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		if (!cyclic) {
			// The wheel can be pulled at most one row past its first or last item.
			offset = Math.max(-itemHeight, Math.min(itemHeight, offset));
		}
		scrollOffset = offset;
		invalidate();
	}

	/**
	 * Rolls the rest of the way to the nearest whole item.
	 */
	private void justify() {
		int offset = scrollOffset;
		int target = -offset;
		// Past an end of a non-cyclic wheel, the wheel always rolls back rather than on.
		boolean atEnd = !cyclic && ((offset > 0 && currentItem == 0)
				|| (offset < 0 && currentItem == getItemsCount() - 1));
		// It rolls on only when past half a row: with 72 px rows, offset 40 gives target 32,
		// reaching 72 and stepping one item; offset 30 gives -30, rolling back.
		if (!atEnd && Math.abs(offset) > itemHeight / 2) {
			target = offset > 0 ? itemHeight - offset : -itemHeight - offset;
		}
		if (target != 0) {
			lastScrollY = 0;
			justifying = true;
			scroller.startScroll(0, 0, 0, target, JUSTIFY_MS);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		// Settles only on a lift the detector left unhandled, as after a drag that ended without a
		// fling, and only while no scroll runs.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// The end of a fling leads to justify; the end of the settling scroll leads to a zero
			// offset.
			if (scroller.isFinished()) {
				finishScroll();
			}
			postInvalidate();
		}
	}

	private void finishScroll() {
		if (justifying) {
			justifying = false;
			scrollOffset = 0;
			invalidate();
		} else {
			justify();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width allows maxLength digit widths; with no adapter it assumes 2.
		int maxLength = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 1);
		int width = (int) (maxLength * valuePaint.measureText("0")) + 2 * padding;
		if (label != null && label.length() > 0) {
			width += (int) valuePaint.measureText(label) + padding;
		}
		int height = itemHeight * visibleItems;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float labelWidth = label == null || label.length() == 0 ? 0 : valuePaint.measureText(label) + padding;
		float textX = centerX - labelWidth / 2;
		// Ascent is negative, so subtracting half of ascent plus descent centres the text
		// vertically on y.
		float baseline = (valuePaint.descent() + valuePaint.ascent()) / 2;

		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}
		// One extra row on each side draws rows as they scroll in; 5 visible rows gives i from -3
		// to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset - baseline;
			canvas.drawText(text, textX, y, i == 0 ? valuePaint : itemPaint);
		}
		if (labelWidth > 0) {
			// Text is centre-aligned, so the label's left edge falls half the padding to the right
			// of the current value's right edge.
			canvas.drawText(label, textX + valuePaint.measureText(adapter.getItem(currentItem) == null ? ""
					: adapter.getItem(currentItem)) / 2 + labelWidth / 2, centerY - baseline, valuePaint);
		}
	}
}
