/*
 * Walks the user through the camera start-up step. It shows a title, a picture and bold
 * instructions with two phrases in the highlight colour, and offers two buttons. Both buttons open
 * CameraSpeechSetup for a "mini" camera; the only difference is the install_type they pass, 0 or
 * 1. When a launched screen finishes with VOICE_RESULT_OK, this screen passes that result to its
 * own caller and closes, so a completed setup closes the whole chain of screens.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;

public class ConfirmDing extends Activity {
	private RelativeLayout waveSetupButton;
	private RelativeLayout wifiSetupButton;
	private RelativeLayout returnButton;
	private ImageView cameraImage;
	private NewFontTextView cameraText;
	private ImageView secondStepTitle;
	private ImageView stepBackImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.confirm_ding);
		
		initViews();
	}
	
	private void initViews() {
		waveSetupButton = (RelativeLayout)findViewById(R.id.btn_wave_Setup_sm);
		wifiSetupButton = (RelativeLayout)findViewById(R.id.btn_Wifi_Setup_sm);
		secondStepTitle = (ImageView)findViewById(R.id.second_step_title);
		stepBackImage = (ImageView)findViewById(R.id.step_back);
		SnapshotManager manager = SnapshotManager.getInstance();
		manager.loadResourceImage(R.drawable.second_step_title, secondStepTitle);
		manager.loadResourceImage(R.drawable.step_back, stepBackImage);
		returnButton = (RelativeLayout)findViewById(R.id.return_button);
		cameraImage = (ImageView)findViewById(R.id.camera_img);
		cameraText = (NewFontTextView)findViewById(R.id.camera_text);
		cameraText.getPaint().setFakeBoldText(true);
		// Span 27–30 covers exactly the three characters inside the first pair of quotation marks,
		// and span 37–41 covers the four inside the second pair. Each \r\n counts as two
		// characters, so editing the text ahead of a span shifts where it lands.
		Spannable WordtoSpan = new SpannableString("摄像机启动大概需要30秒，启动成功\r\n之后，您将听到“叮叮叮”三声\r\n或“等待安装”");
        WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setup_special_color)), 27, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setup_special_color)), 37, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cameraText.setText(WordtoSpan);
        manager.loadResourceImage(R.drawable.second_step_img, cameraImage);
		
		waveSetupButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(), CameraSpeechSetup.class);
				Bundle mBundle=new Bundle();
				mBundle.putString("type", "mini");
				// The only difference between this launch and the one from the other button is
				// install_type: 0 here, 1 there. Both use request code 15, and onActivityResult
				// ignores that code.
				mBundle.putInt("install_type", 0);
				intent.putExtras(mBundle);
				startActivityForResult(intent, 15);
				
			}
		});
		
		wifiSetupButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
	    		Intent intent = new Intent(ConfirmDing.this, CameraSpeechSetup.class);
	    		Bundle mBundle=new Bundle();
				mBundle.putString("type", "mini");
				mBundle.putInt("install_type", 1);
				intent.putExtras(mBundle);
	    		startActivityForResult(intent, 15);
				
			}
		});	
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

	    		ConfirmDing.this.finish();					
				
			}
		});	

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only VOICE_RESULT_OK is forwarded. Any other result, such as the user backing out of the
		// next screen, leaves this screen open so the user can try again.
		if(resultCode == LVAPIConstant.VOICE_RESULT_OK) {
			setResult(LVAPIConstant.VOICE_RESULT_OK);
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
