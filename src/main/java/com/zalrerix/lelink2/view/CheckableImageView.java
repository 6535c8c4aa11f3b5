/*
 * An ImageView that keeps a checked flag and adds the platform state_checked to its drawable state
 * while set, so state-list drawables can show a checked look; setChecked and toggle refresh the
 * drawable state after each change.
 */
package com.zalrerix.lelink2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {

    private boolean checked = false;
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChecked(boolean b) {
        checked = b;
        refreshDrawableState();
    }

    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so merging state_checked has room in the returned array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        setChecked(!checked);
    }
}
