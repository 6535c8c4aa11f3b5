/*
 * Shrinks this panel's height as the user drags downward inside it and animates the height back to
 * two thirds of the screen on release. onInterceptTouchEvent records the press and takes downward
 * moves away from the children, so onTouchEvent handles them. The height is held in currentHeight,
 * which onMeasure reports, so each step updates that field before setLayoutParams requests a new
 * layout.
 */
package com.zalrerix.lelink2.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.zalrerix.lelink2.util.DensityUtil;
import com.zalrerix.lelink2.util.LogUtil;

public class LVRelativeLayout extends RelativeLayout {

    public LVRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public LVRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public LVRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    public LVRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);

    }

    Scroller scroller;

    /**
     * -1 means no press has been seen yet; it is set on each ACTION_DOWN and never cleared, so
     * later moves are compared with the latest press.
     */
    public   float toucheDownY=-1;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {//事件拦截*****有默认返回值

        boolean consume = false;
        LogUtil.warn("motion",event.getAction()+"");
        // Only a move below the press point is taken from the children; upward or level moves, and
        // every other action, are passed through to them.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if(toucheDownY!=-1&&toucheDownY<event.getY()){
               consume  = true;
            }else {
                consume  = false;
            }

        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = (int) event.getX();//相对于当前view
            lastY = (int) event.getY();
            startY=(int)event.getY();
           toucheDownY=event.getY();
        }
        return consume;

    }

    int  currentHeight;
    /**
     * Dividing before multiplying keeps the value whole: an 1800-pixel screen gives 1200 here and
     * 300 for maxPullDistance. These initializers run before the constructor body, so init sees
     * them.
     */
    int expandedHeight=DensityUtil.getScreenHeight() / 3 * 2;
    int maxPullDistance=DensityUtil.getScreenHeight()/6;
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE&&event.getY()>startY) {

            //这里动态改慢慢拉伸view
            ViewGroup.LayoutParams params = getLayoutParams();
            // The height drops by a third of the drag, capped at maxPullDistance: with the
            // 1800-pixel numbers, a 450-pixel drag gives 1200 - 150 = 1050, and a 1200-pixel drag
            // stops at 1200 - 300 = 900.
            currentHeight= expandedHeight-((event.getY() - startY)/3>maxPullDistance ? maxPullDistance : (int)(event.getY() - startY) / 3);
            params.height= currentHeight;

            LogUtil.warn("motion","curr"+currentHeight+"delta: "+maxPullDistance+"scoll"+(event.getY() - startY)/3);
            setLayoutParams(params);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            //这里动态改slide up回弹
            startY=(int) getY();
            // Runs from the current height back to expandedHeight; each frame sets currentHeight
            // too, because onMeasure reads that field, not the params.
            ValueAnimator  valueAnimator = ValueAnimator.ofInt(getLayoutParams().height, expandedHeight);
            valueAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            ViewGroup.LayoutParams params = getLayoutParams();
                            currentHeight=(Integer) animator.getAnimatedValue();
                            params.height = (Integer) animator.getAnimatedValue();
                            setLayoutParams(params);
                        }
                    });
            valueAnimator.start();

        }
        lastX = (int) event.getX();
        lastY = (int) event.getY();

        // Returning true keeps this view receiving the rest of the gesture, including the
        // ACTION_UP that starts the spring-back.
        return true;

    }

    private int   lastX;
    private int lastY ;
    private int  startY;
    private void init(Context context) {
        scroller = new Scroller(context);
        currentHeight=expandedHeight;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width=MeasureSpec.getSize(widthMeasureSpec);
        // Children are measured by super first; the height is then replaced with currentHeight,
        // whatever the parent's height spec asked for.
        setMeasuredDimension(width,currentHeight);
        LogUtil.warn("motion","width:"+width+"height:"+expandedHeight);

    }
}
