/*
 * A single step of a VideoView animation given the elapsed time dt; it returns true while the
 * animation should keep running.
 */
package com.zalrerix.lelink2.player.vw;

public interface Animation {
    boolean update(VideoView videoView, long dt);
}
