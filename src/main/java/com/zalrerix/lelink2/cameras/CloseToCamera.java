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

import org.json.JSONException;
import org.json.JSONObject;

public class CloseToCamera extends Activity{
	
	private VideoView videoView = null;
	private MediaController mediaController = null;
	private int playPosition;
	private ImageView headImage;
	private ImageView videoImage;
	private RelativeLayout nextButton;
	private RelativeLayout returnButton;
	private boolean resumable = true;
	private AudioSender audioSender;
	private LVApplication app = null;
	private String swnetKey = null;
	private String cameraType;
	private ImageView cameraImage;
	private ImageView titleImage;
	private NewFontTextView cameraText;
	private int pcmLength;
	private Timer timer;
	private TimerTask timerTask;
	protected Handler handler;
	private final int startPosition = 0;
	private String wifiName;
	private String wifiPassword;
	private String expNum;
	private String resetNet;
	private ImageView stepBackImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.close_camera_layout);
		
		initHandler();
		
		if (savedInstanceState != null) {
			playPosition = savedInstanceState.getInt("location");
		}
		
		app = (LVApplication) getApplication();
		
		Intent intent = getIntent();
		
		wifiName = intent.getStringExtra("wifi_name");
		wifiPassword = intent.getStringExtra("wifi_password");
		expNum = intent.getStringExtra("exp_num");
		cameraType = intent.getStringExtra("type");
		
		if (getIntent().getStringExtra("reset_net") != null)
			resetNet = getIntent().getStringExtra("reset_net");
		
		initViews();
		initAudio();
		
		if (playPosition != startPosition) {
			
			playVideo(playPosition);
			
		}

	}
	
	protected void initHandler() {

		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2500:					
					onSetupResult(msg);
					break;
				case 0:
					videoImage.setClickable(true);
					nextButton.setClickable(true);
					Intent intent = getIntent();
					intent.setClass(getApplicationContext(), CameraSetting.class);
					intent.putExtra("exp_num", expNum);
					intent.putExtra("strSwnetKey", swnetKey);
					intent.putExtra("type", cameraType);
					if (resetNet != null)
						intent.putExtra("reset_net", resetNet); //将重置网络标记传递给设置页面
					startActivityForResult(intent, 15);
					break;
				}
				super.handleMessage(msg);
			}		
		};
	}
	
	private void initAudio() {
		
		//将媒体音量调到最大
		AudioManager amManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		amManager.setStreamVolume(AudioManager.STREAM_MUSIC, amManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		
		audioSender = new AudioSender(handler);
			
		Triple config = createAudioConfig();
		audioSender.setConfig(config);		
	}
	
	private Triple createAudioConfig() {

		Triple triple = new Triple();
		int samplerate = 8000;
		triple.first = Integer.valueOf(samplerate);
        
		int channels = 2;
		triple.second = Integer.valueOf(channels);
		
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		triple.third = Integer.valueOf(audioFormat);
		
		return triple;
	}
	
	protected void onSetupResult(Message msg) {
		
		HttpResponse2 request = (HttpResponse2) msg.obj;
		
		JSONObject root = request.getJson();
		
		String resultCode;
		
		try {
			resultCode = root.getString("result_code");
			Log.d("abcdeffff", String.format("resultcode ==> %s", resultCode));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		sendWifiTone(wifiName, wifiPassword, expNum);
		
		timerTask = new TimerTask(){

			@Override
			public void run() {
				if (handler != null)
					handler.sendEmptyMessage(0);
			}
			
		};
		
		timer.schedule(timerTask, pcmLength / 8);

	}

	protected void initViews() {
		
		timer = new Timer();
		
		nextButton = (RelativeLayout)findViewById(R.id.btn_next);
		stepBackImage = (ImageView)findViewById(R.id.step_back);
		SnapshotManager manager = SnapshotManager.getInstance();
		manager.loadResourceImage(R.drawable.step_back, stepBackImage);
		videoImage = (ImageView)findViewById(R.id.image_viewVideo);
		videoView = (VideoView)findViewById(R.id.vedio_adjustSM_thirdstepSetup);
		returnButton = (RelativeLayout)findViewById(R.id.return_button);
		cameraImage = (ImageView)findViewById(R.id.adjustSM_camera_img);
		titleImage = (ImageView)findViewById(R.id.fourth_step_title);
		cameraText = (NewFontTextView)findViewById(R.id.camera_text);
		cameraText.getPaint().setFakeBoldText(true);
		Spannable WordtoSpan = new SpannableString("发送前，请将手机底部（喇叭）\r\n水平对准摄像机麦克风");
        
        WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.setup_special_color)), 6, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cameraText.setText(WordtoSpan);
        if (cameraType.equals("mini")) {
        	manager.loadResourceImage(R.drawable.bg_setupsm_thirdstep_mini, cameraImage);
        }else{
        	manager.loadResourceImage(R.drawable.bg_setupsm_thirdstep_swan, cameraImage);
        }
		
		manager.loadResourceImage(R.drawable.image_setup_viewvideo, videoImage);
		manager.loadResourceImage(R.drawable.fourth_step_title, titleImage);
			
		videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				videoView.setVisibility(View.GONE);
				videoImage.setFocusable(true);
				videoImage.setClickable(true);
				return true;
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoView.setVisibility(View.GONE);
				videoImage.setFocusable(true);
				videoImage.setClickable(true);
			}
		});
		
		videoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				playVideo(startPosition);
				
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextButton.setClickable(false);
				videoView.setVisibility(View.GONE);				
				
				if (!(app.lastTimestamp == 1) && !app.isTimeOffsetValid()) {
					
					System.gc();

					videoImage.setClickable(false);
				
					OpenSoundMonitorRequest request = new OpenSoundMonitorRequest(Long.toString(app.lastTimestamp));
				
					HttpResponse2 response = new HttpResponse2(2500, 1);
				
					ApiClient.sendRequestWithAuth(handler, request, response);
				}				
				else {					
				
					videoImage.setClickable(false);

					System.gc();
				
					sendWifiTone(wifiName, wifiPassword, expNum);

					timerTask = new TimerTask(){

						@Override
						public void run() {
							if (handler != null)
								handler.sendEmptyMessage(0);
						}
					
					};
					
					timer.schedule(timerTask, pcmLength / 8);
				}
			}
		});
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CloseToCamera.this.finish();
			}
		});
	}
	
	public void playVideo(int position) {
		
		videoImage.setFocusable(false);
		videoImage.setClickable(false);
		
		videoView.setVisibility(View.VISIBLE);
		if (mediaController == null) {
			mediaController = new MediaController(CloseToCamera.this);
		}
		
		String uri = "android.resource://" + getPackageName() + "/" + R.raw.close_to;		
		videoView.setVideoURI(Uri.parse(uri));
		videoView.requestFocus();
		videoView.start();
		
		
		videoView.seekTo(position);		

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == LVAPIConstant.VOICE_RESULT_OK) {
			setResult(LVAPIConstant.VOICE_RESULT_OK);
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			if (videoView.getVisibility() == View.VISIBLE) {

				videoView.setVisibility(View.GONE);
				videoImage.setFocusable(true);
				videoImage.setClickable(true);
				
			}
			
			else
				super.onBackPressed();
			
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
	
	@Override
	protected void onResume() {

		if (playPosition != startPosition && !resumable && videoView != null) {
			
			videoView.requestFocus();
			videoView.start();
			videoView.seekTo(playPosition);			
		}
		
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		
		resumable = false;
		
		playPosition = videoView.getCurrentPosition();
		
		videoView.stopPlayback();
		
		super.onPause();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(audioSender != null){
			try{
				audioSender.stop();
				audioSender.release();
				audioSender = null;
			}catch(IllegalStateException e){
				
			}
		}	
		
		if (timer != null) {
			
			timer.cancel();
			
		}
		if (timerTask != null) {
			
			timerTask.cancel();
			
		}
		
		System.gc();
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		outState.putInt("location", playPosition);
		super.onSaveInstanceState(outState);
		
	}

	// 将SSID、密码及附加字段编码成声波PCM数据并播放
	private void sendWifiTone(String ssid, String password, String exp_num) {
		
		byte[] ssidBytes = ssid.getBytes(Charset.forName("UTF-8"));
		int len = ssidBytes.length;	
		if (len < 10)
			len = 10;
		byte[] mm = new byte[len + 0];
		for (int i = 0; i < ssidBytes.length; i++) {
			mm[i] = ssidBytes[i];
		}
		for (int i = 0; i < len - ssidBytes.length; i++) {
			mm[ssidBytes.length + i] = 0;
		}
		
		byte[] base64Data = Base64.encode(mm, Base64.NO_WRAP);

		String nname = new String(base64Data);
		
		//处理password中的特殊字符'.'和'#'
		if (password != null && (password.contains(".") || password.contains("#")) ) {
			password = password.replace(".", "\u0002");
			password = password.replace("#", "\u0003");
		}	
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(nname).append("\1").append(password).append("\1");
		
		byte buffer[] = new byte[2097152];
		
		int remain = 0;
		
		//时间偏移无效时，需要补齐到最小长度
		if (app.isTimeOffsetValid() == false) {
			
			if (app.lastTimestamp == 1) {
				
				if (sb.length() < 18)
					remain = 18 - sb.length();
				
			}
			
			else {
			
				if (sb.length() < 16)
					remain = 16 - sb.length();
			}
			
			Log.d("abcdeffff", String.format("remain=%d", remain));
		}

		byte m1[];
		
		if (app.lastTimestamp == 1) {
			m1 = new byte[sb.length() + 2 + remain];
		}
		
		else
			m1 = new byte[sb.length() + 4 + remain];
		
		int len1 = m1.length;
		int i = 0;
		for (i = 0; i < sb.length(); i++) {
			
			m1[i] = (byte) sb.charAt(i);
		}
		
		if (app.lastTimestamp == 1) {
			
			int int_exp_num = Integer.parseInt(exp_num);
			m1[i++] = (byte)(int_exp_num & 0xff);
			m1[i++] = (byte)((int_exp_num & 0xff00) >> 8);
		}
		else if (app.lastTimestamp > 1) {
			SecureRandom randomGenerator = new SecureRandom();
			int key = randomGenerator.nextInt();
			swnetKey = Integer.toString(key & 0xffff);
			m1[i++] = (byte)(key & 0xff);
			m1[i++] = (byte)((key & 0xff00) >> 8);
			
			m1[i++] = (byte)(app.lastTimestamp & 0xff);
			m1[i++] = (byte)((app.lastTimestamp & 0xff00) >> 8);
		}
			
		if (app.isTimeOffsetValid() == false) {
			
			for (; i < len1; i++) {
				
				m1[i] = 0x04;
			}			
		}
		
		pcmLength = SpandspHelper.getpcmbufex(0, m1, buffer);
		
		String fileName = "mm.bin";
		
		FileOutputStream fos = null;
		
		try {
			
			String dir = getFilesDir().getPath();
			fos = new FileOutputStream(dir + "/" + fileName);

			fos.write(buffer, 0, 2 * pcmLength);
		} catch (Exception ex) {
			ex.toString();
			ex.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		byte[] output = new byte[2 * pcmLength];
		
		for (i = 0; i < 2 * pcmLength; i++)
			output[i] = buffer[i];
		
		audioSender.setData(output);
		
		audioSender.prepare();
		
		audioSender.start();
		
	}
}
