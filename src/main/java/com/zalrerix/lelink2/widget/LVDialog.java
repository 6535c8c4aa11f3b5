/*
 * A Dialog built on one fixed layout whose child views are looked up once and kept in fields,
 * after which callers show, fill and wire them to compose a variant. The variants are an image,
 * title and message, a pair of side-by-side buttons, a single bottom button, two stacked buttons,
 * or a custom content view. The image, title and message setters hide their view on null or 0 only
 * if it is currently visible, and otherwise show and fill it. Most button helpers wrap the
 * caller's listener so the dialog dismisses after it runs, but the plain addButton overloads pass
 * the listener through unchanged. A string map lets callers attach extras, and a stored URL can be
 * loaded into the main image.
 */
package com.zalrerix.lelink2.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVResourceManager;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVShowSnapshot;
import com.zalrerix.lelink2.util.LVUtil;

import java.util.HashMap;

/**
 * the dialog presented to user.
 * 
 */

public class LVDialog extends Dialog {
	
	/**
	 * Read by fetchImage, so setImageUrl must be called first or a null URL is passed on.
	 */
	private String image_url;
	
	private ImageView imageView;
	private ImageView imageView1;
	private TextView title;
	private TextView message;
	private LinearLayout btnsLayout;

	private RelativeLayout contentLayout;
	private TextView separator;
	private RelativeLayout left;
	private RelativeLayout right;
	private TextView leftText;
	private TextView rightText;
	private TextView singleText;
	private TextView dialog_2nd_Text;
	private ImageView dialog_imageView_hint;
	
	private LinearLayout dialog_single_btn_layout;
	private RelativeLayout dialog_single_btn;
	private LinearLayout dialog_2nd_btn_layout;
	private RelativeLayout dialog_2nd_btn;
	private LinearLayout bottom_space_layout;
	/**
	 * Custom view most recently added by addView, so that the next addView or removeContentView
	 * can take it out of contentLayout.
	 */
	private View contentView;
	
	/**
	 * Caller-owned key/value extras with HashMap rules: a repeated key overwrites, and a missing
	 * key reads back as null.
	 */
	private HashMap<String,String> extras_map;
	private TextView shape_separator_line_gray;
	/**
	 * Looks up every child view of the layout once so later setters work on cached references.
	 */
	public LVDialog(Context context) {
		super(context, R.style.Dialog);
		this.setContentView(R.layout.dialog_layout);
		imageView=(ImageView)findViewById(R.id.dialog_imageView);
		imageView1=(ImageView)findViewById(R.id.dialog_imageView1);
		dialog_imageView_hint=(ImageView)findViewById(R.id.dialog_imageView_hint);
		title=(TextView)findViewById(R.id.dialog_title);
		message=(TextView)findViewById(R.id.dialog_message);
		btnsLayout=(LinearLayout)findViewById(R.id.dialog_btn_layout);
		separator=(TextView)findViewById(R.id.dialog_separator_line_textview);
		contentLayout=(RelativeLayout)findViewById(R.id.dialog_content_layout);
		left=(RelativeLayout)findViewById(R.id.dialog_left_btn);
		right=(RelativeLayout)findViewById(R.id.dialog_right_btn);
		leftText=(TextView)findViewById(R.id.dialog_left_text);
		rightText=(TextView)findViewById(R.id.dialog_right_text);
		singleText=(TextView)findViewById(R.id.dialog_single_text);
		dialog_2nd_Text=(TextView)findViewById(R.id.dialog_2nd_text);
		 
		dialog_single_btn_layout=(LinearLayout)findViewById(R.id.dialog_single_btn_layout);
		dialog_single_btn=(RelativeLayout)findViewById(R.id.dialog_single_btn);
		 
		dialog_2nd_btn_layout=(LinearLayout)findViewById(R.id.dialog_2nd_btn_layout);
		dialog_2nd_btn=(RelativeLayout)findViewById(R.id.dialog_2nd_btn);
		bottom_space_layout=(LinearLayout)findViewById(R.id.bottom_space_layout);
		
		extras_map=new HashMap<String,String>();
		shape_separator_line_gray=(TextView) findViewById(R.id.shape_separator_line_gray);
	}

	/**
	 * Same lookups as the plain constructor, plus an optional spinner in the main image slot.
	 */
	public LVDialog(Context context, boolean withLoadingAnim) {
		super(context, R.style.Dialog);
		this.setContentView(R.layout.dialog_layout);
		imageView=(ImageView)findViewById(R.id.dialog_imageView);
		imageView1=(ImageView)findViewById(R.id.dialog_imageView1);
		dialog_imageView_hint=(ImageView)findViewById(R.id.dialog_imageView_hint);
		title=(TextView)findViewById(R.id.dialog_title);
		message=(TextView)findViewById(R.id.dialog_message);
		btnsLayout=(LinearLayout)findViewById(R.id.dialog_btn_layout);
		separator=(TextView)findViewById(R.id.dialog_separator_line_textview);
		contentLayout=(RelativeLayout)findViewById(R.id.dialog_content_layout);
		left=(RelativeLayout)findViewById(R.id.dialog_left_btn);
		right=(RelativeLayout)findViewById(R.id.dialog_right_btn);
		dialog_single_btn_layout=(LinearLayout)findViewById(R.id.dialog_single_btn_layout);
		dialog_single_btn=(RelativeLayout)findViewById(R.id.dialog_single_btn);
		dialog_2nd_btn_layout=(LinearLayout)findViewById(R.id.dialog_2nd_btn_layout);
		dialog_2nd_btn=(RelativeLayout)findViewById(R.id.dialog_2nd_btn);
		leftText=(TextView)findViewById(R.id.dialog_left_text);
		rightText=(TextView)findViewById(R.id.dialog_right_text);
		singleText=(TextView)findViewById(R.id.dialog_single_text);
		dialog_2nd_Text=(TextView)findViewById(R.id.dialog_2nd_text);
		bottom_space_layout=(LinearLayout)findViewById(R.id.bottom_space_layout);
		
		extras_map=new HashMap<String,String>();
		shape_separator_line_gray=(TextView) findViewById(R.id.shape_separator_line_gray);
		if(withLoadingAnim){
			//show a loading animation in the dialog.
			imageView.setVisibility(View.VISIBLE);
			// The cast requires the image's parent in the layout to be a LinearLayout.
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)imageView.getLayoutParams();
			params.height=LVUtil.dip2px(context, 30);
			params.width=LVUtil.dip2px(context, 30);
			imageView.setImageResource(R.drawable.loading);
			imageView.setLayoutParams(params);
			// The cast only succeeds because the loading drawable is an AnimationDrawable, and it
			// has to be started explicitly to play.
			AnimationDrawable animationDrawable=(AnimationDrawable)imageView.getDrawable();
			animationDrawable.start();
			// Keeps back presses and outside taps from closing the dialog while loading, so it
			// must be dismissed in code.
			setCancelable(false);
		}
	}
	public void setImageUrl(String url){
		this.image_url=url;
	}
	/**
	 * Shows the image slot before loading so the picture is visible once LVShowSnapshot fills it
	 * from the stored URL.
	 */
	public void fetchImage(){
		imageView.setVisibility(View.VISIBLE);
		LVShowSnapshot ss = LVShowSnapshot.getInstance();
		ss.loadPicToImageView(image_url, imageView);
		LogUtil.info("LVDialog", "image_url: "+image_url);
	}
	public void putStringExtra(String key, String value){
		extras_map.put(key, value);
	}
	public String getStringExtra(String key){
		return extras_map.get(key);
	}
	/**
	 * Shows both side-by-side buttons with resource-id labels and passes the listeners through
	 * directly, so a click does not dismiss unless the listener does.
	 */
	public void addButton(int leftTextId, View.OnClickListener leftClickLsn,
			int rightTextResId, View.OnClickListener rightClickLsn) {
		btnsLayout.setVisibility(View.VISIBLE);
		separator.setVisibility(View.VISIBLE);
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		leftText.setText(leftTextId);
		left.setOnClickListener(leftClickLsn);
		rightText.setText(rightTextResId);
		right.setOnClickListener(rightClickLsn);
	}
	
	/**
	 * Removing the previous view first keeps at most one view added this way inside contentLayout.
	 */
	public void addView(View view) {
		removeContentView();
		contentView = view;
		contentLayout.addView(view);
	}
	
	/**
	 * The reference is kept after removal, so a second call repeats removeView on the same view.
	 */
	public void removeContentView() {
		if (contentView != null) {
			contentLayout.removeView(contentView);
		}
	}

	/**
	 * Same as the resource-id overload but takes text directly, with no automatic dismiss.
	 */
	public void addButton(CharSequence leftBtnText,
									View.OnClickListener leftClickLsn,
									CharSequence rightBtnText,
									View.OnClickListener rightClickLsn) {
		btnsLayout.setVisibility(View.VISIBLE);
		separator.setVisibility(View.VISIBLE);
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		leftText.setText(leftBtnText);
		left.setOnClickListener(leftClickLsn);
		rightText.setText(rightBtnText);
		right.setOnClickListener(rightClickLsn);
	}
	
	/**
	 * Unlike addButton, each click runs the caller's listener if it is non-null and then always
	 * dismisses, so null listeners give plain close buttons.
	 */
	public void add2Button(CharSequence leftBtnText, final View.OnClickListener leftClickLsn,
			CharSequence rightBtnText, final View.OnClickListener rightClickLsn) {
		btnsLayout.setVisibility(View.VISIBLE);
		separator.setVisibility(View.VISIBLE);
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		leftText.setText(leftBtnText);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(leftClickLsn != null){
					leftClickLsn.onClick(v);
				}
				dismiss();
			}
		});
		rightText.setText(rightBtnText);
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rightClickLsn != null){
					rightClickLsn.onClick(v);
				}
				dismiss();
			}
		});
	}
	/**
	 * Width and height go straight into the layout params, so they are pixels or the LayoutParams
	 * constants, not dp.
	 */
	public void setHintImage(int resid, int width, int height){
		LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) dialog_imageView_hint
				.getLayoutParams();
		ps.width = width;
		ps.height = height;
		dialog_imageView_hint.setLayoutParams(ps);
		dialog_imageView_hint.setBackgroundResource(resid);
		dialog_imageView_hint.setVisibility(View.VISIBLE);
	}
	/**
	 * Besides toggling enabled state, it recolours each label through LVResourceManager by
	 * resource name: a state selector when enabled and a fixed disabled colour otherwise.
	 */
	public void enableButton(boolean enableLeft, boolean enableRight){
		left.setEnabled(enableLeft);
		right.setEnabled(enableRight);
		if(enableLeft){
			LVResourceManager.getResourceManager(getContext()).setTextColorDrawable(leftText, "btn_dialog_selctor");
		}
		else{
			LVResourceManager.getResourceManager(getContext()).setTextColor(leftText, "dialog_disable");
		}
		if(enableRight){
			LVResourceManager.getResourceManager(getContext()).setTextColorDrawable(rightText, "btn_dialog_selctor");
		}
		else{
			LVResourceManager.getResourceManager(getContext()).setTextColor(rightText, "dialog_disable");
		}
	}
	
	/**
	 * Single-button form: hiding the right button and the separator leaves only the left button
	 * showing.
	 */
	public void addButton(int btnTextResId,
			View.OnClickListener clickLsn) {
		btnsLayout.setVisibility(View.VISIBLE);
		separator.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
		
		left.setVisibility(View.VISIBLE);
		leftText.setText(btnTextResId);
		left.setOnClickListener(clickLsn);
		
	}
	
	public void addButton(CharSequence btnText,
			final View.OnClickListener clickLsn) {
		btnsLayout.setVisibility(View.VISIBLE);
		separator.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
		
		left.setVisibility(View.VISIBLE);
		leftText.setText(btnText);
		
		// A null listener gets a dismiss-only handler, and the gray separator line is made
		// INVISIBLE, so it keeps its space.
		if (clickLsn != null) {
			left.setOnClickListener(clickLsn);
		} else {
			shape_separator_line_gray.setVisibility(View.INVISIBLE);
			left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Hides only the side-by-side button row; the single and stacked buttons live in other layouts
	 * and are not touched.
	 */
	public void removeAllButtons(){
		btnsLayout.setVisibility(View.GONE);
	}

	/**
	 * Passing 0 hides a visible image, but 0 on an already hidden image falls through to the else
	 * branch, which makes it visible with resource 0.
	 */
	public void setImage(int resId) {
		if(resId == 0 && imageView.getVisibility() == View.VISIBLE){
			imageView.setVisibility(View.GONE);
		}
		else{
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(resId);
		}
	}
	
	public void setImage1(int resId) {
		// Looked up again on each call even though the constructor already cached it.
		imageView1=(ImageView)findViewById(R.id.dialog_imageView1);
		if(resId == 0 && imageView1.getVisibility() == View.VISIBLE){
			imageView1.setVisibility(View.GONE);
		}
		else{
			imageView1.setVisibility(View.VISIBLE);
			imageView1.setImageResource(resId);
		}
	}
	
	/**
	 * As with the resource overload, null only hides an image that is visible; otherwise the
	 * bitmap, even null, is set and the view shown.
	 */
	public void setImage(Bitmap bitmap) {
		if(bitmap == null && imageView.getVisibility() == View.VISIBLE){
			imageView.setVisibility(View.GONE);
		}
		else
		{
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(bitmap);
		}
	}
	public void setImage(Drawable drawable) {
		if(drawable == null && imageView.getVisibility() == View.VISIBLE){
			imageView.setVisibility(View.GONE);
		}
		else
		{
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(drawable);
		}
	}
	
	/**
	 * Null hides a visible title; otherwise the title is shown with the given text.
	 */
	@Override
	public void setTitle(CharSequence titleMsg) {
		if(titleMsg == null && title.getVisibility() == View.VISIBLE){
			title.setVisibility(View.GONE);
		}
		else
		{
			title.setVisibility(View.VISIBLE);
			title.setText(titleMsg);
		}
	}
	
	/**
	 * Resource 0 hides a visible title; otherwise setText(resId) runs, so 0 on a hidden title
	 * reaches setText with 0.
	 */
	@Override
	public void setTitle(int resId) {
		if(resId == 0 && title.getVisibility() == View.VISIBLE){
			title.setVisibility(View.GONE);
		}
		else
		{
			title.setVisibility(View.VISIBLE);
			title.setText(resId);
		}
	}
	/**
	 * Gravity, padding, size and listeners left by the other message setters are not reset here.
	 */
	public void setMessage(CharSequence msg) {
		if(msg == null && message.getVisibility() == View.VISIBLE){
			message.setVisibility(View.GONE);
		}
		else
		{
			message.setVisibility(View.VISIBLE);
			message.setText(msg);
		}
	}
	
	/**
	 * The left gravity persists, so later setMessage calls stay left-aligned.
	 */
	@SuppressLint("RtlHardcoded")
	public void setLeftAlignMessage(CharSequence msg) {
		if (msg == null && message.getVisibility() == View.VISIBLE) {
			message.setVisibility(View.GONE);
		} else {
			message.setVisibility(View.VISIBLE);
			message.setText(msg);
			message.setGravity(Gravity.LEFT);
		}
	}
	
	@SuppressLint("RtlHardcoded")
	public void setApnMessage(CharSequence msg) {
		if (msg == null && message.getVisibility() == View.VISIBLE) {
			message.setVisibility(View.GONE);
		} else {
			message.setVisibility(View.VISIBLE);
			message.setText(msg);
			message.setGravity(Gravity.LEFT);
			// Padding values are raw pixels, not dp, so their on-screen size varies with screen
			// density.
			message.setPadding(25, 10, 25, 0);
		}
	}
	
	public void setMessage(int resId) {
		if(resId == 0 && message.getVisibility() == View.VISIBLE){
			message.setVisibility(View.GONE);
		}
		else
		{
			message.setVisibility(View.VISIBLE);
			message.setText(resId);
		}
	}
	/**
	 * The size is read as sp, and, unlike setTitle, null always hides the title.
	 */
	@SuppressLint("RtlHardcoded")
	public void setTitleWithSize(String text, float size) {
		if(text != null){
			title.setVisibility(View.VISIBLE);
			title.setGravity(Gravity.LEFT);
			title.setText(text);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
		else
		{
			title.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Turns the message into an underlined 16sp link; null hides the message instead.
	 */
	public void setHyperLinkMessage(String msg, String linkAddr) {
		if(msg != null){
			message.setVisibility(View.VISIBLE);
			message.setText(msg);
			message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// OR-ing the underline flag into the existing paint flags keeps antialiasing and any
			// other flags already set.
			message.getPaint().setFlags(message.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
			// The address is kept in the view's tag and read at click time, so replacing the tag
			// later changes where the link goes.
			message.setTag(linkAddr);
			message.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens the address with an ACTION_VIEW intent started from the dialog's
					// context.
					Uri uri = Uri.parse((String)arg0.getTag());
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
		}
		else
		{
			message.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Null text hides the single button; otherwise a click runs the listener, if any, and then
	 * always dismisses.
	 */
	public void setSingleButton(CharSequence btnText,final View.OnClickListener clickListener){
		if(btnText != null){
			dialog_single_btn_layout.setVisibility(View.VISIBLE);
			dialog_single_btn.setVisibility(View.VISIBLE);
			singleText.setText(btnText);
			if (clickListener == null) {
				View.OnClickListener dismiss = new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				};
				dialog_single_btn.setOnClickListener(dismiss);
			} else {
				dialog_single_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickListener.onClick(v);
						dismiss();
					}
				});
			}
		}else{
			dialog_single_btn_layout.setVisibility(View.GONE);
			dialog_single_btn.setVisibility(View.GONE);
		}
	}
	
	public void addHorizontalButtons(CharSequence firstBtnText, final View.OnClickListener firstListener, 
									 CharSequence secondBtnText, final View.OnClickListener secondListener){
		// Both listeners are invoked without a null check, so each must be non-null or a click
		// throws NullPointerException.
		shape_separator_line_gray.setVisibility(View.INVISIBLE);
		dialog_single_btn_layout.setVisibility(View.VISIBLE);
		dialog_single_btn.setVisibility(View.VISIBLE);
		dialog_2nd_btn_layout.setVisibility(View.VISIBLE);
		dialog_2nd_btn.setVisibility(View.VISIBLE);
		bottom_space_layout.setVisibility(View.VISIBLE);
		singleText.setText(firstBtnText);
		dialog_single_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstListener.onClick(v);
				LVDialog.this.dismiss();
			}
		});
		dialog_2nd_Text.setText(secondBtnText);
		dialog_2nd_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				secondListener.onClick(v);
				LVDialog.this.dismiss();
			}
		});
	}
	
	/**
	 * Adds v without removing earlier views or recording it in contentView, so repeated calls
	 * stack views and removeContentView cannot remove them.
	 */
	public void setContentLayoutAndCancelButton(View v){
		dialog_single_btn_layout.setVisibility(View.VISIBLE);
		dialog_single_btn.setVisibility(View.VISIBLE);
		singleText.setText("取消");
		dialog_single_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// contentLayout is made visible explicitly here, whereas addView leaves its visibility
		// unchanged.
		contentLayout.addView(v);
		contentLayout.setVisibility(View.VISIBLE);
		shape_separator_line_gray.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A null listener makes a tap on the image dismiss the dialog and hides the gray separator
	 * line as a side effect.
	 */
	public void setImageClick(View.OnClickListener listener){
		if(listener != null){
			imageView.setOnClickListener(listener);
		}else{
			shape_separator_line_gray.setVisibility(View.INVISIBLE);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
