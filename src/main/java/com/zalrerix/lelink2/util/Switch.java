package com.zalrerix.lelink2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch of the setting lists: a rounded track with a round thumb at the left (off) or the
 * right (on). A tap toggles it and reports the change to the OnCheckedChangeListener.
 */
public class Switch extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private final int trackWidth;
	private final int trackHeight;

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackWidth = DensityUtil.dp2px(48);
		trackHeight = DensityUtil.dp2px(28);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(trackWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(trackHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = (getHeight() - trackHeight) / 2f;
		float radius = trackHeight / 2f;
		track.set(left, top, left + trackWidth, top + trackHeight);
		paint.setColor(isChecked() ? Color.rgb(0xf2, 0x4b, 0x4b) : Color.rgb(0xcc, 0xcc, 0xcc));
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		float cx = isChecked() ? track.right - radius : track.left + radius;
		canvas.drawCircle(cx, track.centerY(), radius - 3, paint);
	}
}
