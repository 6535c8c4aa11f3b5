/*
 * Checks the update manifest request and ApkUpdateThread. The manifest answers from
 * MineRoutes.release, the thread downloads to files/kanjiabo, stores the given md5 under key_md5,
 * and a kill recorded by ShadowProcess marks the end of a good download. A URL with no file behind
 * it leaves no file and records no kill.
 */
package com.zalrerix.lelink2.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ManifestRequest;
import com.zalrerix.lelink2.more.ApkUpdateThread;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowProcess;

import standin.MineRoutes;

@RunWith(AppTestRunner.class)
public class UpdateTest {

    /** The newer build the manifest names downloads, is kept by its md5 and handed to the installer. */
    @Test
    public void aNewerBuildDownloadsAndInstallsAndAMissingOneDoesNot() throws Exception {
        AppHost host = Mine.signedIn("13980000701");
        // Before MineRoutes.release is set, the manifest answers with result_code 4040.
        assertEquals(4040, Mine.call(host, new ManifestRequest("")).getInt("result_code"));
        File dir = new File(host.top().getFilesDir(), "kanjiabo");
        try {
            MineRoutes.releaseApk = "new build".getBytes();
            MineRoutes.release = new JSONObject().put("md5", "0f1e2d").put("version",
                    new JSONObject().put("versionCode", 2).put("versionName", "1.1.0").put("content", "修复问题"));
            JSONObject version = Mine.call(host, new ManifestRequest("")).getJSONObject("version");
            // The thread gets the manifest's url with ?r=0.5 appended, the target directory and
            // file name, and the md5 to keep.
            new ApkUpdateThread(version.getString("url") + "?r=0.5", dir.getPath(), "kjbAndroid.apk", host.top(), "0f1e2d").start();
            // This polls for up to 100 × 50 = 5000 ms and stops as soon as the kill is recorded.
            for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++) host.settle(50);
            assertArrayEquals(MineRoutes.releaseApk, Files.readAllBytes(new File(dir, "kjbAndroid.apk").toPath()));
            assertEquals("0f1e2d", ApiClient.getSettings(host.top()).getString("key_md5", ""));
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            MineRoutes.release = null;
        }
        // The recorded kill is cleared so the second download is judged on its own.
        ShadowProcess.clearKilledProcesses();
        new ApkUpdateThread("https://api.example/v1/mobile/android/none.apk", dir.getPath(), "old.apk", host.top(), "").start();
        host.settle(1500);
        // The missing none.apk leaves no old.apk and no kill.
        assertFalse(new File(dir, "old.apk").exists());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
