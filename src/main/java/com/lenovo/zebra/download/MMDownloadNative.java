/*
 * Bridges a native download engine to Java. The single instance registers itself with native code,
 * which later reports events back through postEventFromNative. Each event becomes a Message posted
 * to a Handler on the creating thread's looper, or else the main looper, where it reaches the
 * current listener. The static block must load the native library and run native_init before any
 * instance or native call exists.
 */
package com.lenovo.zebra.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lenovo.zebra.utils.LogUtils;
import com.lenovo.zebra.utils.MMUtils;

import java.lang.ref.WeakReference;

public class MMDownloadNative {
    
    private static final String TAG = "MMDownloadNative";
    
    /**
     * Process-wide instance, created on demand by getInstance and cleared in finalize.
     */
    private static MMDownloadNative INSTANCE = null;
    
    private MMNativeListener mListener;
    
    private EventHandler mEventHandler;

    private int mNativeContext; // accessed by native methods
    
    private MMDownloadNative() {
    	Looper looper;
        // Events are delivered on the calling thread's looper if it has one, otherwise on the main
        // looper; with no looper at all, native events are dropped.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        
        // Native setup receives a weak reference to this object.
        native_setup(new WeakReference<MMDownloadNative>(this));
    }
    
    public static MMDownloadNative getInstance() {
        // Locking the class object makes sure only one instance is created, even when several
        // threads call this at once.
        synchronized (MMDownloadNative.class) {
            if (INSTANCE == null) {
                INSTANCE = new MMDownloadNative();
            }

            return INSTANCE;
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        synchronized (MMDownloadNative.class) {
            INSTANCE = null;
        }
        native_finalize();
    }

    /*
     * Called from native code when an event happens. This method
     * just uses the EventHandler to post the event to the handler's looper.
     * download_ref is the weak reference passed to native_setup().
     */
    @SuppressWarnings("rawtypes")
    private static void postEventFromNative(Object download_ref, int what, int arg1, int arg2, Object obj) {
        // Native code holds only a weak reference, so once the object has been collected get()
        // returns null and the event is dropped.
        MMDownloadNative download = (MMDownloadNative) ((WeakReference) download_ref).get();
        if (download != null && download.mEventHandler != null) {
            Message m = download.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            download.mEventHandler.sendMessage(m);
        }
    }
    
    public MMNativeListener getListener() {
        return mListener;
    }

    public void setListener(MMNativeListener listener) {
        mListener = listener;
    }

    private class EventHandler extends Handler {
        
        private MMDownloadNative mDownload;
        
        @SuppressWarnings("unused")
		public EventHandler(MMDownloadNative download, Looper looper) {
            super(looper);
            mDownload = download;
        }
        
        @Override
        public void handleMessage(Message msg) {
            LogUtils.i(TAG, "NativeMessage() ===> " + 
                    "(what:" + msg.what + 
                    ", arg1:" + msg.arg1 + 
                    ", arg2:" + msg.arg2 + ")");
            // The listener is read from the outer instance when the message is handled, so a
            // listener set after an event was posted still receives it; mDownload is not consulted
            // here.
            if (mListener != null) {
                mListener.onCallback(msg);
            }
        }
    }
    
    public native void addDownload(long id, String url, String path, String packname) 
            throws IllegalArgumentException;
    
    public native void addDownloadHead(long id, String url, String path, String packname) 
            throws IllegalArgumentException;
    
    public native void deleteDownload(long id, int status);
    
    private final native void native_finalize();
    
    private static final native void native_init();
    
    private final native void native_setup(Object downloadThis);
    
    static {
        MMUtils.loadLibs();
        native_init();
    }
}
