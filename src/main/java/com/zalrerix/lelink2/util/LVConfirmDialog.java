/*
 * A Dialog whose layout must contain the ids looked up here. onCreate inflates that layout and
 * caches four text views. The set* methods look views up through findViewById, so they only work
 * after the dialog has been created through show() or create(). Callers choose either a single
 * confirm button that just dismisses, or a cancel/ok pair that runs their listeners and then
 * dismisses. The typed extras maps let callers attach values to the dialog.
 */
package com.zalrerix.lelink2.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;

import java.util.HashMap;

public class LVConfirmDialog extends Dialog {

	/**
	 * Layout resource inflated by onCreate; only the constructors that take a layout set it.
	 */
	private int layoutRes = 0;
	private Context context = null;
	/**
	 * leftText carries the cancel label and rightText the ok label, as set by
	 * setButtonContentResource.
	 */
	private TextView leftText;
	private TextView rightText;
	private TextView singleText;
	private TextView confirm_2tnText;

	/**
	 * Only stored by setDialogCallback; the field is public, so callers may also read or assign it
	 * directly.
	 */
	public LVDialogCallback callback = null;

	private View.OnClickListener okButtonClickListener = null;

	private View.OnClickListener cancelButtonClickListener = null;

	/**
	 * Each map is created on the first put of its type. Types are kept in separate maps, so one
	 * name can hold an int and a String at the same time.
	 */
	private HashMap<String, Boolean> booleanExtras = null;

	private HashMap<String, Integer> intExtras = null;

	private HashMap<String, String> stringExtras = null;

	public LVConfirmDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
	}

	public LVConfirmDialog(Context context, int resLayout) {
		super(context, R.style.Dialog);
		this.context = context;
		this.layoutRes = resLayout;
	}

	public LVConfirmDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;

	}

	public void putExtra(String name, int value) {
		if (this.intExtras == null) {
			this.intExtras = new HashMap<String, Integer>();
		}
		this.intExtras.put(name, value);
	}

	public int getIntExtra(String name, int defaultValue) {
		// A missing map or key gives defaultValue. After putExtra("count", 3),
		// getIntExtra("count", -1) is 3 and getIntExtra("other", -1) is -1. Checking for null
		// before unboxing avoids a NullPointerException.
		int ret = this.intExtras == null || this.intExtras.get(name) == null ? defaultValue
				: this.intExtras.get(name);
		return ret;
	}

	public void putExtra(String name, String value) {
		if (this.stringExtras == null) {
			this.stringExtras = new HashMap<String, String>();
		}
		this.stringExtras.put(name, value);
	}

	public String getStringExtra(String name) {
		// Returns null when the map was never created or the name was never stored.
		String ret = this.stringExtras == null ? null : this.stringExtras
				.get(name);
		return ret;
	}

	public void putExtra(String name, boolean value) {
		if (this.booleanExtras == null) {
			this.booleanExtras = new HashMap<String, Boolean>();
		}
		this.booleanExtras.put(name, value);
	}

	public boolean getBooleanExtra(String name) {
		// An absent key reads as false, so a stored false and a missing key look the same.
		boolean ret = this.booleanExtras == null
				|| this.booleanExtras.get(name) == null ? false
				: this.booleanExtras.get(name);
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layoutRes must name a layout; the four cached views are null if that layout lacks their
		// ids.
		setContentView(this.layoutRes);

		leftText = (TextView) findViewById(R.id.confirm_left_text);
		rightText = (TextView) findViewById(R.id.confirm_right_text);
		singleText = (TextView) findViewById(R.id.confirm_single_text);
		confirm_2tnText = (TextView) findViewById(R.id.confirm_2nd_text);

	}

	public void setButtonClickListener(View.OnClickListener cancel,
			View.OnClickListener ok) {
		// Shows the two-button row and its separator, even if setConfirmOnly(true) hid the row
		// earlier.
		LinearLayout dialog_btn_layout = (LinearLayout) this
				.findViewById(R.id.dialog_btn_layout);
		dialog_btn_layout.setVisibility(View.VISIBLE);
		RelativeLayout ok_button = (RelativeLayout) this
				.findViewById(R.id.ok_button);
		ok_button.setVisibility(View.VISIBLE);
		RelativeLayout cancel_button = (RelativeLayout) this
				.findViewById(R.id.cancel_button);
		cancel_button.setVisibility(View.VISIBLE);
		TextView dialog_separator_line_textview = (TextView) findViewById(R.id.dialog_separator_line_textview);
		dialog_separator_line_textview.setVisibility(View.VISIBLE);
		// The wrappers call these stored listeners first and then dismiss, so passing null makes a
		// tap throw before the dialog closes.
		this.okButtonClickListener = ok;
		this.cancelButtonClickListener = cancel;
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okButtonClickListener.onClick(v);
				LVConfirmDialog.this.dismiss();
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelButtonClickListener.onClick(v);
				LVConfirmDialog.this.dismiss();
			}
		});
	}

	public void setConfirmOnly(boolean confirm_only) {
		LinearLayout confirm_layout = (LinearLayout) this
				.findViewById(R.id.dialog_single_btn_layout);
		LinearLayout dialog_btn_layout = (LinearLayout) this
				.findViewById(R.id.dialog_btn_layout);
		RelativeLayout confirm_button = (RelativeLayout) this
				.findViewById(R.id.confirm_button);
		RelativeLayout ok_button = (RelativeLayout) this
				.findViewById(R.id.ok_button);
		RelativeLayout cancel_button = (RelativeLayout) findViewById(R.id.cancel_button);
		TextView shape_separator_line_gray = (TextView) findViewById(R.id.shape_separator_line_gray);

		// On true, the gray separator and the button pair are hidden, and the single button only
		// dismisses. On false, the pair is shown again and the listeners set earlier are kept, but
		// the gray separator stays hidden if an earlier call hid it.
		if (confirm_only) {
			shape_separator_line_gray.setVisibility(View.INVISIBLE);
			confirm_layout.setVisibility(View.VISIBLE);
			dialog_btn_layout.setVisibility(View.GONE);
			ok_button.setVisibility(View.GONE);
			cancel_button.setVisibility(View.GONE);
			confirm_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LVConfirmDialog.this.dismiss();
				}
			});

		} else {
			confirm_layout.setVisibility(View.GONE);
			dialog_btn_layout.setVisibility(View.VISIBLE);
			ok_button.setVisibility(View.VISIBLE);
			cancel_button.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Takes string resource ids; setConfirmContentString does the same with literal text.
	 */
	public void setConfirmContentResource(int action_id, int action_hint_id) {
		TextView action_tv = (TextView) this.findViewById(R.id.action);
		TextView action_hint_tv = (TextView) this.findViewById(R.id.action_hint);

		action_tv.setVisibility(View.VISIBLE);
		action_tv.setText(action_id);
		action_hint_tv.setVisibility(View.VISIBLE);
		action_hint_tv.setText(action_hint_id);
	}
	
	public void setConfirmContentString(String action_id, String action_hint_id) {
		TextView action_tv = (TextView) this.findViewById(R.id.action);
		TextView action_hint_tv = (TextView) this.findViewById(R.id.action_hint);

		action_tv.setText(action_id);
		action_tv.setVisibility(View.VISIBLE);
		action_hint_tv.setText(action_hint_id);
		action_hint_tv.setVisibility(View.VISIBLE);
	}

	public void setButtonContentResource(int ok_id, int cancel_id) {

		LinearLayout dialog_btn_layout = (LinearLayout) this
				.findViewById(R.id.dialog_btn_layout);
		dialog_btn_layout.setVisibility(View.VISIBLE);
		RelativeLayout ok_button = (RelativeLayout) this
				.findViewById(R.id.ok_button);
		RelativeLayout cancel_button = (RelativeLayout) this
				.findViewById(R.id.cancel_button);
		ok_button.setVisibility(View.VISIBLE);
		cancel_button.setVisibility(View.VISIBLE);
		// rightText and leftText were cached in onCreate, so this must run after the dialog is
		// created.
		rightText.setText(ok_id);
		leftText.setText(cancel_id);

	}

	/**
	 * Sets only the main line; the hint keeps whatever it showed before.
	 */
	public void setConfirmContent(String content) {
		TextView action_tv = (TextView) this.findViewById(R.id.action);
		action_tv.setVisibility(View.VISIBLE);
		action_tv.setText(content);
	}

	public void setDialogCallback(LVDialogCallback cb) {
		this.callback = cb;
	}
}
