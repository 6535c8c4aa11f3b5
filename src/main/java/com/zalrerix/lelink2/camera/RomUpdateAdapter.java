/*
 * Lists firmware versions from a JSON array, one row each with a version label, a description, and
 * download and install buttons. Download starts a background thread that saves the file under the
 * external storage directory, then posts a message to messageHandler, which checks the file's MD5
 * against the row's "md5" field and relabels the button. Install first asks the camera over HTTP
 * on port 8080 whether it is free. On a "0" reply, another thread re-checks the MD5 and uploads
 * the file with the row's vendor, type and path fields. Both flows build the same local path from
 * downloadDir and the url, so install finds a file only if download saved it first.
 */
package com.zalrerix.lelink2.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseAdapter;
import com.zalrerix.lelink2.broadcastip.BroadcastCameraIP;
import com.zalrerix.lelink2.more.DownloadCallback;
import com.zalrerix.lelink2.more.FileDownloader;
import com.zalrerix.lelink2.util.HttpUploader;
import com.zalrerix.lelink2.util.MD5Util;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.ViewCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class RomUpdateAdapter extends LVBaseAdapter {

    private Context context;
    /**
     * Message codes for messageHandler: the download thread sends verifyMessageWhat after a
     * complete download, and the downloader's onError callback sends downloadFailWhat.
     */
    private final int verifyMessageWhat = 2; // 检测文件的MD5值是否与系统返回的MD5值相同 verify
    private final int downloadFailWhat = 3;// 下载文件失败
    private FinalHttp httpClient;
    /**
     * Passed to BroadcastCameraIP.GetCameraIp each time the install flow builds a camera URL, so a
     * later setCameraIp takes effect on the next install tap.
     */
    private String cameraIp = "";
    private String downloadDir = "";

    public RomUpdateAdapter(Activity activity, Handler handler) {
        super(activity, handler);
        this.context = activity;
        httpClient = new FinalHttp();
        // Download, verify and install all resolve a file as downloadDir + "/" + the part of the
        // url after its last '/', so these three places must keep building the same path.
        downloadDir = Environment.getExternalStorageDirectory() + "/lelink2/versions";
        // Created without a Looper argument, so it runs on the looper of the thread that
        // constructs the adapter; worker threads post here so that button changes are made on that
        // thread rather than on the download thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case verifyMessageWhat:
                        checkDownloadedMd5(msg);
                        break;
                    case downloadFailWhat:
                        onDownloadFailed(msg);
                        break;
                }
            }
        };
    }

    public void setCameraIp(String cameraIp) {
        this.cameraIp = cameraIp;
    }

    /**
     * 对下载完成的文件进行md5校验
     */
    private void checkDownloadedMd5(Message msg) {
        int position;
        // arg2 carries the row position and obj carries the row's download button, both set by the
        // download thread.
        position = msg.arg2;
        try {
            Button downloadBtn = (Button) msg.obj;
            JSONObject item = dataArray.getJSONObject(position);
            String randomNumber = item.optString("md5");
            String url = item.optString("url");
            // For a url ending in ".../roms/v2.bin" this gives "v2.bin"; for a url with no '/',
            // lastIndexOf returns -1 and the whole url is used.
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            // Hashes the saved file and compares it with the row's "md5" field as exact strings,
            // so letter case and format must match what MD5Util returns.
            String sourceFileMd5 = MD5Util.getFileMD5String(new File((downloadDir + "/" + fileName)));
            if (sourceFileMd5.equals(randomNumber)) {// 文件MD5值，与文件实际MD5值核对成功，则修改文件下载状态为“已下载”
                downloadBtn.setText("已下载！");
                downloadBtn.setClickable(false);
            } else {
                // On a mismatch the button stays clickable so the user can start the download
                // again.
                downloadBtn.setText("下载的文件MD5校验失败！");
                downloadBtn.setClickable(true);
            }
        } catch (JSONException e) {
            // A JSON or read error leaves the button showing whatever text it had before.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *  下载失败回调函数
     */
    private void onDownloadFailed(Message msg) {
        // Re-enables the button so another download can be started from it.
        Button button = (Button)msg.obj;
        button.setText("下载失败，请重试！");
        button.setClickable(true);
    }

    /**
     * Rows are recycled: a reused convertView keeps its child views, and the text, tags and
     * listeners below are set again for the new position on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lcrom_update_listitem, null);
        }
        try {
            final JSONObject item = dataArray.getJSONObject(position);
            ((TextView) ViewCache.findCachedView(convertView, R.id.tv_rom)).setText(item.optString("version"));
            ((TextView) ViewCache.findCachedView(convertView, R.id.content)).setText(item.optString("content"));
            final Button downloadBtn = (Button) ViewCache.findCachedView(convertView, R.id.btn_download);
            final Button installBnt = (Button) ViewCache.findCachedView(convertView, R.id.btn_install);
            // The position is stored on the button so the click handler reads the row it belongs
            // to at click time.
            downloadBtn.setTag(R.id.rom_update_pos, position);
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer tag = (Integer) view.getTag(R.id.rom_update_pos);
                    try {
                        JSONObject item = dataArray.getJSONObject(tag);
                        final String url = item.optString("url");
                        final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                        // Download and verification run off the calling thread; results reach the
                        // buttons only through messageHandler.
                        final Thread thread = new Thread() {
                            private FileDownloader fileDownloader;
                            DownloadCallback downloadCallback = new DownloadCallback() {
                                @Override
                                public void onError(String message) {
                                    Message msg = messageHandler.obtainMessage(downloadFailWhat, downloadBtn);
                                    messageHandler.sendMessage(msg);
                                }
                            };
                            @Override
                            public void run() {
                                fileDownloader = new FileDownloader();
                                File downDir = new File(downloadDir);// 固件保存的本地目录
                                try {
                                    int length = fileDownloader.download(url, downDir, fileName, downloadCallback);
                                    // Verification is requested only when the returned byte count
                                    // equals the downloader's content length and is not zero; a
                                    // short or empty download posts no verify message.
                                    if (length == fileDownloader.getContentLength() && length != 0) {
                                        Message msg = messageHandler.obtainMessage();
                                        msg.what = verifyMessageWhat;
                                        msg.arg2 = position;
                                        msg.obj = downloadBtn;
                                        messageHandler.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    // Exceptions thrown by the download are only printed and post
                                    // no message from here.
                                    e.printStackTrace();
                                }
                                super.run();
                            }
                        };
                        thread.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The install button carries the whole row object, which the upload thread reads back
            // from the clicked view.
            installBnt.setTag(R.id.rom_update_pos, item);
            installBnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Asks the camera, resolved through BroadcastCameraIP from cameraIp, whether
                    // an upgrade may start now.
                    final String url = "http://" + BroadcastCameraIP.getInstance().GetCameraIp(cameraIp) + ":8080/chkupgrade";
                    httpClient.get(url, new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            // Only a body of exactly "0" goes on to upload; any other reply shows
                            // the busy toast.
                            if (t.toString().equals("0")) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        JSONObject item = (JSONObject) view.getTag(R.id.rom_update_pos);
                                        String url = item.optString("url");
                                        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                                        String ip = BroadcastCameraIP.getInstance().GetCameraIp(cameraIp);
                                        File file = new File(downloadDir + "/" + fileName);
                                        String expectedMd5 = item.optString("md5");
                                        String md5;
                                        try {
                                            md5 = MD5Util.getFileMD5String(file);
                                        } catch (IOException e) {
                                            //无法计算本地文件的MD5时，不进行升级
                                            e.printStackTrace();
                                            return;
                                        }
                                        // A file whose MD5 differs from the row's "md5" is not
                                        // uploaded, and no message is shown.
                                        if (!md5.equals(expectedMd5)) {
                                            return;
                                        }
                                        String urlStr = "http://" + ip + ":8080/upgradebin";
                                        // Form fields for the upgrade upload: reboot is always
                                        // "true", and md5 is the hash just computed, which equals
                                        // the row's value at this point.
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("reboot", "true");
                                        params.put("vendor", item.optString("romvendor"));
                                        params.put("type", item.optString("romtype"));
                                        params.put("md5", md5);
                                        params.put("path", item.optString("rompath"));
                                        Map<String, File> files = new HashMap<String, File>();
                                        files.put("file", file);
                                        try {
                                            // Runs on this background thread; a failed upload is
                                            // only printed.
                                            HttpUploader.upload(urlStr, params, files, null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        super.run();
                                    }
                                }.start();
                            } else {
                                ToastUtil.showToast(context, "当前摄像机有数据正在传输，请稍候再试！");
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // Shown when the pre-check request itself fails, as distinct from a
                            // busy reply.
                            ToastUtil.showToast(context, "获取数据失败！");
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // A null array and an empty array both give zero rows.
        if (dataArray == null || dataArray.length() == 0) {
            return 0;
        } else {
            return dataArray.length();
        }
    }
}
