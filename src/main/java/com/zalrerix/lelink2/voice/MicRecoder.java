/*
 * Captures 8 kHz mono 16-bit microphone audio on a background thread, converts each chunk to G.711
 * A-law with PCMA and offers it to a static queue that other classes drain. The constructor
 * publishes a new static mutex, builds the AudioRecord and starts the capture thread, which idles
 * until startRecoder begins recording. stopRecoder pauses capture and empties the queue, and
 * releaseMicRecoder ends the thread and frees the recorder.
 */
package com.zalrerix.lelink2.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.util.LogUtil;

import java.util.LinkedList;
import java.util.Queue;

public class MicRecoder {
	private String TAG = "MicRecoder";

	// 音频录制源
	private int mAudioSource = MediaRecorder.AudioSource.MIC;
	private AudioRecord mAudioRecord;
	/**
	 * Shared by the capture thread and its consumers; every access in this class is bracketed by
	 * mutex lock and unlock.
	 */
	public static Queue<byte[]> mAudioQueue = new LinkedList<byte[]>();
	public static Mutex mutex;

	/**
	 * mStart gates reads in the capture loop, mStartPlay keeps the loop alive until release, and
	 * mStartWanted lets a stop that arrives before the delayed start cancel it.
	 */
	private volatile boolean mStart = false;
	private volatile boolean mStartPlay = true;
	private volatile boolean mStartWanted = false;

	// 缓冲区字节大小
	private int mBufferSizeInBytes = 0;
	private Context context;
	private static int mSampleRateInHz = 8000;
	private static int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private AcousticEchoCanceler canceler;
    private NoiseSuppressor mNoiseSuppressor;

	public MicRecoder(String ip, Context context) {
		this.context = context;
		mutex = new Mutex();
		creatAudioRecord(ip);
		PCMA.init();
	}

	/**
	 * 创建 AudioRecord 计算缓存大小，并实例化 AudioRecord
	 */
	@SuppressLint("NewApi") private void creatAudioRecord(String ip) {

		mBufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);
		// The voice-communication source with an echo canceler on its session is chosen only when
		// the current mode is 1, the platform is at least API 16 and a canceler is available;
		// otherwise the plain mic source is used.
		if (LVAPI.getCurrentMode() == 1 && MicRecoder.chkNewDev() && isDeviceSupport()) {
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, mSampleRateInHz, mChannelConfig,
                mAudioFormat, mBufferSizeInBytes);
			initAEC(mAudioRecord.getAudioSessionId());
		} else {
				mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRateInHz, mChannelConfig, mAudioFormat,
						mBufferSizeInBytes);
		}

		new Thread(new AudioRecordThread()).start();
	}

	class AudioRecordThread implements Runnable {
		@Override
		public void run() {
			writeDateTOFile();
		}
	}

	private void writeDateTOFile() {

		int readsize = 0;
		// 640 bytes is 320 16-bit samples, 40 ms at 8 kHz; A-law halves this to 320 bytes per
		// queued chunk.
		byte[] audiodata = new byte[320*2];

		// 判断是否开始录音
		while (mStartPlay) {
			// Until recording starts, the loop sleeps 200 ms per pass instead of reading.
			if (!mStart) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			AudioRecord record = mAudioRecord;
			if (record == null) {
				continue;
			}
			readsize = record.read(audiodata, 0, 320*2);

			if (AudioRecord.ERROR_INVALID_OPERATION != readsize) {
				try {
					//  采集 G711
                    byte[] audioAlawData = new byte[readsize / 2];
                    PCMA.linear2alaw(audiodata, 0, audioAlawData, audioAlawData.length);
					boolean offered = false;
					// After release the mutex is null, so chunks are dropped instead of queued.
					if (mutex != null) {
						mutex.lock();
						offered = mAudioQueue.offer(audioAlawData);
						mutex.unlock();
					}

					if (!offered) {
						LogUtil.info(TAG, "queue.offer false maudioqueue");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 开始录音
	 */
	public int startRecoder(){
		Log.i("AAAA","startRecoder");
		mStartWanted = true;
		// Starting runs on its own thread: it clears stale audio, then starts recording under the
		// instance monitor only if no stopRecoder has cleared mStartWanted meanwhile. stopRecoder
		// takes the same monitor, so the two cannot interleave.
		new Thread(){
			@Override
			public void run(){
				mStart = false;
				if (null != mutex) {
					mutex.lock();
					mAudioQueue.clear();
					mutex.unlock();
					try{
						synchronized (MicRecoder.this) {
							if (mStartWanted) {
								mAudioRecord.startRecording();
								mStart = true;
							}
						}
					}catch (IllegalStateException e){
						Log.i("AAAA",e.toString());
					}
				}
			}
		}.start();

		return 0;
	}

	// 停止录音
	public int stopRecoder() {
		synchronized (this) {
			mStartWanted = false;
			mStart = false;
			if (mAudioRecord != null) {
				mAudioRecord.stop();
			}
		}

		if (null != mutex) {
			mutex.lock();
			mAudioQueue.clear();
			mutex.unlock();
		}
		return 0;
	}

	// 关闭录音
	public void releaseMicRecoder() {
		// Clearing mStartPlay ends the capture loop. Nulling the static mutex makes this class and
		// SendAudioWebSocket skip locking, and makes a later startRecoder thread do nothing.
		mStartPlay = false;

		releaseAEC();

		if (mAudioRecord != null) {
			mStart = false;
			mAudioRecord.release();
			mAudioRecord = null;
		}

		if (mutex != null) {
			mutex = null;
		}

	}

	/**
	 * AcousticEchoCanceler was added in API 16.
	 */
	public static boolean chkNewDev() {
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("NewApi")
	public boolean initAEC(int id) {
		boolean enabled = false;
		// The canceler is created only once; the method returns false if one already exists or
		// none could be created for the session.
		if (canceler == null) {
            canceler = AcousticEchoCanceler.create(id);
			if (canceler != null) {
				canceler.setEnabled(true);
				enabled = canceler.getEnabled();
			}
		}
		return enabled;
	}

	@SuppressLint("NewApi")
	public boolean releaseAEC() {
		if (canceler != null) {
			canceler.setEnabled(false);
			canceler.release();
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("NewApi")
	public static boolean isDeviceSupport() {
		return AcousticEchoCanceler.isAvailable();
	}
}
