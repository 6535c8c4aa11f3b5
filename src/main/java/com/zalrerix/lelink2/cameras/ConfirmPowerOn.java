/*
 * Shows the first setup step: it loads the title, picture and back-arrow images through
 * SnapshotManager and bolds the instruction text. Next opens ConfirmDing for a result, and return
 * closes this screen. When the chain of later screens ends with VOICE_RESULT_OK, that result comes
 * back here, is passed on to this screen's caller, and this screen closes. onResume and onDestroy
 * only call the superclass.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;

public class ConfirmPowerOn extends Activity {
	
	private RelativeLayout nextButton;
	private RelativeLayout returnButton;
	private ImageView cameraImage;
	private ImageView stepBackImage;
	private NewFontTextView cameraText;
	private ImageView firstStepTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_power);
		initViews();
	}
	
	private void initViews() {
		
		cameraImage = (ImageView)findViewById(R.id.camera_img);
		stepBackImage = (ImageView)findViewById(R.id.step_back);
		firstStepTitle = (ImageView)findViewById(R.id.first_step_title);
		SnapshotManager manager = SnapshotManager.getInstance();
		manager.loadResourceImage(R.drawable.step_back, stepBackImage);
		manager.loadResourceImage(R.drawable.first_step_title, firstStepTitle);
		manager.loadResourceImage(R.drawable.first_step_img, cameraImage);
		cameraText = (NewFontTextView)findViewById(R.id.camera_text);
		cameraText.getPaint().setFakeBoldText(true);
		nextButton = (RelativeLayout)findViewById(R.id.btn_next1);
		returnButton = (RelativeLayout)findViewById(R.id.return_button);
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfirmPowerOn.this, ConfirmDing.class);
				// Opened for a result so that a completed setup further down can close this screen
				// too. Request code 15 is not checked when the result comes back.
				startActivityForResult(intent, 15);
			}
		});
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfirmPowerOn.this.finish();
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only VOICE_RESULT_OK closes this screen and is passed upward. Any other result leaves
		// the step visible.
		if(resultCode == LVAPIConstant.VOICE_RESULT_OK) {
			setResult(LVAPIConstant.VOICE_RESULT_OK);
			finish();
		}
		
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
