package com.dorrovo.v3x;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Surface view that plays a video either from the application assets or from
 * a URI, and finishes the hosting Activity when playback completes.
 */
public class GraphicsMovieView extends SurfaceView implements MediaController.MediaPlayerControl,
		SurfaceHolder.Callback {
	public final static String LOG_TAG = "GraphicsMediaView";
	private Uri mUri;
	private MediaPlayer mMediaPlayer;
	private boolean mIsPrepared;
	private MediaController mMediaController = null;
	public boolean hasActiveHolder;
	private Context mContext;
	private boolean mStartWhenPrepared;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private int mCurrentBufferPercentage;
	private MediaPlayer.OnErrorListener mOnErrorListener;

	public MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width,
				int height) {
			Log.v(LOG_TAG, "onVideoSizeChanged ");
			// Each size report from the player resizes this view to the video's aspect ratio.
			setAspectRatio(mediaPlayer, width, height);
		}
	};

	public MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// Marks the player prepared before the client listener runs, so that listener's calls
			// to the position or duration getters see real values.
			mIsPrepared = true;
			if (mOnPreparedListener != null)
				mOnPreparedListener.onPrepared(mMediaPlayer);
			if (mMediaController != null)
				mMediaController.setEnabled(true);
			// Set by setMediaUri or by a start() call made before preparation finished; pause()
			// clears it.
			if (mStartWhenPrepared)
				mMediaPlayer.start();
		}
	};
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			Log.v(LOG_TAG, "Media completed");
			if (mMediaController != null)
				mMediaController.hide();
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mMediaPlayer);
			((Activity) mContext).finish();
		}
	};
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		// Always returns true, so the player does not go on to call the completion listener after
		// an error.
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			if (mMediaController != null)
				mMediaController.hide();
			/* If an error handler has been supplied, use it and finish. */
			if (mOnErrorListener != null) {
				if (mOnErrorListener.onError(mMediaPlayer, framework_err,
						impl_err)) {
					return true;
				}
			}
			/*
			 * Otherwise, pop up an error dialog so the user knows that
			 * something bad has happened. Only try and pop up the dialog if
			 * we're attached to a window. When we're going away and no longer
			 * have a window, don't bother showing the user an error.
			 */
			if (getWindowToken() != null) {
				// With no window token the view is detached, and a dialog could not be shown.
				new AlertDialog.Builder(mContext,
						R.style.AppCompatAlertDialogStyle)
						.setTitle("Error")
						.setMessage(
								"This track could not be played")
						.setPositiveButton(
								"OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										if (mOnCompletionListener != null)
											mOnCompletionListener
													.onCompletion(mMediaPlayer);
									}
								}).setCancelable(false).show();
			}
			return true;
		}
	};
	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Percent is 0 to 100; openVideo resets it to 0 for each new player.
			mCurrentBufferPercentage = percent;
		}
	};

	public GraphicsMovieView(Context context) {
		super(context);
		mMediaPlayer = null;
		mContext = context;
		getHolder().addCallback(this);
		setFocusable(true);
	}

	public GraphicsMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mMediaPlayer = null;
		mContext = context;
		getHolder().addCallback(this);
		setFocusable(true);
	}

	public GraphicsMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMediaPlayer = null;
		mContext = context;
		getHolder().addCallback(this);
		setFocusable(true);
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	public int getAudioSessionId() {
		return 0;
	}

	/*
	 * - buffer indicates how much of the content has been buffered or played.
	 * For a video, this would indicate how much the content has been loaded for
	 * streaming.
	 */
	public int getBufferPercentage() {
		if (mMediaPlayer != null)
			return mCurrentBufferPercentage;
		return 0;
	}

	/*
	 * - getCurrentPosition returns the current timestamp of the content.
	 */
	public int getCurrentPosition() {
		if (mMediaPlayer != null && mIsPrepared)
			return mMediaPlayer.getCurrentPosition();
		return 0;
	}

	/*
	 * - getDuration returns the length of the content.
	 */
	public int getDuration() {
		if (mMediaPlayer != null && mIsPrepared)
			return mMediaPlayer.getDuration();
		// Returns -1, not 0, until a prepared player exists.
		return -1;
	}

	public boolean isPlaying() {
		if (mMediaPlayer != null && mIsPrepared)
			return mMediaPlayer.isPlaying();
		return false;
	}

	/*
	 * - onKeyDown will reveal the MediaPlayer controls (if available) while the
	 * content is being played. Pressing the volume keys will be passed through.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, volume, menu and call keys are left to the system; every key still reaches super
		// except the headset hook.
		if (mIsPrepared
				&& (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
						&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
						&& keyCode != KeyEvent.KEYCODE_MENU
						&& keyCode != KeyEvent.KEYCODE_CALL
						&& keyCode != KeyEvent.KEYCODE_ENDCALL)
				&& mMediaPlayer != null && mMediaController != null) {
			// The headset hook toggles play and pause and consumes the event.
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
				if (mMediaPlayer.isPlaying()) {
					pause();
					mMediaController.show();
				} else {
					start();
					mMediaController.hide();
				}
				return true;
			} else {
				toggleMediaControlsVisiblity();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * - onPause will pause the MediaPlayer playing the content and hide the
	 * controls
	 */
	public void onPause() {
		if (mMediaPlayer != null)
			mMediaPlayer.pause();
		if (mMediaController != null)
			mMediaController.hide();
	}

	/*
	 * - onResume will restart the MediaPlayer playing the content and show the
	 * controls.
	 */
	public void onResume() {
		if (mMediaPlayer != null)
			mMediaPlayer.start();
		if (mMediaController != null)
			mMediaController.show();
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Clearing mIsPrepared makes the getters return their defaults. Returning false leaves the
		// touch unconsumed.
		if (mTouchOnDismiss && mIsPrepared && mMediaPlayer != null
				&& mMediaController != null) {
			((Activity) mContext).finish();
			mIsPrepared = false;
		}
		return false;
	}

	public boolean onTrackballEvent(MotionEvent ev) {
		if (mIsPrepared && mMediaPlayer != null && mMediaController != null) {
			toggleMediaControlsVisiblity();
		}
		return false;
	}

	public void pause() {
		if (mMediaPlayer != null && mIsPrepared) {
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.pause();
		}
		// Cleared even when nothing is prepared, so a pending prepare will not auto-start.
		mStartWhenPrepared = false;
	}

	public void seekTo(int msec) {
		if (mMediaPlayer != null && mIsPrepared)
			mMediaPlayer.seekTo(msec);
	}

	public void setMediaController(MediaController controller) {
		if (mMediaController != null)
			mMediaController.hide();
		mMediaController = controller;
		// Binds only if a player already exists; otherwise openVideo binds it once the player is
		// created.
		attachMediaController();
	}

	public void setMediaPath(String path) {
		setMediaUri(Uri.parse(path));
	}

	public void setMediaUri(Uri uri) {
		// Only records the source and requests autoplay; the player is opened in surfaceCreated.
		mUri = uri;
		mStartWhenPrepared = true;
	}

	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void start() {
		if (mMediaPlayer != null && mIsPrepared) {
			mMediaPlayer.start();
			mStartWhenPrepared = false;
		} else {
			mStartWhenPrepared = true;
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.v(LOG_TAG, "surfaceChanged");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.v(LOG_TAG, "surfaceCreated");
		// The player needs this holder for setDisplay, so opening waits for the surface; each new
		// surface builds a fresh player from the start.
		openVideo();
		requestLayout();
		invalidate();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(LOG_TAG, "surfaceDestroyed");
	}

	/*
	 * - attachMediaController binds the media controller to this view and
	 * anchors it to the parent view, if there is one.
	 */
	private void attachMediaController() {
		if (mMediaPlayer != null && mMediaController != null) {
			mMediaController.setMediaPlayer(this);
			// Anchors to the parent when it is a View, otherwise to this view.
			View anchorView = getParent() instanceof View ? (View) getParent()
					: this;
			mMediaController.setAnchorView(anchorView);
			// Stays disabled until onPrepared enables it.
			mMediaController.setEnabled(mIsPrepared);
		}
	}

	/*
	 * - openVideo asks the music service to pause, then creates a new
	 * MediaPlayer instance every time it is called, sets it up with listeners
	 * and prepares it asynchronously. A path without '/' is opened from the
	 * assets. Once the media player is set up a media control is attached.
	 */
	private void openVideo() {
		if (mUri == null)
			return;
		String cmdName = "com.android.music.musicservicecommand";
		Intent commandIntent = new Intent(cmdName);
		// Broadcast asking the music player to pause so its audio does not mix with the video.
		commandIntent.putExtra("command", "pause");
		mContext.sendBroadcast(commandIntent);
		if (mMediaPlayer != null) {
			// Any earlier player is released before a new one replaces it.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer
					.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
			// Cleared before prepareAsync so the getters return defaults until onPrepared.
			mIsPrepared = false;
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mCurrentBufferPercentage = 0;
			String url = mUri.getEncodedPath();
			// A path with no '/' is an asset name: "intro.mp4" opens from assets, while
			// "/sdcard/intro.mp4" goes through the URI.
			if (!url.contains("/")) {
				AssetFileDescriptor afd = mContext.getAssets().openFd(url);
				mMediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				// MediaPlayer allows the descriptor to be closed once setDataSource returns.
				afd.close();
			}
			else {
				mMediaPlayer.setDataSource(mContext, mUri);
			}
			mMediaPlayer.setDisplay(getHolder());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			attachMediaController();
		} catch (IOException ex) {
			// Failures go to the error listener, as a player error would; playback does not start.
			Log.w(LOG_TAG, "Unable to open content: " + mUri, ex);
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException ex) {
			Log.w(LOG_TAG, "Unable to open content: " + mUri, ex);
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/* - Display size and local screen aspect ratio detection and setup. */
	private void setAspectRatio(MediaPlayer mediaPlayer, int mediaWidth,
			int mediaHeight) {
		// A 0 x 0 size (no video, or not known yet) leaves the layout as it is.
		if (mediaPlayer != null && mediaWidth > 0 && mediaHeight > 0) {
			// Snap the video to the correct aspect ratio.
			Integer displayWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			Integer displayHeight = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getHeight();
			ViewGroup.LayoutParams lp = getLayoutParams();
			// Landscape video fills the display width. On a 1920x1080 display, 1280x720 gives
			// 1920x1080, and 640x480 gives 1920x1440.
			if (mediaWidth > mediaHeight) {
				lp.width = displayWidth;
				lp.height = (displayWidth * mediaHeight) / mediaWidth;
			}
			else {
				// Portrait or square video fills the height; 720x1280 on a 1080-high display gives
				// 607 wide, because integer division truncates 607.5.
				lp.width = (displayHeight * mediaWidth) / mediaHeight;
				lp.height = displayHeight;
			}
			setLayoutParams(lp);
		}
	}

	/*
	 * - toggleMediaControlsVisibility monitors and toggles the visibility of
	 * the embedded media player controls.
	 */
	private void toggleMediaControlsVisiblity() {
		// Callers ensure mMediaController is not null.
		if (mMediaController.isShowing()) {
			mMediaController.hide();
		}
		else {
			mMediaController.show();
		}
	}

	public boolean mTouchOnDismiss = true;
}
