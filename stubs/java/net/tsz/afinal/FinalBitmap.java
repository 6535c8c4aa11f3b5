// Stand-in for afinal's FinalBitmap (not served): loads an image URL on a background thread into a view.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mLoadingImage;
    private int mLoadfailImage;
    private final Map<View, String> mPending = new WeakHashMap<View, String>();

    private FinalBitmap(Context context) {
        mContext = context.getApplicationContext();
    }

    public static FinalBitmap create(Context context) {
        // Each call builds a new loader with its own settings, whereas afinal's create hands back
        // one shared instance.
        return new FinalBitmap(context);
    }

    public FinalBitmap configLoadingImage(int resId) {
        mLoadingImage = resId;
        return this;
    }

    public FinalBitmap configLoadfailImage(int resId) {
        mLoadfailImage = resId;
        return this;
    }

    public void display(final View view, final String uri) {
        mPending.put(view, uri);
        setImage(view, null, mLoadingImage);
        // Every display starts a fresh thread and downloads the image again, whereas afinal caches
        // bitmaps in memory and on disk and loads them on a thread pool.
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(uri).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPending.get(view) == uri) {
                            mPending.remove(view);
                            setImage(view, result, mLoadfailImage);
                        }
                    }
                });
            }
        }.start();
    }

    private void setImage(View view, Bitmap bitmap, int resId) {
        if (bitmap == null && resId == 0) {
            return;
        }
        if (view instanceof ImageView) {
            if (bitmap != null) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                ((ImageView) view).setImageResource(resId);
            }
        } else if (bitmap != null) {
            view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
        } else {
            view.setBackgroundResource(resId);
        }
    }
}
