/*
 * The clear icon is the right compound drawable, or the platform clear icon when the layout sets
 * none. setClearIconVisible swaps it in or out and keeps the other three drawables. Focus and text
 * changes both recompute its visibility, and onTouchEvent empties the field when a touch is
 * released over the icon.
 */
package com.zalrerix.lelink2.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Text field with a clear button at its right end, shown while it has focus and text; a tap on
 * the button empties the field.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable; the order is left, top, right, bottom.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables uses the bounds as given, so they are set once here from the
		// intrinsic size.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon sits between the right padding and the total right padding, which includes the
		// drawable. A release there clears the text, and the event still goes on to EditText.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		setClearIconVisible(hasFocus() && s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}
}
