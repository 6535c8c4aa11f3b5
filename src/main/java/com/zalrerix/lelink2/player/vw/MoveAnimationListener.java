/*
 * Receives the x and y distance for each step of a move animation.
 */
package com.zalrerix.lelink2.player.vw;

public interface MoveAnimationListener {
    void onMove(float distanceX, float distanceY);
}
