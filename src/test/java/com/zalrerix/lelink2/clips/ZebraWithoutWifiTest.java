package com.zalrerix.lelink2.clips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.zebra.MMMedia;
import com.lenovo.zebra.utils.MMUtils;
import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Date;

/** The zebra downloader off Wi-Fi, in a process of its own as on a phone (the downloader's singletons outlive a test). */
@RunWith(AppTestRunner.class)
public class ZebraWithoutWifiTest {

    @Test
    public void refusedWithoutWifi() throws Exception {
        ZebraDownloadTest zebra = new ZebraDownloadTest();
        AppHost host = zebra.phone(false);
        MMMedia media = ZebraDownloadTest.clip("13980000502", new Date());
        zebra.service.startDownload(media);
        assertTrue(Clips.until(host, () -> zebra.heard.contains("cancel 1")));
        assertEquals(null, ZebraDownloadTest.row(host, MMUtils.generateDownloadId(media.getPlayUrl()), "status"));
    }
}
