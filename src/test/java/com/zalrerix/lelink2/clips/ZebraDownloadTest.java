/*
 * Drives the zebra download service as the player would: phone sets up network and storage, starts
 * and binds the service, and records every listener callback as a short word in heard. clip
 * creates an account, a session and a camera in the cloud store and builds an MMMedia whose play
 * URL carries that session. The test then follows one download through failure, pause, resume,
 * completion and removal, reading the provider's row with row and the callbacks in heard. Status,
 * progress and the local folder all come from that row, looked up by the id MMUtils derives from
 * the play URL.
 */
package com.zalrerix.lelink2.clips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.lenovo.zebra.IMMDownloadService;
import com.lenovo.zebra.MMDownloadListener;
import com.lenovo.zebra.MMMedia;
import com.lenovo.zebra.download.MMDownloadService;
import com.lenovo.zebra.utils.MMUtils;
import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.ClipsRoutes;
import standin.CloudStandIn;
import standin.Store;

/** The zebra video downloader: its service (download.MMDownloadService), its rows (download.MMDownloadProvider) and the native zebra library. */
@RunWith(AppTestRunner.class)
public class ZebraDownloadTest {
    /**
     * The provider's download table; row queries it by download_id.
     */
    static final Uri ROWS = Uri.parse("content://com.lenovo.zebra.player.download.provider/download");
    /**
     * Listener callbacks add to this list while polling checks read it, so the list is
     * synchronized.
     */
    final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Null until onServiceConnected runs, which is why phone settles after bindService before
     * using it.
     */
    IMMDownloadService service;

    /**
     * A phone on Wi-Fi with its storage mounted, the service started as the player app starts it, and bound.
     * Robolectric says every phone is armeabi-v7a, and the machine's /proc/cpuinfo (x86, or arm64 with "asimd")
     * never names "neon", so MMUtils.loadLibs would refuse the zebra library on any machine: the phone here
     * has the ABI of the library built for it, which is not a 32-bit ARM one.
     */
    AppHost phone(boolean wifi) throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        // The downloader needs mounted external storage to write the clip.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is Wi-Fi or mobile data; ZebraWithoutWifiTest passes false and
        // expects the download cancelled with reason 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AppHost host = new AppHost().start();
        host.top().startService(new Intent(host.top(), MMDownloadService.class).setAction("com.lenovo.zebra.player.MM_SERVICE"));
        // Gives the started service time to be created before it is bound.
        host.settle(300);
        host.top().bindService(new Intent(host.top(), MMDownloadService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is in the same process, so queryLocalInterface returns the service's
                // own interface object.
                service = (IMMDownloadService) binder.queryLocalInterface(IMMDownloadService.Stub.DESCRIPTOR);
            }
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        host.settle(300);
        // Each callback appends a word, with the cancel reason or fail code joined to it, such as
        // "fail 404".
        service.registerDownloadListener(new MMDownloadListener.Stub() {
            public void onDownloadCancel(long id, int reason) { heard.add("cancel " + reason); }
            public void onDownloadWait(long id) { heard.add("wait"); }
            public void onDownloadStart(long id) { heard.add("start"); }
            public void onDownloadPause(long id) { heard.add("pause"); }
            public void onDownloadResume(long id) { heard.add("resume"); }
            public void onDownloadRemoveAll() { heard.add("removeAll"); }
            public void onDownloadProgress(long id, int progress) { heard.add("progress"); }
            public void onDownloadComplete(long id) { heard.add("complete"); }
            public void onDownloadRemove(long id) { heard.add("remove"); }
            public void onDownloadAdd(long id) { heard.add("add"); }
            public void onDownloadFail(long id, int errorCode) { heard.add("fail " + errorCode); }
        });
        return host;
    }

    /** A link to the clip that camera "<mobile>c" records at start: a plain-http link of the cloud stand-in. */
    static MMMedia clip(String mobile, Date start) throws Exception {
        Store.Account a = CloudStandIn.store().create();
        a.mobile = mobile;
        // The token from this session goes into the play URL, so the cloud accepts the download
        // request.
        String token = CloudStandIn.store().startSession(a);
        camera = new JSONObject().put("camera_id", mobile + "c").put("camera_name", "门口");
        CloudStandIn.store().cameras(a).put(mobile + "c", camera);
        MMMedia media = new MMMedia();
        media.setId(7);
        media.setTitle("门口");
        // The link is plain http on port 443, with the path clips/<id>/<id>_<yyyyMMddHHmmss>.mp4
        // followed by the session token.
        media.setPlayUrl("http://media.service.example:443/clips/" + mobile + "c/" + mobile + "c_"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(start) + ".mp4?token=" + token);
        return media;
    }

    /**
     * Set by clip, and later filled with a recording by the test; each call to clip replaces it.
     */
    static JSONObject camera;

    static String row(AppHost host, long id, String column) {
        // try-with-resources closes the cursor, and skips the close if query returned null.
        try (Cursor c = host.top().getContentResolver().query(ROWS, null, "download_id=?", new String[] { String.valueOf(id) }, null)) {
            // A missing row gives null, which the removal check relies on.
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    @Test
    public void addedFailsUntilTheClipIsThereThenPausedResumedAndDeleted() throws Exception {
        AppHost host = phone(true);
        Date start = new Date(System.currentTimeMillis() - 60000);
        MMMedia media = clip("13980000501", start);
        long id = MMUtils.generateDownloadId(media.getPlayUrl());
        // cmd_type 2 with the media extra adds the download through the service's start intent.
        host.top().startService(new Intent(host.top(), MMDownloadService.class).putExtra("cmd_type", 2).putExtra("media", media));
        // Nothing is recorded at that start yet, so the fetch fails with 404 and the row's status
        // reads "100".
        assertTrue(Clips.until(host, () -> "100".equals(row(host, id, "status")) && heard.contains("fail 404")));
        assertTrue(heard.contains("add") && heard.contains("start"));

        service.pauseDownload(id);
        assertTrue(Clips.until(host, () -> "3".equals(row(host, id, "status")) && heard.contains("pause")));

        // Recording a 300 s clip at the link's start time lets the resumed download find it.
        ClipsRoutes.record(camera, start, 300);
        service.resumeDownload(id);
        assertTrue(Clips.until(host, () -> "8".equals(row(host, id, "status")) && heard.contains("complete")));
        assertEquals("100", row(host, id, "progress"));
        File folder = new File(row(host, id, "local"));
        // The single file in the folder is 28 + 300 × 2048 = 614,428 bytes long for the 300-second
        // recording.
        assertEquals(28 + 300 * 2048, folder.listFiles()[0].length());

        service.removeDownload(id);
        // Removal deletes both the provider row, so row returns null, and the local folder.
        assertTrue(Clips.until(host, () -> row(host, id, "status") == null && heard.contains("remove")));
        assertFalse(folder.exists());
    }
}
