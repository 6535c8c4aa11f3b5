/*
 * Builds a styled dialog from one layout whose title, message, image, custom content and several
 * button arrangements are shown or hidden on demand. Callers construct it, then call the setters
 * to reveal only the parts they need; a part no setter touches keeps the visibility given by the
 * layout. Button setters either hand clicks straight to the caller's listener or wrap it so the
 * dialog dismisses itself after the click. The loading constructor also starts a frame animation
 * in the image slot and blocks cancelling.
 */
package com.zalrerix.lelink2.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.SnapshotManager;

import java.util.HashMap;

public class MessageDialog extends Dialog {
	/**
	 * The custom view currently added to contentLayout, kept so setCustomView can remove it before
	 * adding a new one.
	 */
	private View contentView;
	private ImageView dialogImage, iconView, hintImage;
	private TextView titleView;
	private LinearLayout buttonLayout;
	private TextView messageView;
	private TextView separatorLine;
	private RelativeLayout contentLayout;
	private RelativeLayout rightButton, leftButton, singleButton,
			secondButton;
	private TextView leftText, rightText, singleText, secondText;
	private LinearLayout singleButtonLayout, secondButtonLayout;
	private LinearLayout bottomSpaceLayout;
	private String imageUrl;
	private TextView grayLine;
	private HashMap<String, String> extras;

	/**
	 * Caches the layout's child views once after inflating, so the setters below can toggle them
	 * without repeated lookups.
	 */
	public MessageDialog(Context context) {
		super(context, R.style.Dialog);
		this.setContentView(R.layout.dialog_layout);
		dialogImage = (ImageView) findViewById(R.id.dialog_imageView);
		iconView = (ImageView) findViewById(R.id.dialog_imageView1);
		hintImage = (ImageView) findViewById(R.id.dialog_imageView_hint);
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		buttonLayout = (LinearLayout) findViewById(R.id.dialog_btn_layout);
		separatorLine = (TextView) findViewById(R.id.dialog_separator_line_textview);
		contentLayout = (RelativeLayout) findViewById(R.id.dialog_content_layout);
		leftButton = (RelativeLayout) findViewById(R.id.dialog_left_btn);
		rightButton = (RelativeLayout) findViewById(R.id.dialog_right_btn);
		leftText = (TextView) findViewById(R.id.dialog_left_text);
		rightText = (TextView) findViewById(R.id.dialog_right_text);
		singleText = (TextView) findViewById(R.id.dialog_single_text);
		secondText = (TextView) findViewById(R.id.dialog_2nd_text);
		singleButtonLayout = (LinearLayout) findViewById(R.id.dialog_single_btn_layout);
		singleButton = (RelativeLayout) findViewById(R.id.dialog_single_btn);
		secondButtonLayout = (LinearLayout) findViewById(R.id.dialog_2nd_btn_layout);
		secondButton = (RelativeLayout) findViewById(R.id.dialog_2nd_btn);
		bottomSpaceLayout = (LinearLayout) findViewById(R.id.bottom_space_layout);
		extras = new HashMap<String, String>();
		grayLine = (TextView) findViewById(R.id.shape_separator_line_gray);
	}

	/**
	 * Same lookups as the plain constructor; with isLoading true the image slot becomes an
	 * animated loading indicator sized by CommonUtils.pxToDp(context, 30) and the dialog stops
	 * being cancelable.
	 */
	public MessageDialog(Context context, boolean isLoading) {
		super(context, R.style.Dialog);
		this.setContentView(R.layout.dialog_layout);
		dialogImage = (ImageView) findViewById(R.id.dialog_imageView);
		iconView = (ImageView) findViewById(R.id.dialog_imageView1);
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		buttonLayout = (LinearLayout) findViewById(R.id.dialog_btn_layout);
		separatorLine = (TextView) findViewById(R.id.dialog_separator_line_textview);
		contentLayout = (RelativeLayout) findViewById(R.id.dialog_content_layout);
		leftButton = (RelativeLayout) findViewById(R.id.dialog_left_btn);
		rightButton = (RelativeLayout) findViewById(R.id.dialog_right_btn);
		singleButtonLayout = (LinearLayout) findViewById(R.id.dialog_single_btn_layout);
		singleButton = (RelativeLayout) findViewById(R.id.dialog_single_btn);
		secondButtonLayout = (LinearLayout) findViewById(R.id.dialog_2nd_btn_layout);
		secondButton = (RelativeLayout) findViewById(R.id.dialog_2nd_btn);
		leftText = (TextView) findViewById(R.id.dialog_left_text);
		rightText = (TextView) findViewById(R.id.dialog_right_text);
		singleText = (TextView) findViewById(R.id.dialog_single_text);
		secondText = (TextView) findViewById(R.id.dialog_2nd_text);
		bottomSpaceLayout = (LinearLayout) findViewById(R.id.bottom_space_layout);
		extras = new HashMap<String, String>();
		grayLine = (TextView) findViewById(R.id.shape_separator_line_gray);

		if (isLoading) {
			dialogImage.setVisibility(View.VISIBLE);
			// The cast requires dialogImage's parent to be a LinearLayout; the size is changed on
			// the existing params and then reapplied with setLayoutParams.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogImage
					.getLayoutParams();
			params.height = CommonUtils.pxToDp(context, 30.0F);
			params.width = CommonUtils.pxToDp(context, 30.0F);
			dialogImage.setImageResource(R.drawable.loading);
			dialogImage.setLayoutParams(params);
			// The cast only holds if R.drawable.loading is an animation drawable, and the
			// animation must be started explicitly or the first frame stays still.
			AnimationDrawable drawable = (AnimationDrawable) dialogImage
					.getDrawable();
			drawable.start();
			// The back key can no longer dismiss it, so whoever shows a loading dialog must
			// dismiss it in code.
			this.setCancelable(false);
		}
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Reads imageUrl, so setImageUrl must run first; the image slot is made visible before
	 * SnapshotManager loads into it.
	 */
	public void loadImage() {
		dialogImage.setVisibility(View.VISIBLE);
		SnapshotManager.getInstance().loadSnapshot(imageUrl, this.dialogImage);
		LogUtil.debug("LVDialog", "image_url: " + imageUrl);
	}

	public void setCustomView(View view) {
		// Dropping the previous view first keeps at most one view added through this method inside
		// contentLayout.
		removeCustomView();
		contentView = view;
		contentLayout.addView(contentView);
	}

	/**
	 * Does nothing until setCustomView has stored a view.
	 */
	public void removeCustomView() {
		if (this.contentView != null) {
			contentLayout.removeView(contentView);
		}
	}

	/**
	 * Shows both side buttons with the separator and passes the listeners through unchanged, so a
	 * click dismisses the dialog only if the caller's listener does so.
	 */
	public void setTwoButtons(CharSequence leftButtonLabel,
			View.OnClickListener leftListener, CharSequence rightButtonLabel,
			final View.OnClickListener rightListener) {
		buttonLayout.setVisibility(View.VISIBLE);
		separatorLine.setVisibility(View.VISIBLE);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);

		leftText.setText(leftButtonLabel);
		leftButton.setOnClickListener(leftListener);

		rightText.setText(rightButtonLabel);
		rightButton.setOnClickListener(rightListener);
	}

	/**
	 * Like setTwoButtons, but each click runs the caller's listener when it is not null and then
	 * always dismisses the dialog.
	 */
	public void setTwoButtonsAutoDismiss(CharSequence leftButtonLabel,
			final View.OnClickListener leftListener, CharSequence rightButtonLabel,
			final View.OnClickListener rightListener) {
		buttonLayout.setVisibility(View.VISIBLE);
		separatorLine.setVisibility(View.VISIBLE);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);

		leftText.setText(leftButtonLabel);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (leftListener != null) {
					leftListener.onClick(v);
				}
				dismiss();
			}
		});

		rightText.setText(rightButtonLabel);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rightListener != null) {
					rightListener.onClick(v);
				}
				dismiss();
			}
		});
	}

	/**
	 * Shows only the left button, hiding the right one and the separator between them.
	 */
	public void setLeftButton(CharSequence leftButtonLabel,
			View.OnClickListener leftListener) {
		buttonLayout.setVisibility(View.VISIBLE);
		separatorLine.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		leftButton.setVisibility(View.VISIBLE);
		leftText.setText(leftButtonLabel);
		// A given listener replaces dismissing entirely; with null, the gray line is hidden and
		// the click just dismisses.
		if (leftListener != null) {
			leftButton.setOnClickListener(leftListener);
		} else {
			grayLine.setVisibility(View.INVISIBLE);
			leftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Overrides Dialog.setTitle so the text goes to the layout's title view; null hides it, while
	 * an empty string keeps it visible but blank.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (title == null)
			titleView.setVisibility(View.GONE);
		else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}

	/**
	 * Resource id 0 hides the title, since 0 is never a valid resource id.
	 */
	@Override
	public void setTitle(int titleId) {
		if (titleId == 0)
			titleView.setVisibility(View.GONE);
		else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(titleId);
		}
	}

	/**
	 * null hides the message view; any other text, even empty, shows it.
	 */
	public void setMessage(CharSequence message) {
		if (message == null)
			messageView.setVisibility(View.GONE);
		else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
	}

	/**
	 * The LEFT gravity stays on messageView, so a later setMessage keeps left alignment.
	 */
	@SuppressLint("RtlHardcoded")
	public void setMessageLeftAligned(CharSequence message) {
		if (message == null)
			messageView.setVisibility(View.GONE);
		else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
			messageView.setGravity(Gravity.LEFT);
		}
	}

	/**
	 * 0 hides the message, matching setTitle(int).
	 */
	public void setMessageResource(int messageId) {
		if (messageId == 0)
			messageView.setVisibility(View.GONE);
		else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(messageId);
		}
	}

	/**
	 * A null label hides the single button; otherwise a click runs the listener, if any, and then
	 * dismisses. Example: setSingleButton("OK", null) gives a button that only closes the dialog.
	 */
	public void setSingleButton(CharSequence buttonLabel,
			final View.OnClickListener listener) {
		if(buttonLabel!=null){
			singleButtonLayout.setVisibility(View.VISIBLE);
			singleButton.setVisibility(View.VISIBLE);

			singleText.setText(buttonLabel);
			if (listener == null) {
				View.OnClickListener dismissListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				};
				singleButton.setOnClickListener(dismissListener);
			} else {
				singleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onClick(v);
						dismiss();
					}
				});
			}
		}else{
			singleButtonLayout.setVisibility(View.GONE);
			singleButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the single and second buttons plus the bottom spacer and hides the gray line; both
	 * listeners are invoked without a null check, so both must be non-null, and each click
	 * dismisses afterwards.
	 */
	public void setSecondButtons(CharSequence singleButtonLabel,
			final View.OnClickListener singleListener,
			CharSequence secondButtonLabel, final View.OnClickListener twoListener) {
		grayLine.setVisibility(View.INVISIBLE);
		singleButtonLayout.setVisibility(View.VISIBLE);
		singleButton.setVisibility(View.VISIBLE);
		secondButtonLayout.setVisibility(View.VISIBLE);
		secondButton.setVisibility(View.VISIBLE);
		bottomSpaceLayout.setVisibility(View.VISIBLE);

		singleText.setText(singleButtonLabel);
		singleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				singleListener.onClick(v);
				dismiss();
			}
		});

		secondText.setText(secondButtonLabel);
		secondButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				twoListener.onClick(v);
				dismiss();
			}
		});
	}

	/**
	 * With a listener, tapping the image runs only that listener; with null, the gray line is
	 * hidden and tapping the image dismisses the dialog.
	 */
	public void setImageClickListener(View.OnClickListener listener) {
		if (listener != null) {
			dialogImage.setOnClickListener(listener);
		} else {
			grayLine.setVisibility(View.INVISIBLE);
			dialogImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
