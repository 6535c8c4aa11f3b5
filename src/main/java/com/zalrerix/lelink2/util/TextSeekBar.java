/*
 * Wraps a SeekBar with two time labels and keeps the elapsed-time label above the thumb. Every
 * progress change, from the user or from setProgress, goes through updateThumbLabel, which reads
 * the thumb position and the label's text layout through reflection, writes the formatted time
 * into that layout and moves the label, before the event goes on to the registered listener. Times
 * are milliseconds of totalLength, and progress is read as a fraction of the bar's maximum.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.BoringLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrerix.lelink2.R;

import java.lang.reflect.Field;

/**
 * @Description 带文字的SeekBar
 * [类功能描述：对 thumb 滑动过程进行监听，并将相应时间显示到拖动框上]
 */
public class TextSeekBar extends LinearLayout {

    private Context context;
    private TextView progressTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private OnTextSeekBarChangeListener listener;
    /**
     * Total length in milliseconds; while it is zero every thumb label reads 00:00.
     */
    private long totalLength;

    public TextSeekBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = View.inflate(context, R.layout.text_seekbar_layout, null);
        progressTimeView = (TextView) view.findViewById(R.id.progress_time);
        progressTimeView.setText("00:00");

        totalTimeView = (TextView) view.findViewById(R.id.total_time);
        totalTimeView.setText("--:--");

        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setPadding(0, 0, 0, 0);
        addView(view);

        // Each callback calls listener without a null check, so setOnTextSeekBarChangeListener
        // must run before the user touches the bar or setProgress changes its value.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTracking(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTracking(seekBar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateThumbLabel(seekBar, progress);
                listener.onProgressChanged2(seekBar, progress, fromUser);
            }
        });
    }

    public void setOnTextSeekBarChangeListener(OnTextSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int textColorId) {
        progressTimeView.setTextColor(getResources().getColor(textColorId));
    }

    public void setTextSize(float textSize) {
        progressTimeView.setTextSize(textSize);
    }

    public void setText(String text) {
        progressTimeView.setText(text);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        // The label is updated here too, so it follows even when the value is unchanged and
        // SeekBar raises no change event.
        updateThumbLabel(seekBar, progress);
    }

    public void setMaxProgress(int progress) {
        seekBar.setMax(progress);
    }

    public void setTotalLength(long time) {
        // Only the first non-zero length is kept: after 200,000 the label shows 03:20 and a later
        // 300,000 is ignored; a zero leaves the field open for the next call.
        if (totalLength == 0) {
            this.totalLength = time;
            totalTimeView.setText(formatTime(time));
        }
    }

    /**
     * 调整关于拖动图标的TextView
     */
    private void updateThumbLabel(SeekBar seekBar, int progress) {
        Drawable thumbDrawable = null;
        try {
            // For a plain SeekBar the direct superclass is AbsSeekBar, where mThumb is declared.
            Class<?> cls = seekBar.getClass().getSuperclass();
            Field fields = cls.getDeclaredField("mThumb");
            if (fields != null) {
                fields.setAccessible(true);
            }
            thumbDrawable = (Drawable) fields.get((AbsSeekBar) cls.cast(seekBar));
            int thumbCenterPos = thumbDrawable.getBounds().centerX();
            // Unspecified specs give the label's natural width for its current text.
            progressTimeView.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int labelWidth = progressTimeView.getMeasuredWidth();
            int halfWidth = labelWidth / 2;
            int newL = thumbCenterPos - halfWidth;
            int newR = thumbCenterPos + halfWidth;
            // Clamping keeps the label inside the bar: width 40, thumb centre 10 and bar left 0
            // give -20..30, moved to 0..40.
            if (newL < seekBar.getLeft()) {
                newL = seekBar.getLeft();
                newR = newL + halfWidth * 2;
            }
            if (newR > seekBar.getRight()) {
                newL = seekBar.getRight() - halfWidth * 2;
                newR = seekBar.getRight();
            }

            // The total-time label is hidden while the moving label overlaps it and shown again
            // once it moves clear.
            if (newR > totalTimeView.getLeft()) {
                totalTimeView.setVisibility(INVISIBLE);
            } else {
                totalTimeView.setVisibility(VISIBLE);
            }

            /**
             * BoringLayout内的mDirect变量上是 20:23 类型的字符串
             * 替换了原有的值换上自己需要的值
             */
            Field layoutField;
            layoutField = progressTimeView.getClass().getDeclaredField("mLayout");
            if (layoutField != null) {
                layoutField.setAccessible(true);
            }

            // progress is treated as a fraction of the bar's maximum, so with max 100, 25 of
            // 200,000 ms gives 50,000 ms, shown as "00:50".
            String time = formatTime((long) ((progress * 1.0 / seekBar.getMax()) * totalLength));
            BoringLayout layout = (BoringLayout) layoutField.get(progressTimeView);
            if (layout != null) {
                Field textField;
                textField = layout.getClass().getDeclaredField("mDirect");
                if (textField != null) {
                    textField.setAccessible(true);
                }
                textField.set(layout, time);
                layoutField.set(progressTimeView, layout);
            }
            // Only the horizontal span changes; top and bottom keep their current placement.
            progressTimeView.layout(newL, progressTimeView.getTop(), newR, progressTimeView.getBottom());
            progressTimeView.postInvalidate();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private String formatTime(long mtime) {
        // Minutes wrap at 60 and hours are dropped: 3,725,000 ms is 62 minutes 5 seconds and shows
        // as 02:05.
        String minute = String.format("%02d", mtime / 1000 / 60 % 60);
        String second = String.format("%02d", mtime / 1000 % 60);
        return minute + ":" + second;
    }

    public interface OnTextSeekBarChangeListener {
        void onStopTracking(SeekBar seekBar);

        void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTracking(SeekBar seekBar);
    }
}
