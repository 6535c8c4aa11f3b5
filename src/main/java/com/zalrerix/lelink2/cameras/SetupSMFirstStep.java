/*
 * First camera-setup screen, which asks the user to power the camera and wait for the red light to
 * flash. The int extra "yuntai_controll_install" (default -1, or 0 or 1) picks the camera picture
 * and the red-dot animation, and is forwarded to the next screens. Tapping the red dot opens
 * SetupSMNotFlicker; Next stops the animation and opens SetupSMSelectChannel for a result. When a
 * later step reports VOICE_RESULT_OK, this screen passes that result back and closes.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;

public class SetupSMFirstStep extends Activity {
	
	private RelativeLayout returnButton ;
	
	private RelativeLayout nextButton;

	private ImageView cameraImage ;
	
	private ImageView backImage ;
	
	private ImageView titleImage;
	
	private NewFontTextView cameraText ;
	
	private LinearLayout redDotLayout ;
	
	private ImageView redDotImage ;
	
	private AnimationDrawable redDotAnimation ;
	
	private int installType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		installType = intent.getIntExtra("yuntai_controll_install", -1);
		
		this.setContentView(R.layout.setupsm_step_first);	
		initViews();
	}
	
	private void initViews(){
		
		cameraImage = (ImageView)findViewById(R.id.camera_img_sm);
		backImage = (ImageView)findViewById(R.id.step_back);
		titleImage = (ImageView)findViewById(R.id.first_step_title_sm);
		
		SnapshotManager snapshotManager = SnapshotManager.getInstance();
		// 1 and 0 select two variant pictures; any other value, including the -1 default, uses the
		// plain camera picture.
		if(installType == 1)
			snapshotManager.loadResourceImage(R.drawable.yuntai_install_step_bg_sr, cameraImage);
		else if(installType == 0)
			snapshotManager.loadResourceImage(R.drawable.yuntai_install_step_bg, cameraImage);
		else
			snapshotManager.loadResourceImage(R.drawable.setupsm_first_camera, cameraImage);
		
		snapshotManager.loadResourceImage(R.drawable.step_back, backImage);
		snapshotManager.loadResourceImage(R.drawable.setupsm_first_title,titleImage);
		
		//文字加粗
		cameraText = (NewFontTextView)this.findViewById(R.id.camera_text);
		TextPaint tp = cameraText.getPaint(); 
		tp.setFakeBoldText(true); 
				
		Spannable WordtoSpan = new SpannableString("接通电源后耐心等待30秒，\r\n看到摄像机“红灯闪烁”"); 
		// Indices 21 to 25 (end exclusive) cover the four characters between the quotation marks;
		// changing the text shifts them.
		WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setup_special_color)), 21, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cameraText.setText(WordtoSpan);
		
		returnButton = (RelativeLayout)findViewById(R.id.return_button_sm);
		nextButton = (RelativeLayout)findViewById(R.id.btn_next_sm);
		redDotLayout = (LinearLayout)findViewById(R.id.red_dot_layout);
		redDotImage = (ImageView)findViewById(R.id.camera_img_sm_red);
		// For values other than 0 and 1 the layout's own background stays, and the cast below
		// needs it to be an AnimationDrawable.
		if(installType == 0)
			redDotImage.setBackgroundResource(R.drawable.anim_red_point);
		else if(installType == 1)
			redDotImage.setBackgroundResource(R.drawable.anim_red_point_sr);
		redDotAnimation = (AnimationDrawable)redDotImage.getBackground();//红点播放动画
		redDotAnimation.start();
		
		// Opened without a result, so SetupSMNotFlicker just returns here when it finishes.
		redDotLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(SetupSMFirstStep.this,SetupSMNotFlicker.class);
				in.putExtra("yuntai_controll_install", installType);
				startActivity(in);
			}
		});
				
		nextButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent in = new Intent(SetupSMFirstStep.this,SetupSMSelectChannel.class);
				// Stopped before leaving; onResume starts it again when the user comes back.
				redDotAnimation.stop();
				in.putExtra("yuntai_controll_install", installType);
				startActivityForResult(in, 15);
			}
		});	
		
		returnButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish() ;
			}
		});			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// VOICE_RESULT_OK from a later step is passed up and this screen closes, so the whole setup chain
		// unwinds. The request code is not checked.
		if(resultCode == LVAPIConstant.VOICE_RESULT_OK){
			setResult(LVAPIConstant.VOICE_RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// onResume also runs right after onCreate, so start is called on an animation initViews
		// already started.
		redDotAnimation.start();
	}
	
	@Override
	protected void onDestroy() {
		
		if(redDotAnimation != null){
			redDotAnimation.stop();
			redDotAnimation = null;
		}
		// Clearing the background detaches the animation drawable from the view as the screen is
		// torn down.
		redDotImage.setBackgroundResource(0);
		super.onDestroy();
	}
	

}
