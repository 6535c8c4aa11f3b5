/*
 * Holds the custom permission name strings that guard access to the player's web view, download,
 * player, receiver, service and provider components.
 */
package com.lenovo.zebra.player;

public final class Manifest {
    /**
     * Each value is the package name followed by ".permission." and an access name.
     */
    public static final class permission {
        public static final String ACCESS_WEBVIEW = "com.lenovo.zebra.player.permission.ACCESS_WEBVIEW";
        public static final String ACCESS_DOWNLOAD = "com.lenovo.zebra.player.permission.ACCESS_DOWNLOAD";
        public static final String ACCESS_PLAYER = "com.lenovo.zebra.player.permission.ACCESS_PLAYER";
        public static final String ACCESS_RECEIVER = "com.lenovo.zebra.player.permission.ACCESS_RECEIVER";
        public static final String ACCESS_SERVICE = "com.lenovo.zebra.player.permission.ACCESS_SERVICE";
        public static final String ACCESS_PROVIDER = "com.lenovo.zebra.player.permission.ACCESS_PROVIDER";
    }
}
