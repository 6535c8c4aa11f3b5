/*
 * A joystick-like image that the user drags inside its parent view; it snaps back to the parent's
 * centre on release. While it is dragged, its offset from the centre is reduced to one of four
 * directions and sent through OnTransformListener, limited by a throttle timer. A repeating timer
 * task sends the direction again while the finger rests off centre. A two-finger pinch reports
 * changes in pointer spread to ZoomListener. When the camera selector index is 1, touches are not
 * handled and a message is posted to the Handler instead.
 */
package com.zalrerix.lelink2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.audio.YuntaiWebSocket;
import com.zalrerix.lelink2.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CustomRotateImageView extends ImageView {
	private final String logTag = "CustomRotateImageView";

	// 放大比例
	float scale = 1.0f;

	int downWidth = 0, downHeight = 0;
	int downX, downY;

	int maxFrames = 3;

	private int boundLeft = 0, boundTop = 0, boundRight = 0, boundBottom = 0;

	final static private int NONE = 0;

	/**
	 * 0 when idle, 1 for a one-finger drag set on ACTION_DOWN, and ZOOM (2) once a second pointer
	 * goes down.
	 */
	private int touchMode = NONE;

	final static private int ZOOM = 2;

	private float pointerDistance = 0f;

	public interface ZoomListener {
		void onZoom(int centerX);
	}

	private boolean isDrag = true;
	private int initWidth = 1;
	private int initHeight = 1;
	/**
	 * The direction fields are written on the UI thread and read by the long-press timer thread,
	 * hence volatile.
	 */
	private volatile int directionX;
	private volatile int directionY;
	private volatile int previousDirectionX;
	private volatile int previousDirectionY;
	private boolean pressed = true;
	/**
	 * Made on the first touch and kept across touches; it is cancelled only by the idle cleanup
	 * posted on ACTION_UP.
	 */
	private Timer pressTimer = null; // 为了处理长按功能
	private TimerTask longPressTask;
	private YuntaiWebSocket webSocketClient;

	private Handler handler;
	/**
	 * Set when the view's centre has moved past the centre zone. It is cleared at the start of
	 * every move, so the repeating task fires only while the finger rests after a qualifying move.
	 */
	private volatile boolean controlActive = false;
	private ZoomListener zoomListener;
	private int colour;
	private int borderWidth;
	private String imageTag;

	public int getInitWidth() {
		return initWidth;
	}

	public void setInitWidth(int initWidth) {
		this.initWidth = initWidth;
	}

	public int getInitHeight() {
		return initHeight;
	}

	public void setInitHeight(int initHeight) {
		this.initHeight = initHeight;
	}

	public boolean getIsDrag() {
		return isDrag;
	}

	public void setIsDrag(boolean isDrag) {
		this.isDrag = isDrag;
	}

	public String getImageTag() {
		return imageTag;
	}

	public void setImageTag(String index) {
		imageTag = index;
	}

	private View parentView;

	private Drawable defaultBackground = null;

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	public void setDefaultBackground(Drawable defaultBackground) {
		this.defaultBackground = defaultBackground;
	}

	private Drawable pressedBackground = null;

	public void setPressedBackground(Drawable pressedBackground) {
		this.pressedBackground = pressedBackground;
	}

	private OnTransformListener listener = null;

	public void setCustomRotateImageViewListener(OnTransformListener listener) {
		this.listener = listener;
	}

	private int parentWidth;

	public int getParentWidth() {
		return parentWidth;
	}

	public void setParentWidth(int parentWidth) {
		this.parentWidth = parentWidth;
	}

	private int parentHeight;

	public int getParentHeight() {
		return parentHeight;
	}

	public void setParentHeight(int parentHeight) {
		this.parentHeight = parentHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The throttle timer is made again on the next move after reattach.
		if (flagResetTimer != null) {
			flagResetTimer.cancel();
			flagResetTimer = null;
		}
		sendThrottled = false;
	}

	public void setWebSocket(YuntaiWebSocket webSocketClient) {
		this.webSocketClient = webSocketClient;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
			LogUtil.error(logTag, "CustomRotateImageView ACTION_dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);
	}

	private volatile boolean touchDown = false;
	/**
	 * Updated on down and on every move, so the repeating task can tell when the finger has been
	 * still for more than 300 ms.
	 */
	private volatile long lastTouchTime;
	private long lastUpTime;

	/**
	 * While true, moves update the view but send no direction; a one-shot timer task clears it.
	 */
	private boolean sendThrottled = false;

	private Timer flagResetTimer;

	int moveDeltaX = 0, moveDeltaY = 0;

	public CustomRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This reference is passed as the view argument to isCenterMoveExceeded.
		this.self = this;
	}

	private boolean touchOutOfBounds = true;

	@SuppressLint({ "WrongCall", "NewApi" })
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In selector mode 1 the event is consumed with no drag, and message 6 is posted only if a
		// handler was set.
		if(camerasSelectorIndex ==1){
			if(handler != null){
				Message msg = handler.obtainMessage();
				msg.what = 6;
				msg.sendToTarget();
			}
			return true;
		}
		int left = 0, right = 0, top = 0, bottom = 0;

		moveDeltaX = 0;
		moveDeltaY = 0;
		LogUtil.error(logTag, "CustomRotateImageView ACTION_");
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			LogUtil.error(logTag, "CustomRotateImageView ACTION_DOWN");
			touchDown = true;
			lastTouchTime = System.currentTimeMillis();
			// Timer and task are reused while both exist, so the task is scheduled only when one
			// of them had to be made.
			if (pressTimer == null || longPressTask == null) {
				if (pressTimer == null) {
					pressTimer = new Timer();
				}
				if (longPressTask == null) {
					longPressTask = new TimerTask() {
						@Override
						public void run() {
							// The task fires only while the finger is down, has been still for
							// over 300 ms, and the last move went past the centre zone. It then
							// repeats the last direction with the final flag set to true.
							if (touchDown
									&& (System.currentTimeMillis() - lastTouchTime) > 300) {
								if (controlActive) { 
									listener.onMoveEnd(
											directionX, directionY,
											(previousDirectionX != directionX || previousDirectionY != directionY),
											true);
									LogUtil.error(logTag, "CustomRotateImageView ACTION_ continus");
								}

							}
						}
					};
				}
				if (pressTimer != null && longPressTask != null) {
					// The task first runs at once and then every 300 ms, for as long as the timer
					// lives.
					pressTimer.schedule(longPressTask, 0, 300);
				}
			}
			pressed = true;
			touchMode = 1;

			downWidth = this.getWidth();
			downHeight = this.getHeight();
			// This is the baseline for the first move's relative delta.
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();

			if (isDrag) {
				int parentCoords[] = new int[2];
				parentView.getLocationOnScreen(parentCoords);

				// These are the touch coordinates relative to the parent. Example: parent 400x400
				// at screen (0,100), touch at raw (300,300), gives (300,200); the offset from the
				// parent's centre is then moveX 100, moveY 0.
				int eventX = (int) event.getRawX() - parentCoords[0];
				int eventY = (int) event.getRawY() - parentCoords[1];

				LogUtil.error(logTag, "event: location[0]:" + parentCoords[0] + " location[1]:" + parentCoords[1]);
				LogUtil.error(logTag, "event: event.getRawX():"
						+ event.getRawX() + " event.getRawY():" + event.getRawY());
				LogUtil.error(logTag, "event: eventX:" + eventX + " eventY:" + eventY);

				int moveX = eventX - parentView.getWidth() / 2;
				int moveY = eventY - parentView.getHeight() / 2;
				LogUtil.error(logTag, "event: moveX:" + moveX + " moveY:" + moveY);

				// The view is shifted by the touch's offset from the parent's centre, so a centred
				// view jumps to sit under the finger.
				boundTop = this.getTop() + moveY;
				boundBottom = this.getBottom() + moveY;
				boundLeft = this.getLeft() + moveX;
				boundRight = this.getRight() + moveX;

				if(listener!=null) {
					listener.onReset();
				}
				// A touch that starts out of bounds leaves the view in place and also blocks every
				// move until the next down.
				touchOutOfBounds = isOutOfBounds(boundLeft, boundTop, boundRight, boundBottom, moveX, moveY);
				LogUtil.error(logTag, "event: touchOutOfBounds:" + touchOutOfBounds);
				if (!touchOutOfBounds) {
					if (pressedBackground != null) {
						this.setBackground(pressedBackground);
					}
					// Each edge is clamped to the parent while the size is kept, so the view stays
					// fully inside.
					if (boundLeft < 0) {
						boundLeft = 0;
						boundRight = boundLeft + getWidth();
					}
					if (boundRight > parentView.getWidth()) {
						boundRight = parentView.getWidth();
						boundLeft = boundRight - getWidth();
					}
					if (boundTop < 0) {
						boundTop = 0;
						boundBottom = boundTop + getHeight();
					}
					if (boundBottom > parentView.getHeight()) {
						boundBottom = parentView.getHeight();
						boundTop = boundBottom - getHeight();
					}

					LogUtil.error(logTag, "event: left:" + boundLeft + " top:" + boundTop + " right" + boundRight + " bottom"
							+ boundBottom);

					// 更新视图位置
					setTop(boundTop);
					setBottom(boundBottom);
					setLeft(boundLeft);
					setRight(boundRight);
					invalidate(boundLeft, boundTop, boundRight, boundBottom);
				}
				downX = (int) event.getRawX();
				downY = (int) event.getRawY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			LogUtil.error(logTag, "CustomRotateImageView ACTION_MOVE");
			// Moves are ignored when the press began out of bounds.
			if(touchOutOfBounds) {
				break;
			}
			lastTouchTime = System.currentTimeMillis();
			controlActive = false; 
			if (touchMode == 1) {
				int moveX = (int) event.getRawX();
				int moveY = (int) event.getRawY();

				// This is the shift since the previous event, not since the press, because
				// downX/downY are reset after each move.
				int ralativeMoveX = moveX -downX;//相对移动值
				int ralativeMoveY = moveY -downY;//相对移动值
				LogUtil.error(logTag, "event: moveX:" + ralativeMoveX
						+ " moveY:" + ralativeMoveY);

				top = this.getTop() + ralativeMoveY;
				bottom = this.getBottom() + ralativeMoveY;
				left = this.getLeft() + ralativeMoveX;
				right = this.getRight() + ralativeMoveX;

				// This is the offset of the view's centre from the parent's centre, taken before
				// the clamping below.
				int centerMoveX = (right - this.getWidth() / 2) - parentView.getWidth() / 2;//以parent中心为圆点
				int centerMoveY = (bottom - this.getHeight() / 2) - parentView.getHeight() / 2;//以parent中心为圆点

				int boundRight = parentView.getWidth();
				int boundBottom = parentView.getHeight();

				LogUtil.error(logTag, "event: 2left:" + left + " top:" + top + " right" + right + " bottom"
						+ bottom);

				// Same clamping as on down: each edge is held inside the parent and the width and
				// height are kept.
				if (left < 0) {
					left = 0;
					right = left + getWidth();
				}
				if (right > boundRight) {
					right = boundRight;
					left = right - getWidth();
				}
				if (top < 0) {
					top = 0;
					bottom = top + getHeight();
				}
				if (bottom > boundBottom) {
					bottom = boundBottom;
					top = bottom - getHeight();
				}

				LogUtil.error(logTag, "event: 3left:" + left + " top:" + top + " right" + right + " bottom"
						+ bottom);

				// 更新视图位置
				setTop(top);
				setBottom(bottom);
				setLeft(left);
				setRight(right);
				invalidate(left, top, right, bottom);

				downX = (int) event.getRawX();
				downY = (int) event.getRawY();
				// The old direction is saved so onMoveEnd can report whether the direction
				// changed.
				previousDirectionX = directionX;
				previousDirectionY = directionY;
				if (sendThrottled == false) {
					sendThrottled = true;
					if (flagResetTimer == null) {
						flagResetTimer = new Timer();
					}
					// The throttle is cleared after LVApplication.streamState milliseconds; until
					// then, further moves send nothing.
					flagResetTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							sendThrottled = false;
						}
					}, LVApplication.streamState);
					
					if(listener !=null) {
						// The direction is recomputed from scratch, so an exact centre leaves it
						// at (0,0) and nothing is sent.
						directionX = 0;
						directionY = 0;
						int parentViewCenterX = parentView.getWidth() / 2 - this.getWidth() / 2;//以parent左上角为圆点
						int parentViewCenterY = parentView.getHeight() / 2 - this.getHeight() / 2;//以parent左上角为圆点
						int relativeMoveX = left - parentViewCenterX;//当前为相对同父容器中心移动值，为其他使用负表示
						// The Y sign is flipped so that up is positive, unlike screen coordinates.
						int relativeMoveY = parentViewCenterY - top;//当前为相对同父容器中心移动值，为其他使用正表示
						if(relativeMoveY ==0) {//表示只有X偏移
							if(relativeMoveX>0) {//大于就表示只有向右
								directionX = 1;
								directionY = 0;
							}else if(relativeMoveX<0) {//小于0，只有向左
								directionX = -1;
								directionY = 0;
							}
						}else if (relativeMoveX == 0) {//表示只有Y偏移
							if(relativeMoveY>0) {//大于0，只有向上
								directionX = 0;
								directionY = 1;
							}else if(relativeMoveY<0) {//小于0，只有向下
								directionX = 0;
								directionY = -1;
							}
						}else {//表示均有偏移
							// This is integer division: 30/50 gives 0, so Y wins, and 50/30 gives
							// 1, so X wins. Thus |value| >= 1 exactly when |x| >= |y|, and ties go
							// to X.
							float value = relativeMoveX / relativeMoveY;
							float absValue = Math.abs(value);
							if(absValue>= 1) {//以x为主，忽略Y偏移
								if(relativeMoveX>0) {//大于就表示只有向右
									directionX = 1;
									directionY = 0;
								}else if(relativeMoveX<0) {//小于0，只有向左
									directionX = -1;
									directionY = 0;
								}
							}else if (absValue < 1) {//以Y为主，忽略X偏移
								if(relativeMoveY>0) {//大于0，只有向上
									directionX = 0;
									directionY = 1;
								}else if(relativeMoveY<0) {//小于0，只有向下
									directionX = 0;
									directionY = -1;
								}
							}
						}
						// A direction is sent only when its centre offset exceeds the centre zone.
						// Example: parent 400, view 100, left 220 gives direction (1,0) but
						// centreMoveX 70, which is below 100, so nothing is sent.
						if (directionX != 0 || directionY != 0) {
							if(isCenterMoveExceeded(self, parentView , centerMoveX,centerMoveY)) {
								LogUtil.error(logTag, "CustomRotateImageView isYuntaiControll_PassValue true");
								controlActive = true; 
								listener.onMoveEnd(directionX, directionY,
										(previousDirectionX != directionX || previousDirectionY != directionY),
										false);
							}else {
								LogUtil.error(logTag, "CustomRotateImageView isYuntaiControll_PassValue false");
							}
						}
					}
				}else {
					// While throttled nothing is sent, but controlActive is still set so the
					// repeating task can keep sending.
					if(isCenterMoveExceeded(self, parentView , centerMoveX,centerMoveY)) {
						controlActive = true; //仅在中心点变化时触发
					}
				}


				break;
			}
			// Only reached in ZOOM mode, because the drag branch above breaks out of the switch.
			if (touchMode == 2) {
				float newPointerDistance = getPointerSpread(event);
				if (newPointerDistance > 10f) {
					float differ = newPointerDistance - pointerDistance;
					// A dead band of 5 px: the baseline moves only after a reported change, so
					// small jitter builds up until it crosses the band.
					if (differ > 5 || differ < -5) {
						if (zoomListener != null) {
							zoomListener.onZoom((int) differ);
						}
						pointerDistance = newPointerDistance;
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d("mode", "mode=" + touchMode);
			touchMode = ZOOM;
			// This is the starting spread for the pinch; the move handler measures changes from
			// it.
			pointerDistance = getPointerSpread(event);
			if (pointerDistance > 10f) {
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			LogUtil.error(logTag, "CustomRotateImageView ACTION_UP");
			touchDown = false;
			// The cleanup runs after 30 s and cancels the timers only if no touch has happened
			// since this release.
			lastUpTime = System.currentTimeMillis();

			if(handler !=null) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!touchDown
								&& (System.currentTimeMillis() - lastUpTime) > 30000) {
							if(longPressTask !=null) {
								longPressTask.cancel();
								longPressTask = null;
							}
							if(pressTimer !=null) {
								pressTimer.cancel();
								pressTimer = null;
							}
						}
					}
				}, 30000);
			}
			pressed = true;
			if (defaultBackground != null) {
				this.setBackground(defaultBackground);
			}
			touchMode = NONE;
			// The view is recentred in the parent, like a joystick springing back.
			int parentViewCenterX = parentView.getWidth() / 2 - this.getWidth() / 2;//以parent左上角为圆点
			int parentViewCenterY = parentView.getHeight() / 2 - this.getHeight() / 2;//以parent左上角为圆点
			left = parentViewCenterX;
			right = parentView.getWidth() / 2 + this.getWidth() / 2;
			top = parentViewCenterY;
			bottom = parentView.getHeight() / 2 + this.getHeight() / 2;
			LogUtil.error(logTag, "event: up left:" + left + " top:" + top + " right" + right + " bottom"
					+ bottom);
			// 更新视图位置
			setTop(top);
			setBottom(bottom);
			setLeft(left);
			setRight(right);
			invalidate(left, top, right, bottom);

			downX = (int) event.getRawX();
			downY = (int) event.getRawY();

			// Dragging is enabled again after every release, whatever setIsDrag last set.
			isDrag = true;
			if (listener != null) {
				// The direction is not cleared on release, so this reports the last value computed
				// during the drag.
				listener.onMove(directionX, directionY);
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			Log.d("mode", "mode=" + touchMode);
			touchMode = NONE;
			break;
		}
		return true;
	}

	/**
	 * 使用数学中的坐标轴来进行侦测，view坐标每个象限转换到坐标轴，并使用距离进行侦测，用于圆形范围侦测。
	 */
	private boolean isOutOfBounds(int left, int top, int right, int bottom, int moveX, int moveY) {
		LogUtil.error(logTag, "parentView.getWidth():" + parentView.getWidth()
				+ " parentView.getHeight():" + parentView.getHeight());
		// Out of bounds means any edge lies more than half the view's size outside the parent, or
		// the offset is farther from the centre than half the parent's width. The second test
		// makes the allowed area a circle.
		return left < 0 - this.getWidth() / 2//图像最左边在容器以其等宽偏移左侧位置时出界限
				|| top < 0 - this.getHeight() / 2//图像最上边在容器以其等高偏移上方位置时出界限
				|| right > parentView.getWidth() + this.getWidth() / 2//图像最右边在容器以其等宽偏移右侧位置时出界限
				|| bottom > parentView.getHeight() + this.getHeight() / 2//图像最下边在容器以其等高偏移下方位置时出界限
				|| Math.sqrt(moveX * moveX+ moveY * moveY) > parentView.getWidth()/2
				;
	}

	/**
	 * 使用数学中的坐标轴来进行侦测，view坐标每个象限转换到坐标轴，并使用距离进行侦测，用于圆形范围侦测。
	 */
	private boolean isCenterMoveExceeded(View view, View parentView, int moveX, int moveY) {
		// 以父容器宽度的四分之一为半径划分中心区域，超出此区域后才触发。
		int maxCenterMoveDistance = parentView.getWidth() / 4;

		// Example: parent width 400 gives a radius of 100, so an offset of (80,70) is about 106.3
		// and counts as exceeded.
		double distances = Math.sqrt(moveX * moveX + moveY * moveY);
		LogUtil.error(logTag, "CustomRotateImageView isYuntaiControll_PassValue distances:" + distances
				+ "   maxCenterMoveDistance:" + maxCenterMoveDistance);
		return distances > maxCenterMoveDistance;
	}


	private int camerasSelectorIndex;
	private CustomRotateImageView self;
	public void setCamerasSelectorIndex(int camerasSelectorIndex) {
		this.camerasSelectorIndex = camerasSelectorIndex;
	}

	private static float getPointerSpread(MotionEvent event) {
		// Reads pointer index 1, so it must only be called while at least two pointers are down.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void setOnZOOMListener(ZoomListener listener) {
		zoomListener = listener;
	}

	public void setColour(int colour) {
		this.colour = colour;
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	/**
	 * Receives message 6 in selector mode and runs the delayed timer cleanup after a release.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}



}
