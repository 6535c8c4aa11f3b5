/*
 * Sizes an image view from its drawable's aspect ratio: when the parent's spec gives one side a
 * size of zero, that side is derived from the other, and when both are non-zero they are used as
 * given. Only the spec sizes are read, never their modes.
 */
package com.zalrerix.lelink2.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 重写onMeasure方法，设置图片的大小值
     */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {

            Drawable mDrawable = getDrawable();
        
            if (mDrawable == null) {
                // With no drawable the view takes no space.
                setMeasuredDimension(0, 0);

                return;
            }

            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            /*
             * 如果两个值都为0，则直接将这两个值设置到即可
             */

            if (heightSize == 0 && widthSize == 0) {
                setMeasuredDimension(widthSize, heightSize);
              
                return;
            }

            /*
             * 如果想高度跟着宽度的变化而变化
             */
            if (heightSize == 0) {
                // A width of 600 and a 400 by 300 drawable give 600 * 300 / 400 = 450; integer
                // division rounds any fraction down.
                heightSize = widthSize * mDrawable.getIntrinsicHeight() / mDrawable.getIntrinsicWidth();
             
                setMeasuredDimension(widthSize, heightSize);

            }

            /*
             * 如果想宽度跟着高度的变化而变化
             */
            else if (widthSize == 0) {
               
                widthSize = heightSize * mDrawable.getIntrinsicWidth() / mDrawable.getIntrinsicHeight();

                setMeasuredDimension(widthSize, heightSize);

            } else {
                /*
                 * 宽度和高度都给值了，只能按照这个来进行了。scalyType都不好使了
                 */

                setMeasuredDimension(widthSize, heightSize);
             
            }
        } catch (Exception e) {

            // Any exception, such as division by zero from a drawable whose intrinsic width or
            // height is zero, falls back to the standard image view measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
