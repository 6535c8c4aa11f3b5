/*
 * Receives pinch-zoom begin, scale and end events with their pivot points, and supplies a Context.
 */
package com.zalrerix.lelink2.player;

import android.content.Context;

public interface ZoomDetectorHost {
    void onZoomView(float scale, float pivotX, float pivotY);

    void onScaleBegin(float pivotX, float pivotY);

    void onScaleEnd();

    Context getContext();
}
