/*
 * Caches remote images as drawables in three layers: a URL-keyed map of soft references, JPEG
 * files in a thumbnail directory on external storage, and a network download on a miss.
 * prepareCachePath should run before any fetch, because it sets snapPath and cameraSnapPath, which
 * getLocalPath and the camera snapshot methods build paths from. fetchDrawable does blocking work,
 * so the fetchDrawableOnThread overloads run it on a new thread and hand the result back through a
 * Handler made on the calling thread. showSnapshot shows a local or default camera image at once,
 * then asks LVAPI for a fresh one and redraws when the reply arrives.
 */
package com.zalrerix.lelink2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.api.LVGetCameraSnapshot;
import com.zalrerix.lelink2.api.LVHttpResponse;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LVDrawableManager {
    
    /**
     * The single shared instance, created lazily by getInstance.
     */
    public static LVDrawableManager drawableManager = null;
    
    /**
     * Thumbnail directory relative to the external storage root. It becomes null when
     * prepareCachePath cannot create it.
     */
    private String snapPath = null;
    /**
     * Absolute path of the "lelink2" directory with a trailing slash, used as the prefix for
     * camera snapshot files. It stays empty until prepareCachePath creates or finds the thumbnail
     * directory.
     */
    private String cameraSnapPath = "";
    /**
     * In-memory cache keyed by URL. The soft references let the garbage collector drop drawables
     * under memory pressure, so every reader must check get() for null. The map is synchronized
     * because fetch threads and callers touch it concurrently.
     */
    private final Map<String, SoftReference<Drawable>> drawableMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

    /**
     * Private, so instances come only from getInstance.
     */
    private LVDrawableManager() {
    }

    /**
     * Chooses the thumbnail directory from the saved "snapPath" setting, or "/lelink2/thumbnails"
     * if none is saved. A missing directory is created. An existing one with more than 100 files
     * is deleted in the background and replaced by a directory named with a yyyy-MM-dd-HH-mm
     * timestamp suffix, and that new path is saved so later runs reuse it.
     */
    @SuppressLint("SimpleDateFormat")
    public void prepareCachePath(Context context) {
        SharedPreferences share = LVAPI.getSettings(context);
        snapPath = share.getString("snapPath", "/lelink2/thumbnails");
        
        LogUtil.info("LVDrawableManager", "current snap cache path before prepare" + snapPath);
        File file = new File(Environment.getExternalStorageDirectory(),snapPath);
        if(!file.exists()){
            boolean b = file.mkdirs();
            if(!b){
                snapPath =null;
            }else {
                File file2 = new File(Environment.getExternalStorageDirectory(), "/lelink2");
                cameraSnapPath = file2.getAbsolutePath() +"/";
            }
        }else {
            File file2 = new File(Environment.getExternalStorageDirectory(), "/lelink2");
            cameraSnapPath = file2.getAbsolutePath() +"/";
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
            File[] files = file.listFiles();
            // Once the directory holds 101 or more entries, the whole directory is dropped rather
            // than pruned, so every thumbnail has to be downloaded again.
            if(files.length>100){                
                deleteImageCache(file);
                snapPath = null; 
                snapPath = "/lelink2/thumbnails-" + sf.format(new Date());
                File np = new File(Environment.getExternalStorageDirectory(),snapPath);
                // The setting is written only when this call creates the new directory; if a
                // directory with the same timestamp already exists, the stored path is left
                // unchanged.
                if(!np.exists()){
                    boolean b = np.mkdirs();
                    if(!b){
                        snapPath =null;
                    }else if(LVAPI.getSettings(context)!= null){
                        LVAPI.getSettings(context).edit().putString("snapPath", snapPath).commit();
                    }
                }
            }
        }
    }

    /**
     * Deletes every file in f and then f itself on a new thread, so prepareCachePath does not
     * wait, and any failure is ignored. The files go first because File.delete succeeds on a
     * directory only once it is empty.
     */
    private void deleteImageCache(final File f) {
        // Delete the old cache directory in the background
        Runnable run = new Runnable() {
            public void run() {
                try {
                    File[] files = f.listFiles();
                    for(File f1: files) {
                        f1.delete();
                    }
                    f.delete();
                } catch (Exception e) {}
            }
        };
        new Thread(run).start();
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static LVDrawableManager getInstance() {
        if (drawableManager != null) {
            return drawableManager;
        } else {
            drawableManager = new LVDrawableManager();
            return drawableManager;
        }
    }

    /**
     * Looks up the URL in the memory map first, then in the disk file named by getLocalPath, and
     * finally downloads into that file and decodes it. Any drawable found after the map lookup is
     * put back into the map. Network and file I/O run on the calling thread, which is why UI code
     * goes through fetchDrawableOnThread. Returns null when the download or decoding fails, or
     * when any exception occurs.
     */
    public Drawable fetchDrawable(String urlString) {
        Drawable drawable = null;

        SoftReference<Drawable> drawableRef = drawableMap.get(urlString);
        if (drawableRef != null) {
            drawable = drawableRef.get();
            if (drawable != null) {
                return drawable;
            }
            // The referent was collected, so the stale entry is removed before the slower lookups
            // refill it.
            drawableMap.remove(urlString);
        }

        try {
            drawable = fetchFromLocal(urlString);
            if (drawable != null) {
                drawableRef = new SoftReference<Drawable>(drawable);
                drawableMap.put(urlString, drawableRef);
                return drawable;
            } else {
                // getLocalPath returns null if the directory cannot be made; download then returns
                // false and the result is null.
                String cachePath = getLocalPath(urlString);
                LogUtil.info("drawable manager", "download drawable source begin");
                boolean bSucess = download(urlString, cachePath);
                LogUtil.info("drawable manager", "download drawable source finished");
                if (bSucess) {
                    drawable = Drawable.createFromPath(cachePath);
                    if (drawable != null) {
                        drawableRef = new SoftReference<Drawable>(drawable);
                        drawableMap.put(urlString, drawableRef);
                        drawable = drawableRef.get();
                        return drawable;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            drawable = null;
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Copies the URL's stream into filename in 1024-byte chunks until read returns -1, then
     * returns true. Because these finally blocks return false when close throws, a close failure
     * replaces an earlier true.
     */
    private static boolean download(String urlString, String filename) {
        if (urlString != null && filename != null) {
            InputStream in = null;
            FileOutputStream out = null;

            try {
                URL url = new URL(urlString);
                in = url.openStream();

                if (in != null) {
                    out = new FileOutputStream(filename);
                    byte[] buf = new byte[1024];
                    int byteRead;
                    while ((byteRead = in.read(buf)) > -1) {
                        out.write(buf, 0, byteRead);
                    }
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    try {
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps a URL to a file in the thumbnail directory, named by Md5FileNameGenerator's hash plus
     * ".jpg", so the same URL always resolves to the same file. Creates the directory when needed
     * and returns null if that fails.
     */
    public String getLocalPath(String url) {
        LogUtil.info("LVDrawableManager", "current snap cache path after prepare" + snapPath);
        File file = new File(Environment.getExternalStorageDirectory(),snapPath);
        if(!file.exists()){
            boolean b = file.mkdirs();
            if(!b){
                return null;
            }
        }

        Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
        String base64Str = md5FileNameGenerator.generate(url);
        File tmpFile = new File(file, base64Str + ".jpg");
        return tmpFile.getAbsolutePath();
    }

    /**
     * Decodes the cached file for url if it exists. Returns null for a null url, a null path, an
     * absent file or an undecodable file.
     */
    private Drawable fetchFromLocal(String url) {
        if (url != null) {
            String cachePath = getLocalPath(url);
            if (cachePath != null) {
                File file = new File(cachePath);
                if (file.exists()) {
                    return Drawable.createFromPath(cachePath);
                }
            }
        }
        return null;
    }

    /**
     * On a memory-cache hit, sets imageView at once. Otherwise it fetches on a new thread and
     * posts the drawable, possibly null, to a Handler bound to the calling thread's Looper, which
     * sets the image there. The caller must therefore be on a thread with a Looper, normally the
     * UI thread.
     */
    @SuppressLint("HandlerLeak")
    public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
        SoftReference<Drawable> drawableRef = drawableMap.get(urlString);
        if (drawableRef != null) {
            Drawable drawable = drawableRef.get();
            if (drawable != null) {
                imageView.setImageDrawable(drawableRef.get());
                return;
            }
            drawableMap.remove(urlString);

        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageView.setImageDrawable((Drawable) message.obj);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                Drawable drawable = fetchDrawable(urlString);
                Message message = handler.obtainMessage(1, drawable);
                handler.sendMessage(message);
            }
        };
        thread.start();
    }

    /**
     * Same flow as the ImageView overload, but it sets the view's background instead of its image.
     */
    public void fetchDrawableOnThread(final String urlString, final View view) {
        SoftReference<Drawable> drawableRef = drawableMap.get(urlString);
        if (drawableRef != null) {
            Drawable drawable = drawableRef.get();
            if (drawable != null) {
                view.setBackgroundDrawable(drawableRef.get());
                return;
            }
            drawableMap.remove(urlString);

        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                view.setBackgroundDrawable((Drawable) message.obj);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                Drawable drawable = fetchDrawable(urlString);
                Message message = handler.obtainMessage(1, drawable);
                handler.sendMessage(message);
            }
        };
        thread.start();
    }

    /**
     * Forgets a URL in both layers: it clears and removes the soft reference, then deletes the
     * cached file. Errors, including a null path from getLocalPath, are swallowed.
     */
    public void removeImageCache(String urlString) {
        SoftReference<Drawable> drawableRef = drawableMap.get(urlString);
        if (drawableRef != null) {
            drawableRef.clear();
            drawableMap.remove(urlString);
        }

        try {
            String cachePath = getLocalPath(urlString);
            File file = new File(cachePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Like the ImageView overload, except that a failed fetch is replaced by the resource
     * nDefaultResID. That default is also cached under the URL, so later calls show it from memory
     * until removeImageCache runs or the collector drops it.
     */
    @SuppressLint("HandlerLeak")
    public void fetchDrawableOnThread(final String urlString, final ImageView imageView, final Context context, final int nDefaultResID) {
        SoftReference<Drawable> drawableRef = drawableMap.get(urlString);
        if (drawableRef != null) {
            Drawable drawable = drawableRef.get();
            if (drawable != null) {
                imageView.setImageDrawable(drawableRef.get());
                return;
            }
            drawableMap.remove(urlString);
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageView.setImageDrawable((Drawable) message.obj);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                Drawable drawable = fetchDrawable(urlString);
                if (drawable == null) {
                        //set bg from default
                        drawable = context.getResources().getDrawable(nDefaultResID);
                        SoftReference<Drawable> drawableRef = new SoftReference<Drawable>(drawable);
                        drawableMap.put(urlString, drawableRef);
                }
                Message message = handler.obtainMessage(1, drawable);
                handler.sendMessage(message);
            }
        };
        thread.start();
    }

    /**
     * Shows a cached or default camera snapshot right away, then requests a new one through LVAPI
     * with response code 1080. The view and camera id travel as extras so that
     * handleGetCameraSnapshot can redraw the same view. Must be called on a thread with a Looper,
     * because the Handler binds to it.
     */
    public void showSnapshot(String camera_id, View imageView) {
        setCameraLocalOrDefaultSnapshot(camera_id, imageView);

        Handler handler = new Handler() {
            @SuppressWarnings("unused")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1080:
                    handleGetCameraSnapshot(msg);
                    break;
                default:
                    break;
                }
            }
        };

        LVGetCameraSnapshot req = new LVGetCameraSnapshot(camera_id);
        LVHttpResponse resp = new LVHttpResponse(1080, 1);

        resp.putExtra("imageview", imageView);
        resp.putExtra("camera_id", camera_id);

        LVAPI.execute(handler, req, resp);
    }

    /**
     * Uses the big snapshot only if it was modified less than 24 hours ago, otherwise the small
     * one if it exists, otherwise returns null. The hour count uses integer division, so an age of
     * 23 h 59 min gives 23 and still qualifies, while 24 h does not. File names join
     * cameraSnapPath, the id and the suffix with no separator.
     */
    private Drawable findCameraLocalSnapshot(String camera_id) {
        Drawable drawable = null;
        if (camera_id != null) {
           
            String path_big = cameraSnapPath + camera_id + "snapshot_big.jpg";
            String path_small = cameraSnapPath + camera_id + "snapshot_small.jpg";

            File file_big = new File(path_big);
            File file_small = new File(path_small);

            boolean bBig = false;
            if (file_big.exists()) {
                long lastModified = file_big.lastModified();
                long curTime = System.currentTimeMillis();
                long lInterval = (curTime - lastModified) / (60 * 60 * 1000);
                if (lInterval < 24) {
                    bBig = true;
                }
            }

            if (bBig) {
                drawable = Drawable.createFromPath(path_big);
            } else if (file_small.exists()) {
                drawable = Drawable.createFromPath(path_small);
            }
        }
        return drawable;
    }

    /**
     * Falls back to R.drawable.camera_default when no local snapshot is found.
     */
    private void setCameraLocalOrDefaultSnapshot(String camera_id, View imageView) {
        Drawable drawable = findCameraLocalSnapshot(camera_id);
        if (drawable != null) {
            imageView.setBackgroundDrawable(drawable);
        } else {
            imageView.setBackgroundResource(R.drawable.camera_default);
        }
    }

    /**
     * Only a reply with arg1 200, arg2 2000 and a non-null "content" field writes the decoded
     * image to the small snapshot file; any other reply leaves the files alone. The view is
     * redrawn from local files in every case, so a successful save shows at once.
     */
    private void handleGetCameraSnapshot(Message msg) {
        LVHttpResponse resp = (LVHttpResponse) msg.obj;
        String camera_id = resp.getStringExtra("camera_id");
        View imageView = resp.getViewExtra("imageview");

        switch (msg.arg1) {
        case 200:// HttpStatus.SC_OK:
            switch (msg.arg2) {
            case 2000:
                JSONObject json = resp.getJSONData();
                try {
                    if (!json.isNull("content")) {
                        String content = json.getString("content");
                        if (!content.equals(JSONObject.NULL)) {
                            // save to cache file
                            try {
                                String cachePath = cameraSnapPath + camera_id + "snapshot_small.jpg";
                                decoderBase64File(content, cachePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                break;
            }

            break;
        default:
            break;
        }
        setCameraLocalOrDefaultSnapshot(camera_id, imageView);
    }

    /**
     * Decodes base64Code with Base64.DEFAULT and writes the bytes to savePath, replacing any
     * existing file. The stream is closed even if writing fails, and decoding or I/O errors
     * propagate to the caller.
     */
    public static void decoderBase64File(String base64Code, String savePath) throws Exception {
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(savePath);
        try {
            out.write(buffer);
        } finally {
            out.close();
        }
    }
}
