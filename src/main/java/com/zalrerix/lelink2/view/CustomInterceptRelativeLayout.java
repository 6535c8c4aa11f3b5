/*
 * Adds nothing to CustomInterceptViewGroup: each constructor forwards to the parent and then calls
 * an empty init, so the parent's touch handling and empty layout apply unchanged.
 */
package com.zalrerix.lelink2.view;

import android.content.Context;
import android.util.AttributeSet;

public class CustomInterceptRelativeLayout extends CustomInterceptViewGroup {
    public CustomInterceptRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public CustomInterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomInterceptRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }
}
