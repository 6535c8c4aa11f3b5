// Stand-in for the Sophix patching service (not served): there is no patch server, so it only reports "no patch" to the listener.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {

    private static final int CODE_REQ_NOUPDATE = 6;
    private static final SophixManager INSTANCE = new SophixManager();

    private PatchLoadStatusListener mListener;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores its argument in this stub, as do the next three setters, whereas the real
     * SophixManager uses these settings when it loads patches.
     */
    public SophixManager setContext(Application application) {
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        return this;
    }

    public SophixManager setAesKey(String aesKey) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        mListener = listener;
        return this;
    }

    public void initialize() {
        reportNoPatch();
    }

    public void queryAndLoadNewPatch() {
        reportNoPatch();
    }

    public void cleanPatches() {
    }

    private void reportNoPatch() {
        if (mListener != null) {
            mListener.onLoad(0, CODE_REQ_NOUPDATE, "no patch", 0);
        }
    }
}
