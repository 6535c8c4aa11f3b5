/*
 * Shows one of four hint images over its content view and closes on the first tap. The constructor
 * picks the image by type, decodes it into a bitmap, sets it as the background of the guide image
 * view and sets the click step to 1. On a tap at step 1, for any type from 0 to 3, onClick
 * advances the step, notifies the callback, frees the bitmap and the background's view link, and
 * dismisses. For a type outside 0 to 3, no image is set and taps do nothing.
 */
package com.zalrerix.lelink2.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.util.BitmapUtil;

@SuppressLint("NewApi")
public class GuidePopup extends PopupWindow implements  View.OnClickListener{
	

	private Context context;
	private ImageView guideImage;
	private Bitmap guideBitmap;
	private int clickStep = 0;
	private int guideType = -1;
	public interface GuideCallback {
		public void onGuideDismissed();
	}
	GuideCallback callback;




	@SuppressLint("NewApi")
	public GuidePopup(Context context, final View parent, GuideCallback callback,int type) {
		// parent is the content view and fills the window in both directions; true makes the popup
		// focusable.
		super(parent, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		this.callback = callback;
		this.context = context;
		this.guideType = type;

		
		// The image view is looked up inside the content view, so that layout must contain
		// view_guide_page.
		guideImage = (ImageView) parent.findViewById(R.id.view_guide_page);
		Drawable drawable = null; 
		// A type outside 0 to 3 matches no case and leaves drawable null, which clears the view's
		// background.
		switch (type) {
		case 0://PTZ
			if(null == guideBitmap){
				guideBitmap = BitmapUtil.decodeResource(GuidePopup.this.context
						.getResources(), R.drawable.new_hint_yuntai);
				drawable = BitmapUtil.createDrawable(context.getResources(), guideBitmap);
			}
			
			break;
		case 1://merge
			if(null == guideBitmap){
				guideBitmap = BitmapUtil.decodeResource(GuidePopup.this.context
						.getResources(), R.drawable.new_hint_play_clip_merge);
				drawable = BitmapUtil.createDrawable(context.getResources(), guideBitmap);
			}
			
			break;
		case 2://add camera
			if(null == guideBitmap){
				guideBitmap = BitmapUtil.decodeResource(GuidePopup.this.context
						.getResources(), R.drawable.new_hint_add_camera);
				drawable = BitmapUtil.createDrawable(context.getResources(), guideBitmap);
			}
			
			break;
		case 3://share
			if(null == guideBitmap){
				guideBitmap = BitmapUtil.decodeResource(GuidePopup.this.context
						.getResources(), R.drawable.new_hint_share_so_on);
				drawable = BitmapUtil.createDrawable(context.getResources(), guideBitmap);
			}
			
			break;
			

		}
		 guideImage.setBackground(drawable);
		// The tag and clickStep both record step 1. onClick acts only while clickStep is 1, so
		// taps after the first do nothing.
		guideImage.setTag(1);
		clickStep = 1;
		guideImage.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		// All four type branches run the same steps.
		if(guideType == 1){
			switch(clickStep){
			case 1:
				v.setTag(2);
				clickStep ++;
				// If the popup is no longer showing, the step still advances, so later taps do
				// nothing and the bitmap is not released here.
				if(isShowing()){
					callback.onGuideDismissed();
					// recycle frees the bitmap's pixel memory. The null and isRecycled checks stop
					// a second recycle, and clearing the field drops the reference.
					if(guideBitmap !=  null && !guideBitmap.isRecycled()){
						guideBitmap.recycle();
						guideBitmap = null;
					}
					if(null != guideImage.getBackground()){
						// Setting the drawable's callback to null removes the background's
						// reference back to the image view before the window closes.
						guideImage.getBackground().setCallback(null);
					}
					dismiss();
				}
				break;
			}
		}else if(guideType == 2){
			switch(clickStep){
			case 1:
		
				v.setTag(2);
				clickStep ++;

				if(isShowing()){
					callback.onGuideDismissed();
					if(guideBitmap !=  null && !guideBitmap.isRecycled()){
						guideBitmap.recycle();
						guideBitmap = null;
					}
					if(null != guideImage.getBackground()){
						guideImage.getBackground().setCallback(null);
					}
					dismiss();
				}
				break;
			}
		}else if(guideType == 3){
			switch(clickStep){
			case 1:

				v.setTag(2);
				clickStep ++;

				if(isShowing()){
					callback.onGuideDismissed();
					if(guideBitmap !=  null && !guideBitmap.isRecycled()){
						guideBitmap.recycle();
						guideBitmap = null;
					}
					if(null != guideImage.getBackground()){
						guideImage.getBackground().setCallback(null);
					}
					dismiss();
				}
				break;
			}
		}else if (guideType == 0) {
			switch (clickStep) {
			case 1:

				v.setTag(2);
				clickStep++;

				if (isShowing()) {
					callback.onGuideDismissed();
					if(guideBitmap !=  null && !guideBitmap.isRecycled()){
						guideBitmap.recycle();
						guideBitmap = null;
					}
					if(null != guideImage.getBackground()){
						guideImage.getBackground().setCallback(null);
					}
					dismiss();
				}
				break;
			}
		}
		
	}
	
}
