/*
 * Draws a one-day time ruler whose centre cursor marks a minute between 0 and maxValue, with
 * recording spans, ticks and quarter-hour labels around it, and lets the user drag or fling it.
 * Touch moves add pixels to scrollOffset. scrollBy turns each whole pixelsPerStep into a
 * one-minute change of value, and snapToStep rounds the leftover pixels when the finger lifts. A
 * fling runs through the Scroller and computeScroll, which feeds the same scrollBy and snaps when
 * the scroller reaches its final position. Drawing reads only value, scrollOffset and the record
 * list, so the methods that change them request a redraw afterwards.
 */
package com.zalrerix.lelink2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.zalrerix.lelink2.clip.RecordInfo;
import com.zalrerix.lelink2.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;

public class DividingRuler extends View {
    /**
     * Receives the minute under the cursor as a float. Tag 2 comes while a drag crosses whole
     * steps. Tag 1 comes when the value settles: after a slow release, at the end of a fling, or
     * when scrolling hits 0 or maxValue.
     */
    public interface ValueChangeListener {
        public abstract void onValueChanged(float value, int tag);
    }
	
	private ValueChangeListener valueChangeListener;
	
    /**
     * The minute of day under the cursor. scrollBy and snapToStep keep it within 0..maxValue, but
     * setValue stores any int as given.
     */
    private int value = 0;
    /**
     * 1440 is 24 * 60, so the last label computed in drawTicks reads "24:00": 1440 / 15 = 96, hour
     * 96 / 4 = 24, quarter 0.
     */
    private int maxValue = 1440;
    /**
     * Major ticks fall every tickStep minutes and minor ticks at tickStep / 2. Time labels and
     * listener calls only happen while it is 10.
     */
    private int tickStep = 10;
    private int viewWidth;
    /**
     * Stays 0 until the first onLayout. scrollBy and snapToStep divide by it.
     */
    private int pixelsPerStep = 0;
    private float baseOffset = 0;

    private Scroller scroller;
    /**
     * Pixels dragged that do not yet make a whole step. After scrollBy its magnitude is below
     * pixelsPerStep. A positive value shifts the drawing left, toward later minutes.
     */
    private int scrollOffset;
    /**
     * Holds the last finger x during a drag. During a fling it holds the Scroller's current x
     * instead, starting from 0.
     */
    private int lastTouchX;
    private VelocityTracker velocityTracker;
    
    // 录像列表
    private ArrayList<RecordInfo> recordList = null;
    private int startMinute = 0;
    private int endHour = 0;
    private int startHour = 0;
    private int endMinute = 0;
    private int segmentCount = 0;
    private int segmentIndex = 0;

    // 标示录像颜色
    private int recordColor = 0;
    private int offlineRecordColor = 0;
    
    private float density;
    private int minFlingVelocity;

    private final Paint axisPaint;
    private final Paint recordPaint;
    private final Paint cursorPaint;
    private final Paint majorTickPaint;
    private final Paint minorTickPaint;
    private final TextPaint textPaint;

    public DividingRuler(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(getContext());

        density = getContext().getResources().getDisplayMetrics().density;
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        axisPaint = new Paint();
        axisPaint.setColor(Color.parseColor("#3f91a3c4"));
        
        recordPaint = new Paint();
        recordPaint.setColor(Color.parseColor("#3ffe91a0"));
        
        cursorPaint = new Paint();
        cursorPaint.setColor(Color.parseColor("#ff1733"));

        majorTickPaint = new Paint();
        majorTickPaint.setStrokeWidth(density * 1.0f);
        majorTickPaint.setColor(Color.parseColor("#696969"));

        minorTickPaint = new Paint();
        minorTickPaint.setStrokeWidth(density * 1.0f);
        minorTickPaint.setColor(Color.parseColor("#696969"));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.parseColor("#696969"));
    }

    public void setValueChangeListener(ValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }
    
    /**
     * Truncates the fraction and does not clamp or call the listener. postInvalidate lets this be
     * called off the UI thread.
     */
    public void setValue(float value) {
        this.value = (int) value;
        postInvalidate();
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	viewWidth = getWidth();
        // The view spans 60 steps, i.e. one hour. Integer division drops the remainder: a width of
        // 1080 gives 18 px per minute, and 1000 gives 16, leaving 40 px unused.
        pixelsPerStep = viewWidth / 60;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	LogUtil.error("DividingRuler", "onDraw0");
        super.onDraw(canvas);
        LogUtil.error("DividingRuler", "onDraw1");
        // Records are drawn first, then ticks over them, then the cursor on top of both.
        drawRecords(canvas);
        drawTicks(canvas);
        drawCursor(canvas);
    }
    
    /* description: 绘制录像时间段
     */
    private void drawRecords(Canvas canvas) {
        canvas.save();
        
        int startMinutes;
        int endMinutes;
        // Despite its name, this is set to the previous record's start minute, which the overlap
        // test below compares against.
        int preEndMinutes = -1;
        if (recordList != null && recordList.size() > 0) {
        	for (int i = 0; i < recordList.size(); i++) {
        		RecordInfo ri = recordList.get(i);
        		long durationSecond = 0;
        		Date date = ri.getStartDate();
        		startMinutes = date.getHours() * 60 + date.getMinutes();
                int second = date.getSeconds();
                // Any seconds past the minute push the start to the next minute, e.g. 10:05:20
                // gives 606 rather than 605.
                if (second >= 1) {
                    startMinutes += 1;
                }
               // Only records starting within 31 minutes of the cursor are drawn. Half the view
               // shows 30 steps.
               if (startMinutes < value + 32 && startMinutes > value - 32) {
            	   long fileDuration = ri.getFileDuration();
            	   // 对于秒数小于30的按照向上取整计算, 否则按照向下取整计算
	            	if(second < 30) {
	            		durationSecond = second + fileDuration;
	            	} else {
	            		durationSecond = 60 - second + fileDuration;
	            	}
	            	// endMinutes is a length in minutes, rounded up. For example, a start at
	            	// 10:05:20 with fileDuration 100 gives 20 + 100 = 120 s, which is 2 steps. At
	            	// 10:05:40 it gives 60 - 40 + 100 = 120, also 2.
	            	endMinutes = (int) durationSecond / 60;
                    if (((int) durationSecond % 60) > 0)
                        endMinutes += 1;
                    
                    boolean flag = true;
            	   // A record starting on the same minute as the previous one is skipped. One
            	   // starting earlier that would run past that start is cut to end there: with a
            	   // previous start of 610, a start of 606 and a length of 6, the length becomes
            	   // 4.
            	   if (startMinutes == preEndMinutes) {
                       flag = false;
                   } else if (startMinutes < preEndMinutes && 
                		   (startMinutes + endMinutes) > preEndMinutes) {
                       flag = true;
                       endMinutes = preEndMinutes - startMinutes;
                   }
            	   
            	   if (flag) {
            		   int startDraw = 0;
	            		// Both branches give the same result: the left edge lies (startMinutes -
	            		// value - 1) steps from the cursor. With value 600, start 606, pps 18,
	            		// width 1080 and offset 0, that is 540 + 90 = 630, one step before the
	            		// tick for 606 at 648.
	            		if(startMinutes > value) {
		                	// 大于中间的线的录像,坐标递增
	            			startDraw = (getWidth() / 2 - scrollOffset) + (startMinutes - value - 1) * pixelsPerStep;
		                } else {
		                	// 小于中间的线的录像,坐标递减
		                	startDraw = (getWidth() / 2 - scrollOffset) - (value - startMinutes + 1) * pixelsPerStep;
		                }
	            		// Records without an event id use axisPaint, and the others use
	            		// recordPaint. Both fill from the top down to the bottom shared by the
	            		// ticks and the cursor.
	            		if(TextUtils.isEmpty(ri.getEventId())) {
	            			canvas.drawRect(startDraw, 
			                		0, startDraw + pixelsPerStep * (float) endMinutes, 
			                		(getHeight() + density * 40) / 2, axisPaint);
	            		} else {
			                // 根据类型绘制不同颜色的录像段
			                canvas.drawRect(startDraw, 
			                		0, startDraw + pixelsPerStep * (float) endMinutes, 
			                		(getHeight() + density * 40) / 2, recordPaint);
	            		}
		               	preEndMinutes = startMinutes;
            	   } else {
            		   preEndMinutes = startMinutes;
            	   }
               } else if (startMinutes < value - 30) {
                   break;
               }
        	}

            canvas.restore();
        }
    }

    /* description: 绘制游标
     */
    public void drawCursor(Canvas canvas) {
        canvas.save();

        // The cursor is 2 * density wide, centred on the view, where value is drawn.
        float left = getWidth() / 2 - density;
        float right = getWidth() / 2 + density;
        float top = 0;
        float bottom = (getHeight() + density * 40) / 2 ;
        canvas.drawRect(left, top, right, bottom, cursorPaint);

        canvas.restore();
    }

    /* description: 绘制刻度及时间标签
     */
    private void drawTicks(Canvas canvas) {
        canvas.save();
        
        int viewWidth = this.viewWidth;  /* View width(px) */
        float viewWidth2 = viewWidth / 2;  /* Half of view width(px) */
        float labelWidth = Layout.getDesiredWidth("0", textPaint);
        // travel grows by 2 * pixelsPerStep until it reaches twice the width, so i runs to about
        // width / pixelsPerStep (60 for a width of 1080). Each pass draws one tick on each side.
        // This needs pixelsPerStep above 0, i.e. a width of at least 60 px.
        int trip = viewWidth * 2;
        for (int i = 0, travel = 0; travel < trip; i++, travel += pixelsPerStep * 2) {
            // Right-hand side, minute value + i. With value 600, pps 18, width 1080 and offset 4,
            // minute 605 sits at 540 - 4 + 90 = 626.
            float startLeft = viewWidth2 - scrollOffset + pixelsPerStep * i;
            if (startLeft + getPaddingRight() < viewWidth) {
                // Major tick
                if (value + i <= maxValue) {
                    if ((value + i) % tickStep == 0) {
                        float tickStartTop = (getHeight() - density * 40) / 2;
                        float tickEndBottom = (getHeight() + density * 40) / 2;
                        canvas.drawLine(startLeft, tickStartTop, startLeft , tickEndBottom, majorTickPaint);
                    }
                    // Minor tick
                    else if ((value + i) % tickStep != 0 && (value + i) % (tickStep / 2) == 0) {
                        float tickStartTop = (getHeight() - density * 20) / 2;
                        float tickEndBottom = (getHeight() + density * 40) / 2;
                        canvas.drawLine(startLeft, tickStartTop, startLeft , tickEndBottom, minorTickPaint);
                    }
                }

                if (value + i <= maxValue && (value + i) % 15 == 0) {
                    switch (tickStep) {
                    case 10:
                    	String timeLabel = "";
                    	// For example, minute 615 gives 41 quarters: hour 10, quarter 1, so
                    	// "10:15".
                    	int timeValue = (value + i) / 15;
                    	int hour = timeValue / 4;
                    	int minute = timeValue % 4;
                    	
                    	switch (minute) {
						case 0:
							timeLabel = String.valueOf(hour) + ":00";
							break;
						case 1:
							timeLabel = String.valueOf(hour) + ":15";
							break;
						case 2:
							timeLabel = String.valueOf(hour) + ":30";
							break;
						case 3:
							timeLabel = String.valueOf(hour) + ":45";
							break;
						}
                    	
                    	float xPos = getLabelX(value + i, startLeft, labelWidth);
                        
                        // The width of "0" doubles as the gap between the text baseline and the
                        // bottom edge.
                        canvas.drawText(timeLabel, xPos, getHeight() - labelWidth, textPaint);
                            
                        break;

                    default:
                        break;
                    }
                }
            }

            // Left-hand side, minute value - i, mirrored about the centre. At i = 0 both sides
            // draw the cursor's own minute.
            float endRight = viewWidth2 - scrollOffset - pixelsPerStep * i;
            if (endRight > getPaddingLeft()) {
                if (value - i >= 0) {
                    if ((value - i) % tickStep == 0) {
                        float tickStartTop = (getHeight() - density * 40) / 2 ;
                        float tickEndBottom = (getHeight() + density * 40) / 2 ;
                        canvas.drawLine(endRight, tickStartTop, endRight, tickEndBottom, majorTickPaint);
                    }
                    // Minor tick
                    else if ((value - i) % tickStep != 0 && (value - i) % (tickStep / 2) == 0) {
                        float tickStartTop = (getHeight() - density * 20) / 2 ;
                        float tickEndBottom = (getHeight() + density * 40) / 2 ;
                        canvas.drawLine(endRight, tickStartTop, endRight, tickEndBottom, minorTickPaint);
                    }
                }

                if (value - i >= 0 && (value - i) % 15 == 0) {
                    switch (tickStep) {
                    case 10:
                    	String timeLabel = "";
                    	int timeValue = (value - i) / 15;
                    	int hour = timeValue / 4;
                    	int minute = timeValue % 4;
                    	
                    	switch (minute) {
						case 0:
							timeLabel = String.valueOf(hour) + ":00";
							break;
						case 1:
							timeLabel = String.valueOf(hour) + ":15";
							break;
						case 2:
							timeLabel = String.valueOf(hour) + ":30";
							break;
						case 3:
							timeLabel = String.valueOf(hour) + ":45";
							break;
						}
                    	
                    	float xPos = getLabelX(value - i, endRight, labelWidth);
                        
                        canvas.drawText(timeLabel, xPos, getHeight() - labelWidth, textPaint);
                        
                        break;

                    default:
                        break;
                    }
                }
            }
        }

        canvas.restore();
    }
    
    /* description: 获取时分刻度位置
     */
    private float getLabelX(int tick, float labelCenterX, float labelWidth) {
    	float xPos = 0;
    	// Labels for minutes under 20 ("0:00" and "0:15") shift left by half the width of one
    	// digit, and the rest by a full digit. With centre 300 and labelWidth 14, that gives 293
    	// or 286.
    	if (tick < 20) {
            xPos = labelCenterX - 1 * labelWidth / 2;
        } else {
            xPos = labelCenterX - 2 * labelWidth / 2;
        }
    	return xPos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();

        // One tracker is obtained on first touch and kept. Every event is added so the velocity on
        // release covers the whole gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchX = x;
                // A new touch stops any fling and drops the leftover pixels, so the drag starts
                // from a whole minute.
                scrollOffset = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            	handleRelease(event);
            	// Returning false here ends this view's handling of the gesture once the value has
            	// been snapped.
            	return false;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    // Dragging left makes lastTouchX - x positive, raising value toward later
                    // minutes.
                    scrollOffset += lastTouchX - x;
                    scrollBy(true);
                }
                break;
        }
        lastTouchX = x;

        return true;
    }
    
    /* description: 松手后根据速度决定惯性滑动或直接对齐刻度
     */
    private void handleRelease(MotionEvent event) {
        // Units of 1000 give the velocity in pixels per second, the same units as the scaled
        // minimum fling velocity.
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = velocityTracker.getXVelocity();
        if (Math.abs(velocityX) > minFlingVelocity) {
            scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            // snapToStep zeroes lastTouchX and scrollOffset, matching the fling's start x of 0.
            // computeScroll's first delta is then measured from there. Notifying is left to the
            // fling's end.
            snapToStep(false);
        } else {
            snapToStep(true);
        }
    }
    
    /* description: 将滚动偏移换算为刻度值
     */
    private void scrollBy(boolean setLastTouchX) {
        // Integer division truncates toward zero. With pps 18, an offset of 40 gives 2 steps and
        // leaves 4, and -40 gives -2 and leaves -4.
        int scrollStep = scrollOffset / pixelsPerStep;
        if (Math.abs(scrollStep) > 0) {
            value += scrollStep;
            scrollOffset -= scrollStep * pixelsPerStep;
            // Reaching 0 or going past maxValue clamps the value, discards the leftover, stops any
            // fling and reports tag 1. Even landing exactly on 0 takes this path.
            if (value <= 0 || value > maxValue) {
                value = value <= 0 ? 0: maxValue;
                scrollOffset = 0;
                scroller.forceFinished(true);
                notifyValueChanged(1);
            }
            
            // The flag only selects the tag-2 report during a drag. Fling steps from computeScroll
            // pass false.
            if (setLastTouchX) {
                notifyValueChanged(2);
            }
        }
        postInvalidate();
    }

    /* description: 对齐到最近的刻度
     */
    private void snapToStep(boolean notify) {
        // Rounds the leftover to the nearest step, then clamps. With pps 18, an offset of 10 gives
        // round(0.56) = 1 more minute, and -10 gives 1 less.
        value = Math.round((float) scrollOffset / pixelsPerStep) + value;
        value = value <= 0 ? 0: value;
        value = value > maxValue ? maxValue: value;
        lastTouchX = scrollOffset = 0;
        if (notify) {
            notifyValueChanged(1);
        }
        postInvalidate();
    }

    /* description: 通知监听者当前值已改变
     */
    private void notifyValueChanged(int tag) {
        // With no listener set, changes are dropped silently.
        if (valueChangeListener != null && tickStep == 10) {
        	valueChangeListener.onValueChanged(value, tag);
        }
    }

    /**
     * fling 过程中按滚动位置更新偏移，结束时对齐刻度
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns false once the scroller is finished or forced to finish, so
        // this does nothing outside a fling. Each scrollBy posts a redraw, which brings the next
        // call.
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() == scroller.getFinalX()) {
                snapToStep(true);
            } else {
                // The fling's x grows when the finger moved right. diff is then negative and
                // lowers value, matching the drag direction.
                int x = scroller.getCurrX();
                int diff = lastTouchX - x;
                scrollOffset += diff;
                scrollBy(false);
                lastTouchX = x;
            }
        }
    }
    
    public ArrayList<RecordInfo> getRecordList() {
		return recordList;
	}

	/* description: 记录录像列表
	 */
	public void setRecordList(ArrayList<RecordInfo> l) {
		recordList = l;
		postInvalidate();
	}
    
	/* description: 记录录像所在时间段及颜色，并重设高度
	 */
	public void setRecordLayout(int hour, int min, int endHour, int endMin, int count, int index, int height, int color) {
        startHour = hour;
        startMinute = min;
        this.endHour = endHour;
        this.endMinute = endMin;
        segmentCount = count;
        segmentIndex =index;
        recordColor = color;
        
        // Needs layout params to be already set, as they are once the view sits in a parent.
        // Otherwise setting height fails on null.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        // 重设布局
        setLayoutParams(params);
        
        postInvalidate();
    }
	
	/* description: 设置离线录像颜色
	 */
	/**
	 * Styles the ruler: its background, the colours of the long and short ticks and of the hour
	 * text. The ruler draws its own cursor and ticks, so the ruler and selected-cursor drawables,
	 * the height and the middle width are not used.
	 */
	public void setParams(int bgRes, int rulerRes, int selectedRes, int longLineColor, int minLineColor,
			int textColor, int height, int middleWidth) {
		setBackgroundResource(bgRes);
		majorTickPaint.setColor(longLineColor);
		minorTickPaint.setColor(minLineColor);
		textPaint.setColor(textColor);
		// Plain invalidate, unlike the other setters, so this must run on the UI thread.
		invalidate();
	}

	public void setOfflineRecordColor(int color) {
		// Only stored. Nothing drawn here reads it.
		offlineRecordColor = color;
	}
}
