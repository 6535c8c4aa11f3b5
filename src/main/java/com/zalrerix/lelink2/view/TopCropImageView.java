package com.zalrerix.lelink2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that leaves a strip of clipHeight pixels at its top undrawn, so a snapshot shown
 * behind a translucent status bar does not draw under it.
 */
public class TopCropImageView extends ImageView {

    private int clipHeight = 0;

    public TopCropImageView(Context context) {
        super(context);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClipHeight(int clipHeight) {
        this.clipHeight = clipHeight;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipHeight > 0) {
            canvas.save();
            canvas.clipRect(0, clipHeight, getWidth(), getHeight());
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
