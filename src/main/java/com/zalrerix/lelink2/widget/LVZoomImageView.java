/*
 * Shows the image file at imagePath while the view is attached to a window. It decodes the file on
 * each attach and frees the bitmap on each detach.
 */
package com.zalrerix.lelink2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

public class LVZoomImageView extends ZoomImageView
{

	private Bitmap bitmap = null;
	private String imagePath = null;
	
	public LVZoomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public LVZoomImageView(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		if (imagePath != null)
		{
			bitmap = BitmapFactory.decodeFile(imagePath);
			if(bitmap != null)
			{
				this.setImageBitmap(bitmap);
			}
		}
		super.onAttachedToWindow();
	}
	
	public void setImagePath(String path)
	{
		// Only stored. The file is decoded on the next attach. If decoding returns null, the view
		// keeps whatever image it had.
		imagePath = path;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(bitmap != null)
		{
			// Detaching frees the bitmap, so the view lets go of it first; a later attach decodes
			// the file again.
			this.setImageBitmap(null);
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}
	

}
