package com.zalrerix.lelink2.player;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns two-finger pinches into zoom calls on its host. The factor it reports is absolute: it
 * starts at 1, multiplies with every pinch step and stays between MIN_ZOOM and MAX_ZOOM, so the
 * host can size the video from its base size times the factor.
 */
public class ZoomViewDetector {
	private static final float MIN_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 4.0f;

	private final ZoomDetectorHost host;
	private final ScaleGestureDetector detector;
	private float zoomFactor = MIN_ZOOM;

	public ZoomViewDetector(ZoomDetectorHost host) {
		this.host = host;
		this.detector = new ScaleGestureDetector(host.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {
						ZoomViewDetector.this.host.onScaleBegin(detector.getFocusX(), detector.getFocusY());
						return true;
					}

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomFactor *= detector.getScaleFactor();
						zoomFactor = Math.max(MIN_ZOOM, Math.min(zoomFactor, MAX_ZOOM));
						ZoomViewDetector.this.host.onZoomView(zoomFactor, detector.getFocusX(), detector.getFocusY());
						return true;
					}

					@Override
					public void onScaleEnd(ScaleGestureDetector detector) {
						ZoomViewDetector.this.host.onScaleEnd();
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * Back to the unzoomed factor, as when the screen turns and the video gets a new base size.
	 */
	public void reset() {
		zoomFactor = MIN_ZOOM;
	}
}
