/*
 * Captures 8 kHz mono 16-bit PCM from the microphone on a background thread. Each read is
 * converted through PcmConverter into one byte per sample and appended to the static audioQueue,
 * which SendAudioWebSocket drains. Queue access goes through the static bufferLock, which the
 * constructor points at this instance's own BufferMonitor. The reader thread starts in the
 * constructor but idles until startRecording sets recording. stopRecording stops capture and
 * empties the queue, and release ends the thread and frees the AudioRecord. While recording, a
 * Timer posts the loudest level seen to LVZebraPlayerActivity.mainHandler every 300 ms.
 */
package com.zalrerix.lelink2.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.player.LVZebraPlayerActivity;
import com.zalrerix.lelink2.util.LogUtil;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class MicRecorder {
	/**
	 * Size of each AudioRecord read in readLoop; the converted frame that gets queued is half of
	 * it, 320 bytes.
	 */
	private final static int MAX_FRAME_LENGTH = 640;
	// 设置音频采样率
	private static int sampleRate = 8000;
	// 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	// 音频数据格式:PCM 16位每个样本
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	// 公共存储buffer
	public static Queue<byte[]> audioQueue = new LinkedList<byte[]>();
	private AudioRecord audioRecord;// 声明 AudioRecord 对象
	private String tag = "MicRecoder";
	private int status = 1;
	private int minBufferSize = 0;
	/**
	 * Set only by startRecording's worker thread after AudioRecord.startRecording succeeds; while
	 * it is false, readLoop sleeps 200 ms per pass.
	 */
	private boolean recording = false;
	/**
	 * Only release clears this, which ends the reader thread; nothing sets it back, so a released
	 * instance cannot record again.
	 */
	private boolean running = true;

	/**
	 * Both timer fields are created by the first updateLevel call of a session and nulled by
	 * stopRecording or release, so the next session builds them again.
	 */
	private Timer levelTimer;
	private TimerTask levelTask;

	private Context context;

	/**
	 * Highest level since the last post; the timer task sets it to -1 after posting, so the next
	 * frame's level replaces it.
	 */
	private int peakLevel; // 当前的音频分贝值

	/**
	 * Static and shared with the sender. Each new MicRecorder replaces it, and release by the
	 * recorder that created it sets it to null, after which readers and senders skip locking.
	 */
	public static BufferMonitor bufferLock;

	/**
	 * Lets release check whether the static bufferLock is still this recorder's monitor before
	 * clearing it.
	 */
	private BufferMonitor ownLock;

	/**
	 * Created once per instance by enableEchoCanceler and released by disableEchoCanceler during
	 * release.
	 */
	private AcousticEchoCanceler echoCanceler;

	public MicRecorder(String tag, Context context) {
		this.context = context;
		ownLock = new BufferMonitor();
		// The lock is published before initRecorder, because initRecorder starts the reader thread
		// that checks bufferLock on every frame.
		bufferLock = ownLock;

		initRecorder(tag);
		PcmConverter.init();
	}

	@SuppressLint("NewApi")
	private void initRecorder(String tag) {
		int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);// 计算最小缓冲区
		minBufferSize = bufferSize;
		try {
			// VOICE_COMMUNICATION with an echo canceler is chosen only when ApiClient.getState()
			// returns 1, the platform is Jelly Bean or later and the device reports an echo
			// canceler; otherwise the plain MIC source is used.
			if (ApiClient.getState() == 1 && isJellyBeanOrLater() && isEchoCancelerAvailable()) {

				audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig,
						audioFormat, bufferSize);
				// 绑定回声消除
				enableEchoCanceler(audioRecord.getAudioSessionId());

			} else {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);
			}
		} catch (Exception e) {
			LogUtil.error("crash", "exception:" + e.getMessage());
		}

		new Thread(new ReadLoop()).start();
	}

	private void readLoop() {
		byte[] origalBuffer = new byte[MAX_FRAME_LENGTH];// 8000 * 16（pcm）bit / 8（1B）* 1（mono）* 0.04(s) -> 640
		while (running) {
			if (!recording) {
				try {
					Thread.sleep(200l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			// A count of zero or a negative error code leads to a 200 ms sleep instead of
			// queueing.
			int count = audioRecord.read(origalBuffer, 0, MAX_FRAME_LENGTH);
			if (count > 0) {
				try {
					// Each pair of input bytes becomes one output byte, so a full 640-byte read
					// gives a 320-byte frame; with an odd count the last byte is dropped.
					byte[] pcmBuffer = new byte[count / 2];
					PcmConverter.convertPcm(origalBuffer, 0, pcmBuffer, pcmBuffer.length);

					boolean q = false;
					// If release has set bufferLock to null, the frame is converted but not
					// queued, and the offer-failed message is logged.
					if (bufferLock != null) {
						bufferLock.acquire();
						q = audioQueue.offer(pcmBuffer);
						bufferLock.releaseLock();
					}

					// The level is computed from the raw 16-bit bytes, not from the converted
					// frame.
					updateLevel(origalBuffer, count);

					if (!q) {
						LogUtil.debug(tag, "queue.offer false maudioqueue");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					Thread.sleep(200l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 计算分贝值并定时发送给播放界面
	 * @param tempBuffer
	 * @param length
	 */
	private void updateLevel(byte[] tempBuffer, int length) {
		int db = 0;// 分贝
		long v = 0;
		// 将 buffer 内容取出，进行平方和运算
		for (int i = 0; i < length; i++) {
			v += tempBuffer[i] * tempBuffer[i];
		}
		// 平方和除以数据总长度，得到音量大小。
		double mean = v / (double) length;
		// Example: a mean of 100 gives 10·log10(100) = 20. Silence gives log10(0), which is
		// negative infinity; the int cast turns that into Integer.MIN_VALUE, so it never raises
		// peakLevel.
		double volume = 10 * Math.log10(mean);
		db = (int) volume;
		LogUtil.error(tag, "- 分贝值:" + peakLevel);

		if (db > peakLevel) {
			peakLevel = db;
		}

		// The timer is built and scheduled only once per session; once both fields are set, later
		// calls only update peakLevel.
		if (levelTimer == null || levelTask == null) {

			if (levelTimer == null) {
				levelTimer = new Timer();
			}
			if (levelTask == null) {
				levelTask = new TimerTask() {
					@Override
					public void run() {

						// A post happens only when peakLevel is within 0..90. The -1 left after a
						// post therefore blocks repeats until a new non-negative level arrives,
						// and the handler receives what code 3331.
						if (peakLevel <= 90 && peakLevel >= 0 && LVZebraPlayerActivity.mainHandler != null) {
							Message message = LVZebraPlayerActivity.mainHandler.obtainMessage();
							if (message != null) {
								message.what = 3331;
								message.obj = peakLevel;
								if (LVZebraPlayerActivity.mainHandler != null) {
									LVZebraPlayerActivity.mainHandler.sendMessage(message);
								}
								peakLevel = -1;
							}
						}
					}
				};
			}
			if (levelTimer != null && levelTask != null) {
				// The first run is immediate, then one every 300 ms, on the Timer's own thread, so
				// peakLevel is read and written from two threads.
				levelTimer.schedule(levelTask, 0, 300);
			}
		}
	}

	class ReadLoop implements Runnable {

		@Override
		public void run() {
			readLoop();
		}
	}

	/**
	 * Returns 0 at once and does the work on a new thread. That thread clears recording, empties
	 * the queue under the lock, then starts the AudioRecord and sets recording only if that start
	 * succeeds. When bufferLock is null, nothing starts.
	 */
	public int startRecording() {
		Log.i("AAAA", "startRecoder");

		new Thread() {

			@Override
			public void run() {
				recording = false;
				if (bufferLock != null) {
					bufferLock.acquire();
					audioQueue.clear();
					bufferLock.releaseLock();
					// 开始录制音频
					try {
						audioRecord.startRecording();
						recording = true; // 状态状志位设置为true
					} catch (IllegalStateException e) {
						Log.i("AAAA", e.toString());
					}
				}

			}

		}.start();

		return 0;
	}

	/**
	 * 停止录音，音频数据队列清空
	 */
	public int stopRecording() {
		// Clearing recording first makes readLoop's next pass sleep instead of reading.
		recording = false; // 修改录制状态

		if (audioRecord != null) {
			audioRecord.stop();
		}

		// The queue is emptied so the next session starts without frames left over from this one.
		if (bufferLock != null) {
			bufferLock.acquire();
			audioQueue.clear();
			bufferLock.releaseLock();
		}

		// A cancelled Timer cannot be scheduled again, so both fields are nulled to let the next
		// updateLevel rebuild them.
		if (levelTask != null) {
			levelTask.cancel();
			levelTask = null;
		}
		if (levelTimer != null) {
			levelTimer.cancel();
			levelTimer = null;
		}

		return 0;
	}

	public void release() {
		running = false;
		disableEchoCanceler();
		// 释放资源
		if (audioRecord != null) {
			recording = false;
			audioRecord.release();
			audioRecord = null;
		}
		if (levelTask != null) {
			levelTask.cancel();
			levelTask = null;
		}
		if (levelTimer != null) {
			levelTimer.cancel();
			levelTimer = null;
		}
		// A newer MicRecorder may already have installed its own lock; comparing with ownLock
		// leaves that lock in place.
		if (bufferLock == ownLock) {
			bufferLock = null;
		}
	}

	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	// We do not want to create EchoCanceler several times.
	@SuppressLint("NewApi")
	public boolean enableEchoCanceler(int RecorderId) {
		// Returns true only when a canceler was created by this call and reports itself enabled;
		// if one is already held, it returns false.
		boolean isEnable = false;
		// Create EchoCanceler Object with recorder id
		if (echoCanceler == null) {
			// Bind the echoCanceler on the audio input(MIC)
			echoCanceler = AcousticEchoCanceler.create(RecorderId);
			if (echoCanceler != null) {
				// set EchoCanceler on
				echoCanceler.setEnabled(true);
				isEnable = echoCanceler.getEnabled();
			}
		}
		return isEnable;
	}

	// Use disableEchoCanceler() to disable the effect.
	@SuppressLint("NewApi")
	public boolean disableEchoCanceler() {
		// Returns true if a canceler was held, after it is disabled and released.
		boolean isDisable = false;
		if (echoCanceler != null) {
			echoCanceler.setEnabled(false);
			echoCanceler.release();
			isDisable = true;
		}
		return isDisable;
	}

	@SuppressLint("NewApi")
	public static boolean isEchoCancelerAvailable() {
		boolean available = AcousticEchoCanceler.isAvailable();
		return available;
	}
}
