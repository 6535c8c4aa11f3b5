/*
 * First QR setup step: it shows instructions and an image chosen by yuntai_controll_install, plays
 * a matching voice hint and fetches an exp_num in the background. The response, delivered to the
 * handler as what 1064, only stores the value. The next button does nothing until that value is
 * non-empty; it then starts CameraQRCodeSetup with request code 15 and disables itself until a
 * result comes back. VOICE_RESULT_OK and RESULT_OK from that screen are passed back to the caller
 * and close this step.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;

public class CameraQRCodeSetupHint extends Activity implements OnClickListener{
	private SnapshotManager imageLoader;
	private ImageView stepBackView;
	private RelativeLayout returnButton;
	private ImageView titleImage;
	private NewFontTextView cameraText;
	private ImageView cameraImage;
	private RelativeLayout nextButton;
	private MediaPlayer  mediaPlayer;
	/**
	 * Is -1 when the extra is absent; the values 1 and 0 select alternate images, hint text and
	 * sound.
	 */
	private int yuntaiInstall = -1;
	/**
	 * Stays null until a successful response arrives, and guards the next button.
	 */
	private String expNum;
	private String wifiName;
	private String wifiPassword;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_setup_hint_view);
		
		Intent intent = getIntent();
		yuntaiInstall = intent.getIntExtra("yuntai_controll_install", -1);
		wifiName = intent.getStringExtra("wifi_name");
		wifiPassword = intent.getStringExtra("wifi_password");
		
		imageLoader = SnapshotManager.getInstance();
		
		// The handler must exist before requestExpNum runs, because that call hands it to
		// ApiClient to receive the response.
		initHandler();
		requestExpNum();
		initViews();
		// Runs after initViews because it writes to cameraText, which initViews looks up.
		playHintSound();
	}
	
	private void requestExpNum() {
		ApiRequest apiRequest = new ApiRequest("/bind/qr/get_exp_num");
		// 1064 is the message code that the handler routes to onExpNumResponse.
		HttpResponse2 httpResponse = new HttpResponse2(1064,1);
		ApiClient.sendRequest(handler, apiRequest, httpResponse);
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1064:
					onExpNumResponse(msg);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	protected void onExpNumResponse(Message msg) {
		// A failed or unreadable response leaves expNum unchanged and schedules no retry, so the
		// next button stays inert.
		if (msg.arg1==200||msg.arg2==2000) {
			HttpResponse2 httpResponse = (HttpResponse2) msg.obj;
			try {
				expNum = httpResponse.getJson().optString("exp_num");
			} catch (Exception e) {
			};
		}
	}

	private void playHintSound(){
		try {
			// Values 1 and 0 set identical text and sound; any other value rewrites the text
			// initViews already set and plays qrcodescan1.
			if (yuntaiInstall == 1) {
				SpannableString spannableString = new SpannableString("手机二维码正对摄像机镜头，距离20到30厘米");
				cameraText.setText(spannableString);
				mediaPlayer = MediaPlayer.create(this, R.raw.thinklifeqr_scan);
			}else if(yuntaiInstall == 0){
				SpannableString spannableString = new SpannableString("手机二维码正对摄像机镜头，距离20到30厘米");
				cameraText.setText(spannableString);
				mediaPlayer = MediaPlayer.create(this, R.raw.thinklifeqr_scan);
			}else {
				SpannableString spannableString = new SpannableString("手机二维码正对摄像机镜头，距离10到20厘米");
				cameraText.setText(spannableString);
				mediaPlayer = MediaPlayer.create(this, R.raw.qrcodescan1);
			}
			
			// create returns null when the sound cannot be loaded, and then nothing is played.
			if (mediaPlayer!=null) {
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mediaPlayer.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// stop followed by prepare leaves the player prepared so that start can run.
				mediaPlayer.stop();
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViews(){
		titleImage = (ImageView) findViewById(R.id.adjustSM_third_step_title);
		imageLoader.loadResourceImage(R.drawable.image_thirdstep_qrcode_title, titleImage);
		
		returnButton = (RelativeLayout) findViewById(R.id.adjustSM_return_button);
		returnButton.setOnClickListener(this);
		
		stepBackView = (ImageView) findViewById(R.id.step_back);
		imageLoader.loadResourceImage(R.drawable.step_back, stepBackView);
		
		cameraText = (NewFontTextView) findViewById(R.id.camera_text);
		// Fake bold thickens the strokes through the paint, so no bold typeface is needed.
		cameraText.getPaint().setFakeBoldText(true);
		SpannableString spannableString = new SpannableString("手机二维码正对摄像机镜头，距离10到20厘米");
		cameraText.setText(spannableString);
		
		cameraImage = (ImageView) findViewById(R.id.adjustSM_camera_img);
		// Chooses the camera image for the same three cases that select the hint sound.
		if (yuntaiInstall == 1) {
			imageLoader.loadResourceImage(R.drawable.yuntai_install_qcode_sr, cameraImage);
		} else if	(yuntaiInstall == 0) {
			imageLoader.loadResourceImage(R.drawable.yuntai_install_qcode,cameraImage);
		}else {
			imageLoader.loadResourceImage(R.drawable.bg_setupsm_thirdstep_qrcode, cameraImage);
		}
		
		nextButton = (RelativeLayout) findViewById(R.id.rel_adjsutSM_btn_next);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adjustSM_return_button:
			// super.onBackPressed finishes this screen the same way the system back key would.
			super.onBackPressed();
			break;
		case R.id.rel_adjsutSM_btn_next:
			if (TextUtils.isEmpty(expNum)) {
				return;
			}
			// This blocks a second launch. The button is enabled again when the QR screen
			// returns a result.
			nextButton.setClickable(false);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CameraQRCodeSetup.class);
			intent.putExtra("yuntai_controll_install", yuntaiInstall);
			intent.putExtra("wifi_name",wifiName);
			intent.putExtra("wifi_password", wifiPassword);
			intent.putExtra("exp_num", expNum);
			startActivityForResult(intent, 15);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 15) {
			// Only request 15 re-enables the button that was disabled before the launch.
			nextButton.setClickable(true);
		}
		// VOICE_RESULT_OK and RESULT_OK are forwarded to the caller and close this step.
		if (resultCode == LVAPIConstant.VOICE_RESULT_OK) {
			setResult(LVAPIConstant.VOICE_RESULT_OK);
			this.finish();
		}
		if (resultCode==Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			this.finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The empty catch absorbs the IllegalStateException thrown when the completion listener
		// has already released the player.
		if (mediaPlayer!=null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
			}
		}
	}
}
