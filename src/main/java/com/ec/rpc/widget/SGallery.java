package com.ec.rpc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.elvoro.comboseekbar.CuePointSeekBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The seamless gallery: one image view whose picture follows a slider through the adapter's
 * images (a 360° turn, a room changing), with a cue point slider for galleries in chapters, dots
 * at both ends of the slider, a page indicator, background/foreground images and a slide show
 * that moves the slider on by itself.
 */
public class SGallery extends RelativeLayout {

	public ImageView imageContent;
	public ImageView backgroundImage;
	public ImageView foregroundImage;
	public RelativeLayout sliderRoot;
	public SeekBar m_miniSeekbar;
	public View resizer;
	public ImageView leftDot;
	public ImageView rightDot;
	public LinearLayout groupGalleryRoot;
	public LinearLayout thumbIndicator;
	public SeamlessAdapter sAdapter;

	private CuePointSeekBar mCueSeekBar;
	private int mSliderRule = ALIGN_PARENT_BOTTOM;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mSlideShow;

	public SGallery(Context context) {
		super(context);
		init(context);
	}

	public SGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		backgroundImage = new ImageView(context);
		backgroundImage.setVisibility(View.GONE);
		addView(backgroundImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageContent = new ImageView(context);
		imageContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageContent, imageParams(false));
		foregroundImage = new ImageView(context);
		foregroundImage.setVisibility(View.GONE);
		addView(foregroundImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		groupGalleryRoot = new LinearLayout(context);
		groupGalleryRoot.setVisibility(View.GONE);
		LayoutParams groupParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		groupParams.addRule(ALIGN_PARENT_TOP);
		addView(groupGalleryRoot, groupParams);

		sliderRoot = new RelativeLayout(context);
		leftDot = dot(context);
		rightDot = dot(context);
		resizer = new View(context);
		m_miniSeekbar = new SeekBar(context);
		m_miniSeekbar.setId(View.generateViewId());
		mCueSeekBar = new CuePointSeekBar(context);
		mCueSeekBar.setVisibility(View.GONE);
		leftDot.setId(View.generateViewId());
		rightDot.setId(View.generateViewId());
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		leftParams.addRule(CENTER_VERTICAL);
		sliderRoot.addView(leftDot, leftParams);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		rightParams.addRule(CENTER_VERTICAL);
		sliderRoot.addView(rightDot, rightParams);
		LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(RIGHT_OF, leftDot.getId());
		barParams.addRule(LEFT_OF, rightDot.getId());
		barParams.addRule(CENTER_VERTICAL);
		sliderRoot.addView(m_miniSeekbar, barParams);
		sliderRoot.addView(mCueSeekBar, new LayoutParams(barParams));
		sliderRoot.addView(resizer, new LayoutParams(0, 0));
		addView(sliderRoot, sliderParams());

		thumbIndicator = new LinearLayout(context);
		thumbIndicator.setGravity(Gravity.CENTER);
		thumbIndicator.setVisibility(View.GONE);
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(thumbIndicator, indicatorParams);

		leftDot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveTo(0);
			}
		});
		rightDot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveTo(m_miniSeekbar.getMax());
			}
		});
		m_miniSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showImage(progress);
				leftDot.setVisibility(progress == 0 ? View.GONE : View.VISIBLE);
				rightDot.setVisibility(progress == seekBar.getMax() ? View.GONE : View.VISIBLE);
				if (sAdapter != null) sAdapter.onProgressChangedDelegate(progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				stopSlideShow();
				if (sAdapter != null) sAdapter.onSeekbarTouchDelegate();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (sAdapter != null) sAdapter.onProgressStopDelegate(seekBar.getProgress());
			}
		});
		mCueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showImage(progress);
				if (sAdapter != null) sAdapter.onProgressChangedDelegate(progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				stopSlideShow();
				if (sAdapter != null) sAdapter.onSeekbarTouchDelegate();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (sAdapter == null) return;
				int cue = mCueSeekBar.getCueId(seekBar.getProgress(), 0);
				sAdapter.setActiveCuePosition(cue);
				sAdapter.onCuePointClickDelegate(cue);
				sAdapter.onProgressStopDelegate();
			}
		});
	}

	private ImageView dot(Context context) {
		ImageView dot = new ImageView(context);
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);
		shape.setColor(Color.DKGRAY);
		int size = (int) (10 * context.getResources().getDisplayMetrics().density);
		shape.setSize(size, size);
		dot.setImageDrawable(shape);
		return dot;
	}

	private LayoutParams imageParams(boolean landscape) {
		LayoutParams params = landscape
				? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
				: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		return params;
	}

	private LayoutParams sliderParams() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(mSliderRule);
		return params;
	}

	/** The images: the slider runs from the first (0) to the last image and shows the first. */
	public void setAdapter(SeamlessAdapter adapter) {
		sAdapter = adapter;
		m_miniSeekbar.setMax(Math.max(0, adapter.getCount() - 1));
		m_miniSeekbar.setProgress(0);
		mCueSeekBar.setMax(Math.max(0, adapter.getCount() - 1));
		showImage(0);
		buildIndicator();
	}

	/** A slide show's images: like setAdapter, without a visible slider. */
	public void setSlideShowSettings(SeamlessAdapter adapter) {
		setAdapter(adapter);
		sliderRoot.setVisibility(View.GONE);
	}

	/** The index of the image shown. */
	public int getCurrentImage() {
		return mCueSeekBar.getVisibility() == View.VISIBLE ? mCueSeekBar.getProgress() : m_miniSeekbar.getProgress();
	}

	private void showImage(int position) {
		if (sAdapter != null && position >= 0 && position < sAdapter.getCount()) {
			sAdapter.setBitmap(imageContent, position);
			updateIndicator(position);
		}
	}

	private void moveTo(int progress) {
		if (mCueSeekBar.getVisibility() == View.VISIBLE) {
			mCueSeekBar.setProgress(progress);
		} else {
			m_miniSeekbar.setProgress(progress);
		}
	}

	/** Where the slider sits: RelativeLayout.ALIGN_PARENT_BOTTOM or ALIGN_PARENT_TOP. */
	public void setSliderAlignment(int rule) {
		mSliderRule = rule;
		sliderRoot.setLayoutParams(sliderParams());
	}

	/** The slider's thumb drawable; hideDots hides the end dots (a full screen gallery). */
	public void sliderSettings(int thumbResId, boolean hideDots) {
		m_miniSeekbar.setThumb(getResources().getDrawable(thumbResId));
		if (hideDots) {
			leftDot.setVisibility(View.GONE);
			rightDot.setVisibility(View.GONE);
		}
	}

	public CuePointSeekBar getCuePointSeekBbar() {
		return mCueSeekBar;
	}

	/** The cue point slider in place of the plain one (VISIBLE) or the plain one back. */
	public void setCuePointSeekBarVisibility(int visibility) {
		mCueSeekBar.setVisibility(visibility);
		m_miniSeekbar.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * The cue points: a JSON array with, for each chapter, its number of images (a number, or an
	 * object whose first number is it). The cue point slider is shown.
	 */
	public void setCuePointAdapter(String cuePoints) {
		List<Integer> counts = parseCuePoints(cuePoints);
		if (counts.isEmpty()) {
			return;
		}
		mCueSeekBar.setAdapter(counts);
		setCuePointSeekBarVisibility(View.VISIBLE);
	}

	static List<Integer> parseCuePoints(String cuePoints) {
		List<Integer> counts = new ArrayList<Integer>();
		if (cuePoints == null) return counts;
		try {
			JSONArray array = new JSONArray(cuePoints);
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				if (item instanceof Number) {
					counts.add(((Number) item).intValue());
				} else if (item instanceof JSONObject) {
					JSONObject obj = (JSONObject) item;
					JSONArray names = obj.names();
					for (int n = 0; names != null && n < names.length(); n++) {
						Object value = obj.get(names.getString(n));
						if (value instanceof Number) {
							counts.add(((Number) value).intValue());
							break;
						}
					}
				} else {
					counts.add(Integer.parseInt(item.toString().trim()));
				}
			}
		} catch (JSONException e) {
			Logger.error("SGallery : cue points " + cuePoints, e);
		} catch (NumberFormatException e) {
			Logger.error("SGallery : cue points " + cuePoints, e);
		}
		return counts;
	}

	/** Portrait: the image keeps its height, centred. */
	public void setRelativelayoutCenter() {
		imageContent.setLayoutParams(imageParams(false));
	}

	/** Landscape: the image fills the view, centred. */
	public void setRelativelayoutinlandscape() {
		imageContent.setLayoutParams(imageParams(true));
	}

	public void setPageIndicatorVisibility(int visibility) {
		thumbIndicator.setVisibility(visibility);
	}

	private void buildIndicator() {
		thumbIndicator.removeAllViews();
		if (sAdapter == null) return;
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < sAdapter.getCount(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, size / 2, size / 2, size / 2);
			thumbIndicator.addView(dot, params);
		}
		updateIndicator(getCurrentImage());
	}

	private void updateIndicator(int current) {
		for (int i = 0; i < thumbIndicator.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
			thumbIndicator.getChildAt(i).setBackground(dot);
		}
	}

	/**
	 * Moves on one image every interval (ms); at the last image it starts again from the first
	 * when looping, else stops. A touch on the slider stops it.
	 */
	public void startSlideShow(final boolean loop, final int interval) {
		stopSlideShow();
		mSlideShow = new Runnable() {
			@Override
			public void run() {
				if (sAdapter == null || sAdapter.getCount() == 0) return;
				int next = getCurrentImage() + 1;
				if (next >= sAdapter.getCount()) {
					if (!loop) {
						mSlideShow = null;
						return;
					}
					next = 0;
				}
				moveTo(next);
				mHandler.postDelayed(this, interval);
			}
		};
		mHandler.postDelayed(mSlideShow, interval);
	}

	public void stopSlideShow() {
		if (mSlideShow != null) {
			mHandler.removeCallbacks(mSlideShow);
			mSlideShow = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopSlideShow();
		super.onDetachedFromWindow();
	}
}
