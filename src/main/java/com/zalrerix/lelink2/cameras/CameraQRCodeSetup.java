/*
 * Shows a QR code that a camera scans during setup, holding the Wi-Fi name, the password, the
 * stored user_id and an exp_num. Each onResume acquires a screen wake lock, plays a scan sound and
 * posts msgPoll after 500 ms; the handler then draws the code through refreshQrCode,
 * createQrBitmap and toBitmap. Drawing also schedules msgExpire. When that fires, the expired flag
 * makes onPollTick show a dialog whose button requests a new exp_num, and the response (what 1064)
 * redraws the code. An empty exp_num triggers delayed re-requests, capped by retryCount, and
 * onPause releases the wake lock and clears pending messages.
 */
package com.zalrerix.lelink2.cameras;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiRequest;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.LVAPIConstant;
import com.zalrerix.lelink2.setting.LCQandAActivity;
import com.zalrerix.lelink2.util.SnapshotManager;
import com.zalrerix.lelink2.widget.MessageDialog;
import com.nornevel.fund.common.AppUtil;

import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class CameraQRCodeSetup extends Activity {
	private SnapshotManager imageLoader;
	private ImageView stepBackView;
	private RelativeLayout returnButton;
	private ImageView stepTitleView;
	private ImageView qrCodeView;
	private TextView hintText;
	private RelativeLayout buttonLayout;
	private TextView sendButton;
	
	private MediaPlayer mediaPlayer;
	/**
	 * Acquired in onResume and released in onPause, so the two calls stay paired across each
	 * visible period.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set to true by the completion listener once the scan sound has been released.
	 */
	protected boolean soundFinished = false;
	private String wifiName;
	private String wifiPassword;
	MessageDialog dialog;
	private Handler handler = null;
	/**
	 * Handler message codes: msgPoll draws the QR code, and msgExpire marks it expired and shows
	 * the dialog through onPollTick.
	 */
	public final int msgPoll =101;
	public final int msgExpire = 102;
	/**
	 * Embedded as the last line of the QR text; an empty value sends refreshQrCode into its retry
	 * path instead of drawing.
	 */
	private String expNum;
	/**
	 * Set to true once msgExpire fires; refreshQrCode resets it to false when a new code is drawn.
	 */
	private boolean expired= false;
	private int  yuntaiInstall=-1;
	/**
	 * Counts delayed exp_num re-requests and is never reset, so the cap covers the whole lifetime
	 * of the screen.
	 */
	int retryCount = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_setup_view);
		
		Intent i = getIntent();
		// Is -1 when the extra is absent; here the value is only passed on to the next screen.
		yuntaiInstall = i.getIntExtra("yuntai_controll_install", -1);
		wifiName = i.getStringExtra("wifi_name");
		wifiPassword = i.getStringExtra("wifi_password");
		expNum = i.getStringExtra("exp_num");
		
		imageLoader = SnapshotManager.getInstance();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A dim-screen wake lock keeps the display on while the camera is scanning the code.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		
		// The handler must exist before anything is posted to it, and onResume posts to it right
		// after onCreate.
		initHandler();
		initViews();
	}
	
	private void initViews() {
		stepBackView = (ImageView) findViewById(R.id.step_back);
		imageLoader.loadResourceImage(R.drawable.step_back, stepBackView);
		
		returnButton = (RelativeLayout) findViewById(R.id.return_button);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		stepTitleView = (ImageView) findViewById(R.id.step_title);
		imageLoader.loadResourceImage(R.drawable.setupsm_qrcode_step_img, stepTitleView);
		
		qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
		
		hintText = (TextView) findViewById(R.id.tv_hintsm_novoice);
		hintText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openFaqPage();
				
			}			
		});
		
		buttonLayout = (RelativeLayout) findViewById(R.id.rl_btn);
		sendButton = (TextView) findViewById(R.id.btn_send);
		// Starts the Wi-Fi scan step with request code 15, forwarding the same extras plus type
		// "snow"; its result is handled in onActivityResult.
		buttonLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("yuntai_controll_install", yuntaiInstall);
				intent.putExtra("wifi_name", wifiName);
				intent.putExtra("wifi_password", wifiPassword);
				intent.putExtra("type", "snow");
				intent.putExtra("exp_num", expNum);
				intent.setClass(getApplicationContext(), SetupWifiScanCameraNetActivity.class);
				startActivityForResult(intent, 15);
			}
		});
	}
	
	private void openFaqPage() {
		Intent intent = new Intent(this, LCQandAActivity.class);
		intent.putExtra("name", "未听到语音提示");
		intent.putExtra("url", "http://help.example/sale/InstallTip/QRSketchTip.html");
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results VOICE_RESULT_OK and RESULT_OK are passed up to the caller and close this screen. Any other
		// result leaves it open for another try.
		if (resultCode == LVAPIConstant.VOICE_RESULT_OK) {
			setResult(LVAPIConstant.VOICE_RESULT_OK);
			this.finish();
		}
		if (resultCode==Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			this.finish();
		}
	}
	
	private void playScanSound(){
		try {
			// create returns a player that is already prepared, or null when the resource cannot
			// be loaded.
			mediaPlayer = MediaPlayer.create(this, R.raw.qrcodescan2);
			if (mediaPlayer!=null) {
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mediaPlayer.release();
							soundFinished = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// stop followed by prepare returns the player to the prepared state so that start
				// can run; an exception from any step is printed and the screen carries on without
				// sound.
				mediaPlayer.stop();
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		wakeLock.acquire();
		// Delays the first draw by 500 ms; each resume redraws the code and restarts the expiry
		// timer.
		handler.sendEmptyMessageDelayed(msgPoll, 500);
		playScanSound();
		super.onResume();
	}
	
	private Bitmap toBitmap(BitMatrix matrix) {
	    int w = matrix.getWidth();
	    int h = matrix.getHeight();
	    // Row-major pixel buffer in which i is the column and j the row, so with w=3 the module at
	    // (2,1) lands at index 2+1*3=5.
	    int[] rawData = new int[w * h];
	    for (int i = 0; i < w; i++) {
	      for (int j = 0; j < h; j++) {
	        int color = Color.WHITE;
	        if (matrix.get(i, j)) {
	          color = Color.BLACK;
	        }
	        rawData[i + (j * w)] = color;
	      }
	    }

	    // RGB_565 is enough for pure black and white and takes two bytes per pixel.
	    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
	    bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
	    return bitmap;
	  }
	
	private Bitmap createQrBitmap(String text){
		Bitmap bitmap = null;
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// Only the first element is used, for both width and height, so the code comes out
			// square.
			int[] bitmapSize = AppUtil.get95ScreenDispaly(this);
			HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// A quiet zone of one module leaves more of the bitmap for the code itself.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, bitmapSize[0], bitmapSize[0], hints);
			
			bitmap = toBitmap(matrix);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		// Is null when encoding fails; setImageBitmap(null) then leaves the view empty.
		return bitmap;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
		// Removing pending polls, expiry messages and responses stops the handler from drawing or
		// showing dialogs while paused; onResume starts polling again.
		handler.removeMessages(msgPoll);
		handler.removeMessages(msgExpire);
		handler.removeMessages(1064);
		if (mediaPlayer!=null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
			}
		}
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (handler!=null) {
					switch (msg.what) {
					case 1064:
						onExpNumResponse(msg);
						break;
					case msgPoll:
						onPollTick(msg);
						break;
					// Falls through to default, which only breaks, so no further work follows.
					case msgExpire:
						expired = true;
						onPollTick(msg);
					default:
						break;
					}
					super.handleMessage(msg);
				}
			}
		};
	}

	protected void onPollTick(Message msg) {
		if (expired) {
			showExpiredDialog();
		}else {
			refreshQrCode();
		}
	}

	private void requestExpNum() {
		ApiRequest apiRequest = new ApiRequest("/bind/qr/get_exp_num");
		HttpResponse2 httpResponse = new HttpResponse2(1064,1);
		ApiClient.sendRequest(handler, apiRequest, httpResponse);
	}
	
	private void refreshQrCode(){
		// expNum must be non-null here; CameraQRCodeSetupHint only starts this screen when the
		// value is non-empty.
		if (expNum.isEmpty()) {
			// retryCount starts at 0, so calls 1 to 11 each schedule a request one second later.
			// The 12th call, with retryCount at 11, shows a non-cancelable dialog whose button
			// closes the screen.
			if (retryCount>10) {
				dialog = new MessageDialog(this);
				dialog.setMessage((CharSequence) "请求状态异常，退出重试");
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setSingleButton("确定",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();
			}else{
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						requestExpNum();
					}
				}, 1000);
				retryCount++;
			}
		}else {
			// Four newline-separated fields; user_id falls back to an empty string when it is not
			// stored.
			String info = wifiName+"\n"+wifiPassword
					+"\n"+ApiClient.getSettings(this).getString("user_id", "")+"\n"+expNum;
			Bitmap qrcodeBitmap = createQrBitmap(info);
			qrCodeView.setImageBitmap(qrcodeBitmap);
			// Clears any earlier expiry, so the fresh code counts as valid until the new msgExpire
			// arrives.
			expired = false;
			handler.sendEmptyMessageDelayed(msgExpire, 480000);//8分钟过期
		}
		
	}
	
	protected void onExpNumResponse(Message msg) {
		// Either status field matching counts as success. optString yields an empty string for a
		// missing key, which again leads into the retry path. If reading the JSON throws, expNum
		// keeps its previous value.
		if (msg.arg1==200||msg.arg2==2000) {
			HttpResponse2 httpResponse = (HttpResponse2) msg.obj;
			try {
				expNum = httpResponse.getJson().optString("exp_num");
			} catch (Exception e) {
			};
			refreshQrCode();
		} else {
			// A failed request schedules another one through the empty-value retry path.
			expNum = "";
			refreshQrCode();
		}
	}
	
	/**
	 * The dialog can't be cancelled, so its button is the only way out; the button dismisses it
	 * and requests a new exp_num, and the response redraws the code.
	 */
	private void showExpiredDialog(){
		dialog = new MessageDialog(this);
		dialog.setMessage((CharSequence) "当前二维码已过期，请重新获取");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setSingleButton("重新获取",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				requestExpNum();
			}
		});
		dialog.show();
	}
}
