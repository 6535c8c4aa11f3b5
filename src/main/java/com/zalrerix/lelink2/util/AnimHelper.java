/*
 * Starts view animations and forwards their start, end and repeat events to an optional
 * AnimationAdapter. The slide helpers only pick a fixed animation resource and pass it to
 * startAnimWithCallback, which loads it through the application context, wraps the callback in a
 * listener and starts it on the target view. fadeOutAndScale instead runs two animations side by
 * side, a short alpha fade on a background view and a longer shrink on a centre view, and hides
 * each view when its own animation finishes.
 */
package com.zalrerix.lelink2.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.AnimRes;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.zalrerix.lelink2.R;

public class AnimHelper {

    public static void slideOutRight(Context host, View targetView, AnimationAdapter callback) {
        startAnimWithCallback(host.getApplicationContext(), targetView, R.anim.right_out,
                callback);
    }

    public static void slideOutBottom(Context host, View targetView, AnimationAdapter callback) {
        startAnimWithCallback(host.getApplicationContext(), targetView, R.anim.bottom_out,
                callback);
    }

    public static void slideInBottom(Context host, View target) {
        startAnim(host.getApplicationContext(), target, R.anim.bottom_in);
    }

    public static void slideInBottomWithCallback(Context host, View target, AnimationAdapter callback) {
        startAnimWithCallback(host.getApplicationContext(), target, R.anim.bottom_in,
                callback);
    }

    /**
     * Passes a null callback, which the listener built in startAnimWithCallback accepts because it
     * checks for null before every event.
     */
    public static void startAnim(Context host, View target, @AnimRes int animResId) {
        startAnimWithCallback(host.getApplicationContext(), target, animResId, null);
    }

    public static void startAnimWithCallback(Context host, View target, @AnimRes int animResId, final AnimationAdapter
            callback) {
        Animation slideOutRightAnim = AnimationUtils
                .loadAnimation(host.getApplicationContext(), animResId);
        // Each listener event maps one to one onto the adapter and is sent only when a callback
        // was given.
        slideOutRightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (callback != null) {
                    callback.onRepeat();
                }
            }
        });
        target.startAnimation(slideOutRightAnim);
    }

    public static void fadeOutAndScale(final View bgView, final View centerView){
        // The view is made visible first because the fade ends by hiding it; alpha runs from 0.3
        // down to 0 over 100 ms, so it starts mostly transparent.
        bgView.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(bgView, "alpha", 0.3f, 0f);
        animator.setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bgView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel hides the view too, so the background never stays on screen at a partial
                // alpha.
                bgView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();

        centerView.setVisibility(View.VISIBLE);
        // Shrinks from 95% to 75% of the view's size around its own centre, since both pivots are
        // half of the view's own width and height.
        ScaleAnimation mss= new ScaleAnimation(0.95f,0.75f,
                0.95f,0.75f, ScaleAnimation.RELATIVE_TO_SELF,0.5f, //中心点X方式
                ScaleAnimation.RELATIVE_TO_SELF,0.5f);//Y方式
        mss.setDuration(600);//动画时长
        mss.setFillAfter(false);
        mss.setInterpolator(new AccelerateDecelerateInterpolator());//插值器，即为运动规律
        mss.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                centerView.setVisibility(View.GONE);
            }
        });
        // Both animations run at once, and the scale lasts 600 ms against the fade's 100 ms, so
        // the centre view keeps shrinking after the background is gone.
        centerView.startAnimation(mss);
    }
}
