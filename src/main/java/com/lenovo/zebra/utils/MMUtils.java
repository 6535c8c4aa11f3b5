/*
 * Static helpers for a video app: native library loading gated on a CPU feature read from
 * /proc/cpuinfo, date and play-time formatting, connectivity checks, HTTP downloads of files and
 * bitmaps, cache-path and file management, direct-buffer and unit conversions, and
 * content-provider reads and writes for history, favorites and follows. The class holds no
 * instance state; the only mutable shared state is the lazily created StringBuilder and Formatter
 * pair used by formatPlayTime. Downloads go from downloadAndSave or downloadBitmap through
 * getAndroidHttpClient, then into saveToFile or BitmapFactory, and the client is shut down in a
 * finally block. Cache paths come from hashing a URL with generateDownloadId(String) and placing
 * the id under a videocache folder on the path given by MMDeviceUtils. Favorite and follow rows
 * are inserted from media fields as ContentValues and looked up by id, source and type together,
 * but removed by id alone.
 */
package com.lenovo.zebra.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.lenovo.zebra.MMEpisode;
import com.lenovo.zebra.MMMedia;
import com.lenovo.zebra.MMVideoSite;
import com.lenovo.zebra.MMVideoType;
import com.lenovo.zebra.MMZebraDB;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EncodingUtils;

/**
 * 工具类
 */
public final class MMUtils {

    private static final String TAG = "MMUtils";

    /**
     * Browser-style user agent sent as an explicit User-Agent header on every request in
     * downloadAndSave and downloadBitmap, and also passed to AndroidHttpClient.newInstance when a
     * Context is available.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/536.11 (KHTML, like Gecko) Ubuntu/12.04 Chromium/20.0.1132.47 Chrome/20.0.1132.47 Safari/536.11";

    /**
     * Fixed Referer value, added only to requests whose URL contains the host substring checked in
     * the download methods; all other requests go out without a Referer.
     */
    private static final String REFERER = "http://video.baidu.com/v?word=%B0%D7%B7%A2%C4%A7%C5%AE%B4%AB&ct=301989888&rn=20&pn=0&db=0&s=0&oq=%B0%D7%B7%A2&fbl=800&f=3&rsp=0";

    /**
     * Launches the player screen through an implicit intent with the given action. The bundle
     * carries the command type under cmd_type, the media under media and, only when non-null, the
     * episode list under episode, so the receiver must treat a missing episode key as no list. Any
     * exception from startActivity, such as no activity handling the action, is printed and
     * swallowed, so the caller gets no signal of failure.
     */
    public static void startPlayer(Context context, MMMedia media,
            ArrayList<MMEpisode> episodeList, int type) {
        Intent intent = new Intent("com.lenovo.zebra.player.MM_WEBVIEW");
        Bundle bundle = new Bundle();

        bundle.putInt("cmd_type", type);
        bundle.putParcelable("media", media);
        if (episodeList != null) {
            bundle.putParcelableArrayList("episode",
                    episodeList);
        }

        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String CPUINFO_FILE = "/proc/cpuinfo";

    /**
     * Loads the zebra native library. On an ARM ABI it loads only when /proc/cpuinfo reports neon;
     * otherwise an UnsatisfiedLinkError is thrown, logged by the catch below and rethrown, so
     * callers see the same error type as for a missing library. Non-ARM ABIs skip the neon check
     * entirely.
     */
    public static void loadLibs() {
        try {

            if (isARM() && !isSupportNeon()) {
                throw new UnsatisfiedLinkError("Device don't support neon");
            }
            LogUtils.i(TAG, "load zebra.so");
            System.loadLibrary("zebra");
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e(TAG, "load so failed!");

            // Rethrowing keeps the failure fatal to the caller; the catch only adds a log line.
            throw e;
        }
    }

    private static final String FEATURES = "Features";

    /**
     * Parses /proc/cpuinfo into a map from the text before the first run of colons to the text
     * after it, both trimmed. A line such as "Features : half thumb neon" gives key Features and
     * value "half thumb neon". Keys repeated once per core, such as processor, keep the value from
     * the last line read. On an IOException the map holds whatever lines were read before it,
     * possibly none.
     */
    public static HashMap<String, String> getCpuInfo() {
        HashMap<String, String> localMap = new HashMap<String, String>();
        try {
            FileReader fr = new FileReader(CPUINFO_FILE);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            String str;

            while ((str = localBufferedReader.readLine()) != null) {
                // The regex splits on one or more colons; any further fields are joined back
                // without the colons, so "a: b:c" yields key a and value "bc". A blank line yields
                // an empty key mapped to an empty value.
                String[] arrayOfString = str.split(":+");
                String key = arrayOfString[0].trim();
                String value = "";
                for (int i = 1; i < arrayOfString.length; i++) {
                    value += arrayOfString[i];
                }

                value = value.trim();

                localMap.put(key, value);
            }

            localBufferedReader.close();
            LogUtils.v(TAG, localMap.toString());

        } catch (IOException e) {
            LogUtils.e(TAG, "Get cpuInfo error");
        }
        return localMap;
    }

    private static final String NEON = "neon";

    /**
     * True only when the Features entry contains the lowercase substring neon; an empty map, a
     * missing Features entry, or a different letter case all give false.
     */
    public static boolean isSupportNeon() {
        boolean isSupport = false;
        HashMap<String, String> hashMap = getCpuInfo();

        if (hashMap.size() != 0) {
            String str = hashMap.get(FEATURES);
            if (str != null && str.contains(NEON)) {
                isSupport = true;
            }
        }

        return isSupport;
    }

    /**
     * Classifies the ABI by its first three characters, upper-cased: "armeabi-v7a" and "arm64-v8a"
     * give ARM and return true, while "x86" gives X86 and "mips" gives MIP, which only log and
     * return false. Build.CPU_ABI must be at least three characters long, as substring throws
     * otherwise.
     */
    public static boolean isARM() {
        boolean ret = false;
        String productCpuAbi = Build.CPU_ABI;
        LogUtils.e(TAG, "CPU_ABI is" + productCpuAbi);
        String arc = productCpuAbi.substring(0, 3).toUpperCase();
        LogUtils.e(TAG, "arc is" + arc);

        if (arc.equals("ARM")) {
            LogUtils.e(TAG, "ARM Detected");
            ret = true;
        } else if (arc.equals("MIP")) {
            LogUtils.e(TAG, "MIPS Detected ");
        } else if (arc.equals("X86")) {
            LogUtils.e(TAG, "x86 Detected ");
        }
        return ret;
    }

    /**
     * Charset used to decode bytes read from assets and from private app files.
     */
    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Chunk size in bytes for each read in the saveToFile copy loop.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Returns the cookie string the process-wide WebView CookieManager holds for url, or null when
     * none is stored for it.
     */
    public static String getCookie(Context cx, String url) {
        String cookie = CookieManager.getInstance().getCookie(url);
        return cookie;
    }

    /**
     * Maps null to the empty string and returns any other value unchanged.
     */
    public static String formatString(String src) {
        return src == null ? "" : src;
    }

    /**
     * Pattern shared by formatDateTime and str2DateLong, so a formatted value parses back to the
     * same instant at whole-second precision.
     */
    private static final String DATE_TIEM_STR_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats epoch milliseconds in the default time zone and locale, building a new
     * SimpleDateFormat on each call. For example 0 renders as 1970-01-01 00:00:00 when the default
     * zone is UTC.
     */
    public static String formatDateTime(long timeStamp) {
        Date returnDate = new Date();
        returnDate.setTime(timeStamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                DATE_TIEM_STR_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(returnDate);
    }

    /**
     * Output buffer reused by every formatPlayTime call; created lazily together with mFormatter,
     * which writes into it.
     */
    private static StringBuilder mFormatBuilder;

    /**
     * Formatter bound to mFormatBuilder, using the default locale at the time of its first
     * creation; its toString returns the builder's contents.
     */
    private static Formatter mFormatter;

    /**
     * Splits milliseconds into hours, minutes and whole seconds, dropping leftover milliseconds.
     * For 3723500 ms: hours = 1, rest = 123500, minutes = 2, rest = 3500, seconds = 3, giving
     * 1:02:03. Hours are not capped at 24, so 90000000 ms gives 25:00:00.
     */
    public static String formatPlayTime(long timeMs) {
        int minutes = 0;
        int seconds = 0;
        int hours = (int) (timeMs / 3600000L);
        int rest = (int) (timeMs % 3600000L);
        // When the remainder is zero, minutes and seconds keep their initial 0.
        if (rest > 0) {
            minutes = rest / 60000;
            rest %= 60000;
            if (rest > 0) {
                seconds = rest / 1000;
            }
        }

        // Builder and formatter are created together on first use; mFormatter is assigned only
        // inside this branch, so it always writes into the current builder.
        if (mFormatBuilder == null) {
            if (mFormatBuilder == null) {
                mFormatBuilder = new StringBuilder();
            }
            mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        }

        // The Formatter appends to the builder, so the previous result must be cleared before each
        // format or successive strings would accumulate.
        mFormatBuilder.setLength(0);
        return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                .toString();
    }

    /**
     * Inverse of formatDateTime: parses from position 0 with the shared pattern in the default
     * zone and returns epoch milliseconds. Text after a complete match is ignored. When the text
     * does not match, parse returns null and getTime throws a NullPointerException, so callers
     * must pass a value in yyyy-MM-dd HH:mm:ss form.
     */
    public static long str2DateLong(String strDate) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                DATE_TIEM_STR_FORMAT, Locale.getDefault());
        Date strtodate = simpleDateFormat.parse(strDate, pos);
        return strtodate.getTime();
    }

    /**
     * 监听网络状况变化
     */
    public static void registerNetworkChangedReceiver(Context context,
            MMNetworkChangedReceiver receiver) {
        // Subscribes to the system connectivity-change broadcast.
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        receiver.setRegisterReceiver(true);
        try {
            // Exceptions from registration are printed and not rethrown.
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消监听网络状况变化
     */
    public static void unregisterNetworkChangedReceiver(Context context,
            MMNetworkChangedReceiver receiver) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that and any other exception is printed and does not propagate to the
            // caller.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从assets 文件夹中读取文本内容
     */
    public static String getFromAssets(Context context, String assetsPath) {
        // The method returns the empty string when the asset cannot be opened or read, since
        // result is replaced only after a read completes; the buffer is sized from available() and
        // decoded as UTF-8.
        String result = "";
        InputStream in = null;

        try {
            in = context.getResources().getAssets()
                    .open(assetsPath);
            // 获取文件的字节数
            int lenght = in.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            result = EncodingUtils.getString(buffer, CHARSET_UTF8);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 生成下载ID
     */
    public static long generateDownloadId() {
        // The id is the current wall-clock time in milliseconds, so two calls within the same
        // millisecond return the same id.
        return System.currentTimeMillis();
    }

    /**
     * Derives a non-negative id from the key's String.hashCode. The int is widened to long before
     * negation, so even Integer.MIN_VALUE becomes 2147483648 instead of staying negative; results
     * range from 0 to 2147483648. Equal keys always give the same id, distinct keys can collide,
     * and a null key throws NullPointerException.
     */
    public static long generateDownloadId(String md5Key) {
        long hashCode = md5Key.hashCode();
        if (hashCode < 0) {
            hashCode *= -1;
        }
        return hashCode;
    }

    /**
     * 生成缓存路径
     */
    public static String generateDownloadPath(String url) {
        // The id is 0 only when the url hashes to 0; then no path is built and null is returned,
        // so callers must check for null.
        long id = generateDownloadId(url);
        String path = null;
        if (id > 0) {
            // The result has the form sdcard path + /zebra/videocache/ + id, with no trailing
            // slash.
            path = MMDeviceUtils.getInstance().getSDCardPath()
                    + "/zebra/videocache/" + id;
        }
        return path;
    }

    /**
     * 生成本地播放路径
     */
    public static String generateLocalPath(long id) {
        // Same cache directory as generateDownloadPath but with a trailing slash and taking the id
        // directly; passing generateDownloadId(url) gives the folder generateDownloadPath(url)
        // names for a non-zero id.
        return MMDeviceUtils.getInstance().getSDCardPath()
                + "/zebra/videocache/" + id + "/";
    }

    /**
     * 重命名后删除文件或文件夹及其下所有内容
     */
    public static void deleteAllFilesOfDirAfterRename(File path) {
        // Deletes path after first moving it aside to a sibling named Del_ plus the current
        // milliseconds in the same parent. Once the rename succeeds the original name is free, so
        // a new file or folder can be created there while the old contents are removed. If the
        // rename fails, deletion falls back to deleteAllFilesOfDir on the original path. A missing
        // path is a no-op.
        if (!path.exists()) {
            return;
        }

        String newFilePath = path.getParent() + File.separator + "Del_"
                + System.currentTimeMillis();

        LogUtils.e(TAG, "deleteAllFilesOfDir() ===> newFilePath = ("
                + newFilePath + ")");

        File file = new File(newFilePath);

        if (!path.renameTo(file)) {
            deleteAllFilesOfDir(path);
            return;
        }

        // A renamed plain file needs a single delete; the recursive pass below runs only for
        // directories.
        if (file.isFile()) {
            if (!file.delete()) {
                LogUtils.e(TAG, "delete failed");
            }
            return;
        }

        // Each child goes through the recursive deleter before the renamed directory itself, since
        // File.delete fails on a non-empty directory.
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAllFilesOfDir(files[i]);
        }

        if (!file.delete()) {
            LogUtils.e(TAG, "delete failed");
        }

        // The garbage-collection request is reached only on the directory branch; the file and
        // fallback branches return earlier.
        System.gc();
    }

    /**
     * 删除文件夹下所有文件或文件夹
     */
    public static void deleteAllFilesOfDir(File path) {
        // Recursive depth-first delete: a file is deleted directly; for a directory, every child
        // is deleted first and then the directory itself. Failures are logged and the walk
        // continues, so the tree can be left partly removed with no error reported to the caller.
        // A missing path is a no-op.
        if (!path.exists()) {
            return;
        }
        if (path.isFile()) {
            if (!path.delete()) {
                LogUtils.e(TAG, "delete failed");
            }
            return;
        }

        File[] files = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAllFilesOfDir(files[i]);
        }

        if (!path.delete()) {
            LogUtils.e(TAG, "delete failed");
        }
    }

    /**
     * 创建文件夹
     */
    public static boolean createFolder(String folder) {

        // Creates the folder and any missing parents. Returns true when the path already exists,
        // even if it is a regular file, and false when mkdirs fails or throws.
        File file = new File(folder);
        if (!file.exists()) {
            try {
                if (!file.mkdirs()) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    /**
     * 创建文件
     */
    public static boolean createFile(String filePath) {
        File file = new File(filePath);
        return createFile(file);
    }

    /**
     * 创建文件
     */
    public static boolean createFile(File file) {
        // Creates an empty file without creating parent directories; a missing parent makes
        // createNewFile throw IOException and the method return false. An existing path, whether
        // file or directory, returns true and is left untouched.
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查网络连接状态
     */
    public static boolean isNetworkAvailable(Context context) {
        // True only when an active network exists and reports connected; a missing
        // ConnectivityManager, no active network, or any exception all give false.
        boolean networkConnected = false;
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    networkConnected = mNetworkInfo.isConnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkConnected;
    }

    /**
     * 检查当前网络连接是否为手机(2G/3G/4G)网络
     */
    public static boolean is3GNetwork(Context context) {
        // Queries the mobile network type directly rather than the active network, and returns
        // true only when its state is CONNECTED; any exception gives false.
        boolean is3GNetConnected = false;
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo phoneNetState = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (phoneNetState != null
                        && phoneNetState.getState() == NetworkInfo.State.CONNECTED) {
                    is3GNetConnected = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is3GNetConnected;
    }

    /**
     * 检查当前网络连接是否为WIFI网络或Ethernet网络
     */
    public static boolean isWifiNetwork(Context context) {
        // Returns true when the Wi-Fi network is connected, or failing that when the Ethernet
        // network is; Ethernet is queried only if Wi-Fi is not connected.
        boolean isWifiNetConnected = false;
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mWifiNetState = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWifiNetState != null
                        && mWifiNetState.getState() == NetworkInfo.State.CONNECTED) {
                    isWifiNetConnected = true;
                } else {
                    NetworkInfo mEtherNetNetState = mConnectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                    if (mEtherNetNetState != null
                            && mEtherNetNetState.getState() == NetworkInfo.State.CONNECTED) {
                        isWifiNetConnected = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWifiNetConnected;
    }

    /**
     * 转换整型数组为IntBuffer
     */
    public static IntBuffer getIntBuffByArray(int[] temp) {
        // Allocates a direct buffer of 4 bytes per int, for example 12 bytes for 3 values, in the
        // device's native byte order so native code reading the memory sees the values as written.
        ByteBuffer vbb = ByteBuffer.allocateDirect(temp.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        IntBuffer mVerBuffer = vbb.asIntBuffer();
        mVerBuffer.put(temp);
        // put leaves the position at the end of the data; rewinding to 0 makes the whole array
        // readable, otherwise a reader would find nothing remaining.
        mVerBuffer.position(0);

        return mVerBuffer;
    }

    /**
     * 转换浮点型数组为FloatBuffer
     */
    public static FloatBuffer getFloatBuffByArray(float[] temp) {
        // Float counterpart of getIntBuffByArray, with the same 4-bytes-per-element sizing, native
        // order and rewind after the put.
        ByteBuffer vbb = ByteBuffer.allocateDirect(temp.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer mVerBuffer = vbb.asFloatBuffer();
        mVerBuffer.put(temp);
        mVerBuffer.position(0);

        return mVerBuffer;
    }

    /**
     * byte数组转换为ByteBuffer
     */
    public static ByteBuffer getByteBuffByArray(byte[] temp) {
        // One byte per element; byte order has no effect on single bytes, so none is set before
        // the put and rewind.
        ByteBuffer vbb = ByteBuffer.allocateDirect(temp.length);
        vbb.put(temp);
        vbb.position(0);
        return vbb;
    }

    /**
     * 从网络下载文件并保存到本地文件
     */
    public static void downloadAndSave(Context context, String url, String path) {
        // Wraps the path in a File and delegates; no directories are created here, so the parent
        // must already exist for the file to be opened.
        File mFile = new File(path);
        downloadAndSave(context, url, mFile);
    }

    /**
     * 从网络下载文件并保存到本地文件
     */
    public static void downloadAndSave(Context context, String url, File file) {
        // Downloads url with a single GET and streams the body into file only on HTTP 200; any
        // other status leaves file untouched. An empty or null url returns at once. IOExceptions
        // are printed, not thrown, so the caller cannot tell success from failure except by
        // inspecting the file.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AndroidHttpClient httpClient = null;
        InputStream inputStream = null;
        try {
            httpClient = getAndroidHttpClient(context);
            HttpGet mHttpGet = new HttpGet(url);
            mHttpGet.addHeader("User-Agent", USER_AGENT);
            mHttpGet.addHeader("Accept", "*/*");
            // Only URLs containing this host substring get the fixed Referer header.
            if (url.contains("baidu.com")) {
                mHttpGet.addHeader("Referer", REFERER);
            }

            // 发起请求
            HttpResponse mHttpResp = httpClient.execute(mHttpGet);
            if (mHttpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获取返回数据
                inputStream = mHttpResp.getEntity().getContent();
                saveToFile(inputStream, file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                // The client is shut down and closed in finally whether the request succeeded,
                // returned a non-200 status or threw.
                httpClient.getConnectionManager().shutdown();
                httpClient.close();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据URL从网络加载Drawable对象
     */
    public static Drawable downloadDrawable(Context context, String imgUrl) {
        // Returns null when downloadBitmap yields nothing, otherwise a BitmapDrawable wrapping the
        // decoded bitmap.
        Bitmap mBitmap = downloadBitmap(context, imgUrl);
        if (mBitmap != null) {
            return bitmap2Drawable(mBitmap);
        }
        return null;
    }

    /**
     * 根据URL从网络加载Bitmap对象
     */
    public static Bitmap downloadBitmap(Context context, String imgUrl) {
        // Returns null for an empty url, a non-200 status, an IOException, or a body BitmapFactory
        // cannot decode; otherwise the decoded bitmap. Request headers are the same as in
        // downloadAndSave.
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        Bitmap bitmap = null;
        AndroidHttpClient httpClient = null;
        InputStream inputStream = null;
        try {
            httpClient = getAndroidHttpClient(context);
            HttpGet mHttpGet = new HttpGet(imgUrl);
            mHttpGet.addHeader("User-Agent", USER_AGENT);
            mHttpGet.addHeader("Accept", "*/*");
            if (imgUrl.contains("baidu.com")) {
                mHttpGet.addHeader("Referer", REFERER);
            }

            // 发起请求
            HttpResponse mHttpResp = httpClient.execute(mHttpGet);
            if (mHttpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获取返回数据
                inputStream = mHttpResp.getEntity().getContent();
                bitmap = inputStream2Bitmap(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient.close();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 获取视频站点中文名称
     */
    public static String getSiteCn(Context context, String site) {
        // Builds an MMVideoSite from the site key and asks it for the name using the given
        // context.
        MMVideoSite videoSite = MMVideoSite.create(site);
        return videoSite.getSiteCn(context);
    }

    /**
     * InputStream转换成Bitmap
     */
    private static Bitmap inputStream2Bitmap(InputStream in) {
        // decodeStream returns null rather than throwing when the data is not a decodable image.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        return bitmap;
    }

    /**
     * Bitmap转换成Drawable
     */
    private static Drawable bitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * 将字节流保存到本地
     */
    private static void saveToFile(InputStream in, File out) {
        // Copies in to out in BUFFER_SIZE chunks, writing only the count each read returned, so
        // the final partial chunk is not padded. This method takes ownership of in and closes it
        // along with the wrapping streams. A FileNotFoundException from opening out, for example a
        // missing parent folder, is printed and nothing is written.
        FileOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        byte[] buf = new byte[BUFFER_SIZE];
        int read;
        try {
            inputStream = new BufferedInputStream(in);
            outputStream = new FileOutputStream(out);
            while ((read = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A download cut off partway leaves no truncated file behind.
            out.delete();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据手机分辨率从dp转成px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
        // 1.5, 11 dp gives 16.5 + 0.5 = 17.0, so 17 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机分辨率从px转成dip
     */
    public static int px2dip(Context context, float pxValue) {
        // Same rounding in the other direction: at density 1.5, 25 px gives 16.67 + 0.5 = 17.17,
        // so 17 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Reads a dimension resource as whole pixels, then converts it back to dp with px2dip, so the
     * result is in dp units and has been rounded twice.
     */
    public static int getLengthFromDimens(Context preView, int rid) {
        int dpValue = preView.getResources().getDimensionPixelSize(rid);
        return px2dip(preView, dpValue);
    }

    /**
     * Text size is converted with the display density through px2dip, giving a dp value rather
     * than a pixel size.
     */
    public static int getTextSizeFromDimens(Context context, int rid) {
        int textSize = context.getResources().getDimensionPixelSize(rid);
        return px2dip(context, textSize);
    }

    /**
     * With no Context the client is created with an empty user agent string; the download methods
     * also add User-Agent as an explicit request header.
     */
    private static AndroidHttpClient getAndroidHttpClient(Context context) {
        if (context == null) {
            return AndroidHttpClient.newInstance("");
        } else {
            return AndroidHttpClient.newInstance(USER_AGENT, context);
        }
    }

    /**
     * Same null-to-empty mapping as formatString.
     */
    public static String checkNull(String src) {
        return src == null ? "" : src;

    }

    /**
     * 判断是否已经收藏
     */
    public static Cursor hasFavorite(Context context, MMMedia media)
            throws Exception {
        // A row matches only when id, source and type all equal the media's values, each bound as
        // a string argument. The caller owns the returned cursor and must close it; its row count
        // tells whether the item is already stored, and ContentResolver.query may return null.
        String selection = "video_id = ? AND video_from = ? AND video_type = ?";
        String[] selectionArgs = new String[3];
        selectionArgs[0] = String.valueOf(media.getId());
        selectionArgs[1] = String.valueOf(media.getFrom());
        selectionArgs[2] = String.valueOf(media.getType());

        return context.getContentResolver().query(
                MMZebraDB.Favorite.CONTENT_URI, null, selection, selectionArgs,
                null);
    }

    /**
     * 判断是否已经订阅
     */
    public static Cursor hasSubscribe(Context context, MMMedia media)
            throws Exception {
        // Same three-column match as hasFavorite, run against the follow table; the caller must
        // close the cursor.
        String selection = "video_id = ? AND video_from = ? AND video_type = ?";
        String[] selectionArgs = new String[3];
        selectionArgs[0] = String.valueOf(media.getId());
        selectionArgs[1] = String.valueOf(media.getFrom());
        selectionArgs[2] = String.valueOf(media.getType());

        return context.getContentResolver().query(
                MMZebraDB.Follow.CONTENT_URI, null, selection, selectionArgs,
                null);
    }

    /**
     * 查询全部收藏
     */
    public static Cursor getFavoriteCount(Context context) throws Exception {
        // Returns every favorite row; the count is the cursor's row count, and the caller must
        // close the cursor.
        return context.getContentResolver().query(
                MMZebraDB.Favorite.CONTENT_URI, null, null, null, null);
    }

    /**
     * 查询全部订阅
     */
    public static Cursor getSubscribeCount(Context context) throws Exception {
        // Returns every follow row; as with getFavoriteCount, the caller reads the row count and
        // closes the cursor.
        return context.getContentResolver().query(MMZebraDB.Follow.CONTENT_URI,
                null, null, null, null);
    }

    /**
     * 添加收藏
     */
    public static Uri addFavorite(Context context, MMMedia media) {
        // Inserts the media as a favorite row; a null Uri means the insert threw or the provider
        // returned none.
        return addZebraFavorite(context, media);
    }

    /**
     * 添加订阅
     */
    public static Uri addFollow(Context context, MMMedia media) {
        // Inserts the media as a follow row; a null Uri signals failure the same way as
        // addFavorite.
        return addZebraFollow(context, media);
    }

    /**
     * 取消收藏
     */
    public static int removeFavorite(Context context, long id) {
        // Deletes by video_id alone, so every favorite with that id is removed whatever its source
        // or type, unlike the three-column lookup in hasFavorite. Returns the number of rows
        // removed, or -1 when the delete threw.
        return removeZebraFavorite(context, id);
    }

    /**
     * 取消订阅
     */
    public static int removeFollow(Context context, long id) {
        // Same id-only delete as removeFavorite, against the follow table.
        return removeZebraFollow(context, id);
    }

    /**
     * 增加历史记录
     */
    public static void addHistory(Context context, MMMedia media) {
        // Records playback history only when the media has a positive duration; otherwise it only
        // logs a warning. The outcome is logged, not returned to the caller.
        LogUtils.i(TAG, "addHistory() ===> duration = ("
                + media.getDuration() + ")");
        LogUtils.i(TAG, "addHistory() ===> from = ("
                + media.getFrom() + ")");
        if (media.getDuration() > 0) {
            Uri uri = addZebraHistory(context, media);
            if (uri != null) {
                LogUtils.i(TAG,
                        "addHistory() ===> insert into zebra player history success");
            } else {
                LogUtils.w(TAG,
                        "addHistory() ===> insert into zebra player history failed");
            }
        } else {
            LogUtils.w(TAG,
                    "addHistory() ===> insert into zebra player history failed");
        }
    }

    /**
     * Builds a history row from the media, including play URL, playback position, duration and
     * cookie, which the favorite and follow rows leave out. Column names such as cur_eposide are
     * used as spelled and must match the provider's columns. The English type name comes from the
     * numeric type through MMVideoType. Returns the inserted row's Uri, or null when the insert
     * threw.
     */
    private static Uri addZebraHistory(Context context, MMMedia media) {
        Uri uri = null;
        ContentValues cv = new ContentValues();
        // 根据当前视频来记录历史
        cv.put("video_id", media.getId());
        cv.put("video_from", media.getFrom());
        cv.put("video_type", media.getType());
        cv.put("video_type_en", MMVideoType.create(media.getType()).getTypeEn());
        cv.put("video_title", media.getTitle());
        cv.put("video_site", media.getSite());
        cv.put("video_thumb", media.getThumbUrl());
        cv.put("air_date", media.getAirDate());
        cv.put("web_url", media.getWebUrl());
        cv.put("play_url", media.getPlayUrl());
        cv.put("position", media.getPosition());
        cv.put("duration", media.getDuration());
        cv.put("cur_eposide", media.getCurEpisode());
        cv.put("video_sub_title", media.getSubTitle());
        cv.put("total_eposides", media.getTotalEpisodes());
        cv.put("follow", media.isFollowable());
        cv.put("cookie", media.getCookie());
        try {
            uri = context.getContentResolver().insert(
                    MMZebraDB.History.CONTENT_URI, cv);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.w(TAG,
                    "addZebraHistory() ===> insert into zebra player history failed");
        }

        return uri;
    }

    /**
     * Same columns as a history row minus play URL, position, duration and cookie; returns null
     * when the insert threw.
     */
    private static Uri addZebraFavorite(Context context, MMMedia media) {
        Uri uri = null;
        ContentValues cv = new ContentValues();
        // 根据当前视频来记录收藏
        cv.put("video_id", media.getId());
        cv.put("video_from", media.getFrom());
        cv.put("video_type", media.getType());
        cv.put("video_type_en", MMVideoType.create(media.getType()).getTypeEn());
        cv.put("video_title", media.getTitle());
        cv.put("video_site", media.getSite());
        cv.put("video_thumb", media.getThumbUrl());
        cv.put("air_date", media.getAirDate());
        cv.put("web_url", media.getWebUrl());
        cv.put("cur_eposide", media.getCurEpisode());
        cv.put("video_sub_title", media.getSubTitle());
        cv.put("total_eposides", media.getTotalEpisodes());
        cv.put("follow", media.isFollowable());

        try {
            uri = context.getContentResolver().insert(
                    MMZebraDB.Favorite.CONTENT_URI, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Same columns as the favorite row except that the follow flag is not stored.
     */
    private static Uri addZebraFollow(Context context, MMMedia media) {
        Uri uri = null;
        ContentValues cv = new ContentValues();
        // 根据当前视频来记录订阅
        cv.put("video_id", media.getId());
        cv.put("video_from", media.getFrom());
        cv.put("video_type", media.getType());
        cv.put("video_type_en", MMVideoType.create(media.getType()).getTypeEn());
        cv.put("video_title", media.getTitle());
        cv.put("video_site", media.getSite());
        cv.put("video_thumb", media.getThumbUrl());
        cv.put("air_date", media.getAirDate());
        cv.put("web_url", media.getWebUrl());
        cv.put("cur_eposide", media.getCurEpisode());
        cv.put("video_sub_title", media.getSubTitle());
	cv.put("total_eposides", media.getTotalEpisodes());

        try {
            uri = context.getContentResolver().insert(
                    MMZebraDB.Follow.CONTENT_URI, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Returns -1 only when the resolver call threw; 0 means no favorite row had that id.
     */
    public static int removeZebraFavorite(Context context, long id) {
        int result = -1;
        String whereClause = "video_id = ?";
        String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(id);
        try {
            result = context.getContentResolver().delete(
                    MMZebraDB.Favorite.CONTENT_URI, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same id-only delete against the follow table, with the same -1 result on an exception.
     */
    public static int removeZebraFollow(Context context, long id) {
        int result = -1;
        String whereClause = "video_id = ?";
        String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(id);
        try {
            result = context.getContentResolver().delete(
                    MMZebraDB.Follow.CONTENT_URI, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps an English type key to its numeric type through MMVideoType.
     */
    public static int getVideoTypeByEn(String typeEn) {
        return MMVideoType.create(typeEn).getType();
    }

    public static String getVideoEnByType(int type) {
        return MMVideoType.create(type).getTypeEn();
    }

    public static String getVideoCnByType(Context context, int type) {
        return MMVideoType.create(type).getTypeCn(context);
    }

    /**
     * Overload taking a Context: despite sharing a name with the int-returning version, this one
     * returns the localized type name for an English key.
     */
    public static String getVideoTypeByEn(Context context, String typeEn) {
        return MMVideoType.create(typeEn).getTypeCn(context);
    }


    /**
     * Writes message to a private app file, replacing any earlier content since MODE_PRIVATE does
     * not append. Bytes come from getBytes with the platform default charset, and readFileData
     * decodes them as UTF-8. Errors are printed and swallowed.
     */
    public static void writeFileData(Context context, String fileName, String message) {
        FileOutputStream fout = null;
        try { //创建输出流对象  
          fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
         // 将字符串转换为byte数组  
           byte[] bytes = message.getBytes();
         // 将byte数组中的数据写到文件中  
          fout.write(bytes);  
        } catch (FileNotFoundException e) {  
             e.printStackTrace();
        }catch (IOException e) {  
             e.printStackTrace(); 
        } finally {
            if (null != fout) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Reads the whole private file into a buffer sized by available() and decodes it as UTF-8.
     * Returns the empty string when the file does not exist or cannot be read.
     */
    public static String readFileData(Context context, String fileName){
        String res="";
        FileInputStream fin = null;
        try { //创建输入流对象  
            fin =context.openFileInput(fileName); 
            //获取文件的字节数  
            int length = fin.available(); 
            //创建byte数组  
            byte[] buffer = new byte[length];
            //将文件中的数据读到byte数组中 
            fin.read(buffer);  
            res = EncodingUtils.getString(buffer, CHARSET_UTF8);
        } catch(FileNotFoundException e) {
             e.printStackTrace();
        } catch (IOException e) {  
            e.printStackTrace();
        } finally {  
            if (null != fin) {  
                try {
                    fin.close(); 
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }
        return res;
   }    

    /**
     * Name of the shared data file; the same name is used for the private file and, under
     * webview/, for the asset copy.
     */
    public static String getCommonDataFile() {
        return "common.zebra";
    }

    public static String getCommonAssetsFile() {
        return "webview/" + getCommonDataFile();
    }

    /**
     * Prefixes any asset file name with the webview/ folder, as getCommonAssetsFile does for the
     * common file.
     */
    public static String getAssetsFile(String fileName) {
        return "webview/" + fileName;
    }

    /**
     * Builds a two-state background. StateListDrawable uses the first state set that matches, and
     * an empty set matches every state, so the pressed entry must be added before the default one;
     * reversed, the pressed drawable would never show.
     */
    public static StateListDrawable newSelector(Context context, Drawable idNormal,
            Drawable idPress) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_pressed
        }, idPress);
        bg.addState(new int[] {}, idNormal);
        return bg;
    }
}
