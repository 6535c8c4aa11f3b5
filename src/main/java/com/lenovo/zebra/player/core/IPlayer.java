package com.lenovo.zebra.player.core;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Playback contract for this player. Positions, durations and seekTo use milliseconds held in int,
 * so the largest value is 2^31-1 ms, about 24.8 days. setAccurateSeekRange takes seconds instead.
 */
public interface IPlayer {
    /**
     * Decode types passed to prepare and prepareAsync and returned by getDecodeType. The third
     * constant keeps its spelling, DecoeType_HW_NALU.
     */
    int DecodeType_HW_ANNEXB = 0;
    int DecodeType_SW = 1;
    int DecoeType_HW_NALU = 2;

    /**
     * Releases resources associated with this player object.
     */
    void release();

    /**
     * Resets the player to its uninitialized state. After calling this
     * method, you will have to initialize it again by setting the data source
     * and calling prepareAsync().
     */
    void reset();

    /**
     * Sets the data source (file-path or http/rtsp URL) to use.
     * 
     * @param path
     *            the path of the file, or the http/rtsp URL of the stream you
     *            want to play
     * @param headers
     *            the headers associated with the http request for the stream
     *            you want to play
     * @throws IllegalStateException
     *             if it is called in an invalid state
     * @throws IllegalArgumentException
     *             if path is invalid
     */
    void setDataSource(String path, String headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Sets the {@link SurfaceHolder} to use for displaying the video portion of
     * the media.
     * 
     * @param surfaceHolder
     *            The {@link SurfaceHolder} to use for the surface to display
     *            the video portion of the media
     */
    void setDisplay(SurfaceHolder surfaceHolder);

    /**
     * Get DecodeType HW ANNEXB, SW, HW NALU
     * 
     * @return DecodeType.
     */
    int getDecodeType();

    /**
     * Sets the {@link Surface} to be used as the sink for the video portion of
     * the media.
     * 
     * @param surface
     *            The {@link Surface} to be used for the video portion of the
     *            media.
     */
    void setSurface(Surface surface);

    /**
     * period is passed on as given. This call is declared to throw IllegalStateException, so
     * callers must be ready for it as with prepare.
     */
    void preview(int period) throws IllegalStateException;

    /**
     * Also declared to throw IllegalStateException. Callers handle it the same way as for preview.
     */
    void previewStart() throws IllegalStateException;

    /**
     * Prepares the player for playback with the given decode type.
     * 
     * @throws IllegalStateException
     *             if it is called in an invalid state
     */
    void prepare(int decodeType) throws IOException, IllegalStateException;

    /**
     * Prepares the player for playback, asynchronously, with the given decode
     * type.
     * 
     * @throws IllegalStateException
     *             if it is called in an invalid state
     */
    void prepareAsync(int decodeType) throws IllegalStateException;

    /**
     * Starts or resumes playback.
     * 
     * @throws IllegalStateException
     *             if it is called in an invalid state
     */
    void start() throws IllegalStateException;

    /**
     * Stops playback.
     * 
     * @throws IllegalStateException
     *             if the internal player engine has not been initialized.
     */
    void stop() throws IllegalStateException;

    /**
     * Pauses playback. Call start() to resume.
     * 
     * @throws IllegalStateException
     *             if the internal player engine has not been initialized.
     */
    void pause() throws IllegalStateException;

    /**
     * Gets the current playback position.
     * 
     * @return the current position in milliseconds
     */
    int getCurrentPosition();

    /**
     * Gets the current buffered position(for online).
     * 
     * @return the current position in milliseconds
     */
    int getBufferedPosition();

    /**
     * Seeks to specified time position.
     * 
     * @param msec
     *            the offset in milliseconds from the start to seek to
     * @throws IllegalStateException
     *             if the internal player engine has not been initialized
     */
    void seekTo(int msec) throws IllegalStateException;

    /**
     * Sets the range for accurate seeking.
     * 
     * @param secondsFrontIFrame
     *            seconds front iframe.
     * @param secondsBackIFrame
     *            seconds back iframe.
     * @throws IllegalStateException.
     */
    void setAccurateSeekRange(int secondsFrontIFrame, int secondsBackIFrame)
            throws IllegalStateException;

    /**
     * Gets the duration of the file.
     * 
     * @return the duration in milliseconds.
     */
    int getDuration();

    /**
     * Return video width.
     * 
     * @return the value for video width.
     */
    int getVideoWidth();

    /**
     * Return video height.
     * 
     * @return the value for video height.
     */
    int getVideoHeight();

    /**
     * Checks whether the player is playing.
     * 
     * @return true if currently playing, false otherwise
     */
    boolean isPlaying();

    /**
     * Sets the volume on this player.
     * 
     * @param leftVolume
     *            left volume scalar
     * @param rightVolume
     *            right volume scalar
     */
    void setVolume(float leftVolume, float rightVolume);

    /**
     * Sets the buffering time in ms.
     * 
     * @param msec
     *            the buffering time to set.
     */
    void setBufferingTime(int msec) throws IllegalStateException;

    /**
     * Control whether we should use the attached SurfaceHolder to keep the
     * screen on while video playback is occurring.
     * 
     * @param screenOn
     *            Supply true to keep the screen on, false to allow it to turn
     *            off when the user is inactive.
     */
    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * Sets the wake mode of the player.
     * 
     * @param context
     *            the context to use
     * @param mode
     *            the wake mode to set
     */
    void setWakeMode(android.content.Context context, int mode);

    /**
     * Register a callback to be invoked when the media siurce is ready for
     * playback.
     * 
     * @param listener
     *            the callback that will be run.
     */
    void setOnPreparedListener(OnPreparedListener listener);

    /**
     * Register a callback to be invoked when the end of a media source has been
     * reached during playback.
     * 
     * @param listener
     *            the callback that will be run
     */
    void setOnCompletionListener(OnCompletionListener listener);

    /**
     * Register a callback to be invoked when the status of a network stream's
     * buffer has changed.
     * 
     * @param listener
     *            the callback that will be run.
     */
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    /**
     * Register a callback to be invoked when a seek operation has been
     * completed.
     * 
     * @param listener
     *            the callback that will be run
     */
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    /**
     * Register a callback to be invoked when the video size is known or
     * updated.
     * 
     * @param listener
     *            the callback that will be run
     */
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    /**
     * Register a callback to be invoked when an error has happened during an
     * asynchronous operation.
     * 
     * @param listener
     *            the callback that will be run
     */
    void setOnErrorListener(OnErrorListener listener);

    /**
     * Register a callback to be invoked when an info/warning is available.
     * 
     * @param listener
     *            the callback that will be run
     */
    void setOnInfoListener(OnInfoListener listener);

    /**
     * Takes a single screenshot.
     * 
     * @param path
     *            output filename
     * @throws IOException
     */
    void shotCapture(String path) throws IOException;

    /**
     * Pairs with shotCapture. The listener receives the outcome as an int result.
     */
    void setOnShotListener(OnShotListener listener);

    /**
     * Interface definition for a callback to be invoked when the media source is ready
     * for playback.
     */
    interface OnPreparedListener {
        /**
         * Every callback hands the player back, so one listener instance can serve several
         * players.
         */
        void onPrepared(IPlayer mp);
    }

    /**
     * Interface definition for a callback to be invoked when playback of
     * a media source has completed.
     */
    interface OnCompletionListener {
        void onCompletion(IPlayer mp);
    }

    /**
     * Interface definition for a callback to be invoked indicating buffering
     * status of a media resource being streamed over the network.
     */
    interface OnBufferingUpdateListener {
        /**
         * Buffering start and update carry a percent. The end callback carries none.
         */
        void onBufferingStart(IPlayer mp, int percent);
        void onBufferingUpdate(IPlayer mp, int percent);
        void onBufferingEnd(IPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked indicating
     * the completion of a seek operation.
     */
    interface OnSeekCompleteListener {
        /**
         * Besides the player, the callback carries the position the seek reached.
         */
        void onSeekComplete(IPlayer mp, int position);
    }

    /**
     * Interface definition of a callback to be invoked to communicate some
     * info and/or warning about the media or its playback.
     */
    interface OnInfoListener {
        /**
         * what and extra are plain ints. The same number can mean different things here and in
         * onError, since MessageCode gives value 1 to both unknown codes.
         */
        boolean onInfo(IPlayer mp, int what, int extra);
    }

    /**
     * Interface definition of a callback to be invoked when an error
     * has happened.
     */
    interface OnErrorListener {
        /**
         * Returns a boolean like onInfo. The other callbacks return nothing.
         */
        boolean onError(IPlayer mp, int what, int extra);
    }

    /**
     * Interface definition of a callback to be invoked when the
     * video size is first known or updated
     */
    interface OnVideoSizeChangedListener {
        public void onVideoSizeChanged(IPlayer mp, int width, int height);
    }

    /**
     * Interface definition of a callback to be invoked to inform the
     * caller its screenshot result status.
     */
    interface OnShotListener {
        /**
         * result is an int status, and this interface defines no values for it.
         */
        void onLoadShot(int result);
    }
}
