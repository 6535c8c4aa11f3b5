/*
 * Reset-instructions screen, opened from the first setup step when the camera's light does not
 * flash. It reads the same "yuntai_controll_install" extra to pick the camera picture and the
 * instruction text, and colours the [RESET] tag in that text. Both the "know" area and the back
 * button simply finish, returning to the previous screen with no result.
 */
package com.zalrerix.lelink2.cameras;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;

/**
 * 摄像机熄灭重新启动页
 *
 */
public class SetupSMNotFlicker extends Activity {

	private RelativeLayout knowLayout ;
	
	private RelativeLayout returnButton;

	private ImageView titleImage;
	
	private ImageView backImage ;
	
	
	private NewFontTextView cameraText ;
	
	private ImageView cameraImage ;
	
	private ImageView mobileImage ;
	
	private int installType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		installType = intent.getIntExtra("yuntai_controll_install", -1);
		this.setContentView(R.layout.setupsm_notflicker);
		initViews();
	}
	
	@SuppressLint("NewApi") 
	private void initViews(){
		titleImage = (ImageView)findViewById(R.id.title_img);
		backImage = (ImageView)findViewById(R.id.back);
		cameraImage = (ImageView)findViewById(R.id.img_camera);
		mobileImage = (ImageView)findViewById(R.id.img_mobile);
		SnapshotManager snapshotManager = SnapshotManager.getInstance();
		snapshotManager.loadResourceImage(R.drawable.setupsm_notflicker_title, titleImage);
		snapshotManager.loadResourceImage(R.drawable.step_back, backImage);
		
		// 1 and 0 select variant reset pictures; other values fall back to the default image.
		if(installType == 1)
			snapshotManager.loadResourceImage(R.drawable.yuntai_install_reset_sr, cameraImage);
		else if(installType == 0)
			snapshotManager.loadResourceImage(R.drawable.yuntai_install_reset, cameraImage);
		else
			snapshotManager.loadResourceImage(R.drawable.setupsm_notflicker_img, cameraImage);
		
		snapshotManager.loadResourceImage(R.drawable.setupsm_notflicker_mobile, mobileImage);
		
		cameraText = (NewFontTextView)this.findViewById(R.id.camera_text);
		TextPaint tp = cameraText.getPaint(); 
		tp.setFakeBoldText(true); 
		Spannable WordtoSpan;
		// The texts for 1 and 0 are the same; the default text describes a different reset step.
		if(installType == 1)
			WordtoSpan = new SpannableString("1.请确认已接通摄像机电源\r\n2.请按下摄像机底部[RESET]按钮\r\n3.等待摄像机重启，红灯闪烁"); 
		else if(installType == 0)
			WordtoSpan = new SpannableString("1.请确认已接通摄像机电源\r\n2.请按下摄像机底部[RESET]按钮\r\n3.等待摄像机重启，红灯闪烁"); 
		else
			WordtoSpan = new SpannableString("1.请确认已接通摄像机电源\r\n2.请用顶针轻插摄像机背后的[RESET]孔\r\n3.等待摄像机重启，红灯闪烁"); 
		// The coloured range is the [RESET] tag, located in whichever string was chosen.
		int resetStart = WordtoSpan.toString().indexOf("[RESET]");
		// Every candidate string contains "[RESET]", so indexOf finds it and the span stays within
		// the text.
		WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setup_special_color)), resetStart, resetStart + "[RESET]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cameraText.setText(WordtoSpan);
		
		knowLayout = (RelativeLayout)findViewById(R.id.know_layout);
		returnButton = (RelativeLayout)findViewById(R.id.return_button);
		knowLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish() ;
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
	protected void onDestroy() { 
		// Swaps in an empty layout before the activity is destroyed, so the views and images
		// loaded above are dropped from the window.
		setContentView(R.layout.view_null);
		super.onDestroy();
	}
	
}
