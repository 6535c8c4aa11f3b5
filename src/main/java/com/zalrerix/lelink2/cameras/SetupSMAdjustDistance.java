/*
 * Encodes a Wi-Fi name, password and a short number into 16-bit PCM audio and plays it through the
 * phone speaker. It also offers an optional demo video. onCreate reads the intent extras, builds
 * the handler and then an AudioSender at full music volume. The Next button either encodes and
 * plays at once, or first sends an OpenSoundMonitorRequest whose message 2500 triggers the same
 * send. After sendConfigData sets sampleCount, a timer posts message 0 once playback should be
 * over, and that message opens SetupSMCameraSetting. sendConfigData also sets strSwnetKey, which
 * the message 0 handler forwards.
 */
package com.zalrerix.lelink2.cameras;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.OpenSoundMonitorRequest;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.model.AudioSender;
import com.zalrerix.lelink2.model.Triple;
import com.zalrerix.lelink2.util.NewFontTextView;
import com.zalrerix.lelink2.util.SnapshotManager;

import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

public class SetupSMAdjustDistance extends Activity implements View.OnClickListener {

	private VideoView videoView = null;
	private MediaController mediaController = null;
	private ImageView playButton;
	private String wifiName; 
	private String wifiPassword;
	/**
	 * Number of PCM samples from the last encode; it sets both the timer delay and how many bytes
	 * are played and saved.
	 */
	private int sampleCount;
	private Timer timer;
	private TimerTask timerTask;
	private AudioSender audioSender;
	private String expNum;	
	private ImageView backImage;	
	private ImageView cameraImage;	
	private ImageView titleImage;
	private RelativeLayout returnButton;
	private RelativeLayout nextButton;
	private NewFontTextView cameraText;
	private final int initialMode = 0;
	/**
	 * Video position in milliseconds, captured in onPause and saved in the instance state; 0 means
	 * "do not resume".
	 */
	private int playPosition;
	/**
	 * Cleared in onPause so that onResume restarts the video only after a real pause.
	 */
	private boolean resumeAllowed = true;
	private LVApplication app = null;
	private String resetNet;	
	/**
	 * Decimal string of a random 16-bit key, set only when lastTimestamp is above 1 and forwarded
	 * to the next screen.
	 */
	private String strSwnetKey = null;
	
	private Handler handler = null;
	
	/**
	 * Intent value (-1 when absent) that picks the camera illustration in initViews and is passed
	 * on to the next screen.
	 */
	private int yuntai_controll_install = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setupsm_adjustdistance);
		
		// Read before initViews, which chooses the image from this value.
		yuntai_controll_install = getIntent().getIntExtra("yuntai_controll_install", -1);
		
		// The handler must exist before startAudioSend, because the AudioSender is built with it.
		setupHandler();
		initViews();
		
		if (savedInstanceState != null) {  
			playPosition = savedInstanceState.getInt("location");
			// Only a non-zero saved position replays the video, starting at that offset.
			if(playPosition != 0)
				playVideo(playPosition);
			
		}
		
		app = (LVApplication) getApplication();
		
		Intent intent = getIntent();
		wifiName = intent.getStringExtra("wifi_name");
		wifiPassword = intent.getStringExtra("wifi_password");
		expNum = intent.getStringExtra("exp_num");
		if (getIntent().getStringExtra("reset_net") != null)
			resetNet = getIntent().getStringExtra("reset_net");
		
		// Prepares the sender with its audio config; no sound plays until sendConfigData supplies
		// data.
		startAudioSend();
	}
	
	@Override
	protected void onResume() {
		// Restarts the video only when there is a saved position and onPause has run since
		// creation.
		if(playPosition != 0)
		{
			if(!resumeAllowed)
			{
				if(videoView != null)
				{
					videoView.requestFocus();	
					videoView.start();					
					videoView.seekTo(playPosition);										
					
				}							
			}		
		}
		super.onResume();
	}
	
	private void setupHandler() { 

		handler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0://发送语音完成，进行下一步设置


                        playButton.setClickable(true);
                        nextButton.setClickable(true);
					
					// Reuses this screen's own intent, so the wifi_name and wifi_password extras
					// travel on unchanged.
					Intent intent = getIntent();
					intent.setClass(getApplicationContext(), SetupSMCameraSetting.class);	
					
					intent.putExtra("yuntai_controll_install", yuntai_controll_install);  
					
					intent.putExtra("exp_num", expNum);
					intent.putExtra("strSwnetKey", strSwnetKey);	
					if (resetNet != null)
						intent.putExtra("reset_net", resetNet);
					// A VOICE_RESULT_OK result from this request is passed up in onActivityResult and closes
					// this screen too.
					startActivityForResult(intent, 15);	
					break;
				// Reached through the request sent from the Next button; playback starts only
				// after this reply.
				case 2500:
					handleConfigResult(msg);
					break;
					
				}
				
				super.handleMessage(msg);
			}
		};
	}
	
	protected void handleConfigResult(Message msg) {
		// The sender is null once the return button or onDestroy has released it, so a late reply
		// plays nothing.
		if (audioSender == null)
			return;
		sendConfigData(wifiName,wifiPassword,expNum); 
	    timerTask = new TimerTask(){
	    	public void run (){
	    		if(handler!=null ) 
    			handler.sendEmptyMessage(0);
	    	}
	    };
		// Delay in milliseconds is sampleCount/8, e.g. 24000 samples give 3000 ms, which matches
		// 8000 samples per second from createAudioConfig.
		timer.schedule(timerTask, sampleCount/8);
		
	}

	private void initViews(){
		backImage = (ImageView)findViewById(R.id.step_back);
		SnapshotManager.getInstance().loadResourceImage(R.drawable.step_back, backImage);
		returnButton = (RelativeLayout) findViewById(R.id.adjustSM_return_button);
		videoView = (VideoView) findViewById(R.id.vedio_adjustSM_thirdstepSetup);
		playButton =(ImageView) findViewById(R.id.image_viewVideo);		
		cameraImage = (ImageView) findViewById(R.id.adjustSM_camera_img);
		nextButton = (RelativeLayout) findViewById(R.id.rel_adjsutSM_btn_next);
		titleImage = (ImageView)findViewById(R.id.adjustSM_third_step_title);
		cameraText = (NewFontTextView)findViewById(R.id.camera_text);
		
		cameraText.getPaint().setFakeBoldText(true);
		// Characters at indices 6 to 15 are drawn in the setup highlight colour.
		Spannable spa = new SpannableString("发送前，请将手机底部（喇叭）\r\n水平对准摄像机麦克风");
		spa.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setup_special_color)),
				6, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cameraText.setText(spa);
		
		if(yuntai_controll_install == 1)
			SnapshotManager.getInstance().loadResourceImage(R.drawable.yuntai_install_sound_wav_sr ,cameraImage);
		else if(yuntai_controll_install == 0)
			SnapshotManager.getInstance().loadResourceImage(R.drawable.yuntai_install_sound_wav ,cameraImage);	
		else
		  SnapshotManager.getInstance().loadResourceImage(R.drawable.bg_setupsm_thirdstep_adjust ,cameraImage);
		SnapshotManager.getInstance().loadResourceImage(R.drawable.image_setup_viewvideo, playButton);
		SnapshotManager.getInstance().loadResourceImage(R.drawable.image_thirdstep_sendwave_title, titleImage);
		// Shared by both send paths; onDestroy cancels it so no pending task fires afterwards.
		timer = new Timer();	

		returnButton.setOnClickListener(this);	
		playButton.setOnClickListener(this);		
		nextButton.setOnClickListener(this);
		// Any touch on the video hides it and re-enables the play button, consuming the event.
		videoView.setOnTouchListener( new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				videoView.setVisibility(View.GONE);
				playButton.setFocusable(true);
				playButton.setClickable(true);
				return true;
			}
			
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoView.setVisibility(View.GONE);
				playButton.setFocusable(true);
				playButton.setClickable(true);
			}
		});		
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_viewVideo:
			playVideo(0);
			break;
		case R.id.adjustSM_return_button:
			// Leaves the screen first, then stops and frees the sender; an IllegalStateException
			// from a sender that never played is ignored.
			super.onBackPressed();
			if(audioSender != null){
				try {
					audioSender.stop(); audioSender.release();audioSender =null;    				  
				}
				catch (IllegalStateException e) {
				}	 
			}
			break;
			
        case R.id.rel_adjsutSM_btn_next:
        {
        
         // Next and play stay disabled until message 0 re-enables them, which prevents a second
         // overlapping send.
         nextButton.setClickable(false);	
         videoView.setVisibility(View.GONE);	
         
         // A timestamp other than 1 with an invalid time offset needs the server request first;
         // every other case encodes and plays at once.
         if(app.lastTimestamp != 1 && !app.isTimeOffsetValid())
         {
			System.gc();	 
	    	playButton.setClickable(false);
	    	
	    	OpenSoundMonitorRequest request = new OpenSoundMonitorRequest(Long.toString(app.lastTimestamp));
	    	HttpResponse2 response = new HttpResponse2
	    	(2500, 1);
	    	// The reply reaches the handler as message 2500, which calls handleConfigResult.
	    	ApiClient.sendRequestWithAuth(handler, request, response);	         	
         }
         else
         {
		   playButton.setClickable(false);	   
		   System.gc();		   
		   sendConfigData(wifiName,wifiPassword,expNum); 
		    timerTask = new TimerTask(){
		    	public void run (){
		    		if(handler!=null ) 
	    			handler.sendEmptyMessage(0);
		    	}
		    };
			timer.schedule(timerTask, sampleCount/8);        	  	
         }	
        }
	  break;

			default:
				
		}	
		
	}

	
	public void startAudioSend(){
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Flag 0 raises the music stream to its maximum without showing the volume UI.
		mAudioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC,
				mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				0);
		
		audioSender = new AudioSender(handler);
		Triple p = createAudioConfig();
		audioSender.setConfig(p);
	}
	
	public void sendConfigData(String wifiName,String wifiPassword,String expNum) {
		
		byte[]ssid;
		// Pads the UTF-8 name with zero bytes to at least 10 bytes, e.g. "home" (4 bytes) becomes
		// 10 bytes, which Base64 turns into 16 characters.
		byte[] nameBytes = wifiName.getBytes(Charset.forName("UTF-8"));
		int ssid_len = nameBytes.length;
		if(ssid_len < 10)
			ssid_len = 10;
		
		ssid = new byte[ssid_len];
		
		for(int i=0;i<nameBytes.length;i++)
			ssid[i] = nameBytes[i];
		for(int i=0;i< (ssid_len-nameBytes.length);i++)
			ssid[i + nameBytes.length] = 0;
	
		byte[] encode_ssid = Base64.encode(ssid,Base64.NO_WRAP);
		String encodessid = new String(encode_ssid);
		
		if (wifiPassword != null)
		{
			// '.' and '#' in the password are swapped for control characters \2 and \3; fields are
			// separated by \1.
			if (wifiPassword .contains(".") || wifiPassword .contains("#")) {
					wifiPassword = wifiPassword .replace(".", "\2");
					wifiPassword = wifiPassword .replace("#", "\3");								
			}	
		}

		StringBuffer strBufDate = new StringBuffer();
		strBufDate.append(encodessid+ "\1" + wifiPassword+ "\1");
		
		// Scratch output for the encoder; only its first sampleCount*2 bytes are used afterwards.
		byte[] pBuffers = new byte[2*1024*1024];
		int nLenDataLen = 0;
		int strIpLen = 0;

		// Pads the text part to 16 characters, or to 18 when lastTimestamp is 1; the pad count
		// stays 0 while the time offset is valid.
		if (app.isTimeOffsetValid())
		{
			nLenDataLen = 0;
		}
		else
		{
			if (app.lastTimestamp == 1)
			{
				if(strBufDate.length() < 16 + strIpLen + 2) 
					nLenDataLen =  16 + strIpLen + 2 - strBufDate.length();
			}
			else
			{
				if(strBufDate.length() < 16 ) 
				   nLenDataLen =  16 -  strBufDate.length();	
			}
			Log.d("abcdeffff", String.format("remain=%d", nLenDataLen));			
		}	

		byte[] pDataUser;
		// The tail holds 2 bytes (number) when lastTimestamp is 1 and 4 bytes (key and timestamp)
		// otherwise.
		if(app.lastTimestamp == 1)
			pDataUser = new byte[strBufDate.length() +2 + nLenDataLen];
		else
		    pDataUser = new byte[strBufDate.length() + 4 +  nLenDataLen];
		
		int ndx = 0;
		// Each char is cast to a byte, which keeps only its low 8 bits.
		for (int i = 0; i < strBufDate.length(); i++)
			pDataUser[ndx++] = (byte) strBufDate.charAt(i);
		

		if(app.lastTimestamp == 1)
		{	
			// Little-endian low 16 bits, e.g. "300" gives bytes 0x2C, 0x01; a null or non-numeric
			// expNum makes parseInt throw.
			long exp_num = Integer.parseInt(expNum);
			pDataUser[ndx++] = (byte) (exp_num & 0xff);
			pDataUser[ndx++] = (byte) ((exp_num & 0xff00) >> 8); 			
		}
		else if(app.lastTimestamp > 1)
		{
			SecureRandom generator = new SecureRandom();
			// Random value masked to 0..65535, kept as text for the next screen and written below
			// as two little-endian bytes.
			strSwnetKey = Integer.toString(generator.nextInt() & 0xFFFF);

			Log.d("SWNET", "exp_num generated");
			
			int exp_num = ((Integer.parseInt(strSwnetKey))) & 0xffff;
			pDataUser[ndx++] = (byte) (exp_num & 0xff);
			pDataUser[ndx++] = (byte) ((exp_num & 0xff00) >> 8); 
			
    	 // Only the low 16 bits of the timestamp are sent, low byte first.
    	 long ll = app.lastTimestamp;
			pDataUser[ndx++] = (byte) (ll & 0xff);
			pDataUser[ndx++] = (byte) ((ll & 0xff00) >> 8); 			
		}	
		
		// 剩余字节填充为4
		if (!app.isTimeOffsetValid())
		{
			// Any unwritten tail or padding bytes become 4 when the time offset is invalid;
			// otherwise they stay 0.
			for (; ndx < pDataUser.length; ndx++) {
				pDataUser[ndx] = (byte) 4;
			}
		}
		
		// Returns the sample count; each 16-bit sample takes two bytes of pBuffers.
		sampleCount = SpandspHelper.getpcmbufex(0 , pDataUser, pBuffers);
		
		//=====================将buffer内容存储到应用私有目录============		
		FileOutputStream fos = null;
		try {
			String strFileBinPath= getFilesDir().getPath();
		    fos=new FileOutputStream(strFileBinPath + "/mm.bin" );
			
		    // Overwrites mm.bin in the app files directory; a write failure is only logged, and
		    // playback still goes ahead.
		    fos.write(pBuffers, 0, sampleCount * 2);
		}
		catch (Exception e)
		{
			String val = e.toString();
			e.printStackTrace();
		}
		finally
		{
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		
		
		// Copies exactly the encoded bytes so that the sender gets none of the unused scratch
		// space.
		byte[] pBuffersABC = new byte[sampleCount*2];
		for(int i=0;i<sampleCount*2;i++) {
			pBuffersABC[i]=pBuffers[i];
		}
		
		audioSender.setData(pBuffersABC);
		audioSender.prepare();
		audioSender.start();
	}

	
	public Triple createAudioConfig(){
		
		// 8000 and 2 plus 16-bit PCM encoding make up the playback format given to the
		// AudioSender.
		Triple p = new Triple();
		
		p.first = 8000;
		p.second = 2;
		p.third = AudioFormat.ENCODING_PCM_16BIT; 		
		return p;
	}	
	
	public void  playVideo(int location){
		
		playButton.setFocusable(false);
		playButton.setClickable(false);
		videoView.setVisibility(View.VISIBLE);
		// The controller is created once and reused, but it is never attached to the VideoView.
		if (mediaController == null) {
			mediaController = new MediaController(this);
		}
		
		String strVideoPath= "android.resource://" + getPackageName() + "/" + R.raw.setup_sm_videodemo;		
		videoView.setVideoURI(Uri.parse(strVideoPath));
		videoView.requestFocus();
		videoView.start();//开始播放
		// Seeks after start, so a non-zero location resumes mid-video.
		videoView.seekTo(location);
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// Any other result leaves this screen open so that sending can be retried.
		if (resultCode == LVAPIConstant.VOICE_RESULT_OK)
		{
			setResult(LVAPIConstant.VOICE_RESULT_OK);
			finish();			
		}			
	}    
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes a visible video, and only a second Back leaves the screen; the
			// method returns true for every key code.
			if(videoView.getVisibility() == View.VISIBLE){
				videoView.setVisibility(View.GONE);
				playButton.setFocusable(true);
				playButton.setClickable(true);
			}
			else
			    super.onBackPressed();
			break;
		}
		return true;	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the sender and cancels both timer and task so nothing plays or posts after
		// destruction.
		if(audioSender != null){
			try {
				audioSender.stop(); audioSender.release();audioSender =null;    				 
			}
			catch (IllegalStateException e) {
			}	 
		}
		if(timer != null)
			timer.cancel();

		if(timerTask != null)
			timerTask.cancel();
		System.gc();	

	}
	
	@Override
	protected void onPause() {
		resumeAllowed = false;
		// Read before stopPlayback, which discards the player and its position.
		playPosition = videoView.getCurrentPosition();
		videoView.stopPlayback();
		super.onPause();
	}	
	
	 /**
	  * Called to retrieve per-instance state from an activity before being killed so that the state can be restored in onCreate(Bundle) 
	  * or onRestoreInstanceState(Bundle) (the Bundle populated by this method will be passed to both). */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the position from the last onPause; onCreate replays from it only when it is not
		// 0.
		outState.putInt("location", playPosition);
		super.onSaveInstanceState(outState);	
	}	
	
}
