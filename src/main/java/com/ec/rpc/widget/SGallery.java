/*
 * Builds its view tree in code and keeps the shown image in step with the slider: one listener on
 * both seek bars redraws the image and its hotspots through the SeamlessAdapter and passes each
 * event on to it. setAdapter must come first, since the bar range and every image come from the
 * adapter. The slide show runs the same path by moving m_miniSeekbar's progress on a main-thread
 * handler.
 */
package com.ec.rpc.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ec.rpc.core.log.Logger;
import com.elvoro.comboseekbar.CuePointSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The seamless gallery: one image (imageContent, between a background and a foreground image)
 * chosen by a slider. The slider (sliderRoot) holds the seek bar m_miniSeekbar with a dot at each
 * end (leftDot, rightDot); a cue point bar can take its place. As a slide show the images change
 * by themselves every interval.
 */
public class SGallery extends RelativeLayout {

	public RelativeLayout groupGalleryRoot;
	public ImageView backgroundImage;
	public ImageView imageContent;
	public ImageView foregroundImage;
	public RelativeLayout sliderRoot;
	public LinearLayout resizer;
	public ImageView leftDot;
	public ImageView rightDot;
	public SeekBar m_miniSeekbar;
	public LinearLayout thumbIndicator;
	public SeamlessAdapter sAdapter;

	private final CuePointSeekBar cuePointSeekBar;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable slideShow;

	public SGallery(Context context) {
		this(context, null);
	}

	public SGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		groupGalleryRoot = new RelativeLayout(context);
		backgroundImage = new ImageView(context);
		imageContent = new ImageView(context);
		foregroundImage = new ImageView(context);
		// Stacked in this order, so foregroundImage draws over imageContent and imageContent over
		// backgroundImage; the outer two start hidden.
		for (ImageView image : new ImageView[] { backgroundImage, imageContent, foregroundImage }) {
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			groupGalleryRoot.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		backgroundImage.setVisibility(View.GONE);
		foregroundImage.setVisibility(View.GONE);
		addView(groupGalleryRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		sliderRoot = new RelativeLayout(context);
		resizer = new LinearLayout(context);
		resizer.setOrientation(LinearLayout.HORIZONTAL);
		leftDot = new ImageView(context);
		rightDot = new ImageView(context);
		leftDot.setImageResource(android.R.drawable.radiobutton_off_background);
		rightDot.setImageResource(android.R.drawable.radiobutton_off_background);
		m_miniSeekbar = new SeekBar(context);
		cuePointSeekBar = new CuePointSeekBar(context);
		cuePointSeekBar.setVisibility(View.GONE);
		resizer.addView(leftDot, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Both bars share the space between the dots with weight 1; a GONE child takes no width,
		// so whichever bar is visible fills it.
		resizer.addView(m_miniSeekbar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		resizer.addView(cuePointSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		resizer.addView(rightDot, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		sliderRoot.addView(resizer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LayoutParams sliderParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		sliderParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(sliderRoot, sliderParams);

		thumbIndicator = new LinearLayout(context);
		thumbIndicator.setVisibility(View.GONE);
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indicatorParams.addRule(ALIGN_PARENT_TOP);
		indicatorParams.addRule(CENTER_HORIZONTAL);
		addView(thumbIndicator, indicatorParams);

		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showImage(progress);
				if (sAdapter != null) {
					sAdapter.onProgressChangedDelegate(progress, fromUser);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (sAdapter != null) {
					sAdapter.onSeekbarTouchDelegate();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (sAdapter != null) {
					sAdapter.onProgressStopDelegate(seekBar.getProgress());
				}
			}
		};
		m_miniSeekbar.setOnSeekBarChangeListener(listener);
		cuePointSeekBar.setOnSeekBarChangeListener(listener);
	}

	/** Shows the image of the position and its hotspots. */
	private void showImage(int position) {
		// Out-of-range positions and a missing adapter draw nothing.
		if (sAdapter == null || position < 0 || position >= sAdapter.getCount()) {
			return;
		}
		// Old hotspots go before the new bitmap is set and the new position's come after, so
		// hotspots of two images never sit on the gallery together.
		sAdapter.removeHotspotViews(groupGalleryRoot);
		sAdapter.setBitmap(imageContent, position);
		sAdapter.addHotspotViews(groupGalleryRoot, position);
	}

	public void setAdapter(SeamlessAdapter adapter) {
		sAdapter = adapter;
		// One bar step per image, progress being the position: 5 images give max 4, an empty
		// adapter max 0. The adapter must not be null.
		int last = Math.max(0, adapter.getCount() - 1);
		m_miniSeekbar.setMax(last);
		cuePointSeekBar.setMax(last);
		m_miniSeekbar.setProgress(0);
		// Called directly because setProgress(0) reports no change when progress is already 0, and
		// the listener would then not draw image 0.
		showImage(0);
	}

	/** A slide show: the images change by themselves (startSlideShow), without a slider. */
	public void setSlideShowSettings(SeamlessAdapter adapter) {
		setAdapter(adapter);
		sliderRoot.setVisibility(View.GONE);
	}

	/** Every interval seconds the next image; at the end it starts over when looping, else it stops. */
	public void startSlideShow(final boolean loop, int interval) {
		// Interval is in seconds, at least 1: 5 gives 5000 ms, 0 or less gives 1000 ms.
		final long delay = Math.max(1, interval) * 1000L;
		// Cancelling the old runnable keeps a single slide show running on repeated calls.
		if (slideShow != null) {
			handler.removeCallbacks(slideShow);
		}
		slideShow = new Runnable() {
			@Override
			public void run() {
				if (sAdapter == null || sAdapter.getCount() == 0) {
					return;
				}
				// Moving m_miniSeekbar's progress lets the shared listener show the image and
				// inform the adapter. With 4 images at progress 3, next is 4: looping wraps to 0,
				// otherwise run returns without reposting and the show ends.
				int next = m_miniSeekbar.getProgress() + 1;
				if (next >= sAdapter.getCount()) {
					if (!loop) {
						return;
					}
					next = 0;
				}
				m_miniSeekbar.setProgress(next);
				handler.postDelayed(this, delay);
			}
		};
		handler.postDelayed(slideShow, delay);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending step so the show does not go on for a gallery that has left the
		// window.
		if (slideShow != null) {
			handler.removeCallbacks(slideShow);
		}
	}

	/** The cue points ("0,4,9": image positions, comma separated) replace the plain slider. */
	public void setCuePointAdapter(String cuePoints) {
		List<Integer> items = new ArrayList<Integer>();
		// Entries are trimmed and any that are not integers are logged and skipped: " 0, 4,x,9"
		// gives [0, 4, 9], and an empty string gives an empty list. cuePoints must not be null.
		for (String cue : cuePoints.split(",")) {
			try {
				items.add(Integer.parseInt(cue.trim()));
			} catch (NumberFormatException e) {
				Logger.error("SGallery: cue point '" + cue + "' is not a number");
			}
		}
		cuePointSeekBar.setAdapter(items);
		setCuePointSeekBarVisibility(View.VISIBLE);
	}

	public CuePointSeekBar getCuePointSeekBbar() {
		return cuePointSeekBar;
	}

	public void setCuePointSeekBarVisibility(int visibility) {
		cuePointSeekBar.setVisibility(visibility);
		// The two bars are exclusive: VISIBLE shows the cue bar and removes the plain one;
		// INVISIBLE or GONE brings the plain bar back.
		m_miniSeekbar.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void setPageIndicatorVisibility(int visibility) {
		thumbIndicator.setVisibility(visibility);
	}

	/** RelativeLayout.ALIGN_PARENT_TOP or ALIGN_PARENT_BOTTOM for the slider. */
	public void setSliderAlignment(int verb) {
		LayoutParams params = (LayoutParams) sliderRoot.getLayoutParams();
		// Passing 0 removes a rule, so both vertical alignments are cleared before the new verb is
		// added and the slider never holds top and bottom at once.
		params.addRule(ALIGN_PARENT_TOP, 0);
		params.addRule(ALIGN_PARENT_BOTTOM, 0);
		params.addRule(verb);
		sliderRoot.setLayoutParams(params);
	}

	/** The slider's thumb image; showDots shows the dots at the slider's ends. */
	public void sliderSettings(int thumbResId, boolean showDots) {
		m_miniSeekbar.setThumb(getResources().getDrawable(thumbResId));
		leftDot.setVisibility(showDots ? View.VISIBLE : View.GONE);
		rightDot.setVisibility(showDots ? View.VISIBLE : View.GONE);
	}

	/** Portrait: the images centred in the gallery. */
	public void setRelativelayoutCenter() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		groupGalleryRoot.setLayoutParams(params);
	}

	/** Landscape: the images fill the gallery. */
	public void setRelativelayoutinlandscape() {
		groupGalleryRoot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
