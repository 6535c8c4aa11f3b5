/*
 * Moves itself by rewriting its own frame with the finger's screen-space delta, and resizes
 * through its RelativeLayout params during a two-finger pinch. onTouchEvent is the single entry
 * point: ACTION_DOWN starts a drag, ACTION_POINTER_DOWN switches to pinch, and ACTION_UP notifies
 * the registered callbacks. Dragging only moves the view while isDrag is true.
 */
package com.zalrerix.lelink2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 可拖动、双指缩放的 ImageView
 */
public class ZoomRotateImageView extends ImageView {
	private final String tag = "ZoomRotateImageView";
	private int parentWidth, parentHeight;// 父容器的宽高
	int downX;// 按下时的x
	int downY;// 按下时的y
	private int colour;

	private int borderWidth;

	private int boundLeft, boundTop, boundRight, boundBottom;
	private float lastSpacing = 0;
	private boolean isDrag = false;
	private int initWidth = 1;
	private int initHeight = 1;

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

	float diagonal = 1;// 以本控件的中心点算起，到控件最左上角的距离长
	int startWidth = 0, startHeight = 0;// 控件初始的宽高
	int edgeSize = 3;
	private String imageTag;

	public String getImageTag() {
		return imageTag;
	}

	public void setImageTag(String imageTag) {
		this.imageTag = imageTag;
	}

	public int getParentWidth() {
		return parentWidth;
	}

	public void setParentWidth(int parentWidth) {
		this.parentWidth = parentWidth;
	}

	public int getParentHeight() {
		return parentHeight;
	}

	public void setParentHeight(int parentHeight) {
		this.parentHeight = parentHeight;
	}

	private static final int TOUCH_SROOL_SPAN = 5;
	private static final int TOUCH_POINTERSPAN_spacing = 10;

	public ZoomRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * NEW means idle, TOUCHMODE_0 a one-finger drag, TOUCHMODE_1 a two-finger pinch.
	 */
	private int touchMode = TOUCHMODE_NEW;
	private static final int TOUCHMODE_NEW = 0;
	private static final int TOUCHMODE_0 = 1;
	private static final int TOUCHMODE_1 = 2;
	long downTime;
	long upTime;

	/**
	 * Never calls super, so View's own click and long-click handling does not fire; clicks reach
	 * imageClickListener instead. Every event is consumed.
	 */
	@SuppressLint("WrongCall")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchMode = TOUCHMODE_0;
			downTime = System.currentTimeMillis();
			startWidth = getWidth();// 初始宽度
			startHeight = getHeight();// 初始高度
			// Raw screen coordinates are used because the view itself moves during a drag, which
			// would shift view-relative coordinates.
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			touchMode = TOUCHMODE_NEW;
			upTime = System.currentTimeMillis();
			if (clickUpListener != null) {
				clickUpListener.onClickUp(this, this.getLeft(), this.getTop());
			}

			Log.e("ZoomRotateImageView", "点击时间差=="+(upTime - downTime));
			// A press of 100 ms or less counts as a click however far the finger moved. Example:
			// an up 80 ms after down calls onImageClick; 150 ms does not.
			if (upTime - downTime <= 100) {
				if (this.imageClickListener != null)
					this.imageClickListener.onImageClick(this);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCHMODE_0) {
				float x = event.getX();// 触摸点相对于控件的X坐标
				float y = event.getY();// 触摸点相对于控件的Y坐标
				float distance = (float) Math.sqrt(x * x + y * y);// 触摸点离控件左上角的距离
				int mWidth = getWidth() / 2; // 控件宽度的一半
				int mHeiht = getHeight() / 2;// 控件高度的一半
				// 获取最左上角到中心点的距离长，即为最大的半径长
				diagonal = (float) Math.sqrt(mWidth * mWidth + mHeiht * mHeiht);
				// A touch is skipped only when it lies farther than the half-diagonal from the
				// top-left and inside the bottom-right 50-pixel band. Example: a 200x200 view has
				// a half-diagonal of about 141; a touch at (180,180) is skipped, one at (180,100)
				// drags.
				if (distance < diagonal
						|| event.getX() < getWidth() - 50 || event.getY() < getHeight() - 50) {
					int moveX = (int) event.getRawX();
					int moveY = (int) event.getRawY();
					int disX = moveX - downX;
					int disY = moveY - downY;

					// 根据手指移动的距离，算出本控件矩形的四个参考点的坐标
					boundTop = this.getTop() + disY;
					boundBottom = this.getBottom() + disY;
					boundLeft = this.getLeft() + disX;
					boundRight = this.getRight() + disX;
					// With isDrag false the bounds are computed but nothing moves, and downX/downY
					// keep the press point.
					if (isDrag) {
						// The frame is set directly instead of through layout params.
						this.setTop(boundTop);
						this.setBottom(boundBottom);
						this.setLeft(boundLeft);
						this.setRight(boundRight);

						this.invalidate(boundLeft, boundTop, boundRight,
								boundBottom);
						// 更新坐标为获取最新值
						downX = (int) event.getRawX();
						downY = (int) event.getRawY();
					}
				}
			} else if (touchMode == TOUCHMODE_1) {
				float currentSpacing = getSpacing(event);

				// Fingers 10 pixels apart or less are ignored, and the size only changes once
				// spacing differs from lastSpacing by more than 5. Example: lastSpacing 100,
				// current 108 adds 8 to width and height; current 103 changes nothing and
				// lastSpacing stays 100, so small moves add up.
				if (currentSpacing > TOUCH_POINTERSPAN_spacing) {
					float spacing = currentSpacing - lastSpacing;
					if (spacing > TOUCH_SROOL_SPAN
							|| spacing < -TOUCH_SROOL_SPAN) {
						// The cast requires a RelativeLayout parent; width and height grow by the
						// same pixels, so the aspect ratio is not kept.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
						int width = params.width;
						int height = params.height;
						params.width = width + (int) spacing;
						params.height = height + (int) spacing;

						setLayoutParams(params);
						lastSpacing = currentSpacing;
					}
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d("mode", "mode=" + touchMode);
			touchMode = TOUCHMODE_1;
			// Seeds the spacing the first pinch move compares against.
			lastSpacing = getSpacing(event);
			if (lastSpacing > TOUCH_POINTERSPAN_spacing) {
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.d("mode", "mode=" + touchMode);
			// Lifting either finger ends the pinch and also stops dragging until the next
			// ACTION_DOWN.
			touchMode = TOUCHMODE_NEW;
			break;
		}

		return true; // 触摸框内时及时获取Event
	}

	/**
	 * 获取两个触摸点之间的距离
	 * 
	 * @param event
	 * @return
	 */
	private static float getSpacing(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Called from ACTION_UP for presses of 100 ms or less; set through the setOnClickListener
	 * overload taking this type.
	 */
	private OnImageClickListener imageClickListener;
	private OnLongbyTimeClickListener longClickListener;
	/**
	 * Called on every ACTION_UP with the view's current left and top.
	 */
	private OnClickUpListener clickUpListener;
	private OnZoomListener zoomListener;

	public interface OnImageClickListener {
		void onImageClick(View v);
	}

	public interface OnClickUpListener { // 设置手指抬起事件的监听器
		void onClickUp(View v, int x, int y);
	}

	public interface OnZoomListener { // 设置放大和缩小事件的监听器

	}

	public interface OnLongbyTimeClickListener {

	}

	/**
	 * Register a callback to be invoked when this view is clicked.
	 */
	public void setOnClickListener(OnImageClickListener l) {
		imageClickListener = l;
	}

	public void setOnLongbyTimeClickListener(OnLongbyTimeClickListener l) {
		longClickListener = l;
	}

	public void setOnClickUpListener(OnClickUpListener l) { // 注册手指抬起事件监听器
		this.clickUpListener = l;
	}

	public void setOnZOOMListener(OnZoomListener l) { // 注册放大缩小监听器
		this.zoomListener = l;
	}

	public void setColour(int colour) {
		this.colour = colour;
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}
}
