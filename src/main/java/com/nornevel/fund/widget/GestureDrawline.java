package com.nornevel.fund.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.zalrerix.lelink2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch surface of the gesture lock: nine points in a 3x3 grid, numbered 1 to 9 row by row.
 * A finger joins points into a path; the path is reported as the string of their numbers, e.g.
 * "1235". After a path ends, drawing waits until clearDrawlineState is called.
 */
public class GestureDrawline extends View {

	public interface GestureCallBack {
		/** A path was finished (not in verify mode). */
		void onGestureCodeInput(String inputCode);

		/** In verify mode, the path matched the password. */
		void checkedSuccess();

		/** In verify mode, the path did not match the password. */
		void checkedFail();

		/** The path being drawn grew, or was cleared (""). */
		void onGestureCodeInputChange(String inputCode);
	}

	private final boolean isVerify;
	private final String passWord;
	private final GestureCallBack callBack;

	private final List<Integer> selected = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int normalColor;
	private final int errorColor = Color.parseColor("#e04b59");

	private boolean drawEnabled = true;
	private boolean error = false;
	private float fingerX = -1;
	private float fingerY = -1;

	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			selected.clear();
			error = false;
			drawEnabled = true;
			fingerX = -1;
			invalidate();
			callBack.onGestureCodeInputChange("");
		}
	};

	public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		this.normalColor = context.getResources().getColor(R.color.app_default_blue);
	}

	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int point) {
		return cell() * ((point - 1) % 3 + 0.5f);
	}

	private float centerY(int point) {
		return cell() * ((point - 1) / 3 + 0.5f);
	}

	private float radius() {
		return cell() * 0.3f;
	}

	/** The point under (x, y), or 0. */
	private int pointAt(float x, float y) {
		for (int p = 1; p <= 9; p++) {
			float dx = x - centerX(p);
			float dy = y - centerY(p);
			if (dx * dx + dy * dy <= radius() * radius()) {
				return p;
			}
		}
		return 0;
	}

	private String code() {
		StringBuilder sb = new StringBuilder();
		for (Integer p : selected) {
			sb.append(p);
		}
		return sb.toString();
	}

	private void select(int point) {
		if (point == 0 || selected.contains(point)) {
			return;
		}
		// A straight move over an unused middle point (1 to 3, 1 to 9...) takes it in on the way.
		if (!selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			if ((last + point) % 2 == 0) {
				int middle = (last + point) / 2;
				boolean aligned = (last - 1) % 3 + (point - 1) % 3 == 2 * ((middle - 1) % 3)
						&& (last - 1) / 3 + (point - 1) / 3 == 2 * ((middle - 1) / 3);
				if (aligned && !selected.contains(middle)) {
					selected.add(middle);
				}
			}
		}
		selected.add(point);
		callBack.onGestureCodeInputChange(code());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!drawEnabled) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			fingerX = event.getX();
			fingerY = event.getY();
			select(pointAt(fingerX, fingerY));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			fingerX = -1;
			invalidate();
			if (selected.isEmpty()) {
				break;
			}
			drawEnabled = false;
			String inputCode = code();
			if (isVerify) {
				if (inputCode.equals(passWord)) {
					callBack.checkedSuccess();
					clearDrawlineState(0L);
				} else {
					callBack.checkedFail();
					clearDrawlineState(1300L);
				}
			} else {
				callBack.onGestureCodeInput(inputCode);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Clears the path and lets a new one be drawn. With a delay the path is first shown as wrong
	 * (red) for that many milliseconds.
	 */
	public void clearDrawlineState(long delayTime) {
		removeCallbacks(clearTask);
		if (delayTime > 0) {
			error = true;
			drawEnabled = false;
			invalidate();
			postDelayed(clearTask, delayTime);
		} else {
			clearTask.run();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = error ? errorColor : normalColor;
		paint.setStrokeWidth(Math.max(2f, radius() / 8));
		for (int p = 1; p <= 9; p++) {
			boolean on = selected.contains(p);
			paint.setColor(on ? color : Color.LTGRAY);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(centerX(p), centerY(p), radius(), paint);
			if (on) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(p), centerY(p), radius() / 3, paint);
			}
		}
		paint.setColor(color);
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1);
			int b = selected.get(i);
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
		}
		if (!selected.isEmpty() && fingerX >= 0) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
		}
	}
}
