package com.ec.rpc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.InfinitePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ec.rpc.core.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The image gallery of the catalogue: a back pager (mPager) and, for split galleries, a front
 * pager (fPager) over it, with a page indicator (one dot per real page), previous/next buttons,
 * a strip of thumbnails, and uncoverBack, the gallery's background image beneath both pagers.
 * Pagers are fed InfinitePagerAdapters; as a carousel they start in the middle of their
 * repeated range so the user can page both ways.
 */
public class DGallery extends RelativeLayout {

	public DirectionalViewPager mPager;
	public DirectionalViewPager fPager;
	public ImageView uncoverBack;

	private InfinitePagerAdapter mAdapter;
	private InfinitePagerAdapter fAdapter;
	private final LinearLayout pageIndicator;
	private final Button prevButton;
	private final Button nextButton;
	private Button frontPrevButton;
	private Button frontNextButton;
	private final HorizontalScrollView thumbScroll;
	private final LinearLayout thumbStrip;
	private DynamicAdapter thumbAdapter;
	private boolean smoothScroll = true;
	private int thumbWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int thumbHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int thumbSpacing = 0;

	public DGallery(Context context) {
		this(context, null);
	}

	public DGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new DirectionalViewPager(context);
		mPager.setId(View.generateViewId());
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		uncoverBack = new ImageView(context);
		uncoverBack.setScaleType(ImageView.ScaleType.FIT_XY);
		uncoverBack.setVisibility(View.GONE);
		addView(uncoverBack, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		fPager = new DirectionalViewPager(context);
		fPager.setId(View.generateViewId());
		fPager.setVisibility(View.GONE);
		addView(fPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		pageIndicator = new LinearLayout(context);
		pageIndicator.setOrientation(LinearLayout.HORIZONTAL);
		pageIndicator.setGravity(Gravity.CENTER);
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(pageIndicator, indicatorParams);

		prevButton = navButton(context, "<", ALIGN_PARENT_LEFT);
		nextButton = navButton(context, ">", ALIGN_PARENT_RIGHT);
		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdapter != null) {
					mAdapter.onPrevNavClickDelegate();
				}
				mPager.setCurrentItem(mPager.getCurrentItem() - 1, smoothScroll);
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdapter != null) {
					mAdapter.onNextNavClickDelegate();
				}
				mPager.setCurrentItem(mPager.getCurrentItem() + 1, smoothScroll);
			}
		});

		thumbScroll = new HorizontalScrollView(context);
		thumbStrip = new LinearLayout(context);
		thumbStrip.setOrientation(LinearLayout.HORIZONTAL);
		thumbScroll.addView(thumbStrip);
		thumbScroll.setVisibility(View.GONE);
		LayoutParams thumbParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		thumbParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(thumbScroll, thumbParams);

		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mAdapter != null) {
					mAdapter.onSwipeDelegate(position);
				}
				updatePageIndicator();
			}
		});
		fPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (fAdapter != null) {
					fAdapter.onSwipeDelegate(position);
				}
			}
		});
	}

	private Button navButton(Context context, String word, int side) {
		Button button = new Button(context);
		button.setText(word);
		button.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(side);
		params.addRule(CENTER_VERTICAL);
		addView(button, params);
		return button;
	}

	public void setAdapter(InfinitePagerAdapter adapter) {
		mAdapter = adapter;
		mPager.setAdapter(adapter);
		updatePageIndicator();
	}

	public void setFrontGalleryAdapter(InfinitePagerAdapter adapter) {
		fAdapter = adapter;
		fPager.setVisibility(View.VISIBLE);
		fPager.setAdapter(adapter);
	}

	/** As a carousel the back pager repeats its pages and starts in the middle of them. */
	public void setAsCarouselGallery(boolean carousel) {
		if (mAdapter == null) {
			return;
		}
		mAdapter.setAsInfinitePager(carousel);
		mAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(mAdapter.getStartScreen(), false);
		updatePageIndicator();
	}

	public void setAsCarouselGalleryFront(boolean carousel) {
		if (fAdapter == null) {
			return;
		}
		fAdapter.setAsInfinitePager(carousel);
		fAdapter.notifyDataSetChanged();
		fPager.setCurrentItem(fAdapter.getStartScreen(), false);
	}

	/** Shows the given real page of the back pager. */
	public void setCurrentPage(int page) {
		mPager.setCurrentItem(startOf(mAdapter) + page, false);
	}

	public void setCurrentPageFront(int page) {
		fPager.setCurrentItem(startOf(fAdapter) + page, false);
	}

	private static int startOf(InfinitePagerAdapter adapter) {
		return adapter == null ? 0 : adapter.getStartScreen();
	}

	/** The page before the current one (a shake of the shaker gallery goes back one page). */
	public void setPrevItem() {
		int current = mPager.getCurrentItem();
		if (current > 0) {
			mPager.setCurrentItem(current - 1, smoothScroll);
		} else if (mAdapter != null && mAdapter.getCount() > 0) {
			mPager.setCurrentItem(mAdapter.getCount() - 1, smoothScroll);
		}
	}

	/** 0 = horizontal, 1 = vertical paging of the back pager. */
	public void setNavigationDirection(int direction) {
		mPager.setOrientation(direction);
	}

	public void setFrontGalleryNavigationDirection(int direction) {
		fPager.setOrientation(direction);
	}

	public void setGallerySwipeMode(String mode) {
		int orientation = "vertical".equalsIgnoreCase(mode) ? DirectionalViewPager.VERTICAL : DirectionalViewPager.HORIZONTAL;
		mPager.setOrientation(orientation);
		fPager.setOrientation(orientation);
	}

	public void setPagerGesture(boolean enabled) {
		mPager.setPagingEnabled(enabled);
		fPager.setPagingEnabled(enabled);
	}

	/** The shaker gallery moves by shaking only: no swiping, no buttons, no dots. */
	public void setGalleryShakerSettings() {
		setPagerGesture(false);
		setNavButtonVisibility(View.GONE);
		setPageIndicatorVisibility(View.GONE);
	}

	public void disableSmoothScroll() {
		smoothScroll = false;
	}

	public void setNavButtonVisibility(int visibility) {
		prevButton.setVisibility(visibility);
		nextButton.setVisibility(visibility);
	}

	/**
	 * Previous/next buttons for the front pager, at its sides (horizontal mode) or at its top and
	 * bottom (vertical mode), sized from the image the gallery covers.
	 */
	public void setFrontGalleryNaviagtionButton(String mode, int imageWidth, int imageHeight) {
		boolean vertical = "vertical".equalsIgnoreCase(mode);
		if (frontPrevButton == null) {
			frontPrevButton = navButton(getContext(), vertical ? "^" : "<", vertical ? ALIGN_PARENT_TOP : ALIGN_PARENT_LEFT);
			frontNextButton = navButton(getContext(), vertical ? "v" : ">", vertical ? ALIGN_PARENT_BOTTOM : ALIGN_PARENT_RIGHT);
			frontPrevButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fAdapter != null) {
						fAdapter.onPrevNavClickDelegate();
					}
					fPager.setCurrentItem(fPager.getCurrentItem() - 1, smoothScroll);
				}
			});
			frontNextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fAdapter != null) {
						fAdapter.onNextNavClickDelegate();
					}
					fPager.setCurrentItem(fPager.getCurrentItem() + 1, smoothScroll);
				}
			});
		}
		int size = Math.max(1, Math.min(imageWidth, imageHeight) / 8);
		for (Button button : new Button[] { frontPrevButton, frontNextButton }) {
			LayoutParams params = (LayoutParams) button.getLayoutParams();
			params.width = size;
			button.setLayoutParams(params);
			button.setVisibility(View.VISIBLE);
		}
	}

	public void setPageIndicatorVisibility(int visibility) {
		pageIndicator.setVisibility(visibility);
	}

	/** RelativeLayout.ALIGN_PARENT_TOP or ALIGN_PARENT_BOTTOM. */
	public void setPageIndicatorAlignment(int verb) {
		LayoutParams params = (LayoutParams) pageIndicator.getLayoutParams();
		params.addRule(ALIGN_PARENT_TOP, 0);
		params.addRule(ALIGN_PARENT_BOTTOM, 0);
		params.addRule(verb);
		pageIndicator.setLayoutParams(params);
	}

	public void setPageIndicatiorPadding(int left, int top, int right, int bottom) {
		pageIndicator.setPadding(left, top, right, bottom);
	}

	private void updatePageIndicator() {
		pageIndicator.removeAllViews();
		if (mAdapter == null || mAdapter.getRealCount() <= 0) {
			return;
		}
		int selected = mAdapter.getVirtualPosition(mPager.getCurrentItem());
		int dot = Math.round(8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mAdapter.getRealCount(); i++) {
			View view = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == selected ? Color.DKGRAY : Color.LTGRAY);
			view.setBackground(shape);
			final int page = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mAdapter.onPageIndicatorClickDelegate();
					mPager.setCurrentItem(mPager.getCurrentItem() - mAdapter.getVirtualPosition(mPager.getCurrentItem()) + page, smoothScroll);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dot, dot);
			params.setMargins(dot / 2, 0, dot / 2, 0);
			pageIndicator.addView(view, params);
		}
	}

	/** A strip of thumbnails; tapping one shows its page and hands the large image to the pager adapter. */
	public void setThumbnail(DynamicAdapter adapter) {
		thumbAdapter = adapter;
		thumbStrip.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final ImageView thumb = new ImageView(getContext());
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			final int page = i;
			thumb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					thumbAdapter.onPageIndicatorClickDelegate();
					if (mAdapter != null) {
						thumbAdapter.setLargeImage(mAdapter, thumb.getDrawable(), page);
						mPager.setCurrentItem(startOf(mAdapter) + page, smoothScroll);
					}
				}
			});
			thumbStrip.addView(thumb, thumbParams());
			new ThumbTask(thumb, i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		thumbScroll.setVisibility(View.VISIBLE);
		thumbAdapter.onLoadDelegate();
	}

	private LinearLayout.LayoutParams thumbParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
		params.setMargins(thumbSpacing / 2, 0, thumbSpacing / 2, 0);
		return params;
	}

	public void setThumbNailImages(int width, int height, int spacing) {
		thumbWidth = width;
		thumbHeight = height;
		thumbSpacing = spacing;
		for (int i = 0; i < thumbStrip.getChildCount(); i++) {
			thumbStrip.getChildAt(i).setLayoutParams(thumbParams());
		}
	}

	/** Places the thumbnail strip at the top ("top") or bottom, at most the given percent of the gallery's height. */
	public void setThumbPosition(int percent, String position) {
		LayoutParams params = (LayoutParams) thumbScroll.getLayoutParams();
		params.addRule(ALIGN_PARENT_TOP, 0);
		params.addRule(ALIGN_PARENT_BOTTOM, 0);
		params.addRule("top".equalsIgnoreCase(position) ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
		if (getHeight() > 0) {
			params.height = Math.min(LayoutParams.WRAP_CONTENT == thumbHeight ? getHeight() * percent / 100 : thumbHeight,
					getHeight() * percent / 100);
		}
		thumbScroll.setLayoutParams(params);
	}

	/** The split gallery's top pane percent, -1 until attached; the front pager gets its pane when the size is known. */
	private int splitTopPercent = -1;
	private boolean splitFrontTop;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (splitTopPercent >= 0) {
			boolean vertical = fPager.getOrientation() == DirectionalViewPager.VERTICAL;
			int size = MeasureSpec.getSize(vertical ? widthMeasureSpec : heightMeasureSpec);
			int top = size * splitTopPercent / 100;
			// Margins leave the other pane to the back pager
			int start = splitFrontTop ? 0 : top, end = splitFrontTop ? size - top : 0;
			((LayoutParams) fPager.getLayoutParams()).setMargins(vertical ? start : 0, vertical ? 0 : start, vertical ? end : 0, vertical ? 0 : end);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Split gallery: the top pane takes topPercent of the height (of the width, from the left,
	 * when the front pager pages vertically) and the other pane the rest; the front pager is
	 * sized to the top pane when isFrontTop, else to the other, so the back pager shows in the
	 * remaining pane. A touch on the front pager moves it, any other touch the back pager.
	 * backPercent is the share of the back pager that stays uncovered.
	 */
	public void attachTouchListenerForSplitGallery(boolean attach, final int topPercent, final int backPercent,
			final boolean isFrontTop) {
		if (!attach) {
			setOnTouchListener(null);
			return;
		}
		splitTopPercent = topPercent;
		splitFrontTop = isFrontTop;
		fPager.requestLayout();
		Logger.log("DGallery split: top " + topPercent + "%, back " + backPercent + "%");
		setOnTouchListener(new OnTouchListener() {
			private DirectionalViewPager target;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN || target == null) {
					Rect front = new Rect();
					fPager.getHitRect(front);
					target = front.contains((int) event.getX(), (int) event.getY()) ? fPager : mPager;
				}
				MotionEvent copy = MotionEvent.obtain(event);
				copy.offsetLocation(-target.getLeft(), -target.getTop());
				boolean handled = target.dispatchTouchEvent(copy);
				copy.recycle();
				return handled;
			}
		});
	}

	/**
	 * With a split attached, the split listener takes each touch but one that starts on a shown nav
	 * button, page dot or the thumbnail strip, which stays with that control.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return hasSplitTouch() && ev.getActionMasked() == MotionEvent.ACTION_DOWN && !onControl(ev) || super.onInterceptTouchEvent(ev);
	}

	private boolean onControl(MotionEvent ev) {
		ArrayList<View> controls = new ArrayList<View>(Arrays.asList(prevButton, nextButton, frontPrevButton, frontNextButton, thumbScroll));
		for (int i = 0; i < pageIndicator.getChildCount(); i++) {
			controls.add(pageIndicator.getChildAt(i));
		}
		Rect rect = new Rect();
		for (View control : controls) {
			if (control != null && control.isShown()) {
				control.getDrawingRect(rect);
				offsetDescendantRectToMyCoords(control, rect);
				if (rect.contains((int) ev.getX(), (int) ev.getY())) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean splitTouch;

	private boolean hasSplitTouch() {
		return splitTouch;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		splitTouch = l != null;
		super.setOnTouchListener(l);
	}

	private class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView view;
		private final int position;

		ThumbTask(ImageView view, int position) {
			this.view = view;
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				return thumbAdapter.getBitmap(position);
			} catch (Exception e) {
				Logger.error("DGallery thumbnail " + position + ": " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			}
		}
	}
}
