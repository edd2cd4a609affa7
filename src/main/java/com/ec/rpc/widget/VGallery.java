/*
 * Plays one video with a control bar built in code. play and pause are the single paths for
 * starting and stopping: they keep the button text, the pendingPlay flag, the 500 ms progress
 * refresh and the auto-hide timer in step. The button, a tap on the view and onPrepared all go
 * through them, and completion or pause brings the controls back through showControls.
 */
package com.ec.rpc.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

/**
 * The video gallery: a video with a control bar (play/pause button, seek bar, time, full screen
 * button). Autoplay, looping, tap-to-toggle and auto-hiding of the controls come from the
 * gallery settings (VideoAdapter); isFullScreen is kept by the screen that resizes it.
 */
public class VGallery extends RelativeLayout {

	private static final long AUTO_HIDE_DELAY = 3000;

	public boolean isFullScreen = false;

	private final VideoView videoView;
	private final LinearLayout controls;
	private final Button playButton;
	private final SeekBar videoSeekBar;
	private final LinearLayout durationLayout;
	private final TextView durationText;
	private final Button fullScreenButton;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean autoPlay = false;
	private boolean looping = false;
	private boolean tapToggles = true;
	private boolean autoHide = false;
	private boolean controlsEnabled = true;
	/**
	 * Set when start() left the video not playing, as before it is prepared; onPrepared then
	 * starts it, so a tap on an unprepared video is not lost.
	 */
	private boolean pendingPlay = false;

	private final Runnable hideControls = new Runnable() {
		@Override
		public void run() {
			controls.setVisibility(View.GONE);
		}
	};

	/**
	 * Refreshes the bar and time every 500 ms while playing and stops reposting once playback
	 * stops; play posts it again. The bar's unit is milliseconds, matching setMax(duration).
	 */
	private final Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (videoView.isPlaying()) {
				videoSeekBar.setProgress(videoView.getCurrentPosition());
				durationText.setText(time(videoView.getCurrentPosition()) + " / " + time(videoView.getDuration()));
				handler.postDelayed(this, 500);
			}
		}
	};

	public VGallery(Context context) {
		this(context, null);
	}

	public VGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoView = new VideoView(context);
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoParams.addRule(CENTER_IN_PARENT);
		addView(videoView, videoParams);

		controls = new LinearLayout(context);
		controls.setOrientation(LinearLayout.HORIZONTAL);
		playButton = new Button(context);
		playButton.setText("Play");
		videoSeekBar = new SeekBar(context);
		durationLayout = new LinearLayout(context);
		durationText = new TextView(context);
		durationText.setText(time(0));
		durationLayout.addView(durationText);
		fullScreenButton = new Button(context);
		fullScreenButton.setText("Full screen");
		controls.addView(playButton);
		controls.addView(videoSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		controls.addView(durationLayout);
		controls.addView(fullScreenButton);
		LayoutParams controlParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		controlParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(controls, controlParams);

		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					pause();
				} else {
					play();
				}
			}
		});
		videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek, so the periodic setProgress from updateProgress does not
				// seek the video back onto itself.
				if (fromUser) {
					videoView.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Looping and autoPlay are read only here, so changing them affects the next
				// prepared video, not one already playing.
				mp.setLooping(looping);
				videoSeekBar.setMax(videoView.getDuration());
				durationText.setText(time(0) + " / " + time(videoView.getDuration()));
				if (autoPlay || pendingPlay) {
					play();
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setText("Play");
				showControls();
			}
		});
	}

	public void setVideoUrl(String url) {
		// A null or empty url is ignored and keeps the current video; a new one clears a pending
		// play left from the old.
		if (url != null && url.length() > 0) {
			pendingPlay = false;
			videoView.setVideoURI(Uri.parse(url));
		}
	}

	private void play() {
		videoView.start();
		pendingPlay = !videoView.isPlaying();
		playButton.setText("Pause");
		handler.post(updateProgress);
		scheduleHide();
	}

	private void pause() {
		videoView.pause();
		pendingPlay = false;
		playButton.setText("Play");
		showControls();
	}

	private void showControls() {
		if (!controlsEnabled) {
			return;
		}
		controls.setVisibility(View.VISIBLE);
		scheduleHide();
	}

	private void scheduleHide() {
		handler.removeCallbacks(hideControls);
		// Each call restarts the 3 s count, and only a playing video with autoHide on is hidden: a
		// paused or finished video keeps its controls shown.
		if (autoHide && videoView.isPlaying()) {
			handler.postDelayed(hideControls, AUTO_HIDE_DELAY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With tapToggles on, every event is consumed, so the down arrives here and each lift
		// toggles playback; with it off, the default handling applies.
		if (tapToggles && event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (videoView.isPlaying()) {
				pause();
			} else {
				play();
			}
			return true;
		}
		return tapToggles || super.onTouchEvent(event);
	}

	public void setVideoTapStatus(boolean status) {
		tapToggles = status;
	}

	public void setVideoAutoPlayStatus(boolean status) {
		autoPlay = status;
	}

	public void setVideoLoopingStatus(boolean status) {
		looping = status;
	}

	public void setAutoHideStatus(boolean status) {
		autoHide = status;
		// Applies at once: turning it off cancels a pending hide, turning it on during playback
		// starts one.
		scheduleHide();
	}

	/** Hides (false) or shows (true) the control bar; shown, each control's own visibility applies. */
	public void setControlsVisibility(boolean visible) {
		// With controlsEnabled false, showControls no longer brings the bar back on pause or
		// completion.
		controlsEnabled = visible;
		controls.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public Button getPlayButton() {
		return playButton;
	}

	public SeekBar getVideoSeekBar() {
		return videoSeekBar;
	}

	public Button getVideoFullScreenBtn() {
		return fullScreenButton;
	}

	public LinearLayout getVideoDurationLayout() {
		return durationLayout;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels both timers and stops playback so nothing is left running after the view leaves
		// the window.
		handler.removeCallbacks(updateProgress);
		handler.removeCallbacks(hideControls);
		videoView.stopPlayback();
	}

	private static String time(int millis) {
		// Milliseconds as m:ss, negatives as 0:00; minutes are not wrapped into hours: 125000
		// gives "2:05", 3725000 gives "62:05".
		int seconds = Math.max(0, millis) / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
