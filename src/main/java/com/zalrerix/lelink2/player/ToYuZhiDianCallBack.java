/*
 * Callback given a file id, which PicEditAdapter calls when a thumbnail is tapped outside edit
 * mode.
 */
package com.zalrerix.lelink2.player;

public interface ToYuZhiDianCallBack {
    public void run(String fileId);
}
