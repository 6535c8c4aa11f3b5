// Stand-in for libVLC 2.x's LibVLC (a renderer): keeps the player state in fields and draws nothing.
package org.videolan.libvlc;

public class LibVLC {

    /** libvlc_state_t values. */
    private static final int STATE_NOTHING_SPECIAL = 0;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_STOPPED = 5;

    private int mState = STATE_NOTHING_SPECIAL;

    public int getPlayerState() {
        return mState;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public void stop() {
        mState = STATE_STOPPED;
    }

    public void detachSurface() {
    }

    public void destroy() {
        mState = STATE_NOTHING_SPECIAL;
    }
}
