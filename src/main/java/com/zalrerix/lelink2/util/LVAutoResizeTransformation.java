/*
 * Shrinks a bitmap loaded through Picasso so it fits inside a width-by-height box, keeping its
 * aspect ratio and never enlarging it. The constructor fixes the box and the cache key. transform
 * returns either the untouched source or a scaled copy, and it recycles the source only when a
 * copy replaced it. A zero width or height turns resizing off.
 */
package com.zalrerix.lelink2.util;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class LVAutoResizeTransformation implements Transformation {
    
    private int width;
    private int height;
    
    Paint paint = new Paint();
    private String key = "";
    
    public LVAutoResizeTransformation(String key,int width,int height) {
        this.key = key;
        this.width = width;
        this.height = height;
        paint.setAntiAlias(true);
    }
    
    @Override
    public String key() {
        return key;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = source;
        if(source == null){
          return null;  
        }
        
        if (width != 0 && height != 0) {
            int sWidth = source.getWidth();
            int sHeight = source.getHeight();
            float delta = 1;
            if (sWidth > width || sHeight > height) {
                // The larger ratio becomes the divisor so that both sides end up within bounds.
                // For example, an 800x600 source in a 400x400 box gives ratios 2.0 and 1.5, so
                // delta is 2 and the output is 400x300.
                if ((float)sWidth / width > (float)sHeight / height) {
                    delta = (float)sWidth / width;
                } else {
                    delta = (float)sHeight / height;
                }
            }
            if(delta > 1){
                output = Bitmap.createScaledBitmap(source, (int)(sWidth / delta), (int)(sHeight / delta), false);
            }else{
                return source;
            }
        }

        if (source != output) {
            source.recycle();
        }
        return output;        
    }
}
