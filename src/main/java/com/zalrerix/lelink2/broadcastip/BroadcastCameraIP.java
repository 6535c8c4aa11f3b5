/*
 * Gives one lazily created shared instance through a synchronized getter, and callers invoke the
 * class's four native methods on it.
 */
package com.zalrerix.lelink2.broadcastip;

public class BroadcastCameraIP {
    private static BroadcastCameraIP instance;

    /**
     * Synchronizing the getter stops two threads from each creating an instance.
     */
    public static synchronized BroadcastCameraIP getInstance() {
        if (instance == null) instance = new BroadcastCameraIP();
        return instance;
    }

    public native int StartScanLocalCamera(String netMask, String macAddress);

    public native void EndScanCamera();

    public native void GloablScanCamera(String number, String password);

    public native String GetCameraIp(String macAddress);

}
