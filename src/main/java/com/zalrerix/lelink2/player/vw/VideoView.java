/*
 * SurfaceView exposing gesture and zoom accessors with fixed results: the listener getter returns
 * null, setScale stores nothing, and every position, size, orientation and scale getter returns 0.
 */
package com.zalrerix.lelink2.player.vw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoView extends SurfaceView{
    public VideoView(Context context) {
        super(context);

    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GestureImageViewListener getGestureImageViewListener()
    {
        // Callers must handle null, because no listener is ever created.
        return null;
    }


    /**
     * @param scale   缩放大小
     * @desc  设置缩放大小
     */
    public void setScale(float scale) {

    }

    /**
     *
      * @return X轴的位置
     */
    public float getImageX() {
        // Position getters report 0 whatever the view's layout or scale.
        return 0;
    }

    /**
     *
     * @return Y轴的位置
     */
    public float getImageY() {
        return 0;
    }

    /**
     *
     * @return 控件X的中心点
     */
    public float getCenterX() {
        return 0;
    }

    /**
     *
     * @return 控件Y的中心点
     */
    public float getCenterY() {
        return 0;
    }

    /**
     *
     * @return 缩放后控件实例的真实宽度
     */
    public int getScaledWidth() {
        return 0;
    }

    /**
     *
     * @return 缩放后控件实例的真实高度
     */
    public int getScaledHeight() {
        return 0;
    }

    /**
     *
     * @return 控件实例的真实宽度
     */
    public int getImageWidth() {
        return 0;
    }

    /**
     *
     * @return 控件实例的真实高度
     */
    public int getImageHeight() {
        return 0;
    }

    /**
     *
     * @return 当前屏幕方向
     */
    public int getDeviceOrientation() {
        return 0;
    }

    /**
     *
     * @return 当前缩放比例
     */
    public float getScale() {
        // Reports a scale of 0 rather than 1, so a size multiplied by it becomes 0, and float
        // division by it gives infinity or NaN.
        return 0;
    }

}
