package com.zalrerix.lelink2.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Sharing through the WeChat open SDK (links, with a 100x100 thumbnail) and, for local files and
 * Weibo, through the system share intents of Share. scene: 0 WeChat friend, 1 timeline.
 */
public class ShareHelper {

    /** Created and registered once, with the first caller's activity. */
    private static IWXAPI wxApi = null;

    private Activity activity = null;
    private Share share = null;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        this.share = new Share(activity);
    }

    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, Share.appID);
            boolean register = wxApi.registerApp(Share.appID);
            LogUtil.error("lelink", "register weixin is " + register);
        }
        return wxApi;
    }

    public boolean shareToWeibo(String url, String msg, boolean addUrl) {
        return share.shareWeiBo(url, msg, addUrl);
    }

    public boolean shareImageToWeibo(String imagePath, String msg, boolean addUrl) {
        return share.shareWeiBo(imagePath, msg, addUrl);
    }

    public boolean shareImagesToWeibo(String msg, File... files) {
        return share.shareMultiplePictureToWeibo(msg, files);
    }

    public boolean shareFilesToWeibo(String msg, File... files) {
        return share.shareMultiplePictureToWeibo(msg, files);
    }

    public boolean shareImagesToWeixin(int scene, File... files) {
        return share.shareMultiplePictureToWX(scene, files);
    }

    public boolean shareFilesToWeixin(int scene, File... files) {
        return share.shareMultiplePictureToWX(scene, files);
    }

    /** Shares one local file (picture or video). */
    public boolean shareToWeixin(int scene, String filePath) {
        return share.shareVideoToWX(scene, filePath);
    }

    public boolean shareVideoToWeixin(int scene, String filePath) {
        return share.shareVideoToWX(scene, filePath);
    }

    /** Shares a video link; imageUrl is a local path or an http(s) address of the thumbnail. */
    public boolean shareToWeixin(String videoUrl, String imageUrl, int scene, String title, String description) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        video.videoLowBandUrl = videoUrl;
        return send(new WXMediaMessage(video), imageUrl, scene, title, description);
    }

    /** Shares a web page link, with its thumbnail as in shareToWeixin. */
    public boolean shareToWeChat(String webpageUrl, String imageUrl, int scene, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        return send(new WXMediaMessage(webpage), imageUrl, scene, title, description);
    }

    /**
     * False when WeChat is not installed. A local thumbnail is read at once and the result of the
     * send is returned; a remote one is fetched in the background and true is returned at once.
     */
    private boolean send(final WXMediaMessage msg, String imageUrl, final int scene, String title, String description) {
        if (!LVUtil.uninstallSoftware(activity, "com.tencent.mm")) {
            return false;
        }
        msg.title = title;
        msg.description = description;
        if (imageUrl == null || !imageUrl.startsWith("http")) {
            if (imageUrl != null && new File(imageUrl).exists()) {
                msg.thumbData = thumbnail(BitmapFactory.decodeFile(imageUrl));
            }
            return getWxApi().sendReq(request(msg, scene));
        }
        new AsyncTask<String, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(String... params) {
                InputStream in = null;
                try {
                    in = new URL(params[0]).openStream();
                    return thumbnail(BitmapFactory.decodeStream(in));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(byte[] thumbData) {
                msg.thumbData = thumbData;
                getWxApi().sendReq(request(msg, scene));
            }
        }.execute(imageUrl);
        return true;
    }

    private static SendMessageToWX.Req request(WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        return req;
    }

    /** The bitmap scaled to 100x100 as PNG bytes; null for a null bitmap. */
    private static byte[] thumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        if (thumb != bitmap) {
            bitmap.recycle();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, output);
        thumb.recycle();
        return output.toByteArray();
    }
}
