package com.zalrerix.lelink2.model;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Plays a PCM buffer once through the music stream, as the sound that carries Wi-Fi settings to a
 * camera. The config holds the sample rate, the channel configuration and the PCM encoding. The
 * track stops itself at the end of the buffer, its callback running on the given handler's thread.
 */
public class AudioSender {
	private final Handler handler;
	private int sampleRate = 8000;
	private int channelConfig;
	private int audioFormat;
	private byte[] data;
	private AudioTrack track;

	public AudioSender(Handler handler) {
		this.handler = handler;
	}

	public void setConfig(Triple config) {
		sampleRate = config.first;
		channelConfig = config.second;
		audioFormat = config.third;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Builds the track for the data set last, releasing a previous one.
	 */
	public void prepare() {
		release();
		int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
				Math.max(data.length, minSize), AudioTrack.MODE_STATIC);
		track.write(data, 0, data.length);
		int frameSize = Integer.bitCount(channelConfig) * (audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
		int frames = frameSize == 0 ? 0 : data.length / frameSize;
		if (frames > 0) {
			track.setNotificationMarkerPosition(frames);
			track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
				@Override
				public void onMarkerReached(AudioTrack audioTrack) {
					audioTrack.stop();
				}

				@Override
				public void onPeriodicNotification(AudioTrack audioTrack) {
				}
			}, handler);
		}
	}

	public void start() {
		if (track == null) {
			prepare();
		}
		track.play();
	}

	public void stop() {
		if (track != null) {
			track.stop();
		}
	}

	public void release() {
		if (track != null) {
			track.release();
			track = null;
		}
	}
}
