package com.zalrerix.lelink2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that the setup screens use for their texts.
 */
public class NewFontTextView extends TextView {

	public NewFontTextView(Context context) {
		super(context);
	}

	public NewFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
