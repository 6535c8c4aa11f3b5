/*
 * Lets the user choose one of three setup channels, each of which opens CameraSpeechSetup with the
 * same extras except "install_type" (0, 1 or 2). The "yuntai_controll_install" extra chooses the
 * layout, picture and red-dot animation. A VOICE_RESULT_OK result from the setup screen is passed
 * back up to SetupSMFirstStep so both screens close.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;

public class SetupSMSelectChannel extends Activity implements View.OnClickListener {
	
	private RelativeLayout returnButton ;
	
	private RelativeLayout waveButton ;
	
	private RelativeLayout wifiButton ;
	
	private RelativeLayout qrCodeButton ;
	
	private ImageView cameraImage ;
	
	private ImageView titleImage;
	
	private ImageView backImage ;
	
	private ImageView selectRedImage ;
	
	private NewFontTextView cameraText ;
	
	private int installType = -1;
	
	private AnimationDrawable selectAnimation ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		installType = intent.getIntExtra("yuntai_controll_install", -1);
		
		// Types 1 and 0 share the same layout; only the default type uses the plain one.
		if(installType == 1)
			setContentView(R.layout.setupsm_select_channel_for_yuntai);
		else if(installType == 0)
			setContentView(R.layout.setupsm_select_channel_for_yuntai);
		else
			setContentView(R.layout.setupsm_select_channel);
		
		initViews();
	}
	
	private void initViews(){
		cameraText = (NewFontTextView) this.findViewById(R.id.camera_text);
	    TextPaint tp = cameraText.getPaint(); 
	    tp.setFakeBoldText(true); 
	    
		cameraImage = (ImageView) findViewById(R.id.camera_img_sm);
		titleImage = (ImageView) findViewById(R.id.select_channel_step_title_sm);
		backImage = (ImageView) findViewById(R.id.step_back);
		
		SnapshotManager snapshotManager = SnapshotManager.getInstance();
		snapshotManager.loadResourceImage(R.drawable.image_selectchannel_step_title, titleImage);
		
		if(installType == 1)
			snapshotManager.loadResourceImage(R.drawable.yuntai_install_step_bg_sr, cameraImage);
		else if(installType == 0)
			snapshotManager.loadResourceImage(R.drawable.yuntai_install_step_bg, cameraImage);
		else
			snapshotManager.loadResourceImage(R.drawable.setupsm_first_camera, cameraImage);
		
		snapshotManager.loadResourceImage(R.drawable.step_back, backImage);
		
		returnButton = (RelativeLayout)findViewById(R.id.return_button_sm_selectChannel);
		waveButton = (RelativeLayout)findViewById(R.id.btn_wave_Setup_sm);
		wifiButton = (RelativeLayout)findViewById(R.id.btn_Wifi_Setup_sm);
		qrCodeButton = (RelativeLayout)findViewById(R.id.btn_QRCode_Setup_sm);
		selectRedImage = (ImageView)findViewById(R.id.camera_select_setupSM);
		
		// With neither 0 nor 1 the layout's background is kept and must be an AnimationDrawable
		// for the cast below.
		if(installType == 0)
			selectRedImage.setBackgroundResource(R.drawable.anim_red_point);
		else if(installType == 1)
			selectRedImage.setBackgroundResource(R.drawable.anim_red_point_sr);
		selectAnimation = (AnimationDrawable) selectRedImage.getBackground();//红点播放动画
		selectAnimation.start();

		returnButton.setOnClickListener(this);
		waveButton.setOnClickListener(this);
		wifiButton.setOnClickListener(this);
		qrCodeButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// The running check avoids restarting the animation already started in initViews when
		// onResume follows onCreate.
		if(!selectAnimation.isRunning()){
			selectAnimation.start();
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Default back handling finishes without setting a result, so SetupSMFirstStep stays open.
		case R.id.return_button_sm_selectChannel:
			super.onBackPressed();
			break;
		case R.id.btn_wave_Setup_sm:
			Intent intent1 = new Intent(this,CameraSpeechSetup.class);
			Bundle bundle = new Bundle();
        	bundle.putInt("yuntai_controll_install", installType);
        	// The three channel cases differ only in install_type; "type" is always "snow", and
        	// every case uses request code 20.
        	bundle.putString("type", "snow");
        	bundle.putInt("install_type", 0);
			intent1.putExtras(bundle);
			startActivityForResult(intent1, 20);
			break;
		case R.id.btn_Wifi_Setup_sm:
			Intent intent2 = new Intent(this,CameraSpeechSetup.class);
			Bundle bundle2 = new Bundle();
        	bundle2.putInt("yuntai_controll_install", installType);
			bundle2.putString("type", "snow");
			bundle2.putInt("install_type", 1);
			intent2.putExtras(bundle2);
			startActivityForResult(intent2, 20);
			break;
		case R.id.btn_QRCode_Setup_sm:
			Intent intent3 = new Intent(this,CameraSpeechSetup.class);
			Bundle bundle3 = new Bundle();
        	bundle3.putInt("yuntai_controll_install", installType);
			bundle3.putString("type", "snow");
			bundle3.putInt("install_type", 2);
			intent3.putExtras(bundle3);
			startActivityForResult(intent3, 20);
			break;
		}
	}	
	
	/**
	 * The request code is not checked, so any child returning VOICE_RESULT_OK closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// VOICE_RESULT_OK is re-posted before finishing so that SetupSMFirstStep, which started this screen
		// for a result, closes too.
		if(resultCode == LVAPIConstant.VOICE_RESULT_OK){
			setResult(LVAPIConstant.VOICE_RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
}
