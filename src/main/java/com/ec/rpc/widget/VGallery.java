package com.ec.rpc.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

/**
 * The video gallery: a video with a play button, a seek bar with the elapsed and total time, and
 * a full screen button. Settings: tapping the video plays/pauses it, autoplay, looping, and
 * controls that hide a few seconds after play starts.
 */
public class VGallery extends RelativeLayout {

	private static final int AUTO_HIDE_DELAY = 3000;
	private static final int PROGRESS_INTERVAL = 500;

	public boolean isFullScreen = false;

	private VideoView mVideoView;
	private ImageView mPlayButton;
	private ImageView mFullScreenButton;
	private SeekBar mSeekBar;
	private LinearLayout mDurationLayout;
	private TextView mElapsedText;
	private TextView mTotalText;
	private LinearLayout mControls;

	private boolean mTapEnabled = true;
	private boolean mAutoPlay = false;
	private boolean mLooping = false;
	private boolean mAutoHide = false;
	private boolean mControlsVisible = true;
	private boolean mPrepared = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mProgressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (mVideoView.isPlaying()) {
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	private final Runnable mHideControls = new Runnable() {
		@Override
		public void run() {
			if (mVideoView.isPlaying()) {
				mControls.setVisibility(View.GONE);
				mPlayButton.setVisibility(View.GONE);
			}
		}
	};

	public VGallery(Context context) {
		super(context);
		init(context);
	}

	public VGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.BLACK);
		mVideoView = new VideoView(context);
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoParams.addRule(CENTER_IN_PARENT);
		addView(mVideoView, videoParams);

		mPlayButton = new ImageView(context);
		mPlayButton.setImageResource(android.R.drawable.ic_media_play);
		LayoutParams playParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		playParams.addRule(CENTER_IN_PARENT);
		addView(mPlayButton, playParams);

		mControls = new LinearLayout(context);
		mControls.setOrientation(LinearLayout.HORIZONTAL);
		mControls.setGravity(Gravity.CENTER_VERTICAL);
		mSeekBar = new SeekBar(context);
		mControls.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mDurationLayout = new LinearLayout(context);
		mElapsedText = new TextView(context);
		mElapsedText.setTextColor(Color.WHITE);
		mTotalText = new TextView(context);
		mTotalText.setTextColor(Color.WHITE);
		mDurationLayout.addView(mElapsedText);
		TextView slash = new TextView(context);
		slash.setTextColor(Color.WHITE);
		slash.setText("/");
		mDurationLayout.addView(slash);
		mDurationLayout.addView(mTotalText);
		mControls.addView(mDurationLayout);
		mFullScreenButton = new ImageView(context);
		mFullScreenButton.setImageResource(android.R.drawable.ic_menu_crop);
		mControls.addView(mFullScreenButton);
		LayoutParams controlParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		controlParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(mControls, controlParams);

		mPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlay();
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && mPrepared) {
					mVideoView.seekTo(progress);
					updateProgress();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mHandler.removeCallbacks(mHideControls);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				scheduleAutoHide();
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mp.setLooping(mLooping);
				mSeekBar.setMax(mVideoView.getDuration());
				updateProgress();
				if (mAutoPlay) {
					play();
				}
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mLooping) {
					mVideoView.seekTo(0);
					mVideoView.start();
				} else {
					showControls();
					mPlayButton.setImageResource(android.R.drawable.ic_media_play);
				}
			}
		});
	}

	public void setVideoUrl(String url) {
		mPrepared = false;
		if (url == null) {
			return;
		}
		mVideoView.setVideoURI(url.startsWith("/") ? Uri.fromFile(new java.io.File(url)) : Uri.parse(url));
	}

	public void setVideoTapStatus(boolean enabled) {
		mTapEnabled = enabled;
	}

	public void setVideoAutoPlayStatus(boolean autoPlay) {
		mAutoPlay = autoPlay;
		if (autoPlay && mPrepared && !mVideoView.isPlaying()) {
			play();
		}
	}

	public void setVideoLoopingStatus(boolean looping) {
		mLooping = looping;
	}

	public void setAutoHideStatus(boolean autoHide) {
		mAutoHide = autoHide;
		scheduleAutoHide();
	}

	/** Shows or hides the play button, seek bar, time and full screen button together. */
	public void setControlsVisibility(boolean visible) {
		mControlsVisible = visible;
		int v = visible ? View.VISIBLE : View.GONE;
		mControls.setVisibility(v);
		mPlayButton.setVisibility(v);
	}

	public ImageView getPlayButton() {
		return mPlayButton;
	}

	public SeekBar getVideoSeekBar() {
		return mSeekBar;
	}

	public LinearLayout getVideoDurationLayout() {
		return mDurationLayout;
	}

	public ImageView getVideoFullScreenBtn() {
		return mFullScreenButton;
	}

	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}

	private void togglePlay() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			mPlayButton.setImageResource(android.R.drawable.ic_media_play);
			showControls();
		} else {
			play();
		}
	}

	private void play() {
		mVideoView.start();
		mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
		mHandler.removeCallbacks(mProgressUpdater);
		mHandler.post(mProgressUpdater);
		scheduleAutoHide();
	}

	private void showControls() {
		if (mControlsVisible) {
			mControls.setVisibility(View.VISIBLE);
			mPlayButton.setVisibility(View.VISIBLE);
		}
		scheduleAutoHide();
	}

	private void scheduleAutoHide() {
		mHandler.removeCallbacks(mHideControls);
		if (mAutoHide) {
			mHandler.postDelayed(mHideControls, AUTO_HIDE_DELAY);
		}
	}

	private void updateProgress() {
		int position = mVideoView.getCurrentPosition();
		mSeekBar.setProgress(position);
		mElapsedText.setText(formatTime(position));
		mTotalText.setText(formatTime(mPrepared ? mVideoView.getDuration() : 0));
	}

	static String formatTime(int millis) {
		int seconds = Math.max(0, millis) / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/** A tap on the video plays or pauses it when tapping is on, and brings the controls back. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mTapEnabled) {
				togglePlay();
			} else {
				showControls();
			}
			return true;
		}
		return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mProgressUpdater);
		mHandler.removeCallbacks(mHideControls);
		mVideoView.stopPlayback();
		super.onDetachedFromWindow();
	}
}
