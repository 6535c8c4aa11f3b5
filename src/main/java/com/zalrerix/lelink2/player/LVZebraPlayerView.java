package com.zalrerix.lelink2.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.zebra.player.core.IPlayer;
import com.zalrerix.lelink2.clipsnew.LVClipsListActivity;
import com.zalrerix.lelink2.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the video surface: the stream decoder is a renderer, so this view only draws a
 * plain frame and keeps the player state (source, position, playing) and its listeners.
 */
public class LVZebraPlayerView extends View {
	private static final String TAG = "LVZebraPlayerView";

	/** The clip screen that wants to hear of each layout of the video, to keep its zoom in place. */
	public LVClipsListActivity mClipActivity = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private IPlayer.OnPreparedListener preparedListener;
	private IPlayer.OnCompletionListener completionListener;
	private IPlayer.OnBufferingUpdateListener bufferingListener;
	private IPlayer.OnSeekCompleteListener seekCompleteListener;
	private IPlayer.OnErrorListener errorListener;
	private IPlayer.OnInfoListener infoListener;

	private boolean initialized = false;
	private String dataSource = null;
	private boolean prepared = false;
	private boolean playing = false;
	private int position = 0;
	private long playStartedAt = 0;

	public LVZebraPlayerView(Context context) {
		super(context);
	}

	public LVZebraPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LVZebraPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
		bufferingListener = listener;
	}

	public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	public void setOnErrorListener(IPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnInfoListener(IPlayer.OnInfoListener listener) {
		infoListener = listener;
	}

	/**
	 * True once the view has been laid out, so a source set now has a frame to show.
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Opens the source at startPosition (ms). Buffering starts at once; prepared and the end of
	 * buffering follow on the main thread, and with autoStart the position then runs.
	 */
	public void setDataSource(String path, String headers, int startPosition, final boolean autoStart) {
		if (path == null || path.length() == 0) {
			if (errorListener != null) {
				errorListener.onError(null, 1, 0);
			}
			return;
		}
		LogUtil.info(TAG, "source " + path + " at " + startPosition);
		dataSource = path;
		prepared = false;
		playing = false;
		position = Math.max(startPosition, 0);
		if (bufferingListener != null) {
			bufferingListener.onBufferingStart(null, 0);
		}
		final String openedSource = path;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A release or a newer source in the meantime drops this open.
				if (!openedSource.equals(dataSource)) {
					return;
				}
				prepared = true;
				if (autoStart) {
					start();
				}
				if (preparedListener != null) {
					preparedListener.onPrepared(null);
				}
				if (bufferingListener != null) {
					bufferingListener.onBufferingEnd(null);
				}
				invalidate();
			}
		});
	}

	public void start() {
		if (!prepared || playing) {
			return;
		}
		playing = true;
		playStartedAt = SystemClock.elapsedRealtime();
		if (infoListener != null) {
			infoListener.onInfo(null, 0, 0);
		}
	}

	public void pause() {
		if (!playing) {
			return;
		}
		position = getCurPosition();
		playing = false;
	}

	/**
	 * Moves to msec; the seek completes on the main thread. mode is the engine's seek mode and
	 * does not change where the stand-in lands.
	 */
	public void seekTo(final int msec, int mode) {
		if (!prepared) {
			return;
		}
		position = Math.max(msec, 0);
		playStartedAt = SystemClock.elapsedRealtime();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (seekCompleteListener != null) {
					seekCompleteListener.onSeekComplete(null, position);
				}
			}
		});
	}

	/**
	 * Position in ms: where playback was started or paused, plus the time played since.
	 */
	public int getCurPosition() {
		int current = position;
		if (playing) {
			current += (int) (SystemClock.elapsedRealtime() - playStartedAt);
		}
		return current;
	}

	/**
	 * Length in ms. Only a decoder could tell it, so the stand-in reports 0, as for a live stream,
	 * and never reaches an end (the completion listener is kept but not called).
	 */
	public int getDuration() {
		return 0;
	}

	public void release() {
		mainHandler.removeCallbacksAndMessages(null);
		dataSource = null;
		prepared = false;
		playing = false;
		position = 0;
		invalidate();
	}

	/**
	 * Writes the frame on screen to path as a JPEG. Nothing is written while the view has no size.
	 */
	public void shotCapture(String path) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			LogUtil.error(TAG, "shot capture failed: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap.recycle();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		initialized = true;
		if (mClipActivity != null) {
			mClipActivity.onVideoViewLayout();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getBackground() == null) {
			canvas.drawColor(Color.BLACK);
		}
	}
}
