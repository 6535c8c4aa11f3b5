package com.zalrerix.lelink2.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Shows one bitmap on a surface, with drag to pan and two-finger pinch to zoom. Every state change
 * and draw locks on the class object, so all instances share one lock.
 */
public class MySurfaceView3 extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

	/** Bitmap dimensions */
	int bitmapHeight, bitmapWidth;

	/** Container view dimensions */
	int viewHeight, viewWidth;

	private SurfaceHolder holder = null;

	/** Image center relative to full sized bitmap. */
	private int centerX, centerY;

	/** Current touch mode: 0 none, 1 drag, 2 zoom */
	private int touchMode = 0;

	/** Max zoom; Calculated as a factor of the image size to the view size */
	private float maxZoom = 4f;

	/**
	 * Current zoom level; 1 means image is fit to the view and we do not allow
	 * users to zoom out beyond this level.
	 */
	private float zoom = 1F;

	/** Src rect from the bitmap to load into the view. */
	private Rect srcRect = new Rect();

	/** Dst rect in the view the bitmap is drawn into. */
	private Rect dstRect = new Rect();

	/** Last touch point used for dragging */
	private PointF lastTouch = new PointF();

	/** Finger spacing when we last zoomed */
	private float lastDistance = 0;

	/** Current bitmap that is loaded in the view */
	private Bitmap bitmap;

	public MySurfaceView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		setOnTouchListener(this);

	}

	/**
	 * Set dstRect to fit image to view; Default zoom to 1; Calculate max zoom;
	 */
	private void fitToView() {
		// Ratio of bitmap size to view size on each axis. For example, a 1920x1080 bitmap in a
		// 960x540 view gives 2 and 2, so maxZoom ends up 2 * 4 = 8.
		float heightRatio = (float) bitmapHeight / (float) viewHeight;
		float widthRatio = (float) bitmapWidth / (float) viewWidth;
		maxZoom = Math.min(heightRatio, widthRatio); // The zoom level at which
														// either the width or
														// height of the bitmap
														// matches that of the
														// view.
		maxZoom *= 4; // Allow zooming in 4x beyond that level.

		// make max zoom at least 1
		maxZoom = Math.max(1f, maxZoom);

		// A new bitmap or view size resets the pan to the bitmap centre and drops any zoom.
		zoom = 1F; // Zoom of 1 corresponds to image size being fit to view.
		centerX = bitmapWidth / 2;
		centerY = bitmapHeight / 2;

		updateRects();
	}

	/**
	 * Keep srcRect (the portion of the bitmap that we should display) inside
	 * the bitmap, moving the center back when it goes out of bounds.
	 */
	private void clampRect() {

		// Only shifts srcRect; its size comes from updateRects, which must run first. For example,
		// with a width of 500 and centerX 100, centerX becomes 250 and the rect becomes 0..500.
		int xLength = srcRect.right - srcRect.left;
		int yLength = srcRect.bottom - srcRect.top;

		// Do not go out of bounds.
		if (centerX - (xLength / 2) < 0) {
			centerX = xLength / 2;
			srcRect.left = 0;
			srcRect.right = xLength;
		} else if (centerX + (xLength / 2) >= bitmapWidth) {
			centerX = bitmapWidth - (xLength / 2);
			srcRect.right = bitmapWidth;
			srcRect.left = srcRect.right - xLength;
		} else {
			srcRect.left = centerX - (xLength / 2);
			srcRect.right = srcRect.left + xLength;
		}

		if (centerY - (yLength / 2) < 0) {
			centerY = yLength / 2;
			srcRect.top = 0;
			srcRect.bottom = yLength;
		} else if (centerY + (yLength / 2) >= bitmapHeight) {
			centerY = bitmapHeight - (yLength / 2);
			srcRect.bottom = bitmapHeight;
			srcRect.top = srcRect.bottom - yLength;
		} else {
			srcRect.top = centerY - (yLength / 2);
			srcRect.bottom = srcRect.top + yLength;
		}

	}

	/**
	 * Calculates the destination rect dstRect from the width and height of the
	 * view (viewWidth, viewHeight).
	 * 
	 * And calculates the src rect srcRect from the bitmap, the width and height
	 * of the view, and zoom.
	 * 
	 * Also enforces some restraints on the zoom parameter.
	 * 
	 */
	private void updateRects() {

		/*
		 * Determine dstRect. We want to maximize the amount of space used in
		 * the view for the bitmap.
		 */

		float imageBitmapRatio = (float) bitmapWidth / (float) bitmapHeight;

		int dstWidth, dstHeight;

		// Letterboxes the bitmap into the view. For example, a 1920x1080 bitmap (ratio 1.78) in a
		// 1000x1000 view gives dst 1000x562 with top 219.
		if (imageBitmapRatio < (float) viewWidth / (float) viewHeight) {
			dstHeight = viewHeight;
			dstWidth = (int) (imageBitmapRatio * dstHeight);
		} else {
			dstWidth = viewWidth;
			dstHeight = (int) (dstWidth / imageBitmapRatio);
		}

		// Zooming grows dst until it fills the view. Any zoom of 1 or below is forced back to 1.
		if (zoom > 1) {
			dstWidth = Math.min(viewWidth, (int) (dstWidth*zoom));
			dstHeight = Math.min(viewHeight, (int) (dstHeight*zoom));
		} else {
			zoom = 1;
		}

		dstRect.left = (viewWidth - dstWidth) / 2;
		dstRect.top = (viewHeight - dstHeight) / 2;
		dstRect.right = dstRect.left + dstWidth;
		dstRect.bottom = dstRect.top + dstHeight;

		/*
		 * Determine srcRect: it keeps the aspect ratio of dstRect, and the side
		 * that limits it is the bitmap side divided by zoom.
		 */
		float destBitmapRatio = (float) dstWidth / (float) dstHeight;
		int destWidth, destHeight;
		// srcRect takes dstRect's aspect ratio so the image is not stretched. Continuing the
		// example at zoom 2, dst is 1000x1000 with ratio 1 < 1.78, so src is 960x960.
		if (destBitmapRatio > imageBitmapRatio) {
			// Height from the bitmap, width from the ratio
			destHeight = (int) (bitmapHeight / zoom);
			destWidth = (int) (destBitmapRatio * destHeight);
		} else {
			// Width from the bitmap, height from the ratio
			destWidth = (int) (bitmapWidth / zoom);
			destHeight = (int) (destWidth / destBitmapRatio);
		}
		// srcRect is centred here without bounds checks. Callers that move the centre or change
		// zoom run clampRect afterwards.
		srcRect.left = centerX - (destWidth / 2);
		srcRect.top = centerY - (destHeight / 2);

		srcRect.right = srcRect.left + destWidth;
		srcRect.bottom = srcRect.top + destHeight;
	}

	/**
	 * Set maximum zoom level
	 */
	public void setMaxZoom(float maxZoom) {
		// The next fitToView overwrites this with its own computed value.
		this.maxZoom = maxZoom;
	}

	/**
	 * Null is ignored. A bitmap of the same size keeps the current zoom and pan; a new size refits
	 * the view.
	 */
	public void setBitmap(Bitmap bp) {
		if (bp == null) {
			return;
		}
		synchronized (MySurfaceView3.class) {
			this.bitmap = bp;

			if (bitmapHeight != bitmap.getHeight()
					|| bitmapWidth != this.bitmap.getWidth()) {
				// Bitmap has changed. Default to fit bitmap to view.
				bitmapHeight = bitmap.getHeight();
				bitmapWidth = bitmap.getWidth();
				fitToView();
				// Refresh drawing
				redraw();
			} else {
				// Bitmap same size. Don't change zoom.
				redraw();
			}
		}
	}

	private void redraw() {

		synchronized (MySurfaceView3.class) {
			// lockCanvas returns null while the surface is not ready, and that frame is skipped.
			// Callers already hold the same lock, which is reentrant.
			Canvas canvas = getHolder().lockCanvas();
			if (canvas != null) {
				if (null != bitmap) {
					canvas.drawColor(Color.GRAY);
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
				}
				getHolder().unlockCanvasAndPost(canvas);
			} 
		}

	}

	/** Change what part of the bitmap is loaded into the view */
	private void drag(MotionEvent event) {
		synchronized (MySurfaceView3.class) {
			PointF touch = new PointF();
			touch.set(event.getX(), event.getY());

			// The delta is in view pixels, but it moves the centre in bitmap pixels, unscaled by
			// zoom. The centre moves against the finger.
			int deltaX = (int) touch.x - (int) lastTouch.x;
			int deltaY = (int) touch.y - (int) lastTouch.y;

			lastTouch = touch;

			// Shift center x and y coordinates based off touch delta
			centerX -= deltaX;
			centerY -= deltaY;

			clampRect();
			redraw();
		}

	}

	/** Change the zoom level from the change in finger spacing */
	private void zoomBy(MotionEvent event) {

		synchronized (MySurfaceView3.class) {
			float distance = getFingerSpacing(event);

			// Zoom scales by the change in spacing since the last event. For example, spacing
			// going from 100 to 150 turns zoom 2 into 3, capped at maxZoom. lastDistance comes
			// from ACTION_POINTER_DOWN.
			float dZoom = distance / lastDistance;
			lastDistance = distance;

			zoom *= dZoom;

			// Don't zoom in/out more than bounds
			zoom = Math.max(1f, Math.min(zoom, maxZoom));

			// Sizes must be recomputed before clamping, because clampRect keeps the current
			// srcRect size.
			updateRects();
			clampRect();
			redraw();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Determines the touch mode (drag or zoom) and stores initial touch
		// positions
		// For drag, stores the touch point
		// For zoom, stores the initial distance between points
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			PointF touch = new PointF();
			touch.set(event.getX(), event.getY());
			lastTouch = touch;
			touchMode = 1; // drag
			break;
		case MotionEvent.ACTION_POINTER_DOWN:

			float distance = getFingerSpacing(event);
			// Fingers 10px or closer do not start zoom mode, which keeps lastDistance from being a
			// tiny divisor.
			if (distance > 10f) {
				touchMode = 2; // zoom
				lastDistance = distance;
			}

			break;
		// Lifting any finger ends the gesture. The remaining finger will not drag until a new
		// ACTION_DOWN.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0; // none
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				drag(event);
			} else if (touchMode == 2 && event.getPointerCount() != 1) {
				// getFingerSpacing needs a second pointer
				zoomBy(event);
			}
			break;
		}
		// Returning true keeps the MOVE and UP events of the gesture coming.
		return true;
	}

	/**
	 * Reads pointer indices 0 and 1, so the event must carry at least two pointers.
	 */
	private float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Every surface size change refits the bitmap and loses the zoom.
		synchronized (MySurfaceView3.class) {
			dstRect.set(0, 0, width, height);
			viewHeight = height;
			viewWidth = width;
			fitToView();
			if (this.bitmap != null) {
				redraw();
			}
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
