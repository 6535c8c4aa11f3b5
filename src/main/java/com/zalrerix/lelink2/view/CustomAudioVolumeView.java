/*
 * Draws a row of white rounded bars that scroll a history of audio levels, centred on a horizontal
 * midline. Callers feed levels through setRatio, which clamps them to 0.3–1, requests a redraw and
 * lazily starts a Timer ticking every 200 ms. While drawing is enabled, each onDraw shifts the
 * history one step through pushValue before painting. The timer task drops the level back to 0.3
 * when no setRatio call arrived since its last tick, and it shuts itself down after a long idle
 * spell. setIsContinueDraw(false) stops drawing and cancels the timer at once, and the timer and
 * task references are replaced under the view's monitor.
 */
package com.zalrerix.lelink2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CustomAudioVolumeView extends View {

    private Paint paint;

    private int height;

    /**
     * Default only; initView replaces it with totalWidth / barCount - 10, leaving a 10 px gap that
     * the drawing loops add back as the step between bars.
     */
    private int barWidth = 10;



    private int barCount = 10;

    private int totalWidth;

    private TimerTask timerTask;

    private Timer timer;

    /**
     * Counts consecutive timer ticks seen while drawing is off; any tick while drawing is on
     * resets it to zero, and so does a timer shutdown.
     */
    int idleCount = 0;

    public CustomAudioVolumeView(Context context) {
        super(context);
        initView(context);
    }

    public CustomAudioVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomAudioVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Current level as a fraction of half the height; setRatio and pushValue keep it between 0.3
     * and 1, and the timer task resets it to 0.3.
     */
    public float ratio = .3f;

    /**
     * Set by each setRatio call and cleared by each timer tick, so a tick that finds it already
     * false knows no new level came in for a whole 200 ms period.
     */
    private boolean isSetRatio = true;

    /**
     * History of bar half-heights, newest at index 0, sized from barCount when the instance is
     * created.
     */
    int[] barValues = new int[barCount];

    private void initView(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Both values come from CommonUtils.pxToDp; for example, if totalWidth came out as 150,
        // barWidth is 150 / 10 - 10 = 5 and a bar starts every 15 px.
        height = CommonUtils.pxToDp(context, 25);
        totalWidth = CommonUtils.pxToDp(context, 60);
        barWidth = totalWidth / barCount - 10;
        // Fill the history with the 0.3 floor so the first frame shows short bars; with height 40
        // this gives 40 / 2 * 0.3 = 6.
        for (int i = 0; i < barCount; i++) {
            barValues[i] = (int) (height / 2 * ratio);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Gates both painting and history advance; while false, onDraw paints nothing and the timer
     * task counts idle ticks.
     */
    private boolean isContinueDraw = false;

    /**
     * true puts the newest value in the leftmost bar; false mirrors the order so the newest is at
     * the right.
     */
    boolean leftStart = true;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The history moves one step per drawn frame, not per timer tick, so it advances as often
        // as invalidate and postInvalidate calls trigger draws.
        if (isContinueDraw) {
            pushValue();
            // Each bar is centred on height / 2 and extends barValues[i] above and below it; bar i
            // starts at x = (barWidth + 10) * i and has 5 px rounded corners.
            if (leftStart) {
                for (int i = 0; i < barCount; i++) {
                    canvas.drawRoundRect(new RectF((barWidth + 10) * i, height / 2 - barValues[i], (barWidth + 10) * i + barWidth, height / 2 + barValues[i]), 5, 5, paint);
                }
            } else {
                // Reads the history from the far end so index 0 lands in the last slot.
                for (int i = 0; i < barCount; i++) {
                    canvas.drawRoundRect(new RectF((barWidth + 10) * i, height / 2 - barValues[barCount - 1 - i], (barWidth + 10) * i + barWidth, height / 2 + barValues[barCount - 1 - i]), 5, 5, paint);
                    LogUtil.error("CustomAudioVolumeView", "i:" + i + "  value:" + barValues[i]);
                }
            }
            canvas.save();
        }
    }

    /**
     * Call on the UI thread, since it uses invalidate rather than postInvalidate; the timer is
     * only scheduled on a call that finds it or its task missing, so later calls just update the
     * level.
     */
    public synchronized void setRatio(float ratio) {
        if (timer == null || timerTask == null) {
            if (timer == null) {
                timer = new Timer();
            }
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Stop the timer after a long period without drawing
                        if (!isContinueDraw) {
                            idleCount++;
                            // Ticks are 200 ms apart, so shutdown comes after 2001 idle ticks,
                            // roughly 400 seconds without drawing.
                            if (idleCount > 2 * 1000) {
                                // Locks the view so this cleanup does not interleave with setRatio
                                // or setIsContinueDraw replacing the same references; the next
                                // setRatio call builds a fresh timer and task.
                                synchronized (CustomAudioVolumeView.this) {
                                    if (timerTask != null) {
                                        timerTask.cancel();
                                        timerTask = null;
                                    }
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                }
                                idleCount = 0;
                                return;
                            }
                        } else {
                            idleCount = 0;
                        }
                        // Fall back to the minimum level when no new ratio arrived since the last tick
                        if (isSetRatio) {
                            isSetRatio = false;
                        } else {
                            CustomAudioVolumeView.this.ratio = 0.3f;
                            // postInvalidate because this runs on the Timer thread; the reset
                            // level is painted on the next frame.
                            CustomAudioVolumeView.this.postInvalidate();
                        }
                        LogUtil.error("CustomAudioVolumeView", "isSetRatio:" + isSetRatio + " ratio:" + CustomAudioVolumeView.this.ratio);
                    }
                };
            }
            if (timer != null && timerTask != null) {
                // No initial delay, then every 200 ms; a cancelled java.util.Timer cannot schedule
                // again, which is why the cancel paths null both references.
                timer.schedule(timerTask, 0, 200);
            }
        }
        isSetRatio = true;
        // Clamp to 0.3–1: an input of 0.1 becomes 0.3 and 1.5 becomes 1.
        if (ratio < 0.3) {
            ratio = 0.3f;
        }
        if (ratio > 1f) {
            ratio = 1f;
        }
        this.ratio = ratio;
        invalidate();
        LogUtil.error("CustomAudioVolumeView", "isSetRatio:" + isSetRatio + " ratio:" + this.ratio);
    }

    // Shifts the bar values by one and puts the current ratio in front
    private void pushValue() {
        // Walk from the end so each value moves right before its slot is overwritten; the oldest
        // value at barCount - 1 is dropped.
        for (int i = barCount - 1; i > 0; i--) {
            barValues[i] = barValues[i - 1];
        }
        // Clamped again because ratio is a public field that can be written without going through
        // setRatio.
        if (ratio < 0.3) {
            ratio = 0.3f;
        }
        if (ratio > 1f) {
            ratio = 1f;
        }
        // Half-height in pixels: ratio 0.5 with height 40 gives 10, so the bar spans y 10 to 30.
        int currentValue = (int) (ratio * height / 2.f);
        barValues[0] = currentValue;
    }

    /**
     * Turning drawing off also stops the level timer immediately; turning it on does not start it,
     * which waits for the next setRatio.
     */
    public synchronized void setIsContinueDraw(boolean isContinueDraw) {
        this.isContinueDraw = isContinueDraw;
        if (!isContinueDraw) {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setLeftStart(boolean leftStart) {
        this.leftStart = leftStart;
    }
}
