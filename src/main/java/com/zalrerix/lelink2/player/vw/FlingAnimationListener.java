/*
 * Receives each fling step's x and y movement, then a single completion call.
 */
package com.zalrerix.lelink2.player.vw;

public interface FlingAnimationListener {
    void onMove(float x, float y);

    void onComplete();
}
