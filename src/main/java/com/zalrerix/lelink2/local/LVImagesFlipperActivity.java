/*
 * Full-screen viewer that pages through local image files passed in the "images" intent extra, as
 * a JSON array of objects with file_path, starting at the "index" extra. A ViewFlipper rotates
 * three ImageViews (zero, one, two), and currentView tracks which one is on screen. Horizontal
 * flings load the new image into the next or previous slot, flip to it, and preload the neighbour
 * beyond it. Delete does not remove any file itself. After confirmation it returns the current
 * file_path with RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.zalrerix.lelink2.local;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.LVAutoResizeTransformation;
import com.zalrerix.lelink2.widget.LVDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class LVImagesFlipperActivity extends LVBaseActivity
{
	/**提供动态图片加入滑动等特效*/
	
	private final String LogTag = "LVImagesFlipperActivity";  
	/**
	 * Created in onCreate from the screen's pixel size and applied to every Picasso load in this
	 * class.
	 */
	private LVAutoResizeTransformation roundedTransformation = null;
	private GestureDetector gestureDetector = null;
	private View.OnTouchListener gestureListener = null;
	private Animation slideLeftIn = null;
	private Animation slideLeftOut = null;
	private Animation slideRightIn = null;
	private Animation slideRightOut = null;
	private ViewFlipper viewFlipper = null;
	/**
	 * Slot on screen: 0 is R.id.zero, 1 is R.id.one, 2 is R.id.two. It starts at 0 because the
	 * first image is loaded into zero.
	 */
	private int currentView = 0;
	private int currentIndex = 0;
	/**
	 * Last valid index, images.length() - 1. It is set in setUIHandler and read by setTitle and
	 * onFling.
	 */
	private int maxIndex = 0;
	/**
	 * Fling thresholds in pixels and pixels per second, checked in onFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private RelativeLayout main_actionbar = null;
	private LinearLayout image_flipper_control_layout = null;
	private Button return_button = null;
	private RelativeLayout return_layout = null;
	private RelativeLayout share_layout = null;
	private RelativeLayout delete_layout = null;
	private TextView page_title = null;
	private ImageView image_share = null;
	private ImageView image_delete = null;
	private View.OnClickListener delete_ok_listener = null;
	private View.OnClickListener delete_cancel_listener = null;
	private LVDialog delete_confirm_dialog = null;
	private JSONArray images = null;
	/**
	 * Starts false, so the first tap on the flipper makes the bars visible.
	 */
	private boolean toolbarShowing = false;
	private View.OnClickListener imageClickListener = null;
	DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Title removal and full-screen flags are applied before setContentView, which Android
		// requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		
		setContentView(R.layout.image_flipper);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		roundedTransformation = new LVAutoResizeTransformation(
			"resize", dm.widthPixels, dm.heightPixels);
		// Defaults to 0 when no index extra was sent.
		currentIndex = getIntent().getIntExtra("index", 0);
		String js = getIntent().getStringExtra("images");
		try {
			images = new JSONArray(js);
		}
		catch (JSONException e) {
			e.printStackTrace();
			LogUtil.info(LogTag, "get wrong images json arry, quit");
			finish();
			return;
		}			
		LogUtil.info(LogTag, "post images flipper activity begin w/ images count "
			+ images.length() + " and index at " + currentIndex);
		
		// Accepts a non-empty array and an index no greater than the last position. For example, 3
		// images with index 2 pass, but index 3 is rejected.
		if (images.length() != 0 && currentIndex <= images.length() - 1)
		{
			setUIHandler();
		}
		else
		{
			Toast.makeText(this, "images urls error", Toast.LENGTH_SHORT).show();
			LogUtil.error(LogTag, "try to show image with invalid index or there is no images to show");
			finish();
		}
		
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
	}	

	@Override
	protected void setApiHandler() {
	}

	private void setTitle()
	{
		// Shows a 1-based position and total. With currentIndex 0 and maxIndex 4 it reads as image
		// 1 of 5.
		page_title.setText("第" + (currentIndex + 1) + "张(共" + (maxIndex + 1) + "张)");
	}
	@Override
	protected void setUIHandler() 
	{
		main_actionbar = (RelativeLayout)findViewById(R.id.main_actionbar);
		image_flipper_control_layout = (LinearLayout)findViewById(R.id.image_flipper_control_layout);
		image_share = (ImageView)findViewById(R.id.image_share);
		image_delete = (ImageView)findViewById(R.id.image_delete);
		return_layout = (RelativeLayout)findViewById(R.id.return_layout);
		return_button = (Button)findViewById(R.id.return_button);
		page_title = (TextView)findViewById(R.id.page_title);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		maxIndex = images.length()-1;
		// The slide animations are only installed on the flipper once a fling occurs. Until then,
		// the fade animations set below are used.
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
      
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
 
		return_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				onReturnKeyDown();
			}
		});
		
		return_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				onReturnKeyDown();
			}
		});
		
		imageClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				main_actionbar.setVisibility(toolbarShowing ? View.GONE : View.VISIBLE);
				toolbarShowing = ! toolbarShowing;
			}
			
		};
		
		// The starting image always goes into slot zero, which matches currentView being 0.
		ImageView iv = (ImageView) findViewById(R.id.zero);
		try {
			Picasso.with(this)
				.load(new File(images.getJSONObject(currentIndex).getString("file_path")))
			    .transform(roundedTransformation)
			    .into(iv);
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		setTitle();
		
		gestureDetector = new GestureDetector(new MyGestureDetector());
        // Touches on the flipper go to the gesture detector, so horizontal flings page through the
        // images.
        gestureListener = new View.OnTouchListener() 
        {
            public boolean onTouch(View v, MotionEvent event) 
            {
                return gestureDetector.onTouchEvent(event);
            }
        };
        viewFlipper.setOnTouchListener(gestureListener);
        // Tapping toggles both the action bar and the control strip together, using the shared
        // toolbarShowing flag.
        viewFlipper.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				main_actionbar.setVisibility(toolbarShowing ? View.GONE : View.VISIBLE);
				image_flipper_control_layout.setVisibility(toolbarShowing ? View.GONE : View.VISIBLE);
				toolbarShowing = ! toolbarShowing;
			}
        });
        
			
		// Hands the path of the image on screen back to the caller with RESULT_OK and closes. If
		// file_path cannot be read, it returns RESULT_CANCELED instead.
		delete_ok_listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				try
				{
					Intent resultIntent = new Intent();
					resultIntent.putExtra("file_path", images.getJSONObject(currentIndex).getString("file_path"));
					setResult(RESULT_OK, resultIntent);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					setResult(RESULT_CANCELED);
				}
				
				delete_confirm_dialog.dismiss();
				// Clearing the reference makes the next delete tap build a new dialog.
				delete_confirm_dialog = null;
				
				finish();
			};
		};
		
		delete_cancel_listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				delete_confirm_dialog.dismiss();
				delete_confirm_dialog = null;
			};
		};

		image_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The dialog is built lazily and reused until a button clears it.
				if (delete_confirm_dialog == null)
				{
					delete_confirm_dialog = new LVDialog(LVImagesFlipperActivity.this);
					delete_confirm_dialog.setTitle(R.string.local_image_delete_title);
					delete_confirm_dialog.setMessage(R.string.local_image_delete_hint);
					delete_confirm_dialog.addButton(
						R.string.local_image_delete_ok, delete_ok_listener, 
						R.string.local_image_delete_cancel, delete_cancel_listener);
				}
				delete_confirm_dialog.show();
			}
		});
		
		image_share.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				try
				{
					Intent share_intent=new Intent();
					share_intent.setAction(Intent.ACTION_SEND);
					share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(images.getJSONObject(currentIndex).getString("file_path"))));
					share_intent.setType("image/*");
					startActivity(Intent.createChooser(share_intent, "共享图片"));
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		});
		share_layout = (RelativeLayout)findViewById(R.id.share_layout);
		share_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The larger share area forwards taps to the share icon, so both run the same
				// listener.
				image_share.performClick();
			}
			
		});	
		delete_layout = (RelativeLayout)findViewById(R.id.delete_layout);
		delete_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				image_delete.performClick();
			}
		});		
	}
	
	/**
	 * viewIndex is the slot now on screen. This fills the slot that showNext will reveal next (0
	 * to one, 1 to two, 2 to zero), so the following forward flip already has its image.
	 */
	private void preLoadNextImage(int imageIndex, int viewIndex)
	{
		ImageView iv = null;
		switch(viewIndex)
		{
			case 0:
				iv = (ImageView) findViewById(R.id.one);
				break;
			case 1:
				iv = (ImageView) findViewById(R.id.two);
				break;
			case 2:
				iv = (ImageView) findViewById(R.id.zero);
				break;
			default:
				return;
		}
		
		try 
		{
			Picasso.with(this)
				.load("file://" + images.getJSONObject(imageIndex).getString("file_path"))
				.transform(roundedTransformation)
				.into(iv);
			
			System.gc();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of preLoadNextImage for backward flips: from the slot on screen it fills the one
	 * showPrevious reveals (0 to two, 1 to zero, 2 to one).
	 */
	private void preLoadPrevImage(int imageIndex, int viewIndex)
	{
		ImageView iv = null;
		switch(viewIndex)
		{
			case 0:
				iv = (ImageView) findViewById(R.id.two);
				break;
			case 1:
				iv = (ImageView) findViewById(R.id.zero);
				break;
			case 2:
				iv = (ImageView) findViewById(R.id.one);
				break;
			default:
				return;
		}
		
		try 
		{
			Picasso.with(this)
				.load("file://" + images.getJSONObject(imageIndex).getString("file_path"))
				.transform(roundedTransformation)
				.into(iv);
			
			System.gc();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}	
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	    {
	    	boolean rtn = false;
	        try 
	        {
	            // A fling that drifts more than 250 px vertically is ignored, so mostly vertical
	            // swipes never page.
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return false;
	            
	            // A right-to-left drag of over 120 px with enough horizontal speed moves forward.
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE 
	            	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
	            {
	                viewFlipper.setInAnimation(slideLeftIn);
	                viewFlipper.setOutAnimation(slideLeftOut);
	            	// At the last image the slide animations are still set, but nothing flips and
	            	// the method returns false.
	            	if (currentIndex != maxIndex)
	            	{
	            		currentIndex++;
	            		ImageView iv = null;
	            		// Forward rotation is 0 to 1 to 2 to 0, matching showNext. For example,
	            		// with currentIndex 2, maxIndex 4 and currentView 0, the index becomes 3,
	            		// slot one receives image 3, and image 4 is preloaded into slot two.
	            		if (currentView == 0)
	            		{
	            			currentView = 1;
	            			iv = (ImageView) findViewById(R.id.one);
	            		}
	            		else if (currentView == 1)
	            		{
	            			currentView = 2;
	            			iv = (ImageView) findViewById(R.id.two);
	            		}
	            		else
	            		{
	            			currentView = 0;
	            			iv = (ImageView) findViewById(R.id.zero);
	            		}
	            		try 
	            		{
	            			// The target slot is reloaded even if it was preloaded, so it is
	            			// correct even when a backward preload put another image there.
	            			RequestCreator c = Picasso.with(LVImagesFlipperActivity.this)
	            				.load("file://" + images.getJSONObject(currentIndex).getString("file_path"))
	            				.transform(roundedTransformation);
	            			c.into(iv);
	            			
	            			System.gc();
	            		} 
	            		catch (JSONException e) 
	            		{
	            			e.printStackTrace();
	            		}
	            		
	                    viewFlipper.showNext();
	                    setTitle();				                    
	                    // The neighbour is preloaded only when one exists. At index maxIndex
	                    // nothing is loaded.
	                    if (currentIndex + 1 <= maxIndex)
	                    	preLoadNextImage(currentIndex + 1, currentView);
	                    rtn = true;				                    
	            	}
	            }
	            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE 
	            	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
	            {
	                viewFlipper.setInAnimation(slideRightIn);
	                viewFlipper.setOutAnimation(slideRightOut);
	            	// Backward rotation is 0 to 2 to 1 to 0, matching showPrevious. For example,
	            	// with currentIndex 1 and currentView 0, the index becomes 0, slot two
	            	// receives image 0, and no preload happens.
	            	if (currentIndex != 0)
	            	{
	            		currentIndex--;
	            		ImageView iv = null;
	            		if (currentView == 0)
	            		{
	            			currentView = 2;
	            			iv = (ImageView) findViewById(R.id.two);
	            		}
	            		else if (currentView == 2)
	            		{
	            			currentView = 1;
	            			iv = (ImageView) findViewById(R.id.one);
	            		}
	            		else
	            		{
	            			currentView = 0;
	            			iv = (ImageView) findViewById(R.id.zero);
	            		}
	            		try 
	            		{
	            			Picasso.with(LVImagesFlipperActivity.this)
	            				.load("file://" + images.getJSONObject(currentIndex).getString("file_path"))
	            				.transform(roundedTransformation)
	            				.into(iv);
	            			System.gc();
	            		} 
	            		catch (JSONException e) 
	            		{
	            			e.printStackTrace();
	            		}
	            		
	                    viewFlipper.showPrevious();
	                    setTitle();				                
	                    if (currentIndex - 1 >= 0)
	                    	preLoadPrevImage(currentIndex - 1, currentView);
	                    rtn = true;
	            	}
	            }
	        } 
	        catch (Exception e) 
	        {
	        }
	        
	        // True only when a flip happened. Any exception above leaves rtn at its current value.
	        return rtn;	    
	    }
	}
	
	@Override
	protected void onDestroy() 
	{
		((ImageView) findViewById(R.id.zero)).setImageResource(0);
		((ImageView) findViewById(R.id.one)).setImageResource(0);
		((ImageView) findViewById(R.id.two)).setImageResource(0);
		// The three slots are cleared first, so their bitmaps are no longer held by the views when
		// the collection is requested.
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onReturnKeyDown() 
	{
		// Leaving by back or the return controls reports RESULT_CANCELED, so the caller gets no
		// file_path.
		setResult(RESULT_CANCELED);
		finish();
	}
}
