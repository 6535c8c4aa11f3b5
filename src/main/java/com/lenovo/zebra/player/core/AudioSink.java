/*
 * Wraps one streaming AudioTrack that plays raw PCM bytes handed in by the caller. init must run
 * before play: it discards any previous track by flushing and then releasing it. It then maps the
 * sample-format code and channel count onto Android encoding and channel-mask constants and sizes
 * the buffer. Each play call writes one chunk and starts playback. pause and flush act only when a
 * track exists, and release nulls the field so a later init starts fresh.
 */
package com.lenovo.zebra.player.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lenovo.zebra.utils.LogUtils;

public class AudioSink {
    
    private static final String TAG = "AudioSink";

    private AudioTrack mAudioTrack;
    /**
     * Sample-format codes as passed to init. Only the U8 and S16 pairs, packed and planar, are
     * matched there; any other code keeps the 16-bit default.
     */
    private final int AV_SAMPLE_FMT_NONE = -1;  
    private final int AV_SAMPLE_FMT_U8 = 0;        
    private final int AV_SAMPLE_FMT_S16 = 1;         
    private final int AV_SAMPLE_FMT_S32 = 2;          
    private final int AV_SAMPLE_FMT_FLT = 3;          
    private final int AV_SAMPLE_FMT_DBL = 4;          
    private final int AV_SAMPLE_FMT_U8P = 5;          
    private final int AV_SAMPLE_FMT_S16P = 6;         
    private final int AV_SAMPLE_FMT_S32P = 7;         
    private final int AV_SAMPLE_FMT_FLTP = 8;         
    private final int AV_SAMPLE_FMT_DBLP = 9;         
    private final int AV_SAMPLE_FMT_NB = 10;
        
    public AudioSink() {
    }

    public void init(int sampleRateInHz, int channelCount, int samples, int sampleFmt) {
        LogUtils.i(TAG, sampleRateInHz + ", " + channelCount + ", " + samples + "=>" + channelCount * samples);
        this.flush();
        this.release();
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        switch (sampleFmt) {
        case AV_SAMPLE_FMT_U8:
        case AV_SAMPLE_FMT_U8P:
            audioFormat = AudioFormat.ENCODING_PCM_8BIT;
            break;
        case AV_SAMPLE_FMT_S16:
        case AV_SAMPLE_FMT_S16P:
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            break;
        default:
            break;
        }
        // Channel counts other than 1, 2 or 4 keep this stereo mask.
        int channelFmt = AudioFormat.CHANNEL_OUT_STEREO;
        switch (channelCount) {
        case 1:
            channelFmt = AudioFormat.CHANNEL_OUT_MONO;
            break;
        case 2:
            channelFmt = AudioFormat.CHANNEL_OUT_STEREO;
            break;
        case 4:
            channelFmt = AudioFormat.CHANNEL_OUT_QUAD;
            break;
        default:
            break;
        }
        // The buffer is the larger of the platform minimum and channelCount*samples*2 bytes. For 2
        // channels and 1024 samples that is 4096 bytes, unless the minimum is bigger.
        int min = AudioTrack.getMinBufferSize(sampleRateInHz, channelFmt, audioFormat);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, 
            channelFmt, audioFormat, Math.max(min, channelCount*samples * 2), AudioTrack.MODE_STREAM);
    }

    public void release() {
        if (mAudioTrack != null) {
            mAudioTrack.release(); 
        }
        mAudioTrack = null;
    }
    
    public void play(byte[] data, int len) {
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            return;
        }
        // In stream mode write copies the bytes into the track. A short count is only logged, and
        // the remainder is not written again.
        int written = mAudioTrack.write(data, 0, len);
        if (written != len) {
            LogUtils.w(TAG, "Could not write all the samples to the audio device");
        }
        mAudioTrack.play();
    }
    
    public void pause() {
        if (mAudioTrack != null) {
            mAudioTrack.pause();
        }
    }
    
    public void resume() {
    }
    
    public void flush() {
        if (mAudioTrack != null) {
            mAudioTrack.flush();
        }
    }
}
