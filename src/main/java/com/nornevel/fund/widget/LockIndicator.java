package com.nornevel.fund.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalrerix.lelink2.R;

/**
 * A small 3x3 picture of a gesture: the points of the path being drawn are filled, or, when
 * nothing is being drawn, those of the path last set.
 */
public class LockIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String path = "";
	private String pathDrawing = "";

	public LockIndicator(Context context) {
		this(context, null);
	}

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The points, as a string of numbers 1 to 9, to show when nothing is being drawn. */
	public void setPath(String path) {
		this.path = path == null ? "" : path;
		invalidate();
	}

	/** The points of the path being drawn; "" shows the path set by setPath again. */
	public void setPathDrawing(String pathDrawing) {
		this.pathDrawing = pathDrawing == null ? "" : pathDrawing;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Three 10 dp points with 6 dp between them.
		int side = (int) (42 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String shown = pathDrawing.length() > 0 ? pathDrawing : path;
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		float left = (getWidth() - cell * 3) / 2;
		float top = (getHeight() - cell * 3) / 2;
		float radius = cell * 5 / 16;
		paint.setStrokeWidth(Math.max(1f, radius / 5));
		for (int p = 1; p <= 9; p++) {
			boolean on = shown.indexOf((char) ('0' + p)) >= 0;
			paint.setColor(on ? getResources().getColor(R.color.app_default_blue) : Color.LTGRAY);
			paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(left + cell * ((p - 1) % 3 + 0.5f), top + cell * ((p - 1) / 3 + 0.5f), radius, paint);
		}
	}
}
