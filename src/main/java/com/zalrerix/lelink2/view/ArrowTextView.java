/*
 * Paints a rounded rectangle in arrowColor with a triangular arrow on one side behind the text,
 * then lets the text view draw its text over it. The constructor reads size, colour, side and
 * position from XML attributes, and the compound padding getters add arrowLength on the arrow's
 * side so the text stays clear of the arrow strip. Any size left at zero is filled in on the first
 * onDraw and kept in its field. The arrow's centre comes from arrowOffset in pixels when nonzero,
 * otherwise from relativePosition times the length of that side.
 */
package com.zalrerix.lelink2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zalrerix.lelink2.R;

/**
 * 箭头文字
 * <p/>
 * 可直接在XML中设置箭头的长、高、颜色，初始位置，位于哪一边，圆角尺寸等
 * <p/>
 * 对于箭头的尺寸，默认宽度和长度为控件宽度的1/90(dp)
 * <p/>
 * 对于圆角大小，默认为3dp
 */
public class ArrowTextView extends AppCompatTextView {

    /**
     * radius 圆角边的半径
     */
    protected float radius;
    /**
     * 箭头尖端的像素偏移
     * <p/>
     * {@link ArrowTextView#arrowOffset} 优先级大于 {@link ArrowTextView#relativePosition}
     */
    protected float arrowOffset;
    /**
     * 箭头尖端的百分比偏移
     */
    protected float relativePosition;
    /**
     * 箭头边的长度方向的长度
     */
    protected float arrowWidth;
    /**
     * 垂直于箭头边的长度
     */
    protected float arrowLength;
    /**
     * 箭头填充颜色
     */
    protected int arrowColor;
    /**
     * 方向枚举
     */
    protected ArrowDirection direction;

    protected Context context;

    public ArrowTextView(Context context) {
        this(context, null, 0);
    }

    public ArrowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attributes are read by index: 0 radius, 1 colour (grey by default), 2 side, 3 relative
        // position, 4 pixel offset, 5 arrow width, 6 arrow length; zero dimensions mean a default
        // is computed at draw time.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArrowTextView);
        radius = typedArray.getDimension(0, 0.0f);
        arrowWidth = typedArray.getDimension(5, 0.0f);
        arrowLength = typedArray.getDimension(6, 0.0f);
        arrowColor = typedArray.getColor(1, Color.GRAY);
        arrowOffset = typedArray.getDimension(4, 0.0f);
        // With base and pbase of 1, a value such as 30% yields 0.3, the default;
        // setRelativePosition then clamps it.
        setRelativePosition(typedArray.getFraction(3, 1, 1, 0.3f));
        setArrowDirection(typedArray.getInt(2, 1));
        typedArray.recycle();
    }

    @Override
    public int getCompoundPaddingLeft() {
        // Widening the padding on the arrow side only moves the text, since onDraw paints the
        // arrow inside the view's own bounds.
        if (direction == ArrowDirection.LEFT)
            return super.getCompoundPaddingLeft() + (int) arrowLength;
        return super.getCompoundPaddingLeft();
    }

    @Override
    public int getCompoundPaddingTop() {
        if (direction == ArrowDirection.TOP)
            return super.getCompoundPaddingTop() + (int) arrowLength;
        return super.getCompoundPaddingTop();
    }

    @Override
    public int getCompoundPaddingRight() {
        if (direction == ArrowDirection.RIGHT)
            return super.getCompoundPaddingRight() + (int) arrowLength;
        return super.getCompoundPaddingRight();
    }

    @Override
    public int getCompoundPaddingBottom() {
        if (direction == ArrowDirection.BOTTOM)
            return super.getCompoundPaddingBottom() + (int) arrowLength;
        return super.getCompoundPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(arrowColor);
        paint.setAntiAlias(true);

        float drawWidth;
        float drawHeight = getHeight();

        drawWidth = getWidth();

        // Zero-valued sizes are replaced once and stored, so later draws and the padding getters
        // reuse the computed value.
        if (this.radius == 0f) {
            this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getResources().getDisplayMetrics());
        }

        // The default is the view width divided by 90, truncated, then read as dp: a 450px wide
        // view gives 5dp, which is 10px at a density of 2.
        if (this.arrowWidth == 0f) {
            this.arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) ((int) (drawWidth / 90)), getResources().getDisplayMetrics());
        }

        if (this.arrowLength == 0f) {

            this.arrowLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) ((int) (drawWidth / 90)), getResources().getDisplayMetrics());
        }


        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        float tempStartPos, tempEndPos;

        // Each case insets the rectangle by arrowLength on the arrow side and builds a triangle
        // whose tip touches the view edge.
        switch (this.direction) {
            case LEFT:
                canvas.drawRoundRect(new RectF(arrowLength, 0, drawWidth, drawHeight), radius, radius, paint);
                // Example for LEFT with height 100, relativePosition 0.3 and arrowWidth 10: the
                // centre is 30, the base runs from y 25 to 35 at x = arrowLength and the tip sits
                // at (0, 30).
                if (arrowOffset == 0f) {
                    tempEndPos = drawHeight * relativePosition;
                } else {
                    tempEndPos = arrowOffset;
                }
                tempStartPos = tempEndPos - (arrowWidth / 2);
                tempEndPos = tempEndPos + (arrowWidth / 2);

                path.moveTo(0, (tempStartPos + tempEndPos) / 2);
                path.lineTo(arrowLength, tempStartPos);
                path.lineTo(arrowLength, tempEndPos);
                path.lineTo(0, (tempStartPos + tempEndPos) / 2);
                break;

            case TOP:
                canvas.drawRoundRect(new RectF(0, arrowLength, drawWidth, drawHeight), radius, radius, paint);

                if (arrowOffset == 0f) {
                    tempEndPos = drawWidth * relativePosition;
                } else {
                    tempEndPos = arrowOffset;
                }
                // Start and end swap roles here, start being the right corner; the tip still lands
                // at their midpoint, the chosen centre.
                tempStartPos = tempEndPos + (arrowWidth / 2);
                tempEndPos = tempEndPos - (arrowWidth / 2);
                path.moveTo((tempStartPos + tempEndPos) / 2, 0);
                path.lineTo(tempEndPos, arrowLength);
                path.lineTo(tempStartPos, arrowLength);
                path.lineTo((tempStartPos + tempEndPos) / 2, 0);
                break;

            case RIGHT:
                if (arrowOffset == 0f) {
                    tempEndPos = drawHeight * relativePosition;
                } else {
                    tempEndPos = arrowOffset;
                }
                tempStartPos = tempEndPos - (arrowWidth / 2);
                tempEndPos = tempEndPos + (arrowWidth / 2);
                path.moveTo(drawWidth, (tempStartPos + tempEndPos) / 2);
                path.lineTo(drawWidth - arrowLength, tempStartPos);
                path.lineTo(drawWidth - arrowLength, tempEndPos);
                path.lineTo(drawWidth, (tempStartPos + tempEndPos) / 2);
                // Drawing the rectangle after building the path changes nothing, as the path is
                // only painted after the switch.
                canvas.drawRoundRect(new RectF(0, 0, drawWidth - arrowLength, drawHeight), radius, radius, paint);
                break;

            case BOTTOM:
                canvas.drawRoundRect(new RectF(0, 0, drawWidth, drawHeight - arrowLength), radius, radius, paint);
                if (arrowOffset == 0f) {
                    tempEndPos = drawWidth * relativePosition;
                } else {
                    tempEndPos = arrowOffset;
                }
                tempStartPos = tempEndPos + (arrowWidth / 2);
                tempEndPos = tempEndPos - (arrowWidth / 2);
                path.moveTo((tempStartPos + tempEndPos) / 2, drawHeight);
                path.lineTo(tempEndPos, drawHeight - arrowLength);
                path.lineTo(tempStartPos, drawHeight - arrowLength);
                path.lineTo((tempStartPos + tempEndPos) / 2, drawHeight);
                break;
        }
        path.close();
        // The arrow and rectangle are painted before super.onDraw so the text ends up on top of
        // them.
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }


    private void setRelativePosition(float relativePosition) {
        // Keeps the tip away from the corners: 0.05 becomes 0.1 and 0.95 becomes 0.9.
        if (relativePosition <= 0.1f) {
            this.relativePosition = 0.1f;
        } else if (relativePosition > 0.9f) {
            this.relativePosition = 0.9f;
        } else {
            this.relativePosition = relativePosition;
        }
    }


    private void setArrowDirection(int value) {
        // Attribute values 1 to 4 map to LEFT, TOP, RIGHT and BOTTOM; anything else falls back to
        // LEFT, matching the constructor's default of 1.
        switch (value) {
            case 1:
                this.direction = ArrowDirection.LEFT;
                break;
            case 2:
                this.direction = ArrowDirection.TOP;
                break;
            case 3:
                this.direction = ArrowDirection.RIGHT;
                break;
            case 4:
                this.direction = ArrowDirection.BOTTOM;
                break;
            default:
                this.direction = ArrowDirection.LEFT;
                break;
        }
    }

    public enum ArrowDirection {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }
}
