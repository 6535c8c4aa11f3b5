/*
 * Paints four white L-shaped brackets, one at each corner of the view, as a frame marker.
 * onMeasure records the measured size, and onDraw builds each bracket from two filled rectangles
 * using that size, so correct placement depends on a measure pass having run before drawing.
 */
package com.zalrerix.lelink2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CustomScreenShotScaleView extends View {

    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private int cornerLength;
    private int cornerThickness;


    public CustomScreenShotScaleView(Context context) {
        super(context);
        init();
    }

    public CustomScreenShotScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomScreenShotScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setARGB(255, 255, 255, 255);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Arm length and thickness are raw pixel values, not scaled for screen density.
        cornerLength = 120;
        cornerThickness = 20;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth=getMeasuredWidth();
        viewHeight=getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 左上
        canvas.drawRect(0,0,cornerLength,cornerThickness,paint);
        // The vertical arm starts at cornerThickness so it does not overlap the horizontal arm;
        // the other three corners split their arms the same way.
        canvas.drawRect(0,cornerThickness,cornerThickness,cornerLength,paint);

        // 左下
        canvas.drawRect(0,viewHeight-cornerLength,cornerThickness,viewHeight,paint);
        canvas.drawRect(cornerThickness,viewHeight-cornerThickness,cornerLength,viewHeight,paint);

        // 右上
        canvas.drawRect(viewWidth-cornerLength,0,viewWidth,cornerThickness,paint);
        canvas.drawRect(viewWidth-cornerThickness,cornerThickness,viewWidth,cornerLength,paint);

        // 右下
        canvas.drawRect(viewWidth-cornerLength,viewHeight-cornerThickness,viewWidth,viewHeight,paint);
        // This arm stops at viewHeight - cornerThickness, where the horizontal arm begins; on a
        // 400 x 500 view it covers x 380 to 400 and y 380 to 480.
        canvas.drawRect(viewWidth-cornerThickness,viewHeight-cornerLength,viewWidth,viewHeight-cornerThickness,paint);

    }
}
