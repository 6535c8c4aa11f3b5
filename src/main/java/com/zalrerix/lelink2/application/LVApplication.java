/*
 * Sets up the process at start. It loads a native library, starts Sophix hot-patching and crash
 * reporting, derives the storage and cache paths, applies the red theme, and creates the API
 * client and snapshot manager. It also copies the app version into ApiConfig.localName. Static
 * fields hold process-wide state: the context and the two paths (null until onCreate), player
 * configs, camera types and status counters.
 */
package com.zalrerix.lelink2.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.base.ThemeManager;
import com.zalrerix.lelink2.context.AppContextHolder;
import com.zalrerix.lelink2.entity.CameraType;
import com.zalrerix.lelink2.player.VideoConfig;
import com.zalrerix.lelink2.util.DeviceIdUtil;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LVApplication extends FApplication {

    private static String storagePath;
    private static File cacheDir;

    static {
        // Runs on first class load, before onCreate. A missing library makes System.loadLibrary
        // throw UnsatisfiedLinkError.
        System.loadLibrary("scanlocalcameraip");
    }

    public long lastTimestamp = 0;
    public long timeOffset = 0;
    /**
     * Each band allows 120 above its base. Below 3000, up to 120 passes; 3000 to 4999 passes only
     * up to 3120; 5000 and above passes up to 5120. So 100 and 3100 pass, while 200, 3200 and 4000
     * fail.
     */
    public boolean isTimeOffsetValid(){
        if(timeOffset < 3000){
            if(timeOffset > 120){
                return false;
            }else{
                return true;
            }
        }else if(timeOffset < 5000){
            if(timeOffset > 3120){
                return false;
            }else{
                return true;
            }
        }else{
            if(timeOffset > 5120){
                return false;
            }else{
                return true;
            }
        }
    }

    private static Context appContext;
    /**
     * Static and public, so every class in the process shares them; they start empty or at zero.
     */
    public static List<VideoConfig> players = new ArrayList<>();
    public static List<CameraType> cameraTypes = new ArrayList<>();
    public static int playerStateCode=0;
    public static int playerStatusCode=0;
    public static int streamState =0;
    public static int streamStatusCode=0;
    public static int scanState=0;
    public static int scanProgress=0;
    public static int scanCount=0;
    public static int scanErrorCount=0;
    public static int scanRetryCount=0;
    public static int scanTimeoutCount=0;
    public static int scanFoundCount=0;
    /**
     * Returns null until onCreate has run.
     */
    public static File getAppCacheDir() {
        return cacheDir;
    }

    @Override
    public void onCreate() {
        initFlag = false;
        super.onCreate();
        initSophix();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // storagePath must be set before cacheDir, which is built from it: a path p gives cache
        // dir p + "/cache/".
        storagePath = DeviceIdUtil.getDeviceId(this);
        AppContextHolder.setAppName(storagePath);
        cacheDir = new File(storagePath + "/cache/");
        appContext = getApplicationContext();
        ThemeManager.getInstance(getApplicationContext()).setTheme(ApiConfig.Theme.THEME_RED);
      // The returned instance is discarded; the call only makes sure the client exists early.
      ApiClient.getInstance();
        SnapshotManager.getInstance().setContext(this.getApplicationContext());
        PackageManager pm = getPackageManager();
        PackageInfo info;
        // If the lookup fails, ApiConfig.localName keeps its previous value.
        try {
            info = pm.getPackageInfo(getPackageName(),0);
            ApiConfig.localName=info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getStoragePath() {
        return storagePath;
    }

    public static Context getAppContext() {
        return appContext;
    }


    private void initSophix(){
        String appVersion = "1.0.0";
        try {
            appVersion = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
        }

        SophixManager.getInstance().setContext(this)
                .setAppVersion(appVersion)
                .setAesKey(null)
                .setEnableDebug(false)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        LogUtil.error("LVApplication", "Mode:" + mode
                                + " Code:" + code
                                + " Info:" + info
                                + " HandlePatchVersion:" + handlePatchVersion);
                        // Only code 13 acts, clearing patches; all other codes stop at the log
                        // line.
                        if (code == 1) {
                        } else if (code == 12) {
                        } else if (code == 13) {
                            SophixManager.getInstance().cleanPatches();
                        }
                    }
                }).initialize();
        // Called after initialize, so the manager is fully configured before it looks for a patch.
        SophixManager.getInstance().queryAndLoadNewPatch();
    }
}
