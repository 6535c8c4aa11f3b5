/*
 * Integer codes for a player's states: uninitialised, prepared, playing and paused.
 */
package com.zalrerix.lelink2.audio;

public interface PlayState
{
    // play status
    public final static int MPS_UNINIT      = 0;
    public final static int MPS_PREPARE     = 1;
    public final static int MPS_PLAYING     = 2;
    public final static int MPS_PAUSE       = 3;
}
