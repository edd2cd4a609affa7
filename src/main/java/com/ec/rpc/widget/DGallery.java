package com.ec.rpc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.InfinitePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The image gallery the catalogue's galleries page through. mPager shows the (back) images;
 * fPager the front images of a split gallery, over uncoverBack, the background. Paging is by
 * swipe (when the gesture is on), by the previous/next buttons, by the dots of the page
 * indicator, or by a strip of thumbnails. A carousel gallery wraps around at both ends.
 */
public class DGallery extends RelativeLayout {

	public DirectionalViewPager mPager;
	public DirectionalViewPager fPager;
	public ImageView uncoverBack;

	private LinearLayout mPageIndicator;
	private TextView mPrevButton;
	private TextView mNextButton;
	private TextView mFrontPrevButton;
	private TextView mFrontNextButton;
	private HorizontalScrollView mThumbScroll;
	private LinearLayout mThumbStrip;

	private InfinitePagerAdapter mAdapter;
	private InfinitePagerAdapter fAdapter;
	private DynamicAdapter mThumbAdapter;
	private boolean mCarousel = true;
	private boolean mCarouselFront = true;
	private boolean mSmoothScroll = true;
	private int mIndicatorRule = ALIGN_PARENT_BOTTOM;
	private int mThumbRule = ALIGN_PARENT_BOTTOM;
	private int mThumbStripHeight = 0;

	private boolean mSplitTouch = false;
	private int mTopSwipePer = 50;
	private boolean mFrontTop = true;
	private boolean mVerticalSwipeMode = false;
	private View mTouchTarget;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public DGallery(Context context) {
		super(context);
		init(context);
	}

	public DGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		uncoverBack = new ImageView(context);
		uncoverBack.setScaleType(ImageView.ScaleType.FIT_XY);
		uncoverBack.setVisibility(View.GONE);
		addView(uncoverBack, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mPager = new DirectionalViewPager(context);
		mPager.setId(View.generateViewId());
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		fPager = new DirectionalViewPager(context);
		fPager.setId(View.generateViewId());
		fPager.setVisibility(View.GONE);
		addView(fPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mPageIndicator = new LinearLayout(context);
		mPageIndicator.setGravity(Gravity.CENTER);
		addView(mPageIndicator, indicatorParams());

		mPrevButton = navButton(context, "<", ALIGN_PARENT_LEFT);
		mNextButton = navButton(context, ">", ALIGN_PARENT_RIGHT);
		mPrevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdapter != null) mAdapter.onPrevNavClickDelegate();
				setPrevItem();
			}
		});
		mNextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdapter != null) mAdapter.onNextNavClickDelegate();
				setNextItem();
			}
		});
		setNavButtonVisibility(View.GONE);

		mThumbScroll = new HorizontalScrollView(context);
		mThumbStrip = new LinearLayout(context);
		mThumbScroll.addView(mThumbStrip);
		mThumbScroll.setVisibility(View.GONE);
		addView(mThumbScroll, thumbParams());

		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mAdapter == null) return;
				updateIndicator();
				mAdapter.onSwipeDelegate(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE && mAdapter != null) {
					mAdapter.onLoadDelegate();
				}
			}
		});
		fPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (fAdapter != null) fAdapter.onSwipeDelegate(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE && fAdapter != null) {
					fAdapter.onLoadDelegate();
				}
			}
		});
	}

	private TextView navButton(Context context, String word, int rule) {
		TextView button = new TextView(context);
		button.setText(word);
		button.setTextSize(28);
		button.setTextColor(Color.DKGRAY);
		button.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		button.setPadding(pad, pad, pad, pad);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(rule);
		params.addRule(CENTER_VERTICAL);
		addView(button, params);
		return button;
	}

	private LayoutParams indicatorParams() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(mIndicatorRule);
		return params;
	}

	private LayoutParams thumbParams() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				mThumbStripHeight > 0 ? mThumbStripHeight : LayoutParams.WRAP_CONTENT);
		params.addRule(mThumbRule);
		return params;
	}

	/** The main (back) pager's images; the gallery starts at the adapter's first image. */
	public void setAdapter(InfinitePagerAdapter adapter) {
		mAdapter = adapter;
		adapter.setAsInfinitePager(mCarousel);
		mPager.setAdapter(adapter);
		if (adapter.getRealCount() > 0) {
			mPager.setCurrentItem(adapter.getStartScreen(), false);
		}
		buildIndicator();
		adapter.onLoadDelegate();
	}

	public void setFrontGalleryAdapter(InfinitePagerAdapter adapter) {
		fAdapter = adapter;
		adapter.setAsInfinitePager(mCarouselFront);
		fPager.setAdapter(adapter);
		fPager.setVisibility(View.VISIBLE);
		if (adapter.getRealCount() > 0) {
			fPager.setCurrentItem(adapter.getStartScreen(), false);
		}
		adapter.onLoadDelegate();
	}

	/** A carousel wraps around at both ends; the shown image stays the same. */
	public void setAsCarouselGallery(boolean carousel) {
		mCarousel = carousel;
		applyCarousel(mPager, mAdapter, carousel);
		buildIndicator();
	}

	public void setAsCarouselGalleryFront(boolean carousel) {
		mCarouselFront = carousel;
		applyCarousel(fPager, fAdapter, carousel);
	}

	private void applyCarousel(DirectionalViewPager pager, InfinitePagerAdapter adapter, boolean carousel) {
		if (adapter == null || adapter.isInfinitePager() == carousel) {
			if (adapter != null) adapter.setAsInfinitePager(carousel);
			return;
		}
		int current = currentImage(pager, adapter);
		adapter.setAsInfinitePager(carousel);
		adapter.notifyDataSetChanged();
		if (adapter.getRealCount() > 0) {
			pager.setCurrentItem(adapter.getStartScreen() + current, false);
		}
	}

	/** The index of the image the pager shows (0 to the adapter's real count - 1). */
	public int getCurrentImage() {
		return currentImage(mPager, mAdapter);
	}

	private static int currentImage(ViewPager pager, InfinitePagerAdapter adapter) {
		if (adapter == null || adapter.getRealCount() == 0) return 0;
		return adapter.isInfinitePager() ? pager.getCurrentItem() % adapter.getRealCount()
				: pager.getCurrentItem();
	}

	public void setCurrentPage(int page) {
		if (mAdapter != null && mAdapter.getRealCount() > 0) {
			mPager.setCurrentItem(mAdapter.getStartScreen() + page, false);
			updateIndicator();
		}
	}

	public void setCurrentPageFront(int page) {
		if (fAdapter != null && fAdapter.getRealCount() > 0) {
			fPager.setCurrentItem(fAdapter.getStartScreen() + page, false);
		}
	}

	/** One image back; a carousel goes from the first to the last image. */
	public void setPrevItem() {
		step(mPager, mAdapter, -1);
	}

	/** One image on; a carousel goes from the last to the first image. */
	public void setNextItem() {
		step(mPager, mAdapter, 1);
	}

	private void step(DirectionalViewPager pager, InfinitePagerAdapter adapter, int delta) {
		if (adapter == null || adapter.getRealCount() == 0) return;
		int item = pager.getCurrentItem() + delta;
		if (!adapter.isInfinitePager()) {
			if (item < 0 || item >= adapter.getRealCount()) return;
		} else if (item < 0 || item >= adapter.getCount()) {
			item = adapter.getStartScreen() + ((item % adapter.getRealCount()) + adapter.getRealCount())
					% adapter.getRealCount();
		}
		pager.setCurrentItem(item, mSmoothScroll);
		if (pager == mPager) updateIndicator();
	}

	public void disableSmoothScroll() {
		mSmoothScroll = false;
	}

	/** 1 pages vertically, 0 horizontally. */
	public void setNavigationDirection(int direction) {
		mPager.setOrientation(direction == 1 ? DirectionalViewPager.VERTICAL : DirectionalViewPager.HORIZONTAL);
	}

	public void setFrontGalleryNavigationDirection(int direction) {
		fPager.setOrientation(direction == 1 ? DirectionalViewPager.VERTICAL : DirectionalViewPager.HORIZONTAL);
	}

	/** "vertical": a split gallery's halves sit side by side; otherwise one above the other. */
	public void setGallerySwipeMode(String mode) {
		mVerticalSwipeMode = "vertical".equalsIgnoreCase(mode);
	}

	/**
	 * Buttons that page the front gallery, at its ends along the mode's axis ("vertical": top and
	 * bottom), sized to a tenth of the image's smaller side.
	 */
	public void setFrontGalleryNaviagtionButton(String mode, int width, int height) {
		boolean vertical = "vertical".equalsIgnoreCase(mode);
		int size = Math.max(1, Math.min(width, height) / 10);
		if (mFrontPrevButton == null) {
			mFrontPrevButton = navButton(getContext(), vertical ? "^" : "<", ALIGN_PARENT_LEFT);
			mFrontNextButton = navButton(getContext(), vertical ? "v" : ">", ALIGN_PARENT_RIGHT);
			mFrontPrevButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fAdapter != null) fAdapter.onPrevNavClickDelegate();
					step(fPager, fAdapter, -1);
				}
			});
			mFrontNextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fAdapter != null) fAdapter.onNextNavClickDelegate();
					step(fPager, fAdapter, 1);
				}
			});
		}
		LayoutParams prev = new LayoutParams(size, size);
		LayoutParams next = new LayoutParams(size, size);
		if (vertical) {
			prev.addRule(ALIGN_PARENT_TOP);
			prev.addRule(CENTER_HORIZONTAL);
			next.addRule(ALIGN_PARENT_BOTTOM);
			next.addRule(CENTER_HORIZONTAL);
		} else {
			prev.addRule(ALIGN_PARENT_LEFT);
			prev.addRule(CENTER_VERTICAL);
			next.addRule(ALIGN_PARENT_RIGHT);
			next.addRule(CENTER_VERTICAL);
		}
		mFrontPrevButton.setLayoutParams(prev);
		mFrontNextButton.setLayoutParams(next);
	}

	public void setNavButtonVisibility(int visibility) {
		mPrevButton.setVisibility(visibility);
		mNextButton.setVisibility(visibility);
	}

	/** Whether a swipe pages the gallery. */
	public void setPagerGesture(boolean enabled) {
		mPager.setPagingEnabled(enabled);
		fPager.setPagingEnabled(enabled);
	}

	/** A shaken device pages back (the screen calls setPrevItem); no swipe, no buttons. */
	public void setGalleryShakerSettings() {
		setPagerGesture(false);
		setNavButtonVisibility(View.GONE);
		setPageIndicatorVisibility(View.VISIBLE);
	}

	public void setPageIndicatorVisibility(int visibility) {
		mPageIndicator.setVisibility(visibility);
	}

	/** RelativeLayout.ALIGN_PARENT_TOP or ALIGN_PARENT_BOTTOM. */
	public void setPageIndicatorAlignment(int rule) {
		mIndicatorRule = rule;
		mPageIndicator.setLayoutParams(indicatorParams());
	}

	public void setPageIndicatiorPadding(int left, int top, int right, int bottom) {
		mPageIndicator.setPadding(left, top, right, bottom);
	}

	private void buildIndicator() {
		mPageIndicator.removeAllViews();
		if (mAdapter == null) return;
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mAdapter.getRealCount(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			final int image = i;
			dot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mAdapter.onPageIndicatorClickDelegate();
					showImage(image);
				}
			});
			mPageIndicator.addView(dot, params);
		}
		updateIndicator();
	}

	private void updateIndicator() {
		int current = getCurrentImage();
		for (int i = 0; i < mPageIndicator.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
			mPageIndicator.getChildAt(i).setBackground(dot);
			mPageIndicator.getChildAt(i).setSelected(i == current);
		}
	}

	/** Pages the main pager to the image (by the shortest way in a carousel). */
	private void showImage(int image) {
		if (mAdapter == null || mAdapter.getRealCount() == 0) return;
		int item = mAdapter.isInfinitePager()
				? mPager.getCurrentItem() - getCurrentImage() + image : image;
		mPager.setCurrentItem(item, mSmoothScroll);
		updateIndicator();
	}

	/** The thumbnails' images; the strip shows once its size is set (setThumbNailImages). */
	public void setThumbnail(DynamicAdapter adapter) {
		mThumbAdapter = adapter;
	}

	/** Where the thumbnail strip sits ("top" or bottom) and its least height. */
	public void setThumbPosition(int size, String position) {
		mThumbRule = "top".equalsIgnoreCase(position) ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM;
		mThumbStripHeight = size;
		mThumbScroll.setLayoutParams(thumbParams());
	}

	/** Fills the strip with the thumbnails at width x height, spacing apart; a tap shows the image. */
	public void setThumbNailImages(int width, int height, int spacing) {
		mThumbStrip.removeAllViews();
		if (mThumbAdapter == null) return;
		mThumbStripHeight = Math.max(mThumbStripHeight, height);
		mThumbScroll.setLayoutParams(thumbParams());
		mThumbScroll.setVisibility(View.VISIBLE);
		for (int i = 0; i < mThumbAdapter.getCount(); i++) {
			final ImageView thumb = new ImageView(getContext());
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.setMargins(i == 0 ? 0 : spacing, 0, 0, 0);
			final int image = i;
			thumb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAdapter == null) return;
					showImage(image);
					Object page = mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
					mAdapter.finishUpdate(mPager);
					mThumbAdapter.setLargeImage(mAdapter, page, image);
				}
			});
			mThumbStrip.addView(thumb, params);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap;
					try {
						bitmap = mThumbAdapter.getBitmap(image);
					} catch (Exception e) {
						Logger.error("DGallery : thumbnail " + image, e);
						return;
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							thumb.setImageBitmap(bitmap);
						}
					});
				}
			}).start();
		}
		mThumbAdapter.onLoadDelegate();
	}

	/**
	 * A split gallery: the front images take topSwipePer percent (the first part when the front
	 * is on top), the back images the rest, along the swipe mode's axis. A gesture goes to the
	 * pager of the part where it starts.
	 */
	public void attachTouchListenerForSplitGallery(boolean enable, int topSwipePer, int backSwipePer,
			boolean isFrontTop) {
		mSplitTouch = enable;
		mTopSwipePer = topSwipePer;
		mFrontTop = isFrontTop;
	}

	/** The pager a touch at (x, y) belongs to in a split gallery. */
	View splitTarget(float x, float y) {
		float share = mVerticalSwipeMode ? x / Math.max(1, getWidth()) : y / Math.max(1, getHeight());
		boolean inFirstPart = share * 100 < mTopSwipePer;
		return inFirstPart == mFrontTop ? fPager : mPager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mSplitTouch || fPager.getVisibility() != View.VISIBLE) {
			return super.dispatchTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mTouchTarget = splitTarget(ev.getX(), ev.getY());
		}
		if (mTouchTarget == null) {
			return super.dispatchTouchEvent(ev);
		}
		mTouchTarget.dispatchTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mTouchTarget = null;
		}
		return true;
	}
}
