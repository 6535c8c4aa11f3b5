/*
 * Draws each letter centred in one of a set of equal-height rows and maps a touch's y to a row.
 * choose holds the highlighted row, -1 for none, and is reset on release and whenever the letters
 * are replaced.
 */
package com.zalrerix.lelink2.cameras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Letter index bar down the right side of a list: the letters are spread over its height, and a
 * touch or a drag over a letter tells the listener that letter, once for each change.
 */
public class LVShareCameraQuickLocationRightTool extends View {

	public interface LetterChangeListener {
		void onTouchingLetterChanged(String letter);
	}

	private String[] letters = {};
	private int choose = -1;
	private LetterChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LVShareCameraQuickLocationRightTool(Context context) {
		this(context, null);
	}

	public LVShareCameraQuickLocationRightTool(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setLetters(String[] letters) {
		this.letters = letters == null ? new String[0] : letters;
		choose = -1;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		float rowHeight = (float) getHeight() / letters.length;
		// Centres the text in its row: ascent plus descent is negative, so with ascent -11 and
		// descent 3 the baseline sits at rowHeight/2 + 4.
		float baseline = rowHeight / 2 - (paint.descent() + paint.ascent()) / 2;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.GRAY);
			canvas.drawText(letters[i], getWidth() / 2f, i * rowHeight + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.length == 0) {
			return false;
		}
		// Row under the finger: 26 letters over 520 px put y = 130 at 6.5, truncated to row 6; a y
		// just above the top also truncates to 0, and a y at or past the bottom gives an index
		// that the check below skips.
		int index = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Firing only on a change keeps a drag within one row from repeating the callback.
				if (index != choose && index >= 0 && index < letters.length) {
					choose = index;
					if (listener != null) {
						listener.onTouchingLetterChanged(letters[index]);
					}
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				choose = -1;
				invalidate();
				return true;
		}
		return true;
	}
}
