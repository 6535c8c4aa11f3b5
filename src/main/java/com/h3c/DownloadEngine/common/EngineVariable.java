package com.h3c.DownloadEngine.common;

import android.content.Context;

/**
 * Settings shared by the download engine.
 */
public class EngineVariable {
    /** Context the engine reads the network state with. */
    public static Context g_Context = null;

    /** Most tasks that download at the same time (0 to 3). */
    public static int MAX_TASK_COUNT = 3;

    /** 0: download on any network; 1: download only on Wi-Fi. */
    public static int SUPPORT_NETWORK_TYPE = 0;
}
