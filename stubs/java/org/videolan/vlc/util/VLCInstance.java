// Stand-in for VLC's VLCInstance (not served): the player's context holder; there is no native VLC instance to release.
package org.videolan.vlc.util;

import android.content.Context;

public class VLCInstance {

    public static Context mContext;

    public static void releaseVLC() {
    }
}
