/*
 * Shares links, videos and images from an Activity to WeChat, QQ and Weibo. It either builds send
 * intents aimed at the target app or fills Tencent SDK request objects. The WeChat and QQ SDK
 * handles are static and created lazily, so every Share instance reuses the Activity that first
 * created them. Public methods return true once a request or intent has been dispatched, not when
 * the share completes. QQ results arrive later as toasts from qqShareListener, and downloaded
 * thumbnails are attached and sent later on the UI thread.
 */
package com.zalrerix.lelink2.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Share {
    /**
     * Match the nType values tested in shareVideoToWX and shareMultiplePictureToWX, where 0 picks
     * the friend share screen and 1 the timeline screen.
     */
    public static final int SHARE_WEIXIN_MODEL_FRIEND = 0;
    public static final int SHARE_WEIXIN_MODEL_TIMELINE = 1;

    public static final int SHARE_QQ_MODEL_FRIEND = 1;
    public static final int SHARE_QQ_MODEL_TIMELINE = 1;

    public static final String SHARE_TO_WEIXIN_MODEL = "share_weixin_model";
    public static final String SHARE_TO_QQ_MODEL = "share_QQ_model";

    public static final int SHARE_WEIBO = 2;

    /**
     * Passed to both createWXAPI and registerApp in getWXAPI.
     */
    public static final String appID = "YOUR_WX_APP_ID";//应用APPID
    public static final String appSecret = "YOUR_WX_APP_SECRET";//应用Secret

    /**
     * Static, so one SDK handle is shared by every Share instance and keeps the Activity it was
     * created with.
     */
    private static IWXAPI iwxapi = null;

    private Activity activity = null;

    public Share(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates and registers the handle on the first call only; the registerApp result is only
     * logged, so a failed registration still returns the handle.
     */
    public IWXAPI getWXAPI() {
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(activity, appID);// 微信
            boolean register = iwxapi.registerApp(appID);
            LogUtil.error("lelink", "register weixin is " + register);
        }
        return iwxapi;
    }

    /**
     * Static like iwxapi, so the Activity passed to createInstance on first use stays tied to this
     * handle.
     */
    private static Tencent mTencent = null;

    private Tencent getQQAPI() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        }
        return mTencent;
    }

    /**
     * 调用新浪的分享透传接口
     *
     * @param url 本地图片路径
     * @param msg
     */
    public boolean shareWeiBo(String url, String msg, boolean bAddUrl) {
        // Scans handlers of SEND with image/png for a package name containing the Weibo package
        // string; if several match, the last one wins because weiboIntent is overwritten on each
        // pass. Returns true only when a match exists and the chooser was started.
        boolean bRes = false;
        Intent weiboIntent = null;
        Intent it = new Intent("android.intent.action.SEND");
        it.setType("image/png");
        List<ResolveInfo> resInfo = activity.getPackageManager()
                .queryIntentActivities(it, 0);
        if (!resInfo.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo info : resInfo) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo.packageName.contains("com.sina.weibo")) {
                    Intent targeted = new Intent(Intent.ACTION_SEND);
                    targeted.setType("image/*");
                    weiboIntent = targeted;
                    targeted.setPackage(activityInfo.packageName);
                    targetedShareIntents.add(targeted);
                }
            }
        }

        if (weiboIntent != null) {
            // With bAddUrl the path is appended with no separator, e.g. msg "Look " and url
            // "/sdcard/a.png" give the text "Look /sdcard/a.png".
            if (!bAddUrl) {
                weiboIntent.putExtra("android.intent.extra.TEXT", msg);
            } else {
                weiboIntent.putExtra("android.intent.extra.TEXT", msg + url);
            }
            // url is treated as a local file path; a null url sends the text alone.
            if (url != null) {
                Uri uri = Uri.fromFile(new File(url));

                weiboIntent.putExtra("android.intent.extra.STREAM", uri);
            }
            // Wrapped in a chooser with a fixed title, even though the intent already names the
            // one matched package.
            activity.startActivity(Intent.createChooser(weiboIntent, "\u5206\u4eab\u5230"));
            bRes = true;
        }
        return bRes;
    }

    /**
     * 调用新浪的分享接口，分享多图
     *
     * @param msg   分享的字符串
     * @param files 待分享图片的绝对路径
     */
    public boolean shareMultiplePictureToWeibo(String msg, File... files) {
        boolean bRes = false;

        Intent weiboIntentMult = null;
        Intent it = new Intent("android.intent.action.SEND_MULTIPLE");
        it.setType("image/*");
        List<ResolveInfo> resInfo = activity.getPackageManager()
                .queryIntentActivities(it, 0);
        if (!resInfo.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo info : resInfo) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo.packageName.contains("com.sina.weibo")) {
                    Intent targeted = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    targeted.setType("image/*");
                    weiboIntentMult = targeted;
                    targeted.setPackage(activityInfo.packageName);
                    targetedShareIntents.add(targeted);
                }
            }
        }

        if (weiboIntentMult != null) {
            weiboIntentMult.putExtra("android.intent.extra.TEXT", msg);
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (File f : files) {
                imageUris.add(Uri.fromFile(f));
            }
            weiboIntentMult.putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM, imageUris);
            activity.startActivity(Intent.createChooser(weiboIntentMult, "\u5206\u4eab\u5230"));
            bRes = true;
        }
        return bRes;
    }

    /**
     * 通过微信SDK分享视频链接，附带缩略图
     *
     * @param webpageUrl 视频地址
     * @param imageUrl   缩略图的本地路径或网络地址
     * @param scene      分享场景
     */
    public boolean shareToWXBySDK(String webpageUrl, String imageUrl,
                                  int scene, String title, String description) {
        // Returns false without trying when LVUtil.uninstallSoftware reports false for the
        // package; otherwise the thumbnail source picks one of three paths: none, a local file, or
        // a download.
        boolean bret = true;
        String mPackageName = "com.tencent.mm";
        bret = LVUtil.uninstallSoftware(activity, mPackageName);
        if (!bret) {
            return false;
        }

        try {

            // The same URL fills both the normal and the low-bandwidth video fields.
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = webpageUrl;
            video.videoLowBandUrl = webpageUrl;
            LogUtil.info("sharetoWX", "sharetoWX with url " + webpageUrl);

            final WXMediaMessage msg = new WXMediaMessage(video);
            msg.title = title;
            msg.description = description;
            // 设置缩略图
            if (imageUrl != null) {
                // Any string not starting with http is treated as a local path, so https addresses
                // also take the download branch below.
                if (!imageUrl.startsWith("http")) {
                    File f = new File(imageUrl);
                    if (f != null && f.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
                        // createScaledBitmap forces exactly 100x100 without keeping the aspect
                        // ratio, e.g. a 400x200 image is squeezed to 100x100.
                        int maSize = 100; // 缩放成100x100的缩略图
                        if (bitmap != null) {
                            Bitmap maBitmap = Bitmap.createScaledBitmap(bitmap,
                                    maSize, maSize, true);
                            // The full-size bitmap is recycled right after scaling; the scaled
                            // copy is recycled inside bmpToByteArray.
                            bitmap.recycle();
                            msg.thumbData = bmpToByteArray(maBitmap, true);
                        }
                    }
                    // A missing or undecodable file still sends the message, just without
                    // thumbData; the transaction id is "webpage" followed by the current
                    // millisecond count.
                    final SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = scene;
                    bret = getWXAPI().sendReq(req);
                    return bret;
                }
                // Downloads on a background thread and sends from onPostExecute on the UI thread,
                // so the method returns true before the request is made and the later sendReq
                // result is dropped.
                new AsyncTask<String, String, Bitmap>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Bitmap doInBackground(String... params) {
                        // A malformed URL or read error is only printed, which leaves thumbBmp
                        // null.
                        String thumbUrl = params[0];
                        Bitmap thumbBmp = null;
                        try {
                            InputStream in = new URL(thumbUrl).openStream();
                            try {
                                Bitmap bmp = BitmapFactory.decodeStream(in);
                                if (bmp != null) {
                                    thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100,
                                            true);
                                    bmp.recycle();
                                }
                            } finally {
                                in.close();
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return thumbBmp;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // A null result from a failed download or decode gives null thumbData, so
                        // the share still goes out without a thumbnail.
                        msg.thumbData = bmpToByteArray(result, true);

                        final SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "webpage"
                                + String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = scene;
                        getWXAPI().sendReq(req);
                        super.onPostExecute(result);
                    }
                }.execute(imageUrl);
            } else {
                // With no thumbnail source, the sendReq result is returned directly.
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = scene;
                return getWXAPI().sendReq(req);
            }
            return true;
        } catch (Exception e) {
            // Exceptions on this thread while building or sending are reported as false; failures
            // inside the AsyncTask do not reach this return.
            return false;
        }
    }

    /**
     * 通过微信SDK分享网页链接，附带缩略图
     */
    public boolean shareToWXWebObjBySDK(String webpageUrl, String imageUrl,
                                        int scene, String title, String description) {
        // Same three-way thumbnail flow and return rules as shareToWXBySDK, but the message wraps
        // a web page object holding only the page URL.
        boolean bret = true;
        String mPackageName = "com.tencent.mm";
        bret = LVUtil.uninstallSoftware(activity, mPackageName);
        if (!bret) {
            return false;
        }
        try {

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;

            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            // 设置缩略图
            if (imageUrl != null) {
                if (!imageUrl.startsWith("http")) {
                    File f = new File(imageUrl);
                    if (f != null && f.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
                        int maSize = 100;
                        if (bitmap != null) {
                            Bitmap maBitmap = Bitmap.createScaledBitmap(bitmap,
                                    maSize, maSize, true);
                            bitmap.recycle();
                            msg.thumbData = bmpToByteArray(maBitmap, true);
                        }
                    }
                    final SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = scene;
                    bret = getWXAPI().sendReq(req);
                    return bret;
                }
                // As in shareToWXBySDK, true is returned before the downloaded thumbnail is
                // attached and the request is sent.
                new AsyncTask<String, String, Bitmap>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Bitmap doInBackground(String... params) {
                        String thumbUrl = params[0];
                        Bitmap thumbBmp = null;
                        try {
                            InputStream in = new URL(thumbUrl).openStream();
                            try {
                                Bitmap bmp = BitmapFactory.decodeStream(in);
                                if (bmp != null) {
                                    thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100,
                                            true);
                                    bmp.recycle();
                                }
                            } finally {
                                in.close();
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return thumbBmp;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        msg.thumbData = bmpToByteArray(result, true);

                        final SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "webpage"
                                + String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = scene;
                        getWXAPI().sendReq(req);
                        super.onPostExecute(result);
                    }
                }.execute(imageUrl);
            } else {
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = scene;
                return getWXAPI().sendReq(req);
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 调用微信的sdk接口，分享本地视频到朋友或者朋友圈
     *
     * @param nType 0 微信好友 1 微信朋友圈
     * @param url   视频地址
     */
    public boolean shareVideoToWX(int nType, String url) {
        // Uses no SDK call: an explicit intent goes straight to a named share screen in the
        // package chosen by nType, and any nType other than 0 or 1 returns false.
        boolean bRes = false;
        Intent intent = new Intent();
        ComponentName comp = null;
        String mPackageName = "com.tencent.mm";
        boolean bret;
        bret = LVUtil.uninstallSoftware(activity, mPackageName);
        if (bret) {
            if (nType == 1) {
                comp = new ComponentName(mPackageName,
                        "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            } else if (nType == 0) {
                comp = new ComponentName(mPackageName,
                        "com.tencent.mm.ui.tools.ShareImgUI");
            } else {
                return false;
            }
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("*/*");
            Uri uri = Uri.fromFile(new File(url));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // startActivity throws ActivityNotFoundException if the named component is absent, and
            // this method does not catch it.
            activity.startActivity(intent);
            bRes = true;
        }
        return bRes;
    }

    /**
     * 调用微信的sdk接口，分享本地图片到朋友或者朋友圈
     *
     * @param nType 0 微信好友 1 微信朋友圈
     * @param files 本地文件路径
     */
    public boolean shareMultiplePictureToWX(int nType, File... files) {
        boolean bRes = false;
        Intent intent = new Intent();
        ComponentName comp = null;
        String mPackageName = "com.tencent.mm";
        boolean bret;
        bret = LVUtil.uninstallSoftware(activity, mPackageName);
        if (bret) {
            if (nType == 1) {
                comp = new ComponentName(mPackageName,
                        "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            } else if (nType == 0) {
                comp = new ComponentName(mPackageName,
                        "com.tencent.mm.ui.tools.ShareImgUI");
            } else {
                return false;
            }
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (File f : files) {
                imageUris.add(Uri.fromFile(f));
            }
            intent.putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM, imageUris);
            activity.startActivity(intent);
            bRes = true;
        }
        return bRes;
    }

    /**
     * 调用腾讯的sdk接口，分享图文到qq
     *
     * @param nType    分享类型，为1时分享到qq
     * @param weburl   视频在线地址
     * @param imageurl 视频pic
     * @param title    视频title
     */

    public boolean shareToQQ(String weburl, String imageurl, int nType, String title, String summary) {
        // nType is stored in the bundle as req_type and also chooses which SDK call is made.
        Bundle params = new Bundle();
        params.putInt("req_type", nType);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", weburl);
        params.putString("imageUrl", imageurl);
        // Only nType 1 triggers a share; the method returns true for any nType, and the outcome is
        // reported later through qqShareListener.
        if (nType == 1) {
            getQQAPI().shareToQQ(activity, params, qqShareListener);
        } else if (nType == SHARE_QQ_MODEL_TIMELINE) {
            getQQAPI().shareToQzone(activity, params, qqShareListener);
        }
        return true;

    }

    /**
     * Created per instance, so toasts use this Share's Activity; each callback only shows a toast,
     * and onError appends the SDK's error message.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showToast(activity, "QQ\u5206\u4eab\u88ab\u53d6\u6d88\uff01");
        }

        @Override
        public void onComplete(Object response) {
            ToastUtil.showToast(activity, "QQ\u5206\u4eab\u6210\u529f\uff01");
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.showToast(activity, "QQ\u5206\u4eab\u5931\u8d25\uff01" + e.errorMessage);
        }

    };


    /**
     * Returns null for a null bitmap, otherwise lossless PNG bytes, since the quality value of 100
     * does not affect PNG. With needRecycle true the bitmap is recycled after compressing, so
     * callers must not draw it again.
     */
    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
