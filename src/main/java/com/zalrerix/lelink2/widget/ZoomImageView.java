/*
 * Draws its bitmap itself through a Matrix, letting the user pan with one finger and pinch-zoom
 * with two between a fit scale and four times that scale. onTouchEvent only updates shared fields
 * (deltaX/deltaY, scale, midpoint, touchMode) and calls invalidate; onDraw then picks drawInitial,
 * drawScaled or drawTranslated by touchMode, and these rebuild the matrix and write back
 * transX/transY and the displayed size.
 */
package com.zalrerix.lelink2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {
	/**
	 * NEW triggers the fit in drawInitial, TOUCHMODE_1 and DISTANCE_LESS mark a pinch that grew or
	 * shrank, MODE_2 marks a one-finger pan.
	 */
	private static final int TOUCHMODE_NEW = 1;
	private static final int TOUCHMODE_1 = 2;
	private static final int DISTANCE_LESS = 3;
	private static final int MODE_2 = 4;

	/**
	 * -1 means no previous one-finger point, so the next move seeds it instead of jumping.
	 */
	private float lastX = -1, lastY = -1;
	private int viewWidth;
	private int viewHeight;
	private float imageWidth;
	private float imageHeight;
	private Bitmap bitmap;
	private float scale;
	private float midX;
	private float midY;
	private float deltaX;
	private float deltaY;
	private float transX;
	private float transY;
	private float scaleRatio;
	private float minScale;
	private int touchMode = TOUCHMODE_NEW;
	private Matrix matrix = new Matrix();
	private double lastDistance;

	public ZoomImageView(Context context) {
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * The bitmap is kept in a field rather than handed to ImageView, and onDraw draws it;
	 * resetting touchMode and the offsets makes the next draw refit it.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		this.bitmap = bm;
		touchMode = TOUCHMODE_NEW;
		transX = 0;
		transY = 0;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			viewWidth = getWidth();
			viewHeight = getHeight();
		}

	}

	public boolean onTouchEvent(MotionEvent event) {
		// At the fit scale the parent may intercept touches; once zoomed, it is told not to, so
		// panning stays here. The check uses the scale from before this event.
		if (minScale == scale) {
			this.getParent().requestDisallowInterceptTouchEvent(false);
		} else {
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			if (event.getPointerCount() == 1) {
				float currentX = event.getX();
				float currentY = event.getY();
				if (lastX == -1 && lastY == -1) {
					lastX = currentX;
					lastY = currentY;
				}
				touchMode = MODE_2;
				deltaX = currentX - lastX;
				deltaY = currentY - lastY;
				// A step is dropped whole, not shortened, when it would pull the left or right
				// edge inside the view. Example: view 1000, image 2000, transX -900: a step of
				// -200 gives 2100 > 2000 and is dropped; -50 gives 1950 and is kept.
				if (transX + deltaX > 0)
					deltaX = 0;
				else {
					if (viewWidth - (transX + deltaX) > imageWidth) {
						deltaX = 0;
					}
				}
				if (transY + deltaY > 0)
					deltaY = 0;
				else {
					if (viewHeight - (transY + deltaY) > imageHeight)
						deltaY = 0;
				}
				invalidate();
				lastX = currentX;
				lastY = currentY;
			} else if (event.getPointerCount() == 2) {
				updateMidpoint(event);
				double crtDistance = getFingerDistance(event);
				if (crtDistance > lastDistance) {
					touchMode = TOUCHMODE_1;
				} else {
					touchMode = DISTANCE_LESS;
				}
				// Zooms in only below four times minScale and out only above minScale, then
				// clamps. Example: minScale 0.5, scale 1.0, distance 200 to 220 gives ratio 1.1
				// and scale 1.1; lastDistance only advances when a step is applied.
				if ((touchMode == TOUCHMODE_1 && scale < minScale * 4)
						|| (touchMode == DISTANCE_LESS && scale > minScale)) {
					scaleRatio = (float) (crtDistance / lastDistance);
					scale = scale * scaleRatio;
					if (scale > minScale * 4)
						scale = minScale * 4;
					else if (scale < minScale)
						scale = minScale;
					invalidate();
					lastDistance = crtDistance;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The count already includes the new pointer, so this seeds lastDistance as the second
			// finger lands.
			if (event.getPointerCount() == 2) {
				lastDistance = getFingerDistance(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The count still includes the lifting pointer; clearing lastX/lastY lets the
			// remaining finger start a fresh pan without a jump.
			if (event.getPointerCount() == 2) {
				lastX = -1;
				lastY = -1;
			}
			break;
		case MotionEvent.ACTION_UP:
			lastX = -1;
			lastY = -1;
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		switch (touchMode) {
		// TOUCHMODE_NEW falls through to default, which draws with the matrix drawInitial has just
		// set.
		case TOUCHMODE_NEW:
			drawInitial(canvas);
		default:
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, matrix, null);
			}
			return;
		case TOUCHMODE_1:
		case DISTANCE_LESS:
			drawScaled(canvas);
			return;
		case MODE_2:
			drawTranslated(canvas);
		}
	}

	private void drawScaled(Canvas canvas) {
		matrix.reset();
		matrix.postScale(scale, scale);
		float xDelta;
		float yDelta;
		float actualNewWidth = bitmap.getWidth() * scale;
		float actualNewHeight = bitmap.getHeight() * scale;
		// Uses the width from before this step; an image narrower than the view is centered
		// instead of anchored to the midpoint.
		if (imageWidth < viewWidth) {
			xDelta = (viewWidth - actualNewWidth) / 2;
		} else {
			// Keeps the image point under midX in place. Example: transX -100, midX 500, ratio 1.2
			// gives -120 - 100 = -220, and the point 600 pixels from the old edge, now 720, again
			// sits at 500.
			xDelta = transX * scaleRatio + midX * (1 - scaleRatio);
			if (xDelta > 0)
				xDelta = 0;
			else {
				if (viewWidth - xDelta > actualNewWidth) {
					xDelta = viewWidth - actualNewWidth;
				}
			}
		}
		if (imageHeight < viewHeight)
			yDelta = (viewHeight - actualNewHeight) / 2;
		else {
			float newTransY = transY * scaleRatio + midY
					* (1 - scaleRatio);
			if (newTransY > 0) {
				yDelta = 0;
			} else if (viewHeight - newTransY > actualNewHeight) {
				yDelta = viewHeight - actualNewHeight;
			} else {
				yDelta = newTransY;
			}
		}
		matrix.postTranslate(xDelta, yDelta);
		transX = xDelta;
		transY = yDelta;
		imageWidth = actualNewWidth;
		imageHeight = actualNewHeight;
		canvas.drawBitmap(bitmap, matrix, null);
	}

	private void drawTranslated(Canvas canvas) {
		matrix.reset();
		float newTransX = transX + deltaX;
		float newTransY = transY + deltaY;
		matrix.postScale(scale, scale);
		matrix.postTranslate(newTransX, newTransY);
		transX = newTransX;
		transY = newTransY;
		canvas.drawBitmap(bitmap, matrix, null);
	}

	private void drawInitial(Canvas canvas) {
		if (bitmap != null) {
			matrix.reset();
			float defaultTranslateX;
			float defaultTranslateY;
			float initialWidth = bitmap.getWidth();
			float initialHeight = bitmap.getHeight();
			// A bitmap fitting both ways is centered unscaled with minScale 1; otherwise the side
			// overflowing by more pixels is scaled to the view. Example: 2000x1000 in a 1000x1500
			// view gives minScale 0.5, height 500, offset Y 500; transX stays at the 0 from
			// setImageBitmap.
			if (initialWidth <= viewWidth && initialHeight <= viewHeight) {
				defaultTranslateX = (viewWidth - bitmap.getWidth()) / 2.0f;
				defaultTranslateY = (viewHeight - bitmap.getHeight()) / 2.0f;
				matrix.postTranslate(defaultTranslateX, defaultTranslateY);
				transX = defaultTranslateX;
				transY = defaultTranslateY;
				minScale = 1;
				scale = minScale;
				imageWidth = initialWidth;
				imageHeight = initialHeight;
			} else {
				if (initialWidth - viewWidth > initialHeight - viewHeight) {
					minScale = (float) viewWidth / (initialWidth * 1.0f);
					matrix.postScale(minScale, minScale);
					defaultTranslateY = (viewHeight - initialHeight * minScale)/ 2;
					matrix.postTranslate(0, defaultTranslateY);
					
					transY = defaultTranslateY;
					scale = minScale;
				} else {
					minScale = (float) viewHeight / (initialHeight * 1.0f);
					matrix.postScale(minScale, minScale);
					defaultTranslateX = (viewWidth - initialWidth * minScale) / 2;
					matrix.postTranslate(defaultTranslateX,0);
					transX = defaultTranslateX;
					scale = minScale;
				}
				imageWidth = initialWidth * minScale;
				imageHeight = initialHeight * minScale;
			}
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	private double getFingerDistance(MotionEvent event) {
		float deltaX = Math.abs(event.getX(0) - event.getX(1));
		float deltaY = Math.abs(event.getY(0) - event.getY(1));
		return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	}

	private void updateMidpoint(MotionEvent event) {
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		midX = (x0 + x1) / 2;
		midY = (y0 + y1) / 2;
	}
}
