/*
 * Builds a 360-degree video player with its own controls and keeps its playback, volume and
 * analytics state. initView must run after set360Urls, and the context must be an RPCActivity.
 * initView stacks a VrVideoView, a loader overlay, a top bar (close, numbered view-point
 * indicators, volume) and a bottom bar (play/pause, seek bar, remaining time), then starts the
 * first load through VideoLoaderTask. ActivityEventListener receives the VR view's callbacks: it
 * records the load status, sizes the seek bar, hides the loader once playback advances, refreshes
 * the timer on each frame and sends analytics events. Muting writes the music stream volume
 * through AudioManager and remembers the level to restore; the host activity forwards onPause,
 * onResume, onDestroy and the saved-state calls.
 */
package com.ec.rpc.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ec.rpc.ResourceLoader;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.NetworkManager;
import com.ec.rpc.event.AnalyticsTrackEvent;
import com.ec.rpc.event.ShowDialogEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.ui.RPCActivity;
import com.ec.rpc.ui.dialogs.DialogsType;
import com.ec.rpc.widget.RPCProgressView;
import com.ec.rpc.widgets.demo.R;
import com.ec.rpc.widgets.demo.Video360Activity;
import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructors only keep the context, so no child view exists until initView runs; every icon
 * setter, delegate and lifecycle method dereferences views that initView creates.
 */
public class VrVideoWidget extends RelativeLayout {

	VrVideoView videoWidgetView;
	RelativeLayout loaderLayout;
	public SeekBar seekbarControl;

	private Uri fileUri;
	/**
	 * getLoadVideoStatus reports one of these three values: SUCCESS comes from onLoadSuccess, and
	 * ERROR comes from onLoadError or from loadVideo throwing.
	 */
	public static final int LOAD_VIDEO_STATUS_UNKNOWN = 0;
	public static final int LOAD_VIDEO_STATUS_SUCCESS = 1;
	public static final int LOAD_VIDEO_STATUS_ERROR = 2;

	ImageView vrVolume, vrPlay, vrClose;
	TextView vrTimer;

	private int loadVideoStatus = LOAD_VIDEO_STATUS_UNKNOWN;
	/**
	 * One options object is shared by every load, so the mono default format that initView sets
	 * applies to later switches as well.
	 */
	private VrVideoView.Options videoOptions = new VrVideoView.Options();
	private AudioManager audioManager;
	/**
	 * Volume level restored by unmute and by onPause. initView and onVolumeKeyPressed capture it,
	 * and toggleVolume raises it from 0 to 5.
	 */
	private int actualDeviceVolumeLevel = 0;
	/**
	 * Holds the newest loader, which lets handleIntent cancel the previous task before starting
	 * another.
	 */
	private VideoLoaderTask backgroundVideoLoaderTask;

	/**
	 * An index into this list is also the view id of the matching indicator, so the click handler
	 * turns a view id straight into a URL.
	 */
	ArrayList<String> videoUrls = null;
	public String selectedVideoUrl = null;;

	/**
	 * Flipped by togglePause, written and read by the saved-state methods, and forced by onPause
	 * and vrPlay.
	 */
	private boolean isPaused = false;
	private static final String STATE_IS_PAUSED = "isPaused";
	private static final String STATE_PROGRESS_TIME = "progressTime";
	private static final String STATE_VIDEO_DURATION = "videoDuration";

	LinearLayout relatedLayout = null;
	String TAG = "";
	RPCActivity activity;
	/**
	 * Tells onResume whether to apply the mute again or restore the remembered volume.
	 */
	boolean isMuted = false;
	/**
	 * Limits the instruction toast in onNewFrame to one showing per widget instance.
	 */
	boolean isFirstTime = true;

	Context mContext;

	public VrVideoWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	public VrVideoWidget(Context context) {
		super(context);
		mContext = context;
	}

	public int getLoadVideoStatus() {
		return loadVideoStatus;
	}

	/**
	 * The order here matters: views are built before the event listener is attached, and the
	 * listener is attached before the first load starts, so early callbacks find every control in
	 * place.
	 */
	public void initView() {
		TAG = Video360Activity.class.getSimpleName();
		// A context that is not an RPCActivity throws ClassCastException here.
		activity =  (RPCActivity) mContext ;
		int iconPadding = activity.getResources().getDimensionPixelSize(R.dimen.icon_padding);
		int topPadding = activity.getResources().getDimensionPixelSize(R.dimen.top_padding);
		RelativeLayout mainLay = new RelativeLayout(mContext);
		videoWidgetView = new VrVideoView(mContext);
		mainLay.addView(videoWidgetView);
		loaderLayout = new RelativeLayout(mContext);
		// The loader fills the parent and is added after the video view, so it is drawn on top of
		// it.
		layoutAlignment(loaderLayout, RelativeLayout.CENTER_IN_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mainLay.addView(loaderLayout);

		// Top bar layout
		RelativeLayout topBar = new RelativeLayout(mContext);
		layoutAlignment(topBar, RelativeLayout.ALIGN_PARENT_TOP);
		vrClose = new ImageView(mContext);
		vrClose.setId(R.id.close);
		vrClose.setTag("close");
		vrClose.setPadding(topPadding, topPadding, topPadding, topPadding);
		vrClose.setOnClickListener(controlClickListener);
		layoutAlignment(vrClose, RelativeLayout.ALIGN_PARENT_LEFT);
		topBar.addView(vrClose);
		setCloseIcon(R.drawable.close);
		relatedLayout = new LinearLayout(mContext);
		relatedLayout.setOrientation(LinearLayout.HORIZONTAL);
		layoutAlignment(relatedLayout, RelativeLayout.CENTER_IN_PARENT);
		// Indicators appear only for two or more URLs. Each child's id is its index and its label
		// is the index plus one, so the child labelled "3" has id 2 and selects videoUrls.get(2).
		if (videoUrls.size() > 1) {
			for (int i = 0; i < videoUrls.size(); i++) {
				LinearLayout vrRelated = new LinearLayout(mContext);
				TextView vrRelatedText = new TextView(mContext);
				vrRelated.setId(i);
				int setQueue = i + 1;
				vrRelatedText.setText(setQueue + "");
				vrRelatedText.setGravity(Gravity.CENTER);
				vrRelated.setOnClickListener(controlClickListener);
				vrRelated.setTag("indicator");
				vrRelatedText.setTypeface(null, Typeface.BOLD);
				vrRelated.addView(vrRelatedText);
				vrRelated.setPadding(0, topPadding, topPadding, 0);
				relatedLayout.addView(vrRelated);
				vrRelatedText.setBackgroundResource(R.drawable.ic_view_point);
			}
			// Marks the first view point as current, matching the first URL that is loaded below.
			toggleIndicater(0);
		}
		topBar.addView(relatedLayout);
		vrVolume = new ImageView(mContext);
		vrVolume.setId(R.id.volume);
		vrVolume.setTag("volume");
		vrVolume.setOnClickListener(controlClickListener);
		layoutAlignment(vrVolume, RelativeLayout.ALIGN_PARENT_RIGHT);
		topBar.addView(vrVolume);
		vrVolume.setPadding(topPadding, topPadding, topPadding, topPadding);
		setVolumeIcon(R.drawable.sound_on);

		// Initial bottom bar layout
		RelativeLayout bottomBar = new RelativeLayout(mContext);
		layoutAlignment(bottomBar, RelativeLayout.ALIGN_PARENT_BOTTOM);
		vrPlay = new ImageView(mContext);
		vrPlay.setId(R.id.play);
		vrPlay.setTag("play");
		vrPlay.setPadding(iconPadding, iconPadding, iconPadding, topPadding);
		vrPlay.setOnClickListener(controlClickListener);
		layoutAlignment(vrPlay, RelativeLayout.ALIGN_PARENT_LEFT);
		bottomBar.addView(vrPlay);
		setPlayIcon(R.drawable.pause);
		vrTimer = new TextView(mContext);
		vrTimer.setId(R.id.text);
		vrTimer.setTag("timer");
		vrTimer.setPadding(iconPadding, iconPadding, iconPadding, topPadding);
		vrTimer.setTextColor(Color.WHITE);
		vrTimer.setTextSize(15);
		vrTimer.setTypeface(null, Typeface.BOLD);
		// Both rules go on the timer, pinning it to the right and centring it.
		Integer[] positionArray = { RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_IN_PARENT };
		layoutAlignment(vrTimer, positionArray);
		bottomBar.addView(vrTimer);
		// Seekbar control
		seekbarControl = new SeekBar(mContext);
		// Alpha 0 hides the thumb, leaving only the progress track. mutate keeps the change off
		// any drawable shared with other seek bars.
		seekbarControl.getThumb().mutate().setAlpha(0);
		seekbarControl.setOnSeekBarChangeListener(new SeekBarListener());
		seekbarControl.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_color));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		seekbarControl.setLayoutParams(lp);
		lp.addRule(RelativeLayout.RIGHT_OF, vrPlay.getId());
		lp.addRule(RelativeLayout.LEFT_OF, vrTimer.getId());
		bottomBar.addView(seekbarControl);
		mainLay.addView(topBar);
		mainLay.addView(bottomBar);
		addView(mainLay);
		// Every load result, frame and completion is delivered to this listener.
		videoWidgetView.setEventListener(new ActivityEventListener());
		loadVideoStatus = LOAD_VIDEO_STATUS_UNKNOWN;
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// The current music volume becomes the level that a later unmute restores.
		actualDeviceVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		enableDisaleMuteButton();
		// Load the video in a background thread to avoid blocking the UI
		// thread.
		try {
			videoOptions.inputFormat = VrVideoView.Options.FORMAT_DEFAULT;
			videoOptions.inputType = VrVideoView.Options.TYPE_MONO;
			showLoaderWithBackground();
			selectedVideoUrl = videoUrls.get(0);
			handleIntent(videoUrls.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the caller's list reference, so the caller's later edits to the list are visible
	 * here.
	 */
	public void set360Urls(ArrayList arrayUrls) {
		videoUrls = arrayUrls;
	}

	/**
	 * Each layoutAlignment overload replaces the view's layout params instead of adding to them,
	 * so a second call drops the rules from the first.
	 */
	public void layoutAlignment(View itemView, int positionAlignment) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(positionAlignment, RelativeLayout.TRUE);
		itemView.setLayoutParams(layoutParams);
	}

	/**
	 * A null or empty array leaves plain wrap-content params with no rules.
	 */
	public void layoutAlignment(View itemView, Integer[] positionAlignment) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (positionAlignment != null && positionAlignment.length > 0) {
			for (int i = 0; i < positionAlignment.length; i++) {
				layoutParams.addRule(positionAlignment[i], RelativeLayout.TRUE);
			}
		}
		itemView.setLayoutParams(layoutParams);
	}

	public void layoutAlignment(View itemView, int positionAlignment, int width, int height) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(positionAlignment, RelativeLayout.TRUE);
		itemView.setLayoutParams(layoutParams);
	}

	/**
	 * These three delegate to buttons built into VrVideoView and work only after initView has
	 * created it.
	 */
	public void setFullscreenButtonEnabled(boolean visibiltiy) {

		videoWidgetView.setFullscreenButtonEnabled(visibiltiy);
	}

	public void setInfoButtonEnabled(boolean visibiltiy) {

		videoWidgetView.setInfoButtonEnabled(visibiltiy);

	}

	public void setVrModeButtonEnabled(boolean visibiltiy) {

		videoWidgetView.setVrModeButtonEnabled(visibiltiy);

	}

	public void setCloseIcon(int icon) {

		vrClose.setImageResource(icon);
	}

	public void setVolumeIcon(int icon) {

		vrVolume.setImageResource(icon);
	}

	public void setPlayIcon(int icon) {

		vrPlay.setImageResource(icon);

	}

	public VrVideoView getVrVideoView() {
		return videoWidgetView;

	}

	/**
	 * The icon follows the real stream volume rather than isMuted, so a volume change made outside
	 * the widget shows up the next time this runs.
	 */
	public void enableDisaleMuteButton() {
		if (isVolumeEnabled()) {
			setVolumeIcon(R.drawable.sound_on);

		} else {
			setVolumeIcon(R.drawable.sound_off);

		}
	}

	// CHECK MUTE/SOUND MODE
	private boolean isVolumeEnabled() {
		// Any level above zero counts as sound on.
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return currentVolume > 0;
	}

	/**
	 * Shows the white loader and rewinds before loading, so the old video's frames and position
	 * are hidden while the new one loads.
	 */
	protected void switchVideo(String url) throws IOException {
		showLoaderWithBackground();
		videoWidgetView.seekTo(0);

		handleIntent(url);

	}

	/**
	 * Treats the level the user just set with the hardware keys as the new restore level and
	 * clears the muted flag.
	 */
	public void onVolumeKeyPressed() {

		actualDeviceVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		unMuteVolume();

	}

	private void unMuteVolume() {
		// FLAG_PLAY_SOUND plays the system feedback tone when the level changes.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, actualDeviceVolumeLevel, AudioManager.FLAG_PLAY_SOUND);
		enableDisaleMuteButton();
		isMuted = false;
	}

	private void muteVolume() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
		enableDisaleMuteButton();
		isMuted = true;
	}

	/**
	 * Cancelling the previous task first means the field always refers to the latest request; each
	 * call then builds a fresh task, because an AsyncTask can execute only once.
	 */
	public void handleIntent(String url) {

		// Kill any existing background loading tasks.
		if (backgroundVideoLoaderTask != null) {
			backgroundVideoLoaderTask.cancel(true);
		}
		backgroundVideoLoaderTask = new VideoLoaderTask(url);
		fileUri = Uri.parse(url);
		// The URI and the shared options travel together as the task's single Pair argument.
		backgroundVideoLoaderTask.execute(Pair.create(fileUri, videoOptions));

	}

	/**
	 * Posted to the UI thread so it can be called from any thread; the opaque white background
	 * hides the video while it loads.
	 */
	private void showLoaderWithBackground() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				loaderLayout.setVisibility(View.VISIBLE);
				loaderLayout.bringToFront();
				loaderLayout.setBackgroundColor(Color.WHITE);
				showProgressView();

			}
		});

	}

	private void showLoaderWithTransparentBackground() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Acts only when the loader is hidden, so a seek made during the first load keeps
				// the white background instead of turning it transparent.
				if (loaderLayout.getVisibility() == GONE) {
					loaderLayout.setVisibility(View.VISIBLE);
					loaderLayout.bringToFront();
					loaderLayout.setBackgroundColor(Color.TRANSPARENT);
					showProgressView();
				}

			}
		});

	}

	/**
	 * Shows the activity's indeterminate progress view, centres it, adds bottom padding and hides
	 * its processing text. It returns null when the activity has no progress view.
	 */
	public RPCProgressView showProgressView() {
		activity = ( RPCActivity) mContext;
		if (mContext instanceof RPCActivity) {
			activity.getProgressView("INDETERMINATE").show();
			if (activity.getProgressView()== null)
				return null;
			activity.getProgressView().setGravity(Gravity.CENTER);
			activity.getProgressView().setPadding(0, 0, 0,
					activity.getResources().getDimensionPixelSize(R.dimen.progressbar_bottom_padding));
			activity.getProgressView().setProcessingVisibile(View.GONE);
		}

		return activity.getProgressView();
	}

	/**
	 * Dismisses the progress view only when it is showing. It relies on the activity field set in
	 * initView.
	 */
	public void hideProcess() {
		if (activity.getProgressView() != null) {
			if (activity.getProgressView().isShowing()) {

				activity.getProgressView().dismiss();
			}

		}
	}

	/**
	 * Restores the remembered volume so that a mute set in the player does not stay in effect
	 * after the screen leaves, and marks playback as paused.
	 */
	public void onPause() {

		videoWidgetView.pauseRendering();

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, actualDeviceVolumeLevel, AudioManager.FLAG_PLAY_SOUND);
		setPlayIcon(R.drawable.play);
		isPaused = true;
	}

	/**
	 * Applies the mute state again on return; because onPause always restores the volume, this
	 * step is what brings back a mute that was set before.
	 */
	public void onResume() {

		videoWidgetView.resumeRendering();
		updateStatusText();

		if (isMuted) {
			setVolumeIcon(R.drawable.sound_off);
			muteVolume();
		} else {

			setVolumeIcon(R.drawable.sound_on);
			unMuteVolume();
		}

	}

	/**
	 * Releases the VR view; the widget cannot play again after this.
	 */
	public void onDestroy() {
		videoWidgetView.shutdown();
	}

	// Pause and resume playback.
	private void togglePause() {
		// Calls into the video view according to the flag's old value and then inverts it: with
		// isPaused true, playVideo runs and the flag becomes false.
		if (isPaused) {
			videoWidgetView.playVideo();
			setPlayIcon(R.drawable.pause);
		} else {
			videoWidgetView.pauseVideo();
			setPlayIcon(R.drawable.play);
		}

		isPaused = !isPaused;
		updateStatusText();

	}

	// CONTROL CLICK DETECT ON CONTROLS BUTTON
	public OnClickListener controlClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getTag().toString().equalsIgnoreCase("close")) {
				vrClose();
			} else if (v.getTag().toString().equalsIgnoreCase("volume")) {
				vrMute();
			} else if (v.getTag().toString().equalsIgnoreCase("play")) {

				vrPlay();

			} else {
				// Without a connection the indicator and the video stay unchanged, and a
				// no-internet dialog is raised instead.
				if(NetworkManager.isNetworkAvailable()){

				toggleIndicater(v.getId());
				try {

					selectedVideoUrl = videoUrls.get(v.getId());
					switchVideo(selectedVideoUrl);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
					AppEventDispatcher.notify(new ShowDialogEvent(DialogsType.APP_CLOSE_ACTIVITY,
							ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"),
					ResourceLoader.getString("dialogue.NO_INTERNET")));
			}

		       }
										}
									};

									// TOGGLE MUTE
									private void toggleVolume() {

										// If the device was silent when the level was captured,
										// the remembered level is 0. Raising it to 5 makes sure
										// unmuting can be heard.
										if (isVolumeEnabled()) {
											muteVolume();
										} else {

											if (actualDeviceVolumeLevel == 0) {
												actualDeviceVolumeLevel = 5;
											}
											unMuteVolume();

										}

									}

									/**
									 * Marks the chosen view point with grey text and disables it,
									 * so tapping the current view point does nothing. The other
									 * indicators get black text and stay enabled. With one URL
									 * there are no children, so the child-count check skips all
									 * work.
									 */
									private void toggleIndicater(int id) {

										for (int i = 0; i < videoUrls.size(); i++) {

											if (relatedLayout != null && relatedLayout.getChildCount() > 0) {

												if (id == relatedLayout.getChildAt(i).getId()) {

													relatedLayout.getChildAt(i).setEnabled(false);

													LinearLayout v = (LinearLayout) relatedLayout.getChildAt(i);
													((TextView) v.getChildAt(0)).setTextColor(Color.GRAY);

												} else {

													relatedLayout.getChildAt(i).setEnabled(true);
													LinearLayout v = (LinearLayout) relatedLayout.getChildAt(i);
													((TextView) v.getChildAt(0)).setTextColor(Color.BLACK);

												}

											}

										}

									}

									// TIME DETAIL
									private void updateStatusText() {

										// Shows the remaining time. For a duration of 90,000 and a
										// position of 30,500, 59,500 remain: 0 minutes and 59
										// seconds, shown as "-00:59".
										long durationInMillis = videoWidgetView.getDuration();
										long curVolume = videoWidgetView.getCurrentPosition();

										long durationHour = durationInMillis / 3600000;
										long elapsedMiiliseconds = durationInMillis - curVolume;
										long remainingHour = (elapsedMiiliseconds / 3600000);
										long remainingMint = (elapsedMiiliseconds % 3600000) / (60000);
										long remainingSec = (elapsedMiiliseconds % 60000) / (1000);

										// The hour field depends on the total duration, so the
										// format does not change as the remaining time drops below
										// an hour. For 3,725,000 with 5,000 played, the text is
										// "-01:02:00".
										if (durationHour > 0) {
											vrTimer.setText(String.format("%s%02d:%02d:%02d", "-", remainingHour, remainingMint,
													remainingSec));
										} else {
											vrTimer.setText(String.format("%s%02d:%02d", "-", remainingMint, remainingSec));
										}

									}

									;

									/**** Omniture Track ****/
									public String getCurrentUrl() {

										return selectedVideoUrl;
									}

									/**
									 * Takes the value of the first query parameter as the item id,
									 * so "...?id=42&x=1" gives "42". A URL without a query sends
									 * no event.
									 */
									public void notifyOmnitureTrack(String action) {
										try {
											JSONObject jsEvent = new JSONObject();

											URL videoUrl = new URL(getCurrentUrl());
											if (videoUrl.getQuery() != null) {

												String galleryId = videoUrl.getQuery().split("&")[0].split("=")[1];

												jsEvent.put("status", action);
												jsEvent.put("item_id", galleryId);

												AppEventDispatcher.notify(new AnalyticsTrackEvent("extended_content", "360_video",
														"360_video_extended", jsEvent));
											}

										} catch (JSONException e) {

										} catch (MalformedURLException e) {
											e.printStackTrace();
										}
									}

									/**
									 * Stores the position, the duration and the pause flag so
									 * restoreSavedState can rebuild them.
									 */
									public void savedState(Bundle savedInstanceState) {
										savedInstanceState.putLong(STATE_PROGRESS_TIME, videoWidgetView.getCurrentPosition());
										savedInstanceState.putLong(STATE_VIDEO_DURATION, videoWidgetView.getDuration());
										savedInstanceState.putBoolean(STATE_IS_PAUSED, isPaused);
									}

									/**
									 * The seek bar's maximum comes from the saved duration, so
									 * progress can be shown before onLoadSuccess sets it again.
									 * Both longs are narrowed to int.
									 */
									public void restoreSavedState(Bundle savedInstanceState) {
										// Restore the playback position and
										// pause state.

										long progressTime = savedInstanceState.getLong(STATE_PROGRESS_TIME);
										videoWidgetView.seekTo(progressTime);
										seekbarControl.setMax((int) savedInstanceState.getLong(STATE_VIDEO_DURATION));
										seekbarControl.setProgress((int) progressTime);

										isPaused = savedInstanceState.getBoolean(STATE_IS_PAUSED);
										if (isPaused) {
											videoWidgetView.pauseVideo();
										}

									}

									/**
									 * Stops rendering and releases the VR view before finishing
									 * the hosting activity.
									 */
									public void vrClose() {

										videoWidgetView.pauseRendering();
										videoWidgetView.shutdown();
										((Activity) mContext).finish();

									}

									public void vrMute() {

										toggleVolume();
									}

									/**
									 * After playback has ended, onCompletion leaves isPaused true.
									 * Pressing play then starts the video, finds the position at
									 * or past the duration and rewinds to 0, so playback restarts
									 * from the beginning.
									 */
									public void vrPlay() {

										togglePause();

										if (videoWidgetView.getDuration() <= videoWidgetView.getCurrentPosition()) {
											isPaused = false;
											videoWidgetView.seekTo(0);
										}

									}

									// SEEKBAR LISTENER
									private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
										/**
										 * Only drags by the user seek. The setProgress calls from
										 * onNewFrame arrive with fromUser false, so they do not
										 * loop back into seekTo.
										 */
										@Override
										public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
											if (fromUser) {
												// A transparent loader covers the seek, and
												// onNewFrame hides it once the position passes 5.
												showLoaderWithTransparentBackground();
												videoWidgetView.seekTo(progress);
												updateStatusText();

											}
										}

										@Override
										public void onStartTrackingTouch(SeekBar seekBar) {
											// Not used.
										}

										@Override
										public void onStopTrackingTouch(SeekBar seekBar) {
											// Not used.
										}
									}

									class VideoLoaderTask extends AsyncTask<Pair<Uri, VrVideoView.Options>, Void, Boolean> {
										String urlToPlay = "";

										public VideoLoaderTask(String url) {
											urlToPlay = url;
										}

										@Override
										protected void onPreExecute() {

										}

										@Override
										protected Boolean doInBackground(Pair<Uri, VrVideoView.Options>... fileInformation) {

											try {
												// A failure sets ERROR, logs the exception and calls
												// onLoadError on a new listener; onLoadError moves
												// its dialog onto the UI thread itself.
												videoWidgetView.loadVideo(fileInformation[0].first, fileInformation[0].second);

											} catch (IOException e) {
												// An error here is normally
												// due to
												// errors in the video
												// metadata, or an incorrect
												// video type.
												loadVideoStatus = LOAD_VIDEO_STATUS_ERROR;
												Log.e(TAG, "Could not open video: " + e);
												new ActivityEventListener().onLoadError(String.valueOf(e));
											}
											return true;

										}

									}

									// VR COMPONENT
									private class ActivityEventListener extends VrVideoEventListener {

										@Override
										public void onLoadSuccess() {
											Log.i(TAG, "Sucessfully loaded video " + videoWidgetView.getDuration());

											loadVideoStatus = LOAD_VIDEO_STATUS_SUCCESS;

											seekbarControl.setMax((int) videoWidgetView.getDuration());
											updateStatusText();

											notifyOmnitureTrack("360_video_start");

										}

										@Override
										public void onLoadError(String errorMessage) {
											// The dialog depends on connectivity: a generic error
											// when online and a no-internet message when offline.
											loadVideoStatus = LOAD_VIDEO_STATUS_ERROR;

											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (NetworkManager.isNetworkAvailable()) {

														AppEventDispatcher

																.notify(new ShowDialogEvent(DialogsType.APP_CLOSE_ACTIVITY,
																		ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"),
																		ResourceLoader.getString("dialogue.RPC_UNKNOWN_ERROR")));

													} else {

														AppEventDispatcher.notify(new ShowDialogEvent(DialogsType.APP_CLOSE_ACTIVITY,
																ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"),
																ResourceLoader.getString("dialogue.NO_INTERNET")));
													}
												}
											});

										}

										@Override
										public void onClick() {
											// Taps on the video toggle pause only before the end.
											// At the end, the play button is what rewinds and
											// restarts.
											if (videoWidgetView.getDuration() > videoWidgetView.getCurrentPosition()) {
												togglePause();
											}
										}

										@Override
										public void onNewFrame() {
											updateStatusText();

											if (loaderLayout.getVisibility() == View.VISIBLE) {
												// The loader stays up until the position passes 5,
												// so it covers the frames that appear before
												// playback has really started.
												if (videoWidgetView.getCurrentPosition() > 5) {
													Logger.log("360" + videoWidgetView.getDuration()+"/"+videoWidgetView.getCurrentPosition()+"="+loaderLayout.getVisibility());
													loaderLayout.setVisibility(View.GONE);
													hideProcess();
												}

												// Nested inside the visibility check, so the toast
												// appears on the first frame while the loader is
												// still visible.
												if (isFirstTime) {
													Toast toast = new Toast(mContext);
													ImageView instructionImage = new ImageView(mContext);
													instructionImage.setImageResource(R.drawable.threesixty_instruction_icon);
													toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
													toast.setDuration(Toast.LENGTH_LONG);
													toast.setView(instructionImage);
													toast.show();
													isFirstTime = false;

												}

											}
											seekbarControl.setProgress((int) videoWidgetView.getCurrentPosition());

										}

										@Override
										public void onCompletion() {
											notifyOmnitureTrack("360_video_finished");

											togglePause();

										}
									}
								}
