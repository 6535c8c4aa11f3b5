/*
 * Decaying fling: each update reports one step of movement to the listener, then shrinks both
 * velocities by factor.
 */
package com.zalrerix.lelink2.player.vw;

public class FlingAnimation implements Animation {

    private float factor = 0.95f;
    private float threshold = 10f;
    private float velocityX, velocityY;
    private FlingAnimationListener listener;

    @Override
    public boolean update(VideoView videoView, long dt) {
        // The step distance is velocity * dt / 1000, so a velocity of 1000 with dt of 16 moves 16.
        float fVelX = velocityX * dt / 1000;
        float fVelY = velocityY * dt / 1000;

        velocityX *= factor;
        velocityY *= factor;

        // Ends once either axis falls to 10 or below, so zero velocity on one axis stops after one
        // step. Starting from 1000 with factor 0.95, it takes 90 steps.
        boolean finalLoop = Math.abs(velocityX) <= threshold
                || Math.abs(velocityY) <= threshold;

        if (listener != null) {
            listener.onMove(fVelX, fVelY);
            if (finalLoop) {
                listener.onComplete();
            }
        }

        return !finalLoop;
    }

    public void setVelocityX(float velocity) {
        this.velocityX = velocity;
    }

    public void setVelocityY(float velocity) {
        this.velocityY = velocity;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
