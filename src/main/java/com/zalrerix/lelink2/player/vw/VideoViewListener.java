/*
 * Receives a video view's scale, position and touch coordinates as they change.
 */
package com.zalrerix.lelink2.player.vw;

public interface VideoViewListener {
    void onScale(float scale);

    void onPosition(float x, float y);

    void onTouch(float x, float y);
}
