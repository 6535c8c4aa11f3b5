/*
 * Receives zoom progress with its pivot point on each step, then a completion call.
 */
package com.zalrerix.lelink2.player.vw;

public interface ZoomAnimationListener {
    void onZoom(float progress, float pivotX, float pivotY);

    void onComplete();
}
