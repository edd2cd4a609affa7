/*
 * Horizontal pager that lays its children side by side, scrolls between them with a Scroller and
 * snaps to whole screens. With autoFitSpread on, it widens children tagged "spread" to two pages
 * in portrait. onMeasure requires exact sizes and flags a jump to the current screen on the first
 * layout or a width change. onLayout rebuilds the per-child width and spread lists, restores the
 * saved position through reinit, and performs that jump. snapToScreen starts the scroll and saves
 * the target; computeScroll commits mCurrentScreen and notifies the listener once the scroll ends.
 * Saved positions live in static tables keyed by view id.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Scroller;

import com.ec.rpc.core.log.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ECHorizontalPager extends ViewGroup {

	private static final int INVALID_SCREEN = -1;

	/**
	 * The velocity at which a fling gesture will cause us to snap to the
	 * next screen
	 */
	private static final int SNAP_VELOCITY_DIP_PER_SECOND = 600;

	private static final int VELOCITY_UNIT_PIXELS_PER_SECOND = 1000;

	/**
	 * Duration used by setCurrentScreen when it animates.
	 */
	private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 100;

	private boolean mFirstLayout = true;

	private int mCurrentScreen;
	/**
	 * Target of the scroll in progress; INVALID_SCREEN means no switch is waiting for
	 * computeScroll to commit.
	 */
	private int mNextScreen = INVALID_SCREEN;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_VERTICAL_SCROLLING = -1;
	private static final int TOUCH_STATE_HORIZONTAL_SCROLLING = 1;

	private int mTouchState = TOUCH_STATE_REST;

	private float mLastMotionX;
	private float mLastMotionY;

	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mDensityAdjustedSnapVelocity;
	/**
	 * Width from the last onMeasure. A different width on a later pass, as after a rotation,
	 * triggers the jump to the current screen again.
	 */
	private int mLastSeenLayoutWidth = -1;
	private OnScreenSwitchListener mOnScreenSwitchListener;

	/**
	 * Both lists are index-aligned with the children and rebuilt by reinit at every layout.
	 * mWidths holds each laid-out width (0 for GONE children, doubled for portrait spreads) and
	 * mSpreads holds the spread flag.
	 */
	private List<Integer> mWidths;
	private List<Boolean> mSpreads;
	public boolean autoFitSpread = false;

	/**
	 * Chooses which half of a spread getX targets: true keeps the spread's left edge, false shifts
	 * by half its width.
	 */
	private boolean mCurrentSpreadShowsRight = true;

	/**
	 * A drag must pass one tenth of the pager width to change screen.
	 */
	private static final int FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE = 10;

	public ECHorizontalPager(Context context) {
		super(context);
		init();
	}

	/**
	 * Constructor used when this widget is created from a layout file.
	 */
	public ECHorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the first attribute of the ECHorizontalPager styleable into autoFitSpread,
		// defaulting to false. recycle releases the TypedArray, so it must come after the read.
		TypedArray a = getContext()
		.obtainStyledAttributes(attrs,R.styleable.ECHorizontalPager);

		autoFitSpread = a.getBoolean(0, false);
		a.recycle();
		init();

	}

	private int getCurrentX() {
		return mCurrentX;
	}

	private int getX(int whichScreen) {
		return getX(whichScreen, false);
	}

	/**
	 * Scroll x of the last snap target; snapToDestination measures a drag from it.
	 */
	private int mCurrentX = 0;
	private int mCurrentDirection = DIRECTION_NONE;
	private static final int DIRECTION_FWD = 1;
	private static final int DIRECTION_BACK = -1;
	private static final int DIRECTION_NONE = 0;

	/**
	 * Static tables keyed by view id and shared by all instances, holding the saved screen, its x
	 * and its spread half. A new pager with a matching id resumes from them.
	 */
	private static Hashtable<Integer, Integer> currentScreens = null;
	private static Hashtable<Integer, Integer> currentScreensX = null;
	private static Hashtable<Integer, Boolean> currentscreensRight = null;

	/**
	 * Sums the widths of all children before whichScreen to get its left edge, then adds half the
	 * spread's width when the target is a spread and the flag is false. With widths [480, 960,
	 * 480] and screen 1 a spread, x is 480 when the flag is true and 960 when it is false. Screen
	 * 2 gives 1440. The stack trace string only feeds the trace logs.
	 */
	private int getX(int whichScreen, boolean updateCurrentScreen) {
		int x = 0;
		if (whichScreen == 0) {
			return 0;
		}
		for (int i = 0; i < whichScreen - 1; i++) {
			x += mWidths.get(i).intValue();
		}

		Throwable t = new Throwable();
		StackTraceElement[] frames = t.getStackTrace();

		String methodTrace = "";
		for (StackTraceElement e : frames) {
			methodTrace += e.getMethodName() + "/";
		}
		Logger
		.trace("Showing1 " + whichScreen + " and Right? "
				+ mCurrentSpreadShowsRight + "\tso x:" + x
				+ "\tCalled by " + methodTrace);
		if (mSpreads.get(whichScreen).booleanValue()) {
			if (mCurrentSpreadShowsRight) {
				x += mWidths.get(whichScreen - 1).intValue();
			} else {
				int progx = mWidths.get(whichScreen - 1).intValue();
				x += ((mWidths.get(whichScreen).intValue() / 2) + progx);
			}
		} else {
			x += mWidths.get(whichScreen - 1).intValue();
		}
		Logger
		.trace("Showing2 " + whichScreen + " and Right? "
				+ mCurrentSpreadShowsRight + "\tso x:" + x
				+ "\tCalled by " + methodTrace);

		return x;

	}

	private void snapToScreen(int whichScreen) {
		snapToScreen(whichScreen, -1);
	}

	private void snapToScreen(int whichScreen, int duration) {
		// The target is clamped to a valid child index, but mCurrentScreen stays unchanged until
		// computeScroll sees the scroll finish.
		mNextScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int x = getX(mNextScreen);
		final int delta = x - getScrollX();
		// For a spread target, the half shown comes from the page parity of x. With width 480, x
		// 480 is page 1 (odd, flag false) and x 960 is page 2 (even, flag true). Otherwise x 0
		// forces true, the last child forces false, and a plain page takes the flag from the
		// direction set by snapToScreenFwd or snapToScreenBack.
		if (x != 0 && mSpreads.get(whichScreen).booleanValue()) {
			int width = getWidth();
			int pageNumber = x / width;
			mCurrentSpreadShowsRight = pageNumber % 2 == 0;
		} else {
			if (x == 0) {
				mCurrentSpreadShowsRight = true;
			} else if (whichScreen == getChildCount() - 1) {
				mCurrentSpreadShowsRight = false;
			} else if (!mSpreads.get(whichScreen).booleanValue()) {
				mCurrentSpreadShowsRight = mCurrentDirection == DIRECTION_FWD;
				
			}
		}
		// A negative duration scales time to distance at 100 ms per pager width. A 480 px jump on
		// a 480 px pager takes 100 ms; 240 px takes 50 ms.
		if (duration < 0) {
			mScroller.startScroll(getScrollX(), 0, delta, 0,
					(int) (100 * ((float) Math.abs(delta)) / (float) getWidth()));
		} else {
			mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
		}

		Throwable t = new Throwable();
		StackTraceElement[] frames = t.getStackTrace();

		String methodTrace = "";
		for (StackTraceElement e : frames) {
			methodTrace += e.getMethodName() + "/";
		}

		// Saves the target in the static tables so a later reinit with the same id restores it.
		mCurrentX = x;
		ECHorizontalPager.currentScreens.put(this.getId(), mNextScreen);
		ECHorizontalPager.currentScreensX.put(this.getId(), mCurrentX);
		ECHorizontalPager.currentscreensRight.put(this.getId(), mCurrentSpreadShowsRight);
		invalidate();
	}

	private void snapToScreenBack() {

		// Without spreads, a back swipe always steps one screen. In portrait with the right half
		// showing, it re-snaps to the same screen with no direction. Otherwise it steps back with
		// DIRECTION_BACK.
		if (!autoFitSpread) {
			mCurrentDirection = DIRECTION_NONE;
			snapToScreen(mCurrentScreen - 1);
		} else if (mCurrentSpreadShowsRight && !isLandscape) {
			mCurrentDirection = DIRECTION_NONE;
			snapToScreen(mCurrentScreen);
		} else {
			mCurrentDirection = DIRECTION_BACK;
			snapToScreen(mCurrentScreen - 1);
		}

	}

	private void snapToScreenFwd() {

		// Mirror of snapToScreenBack. In portrait with the flag false it stays on the current
		// screen; otherwise it steps forward with DIRECTION_FWD, which snapToScreen uses to set
		// the flag of a plain page.
		if (!autoFitSpread) {
			mCurrentDirection = DIRECTION_NONE;
			snapToScreen(mCurrentScreen + 1);
		} else if (!mCurrentSpreadShowsRight && !isLandscape) {
			mCurrentDirection = DIRECTION_NONE;
			snapToScreen(mCurrentScreen);
		} else {
			mCurrentDirection = DIRECTION_FWD;
			snapToScreen(mCurrentScreen + 1);

		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		Logger.trace("on Layout");

		int childLeft = 0;

		final int count = getChildCount();
		final int width = getWidth();
		final int height = getHeight();
		// Must run before the loop. It empties mWidths and mSpreads, which the loop refills in
		// child order, and restores mCurrentScreen for the jump below.
		reinit();
		isLandscape = (width > height);
		if (isLandscape)
			Logger.trace("Landscape2");
		else
			Logger.trace("Potrat2");

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();

				// A child is a spread only with autoFitSpread on, a tag whose string equals
				// "spread" in any case, and a portrait pager. Its laid-out width is doubled,
				// although it was measured at one page.
				if (autoFitSpread
						&& !(child.getTag() == null)
						&& child.getTag().toString()
						.equalsIgnoreCase("spread") && width < height) {
					// A spread spans two pages in portrait
					childWidth *= 2;
					mSpreads.add(true);
					mWidths.add(i, childWidth);
				} else {
					mSpreads.add(false);
					mWidths.add(i, childWidth);
				}

				child.layout(childLeft, 0, childLeft + childWidth, childHeight);
				childLeft += childWidth;
			} else {
				// GONE children still get entries with width 0, so list indices stay equal to
				// child indices.
				mSpreads.add(false);
				mWidths.add(i, 0);
			}
		}

		// Performs the jump flagged by onMeasure, without animation, then clears the flag so it
		// happens once per request.
		if (mAutoScrollOnLoad) {
			setCurrentScreen(mCurrentScreen, false);
			mAutoScrollOnLoad = false;
		}
	}

	private boolean mAutoScrollOnLoad = false;
	public boolean isLandscape = false;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Both dimensions must be EXACTLY; any other mode throws.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
			"ViewSwitcher can only be used in EXACTLY mode.");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
			"ViewSwitcher can only be used in EXACTLY mode.");
		}

		// The children are given the same width and height as the workspace
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets the pager's own specs, so it measures one pager wide and tall.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		if (mFirstLayout) {
			mAutoScrollOnLoad = true;
			mFirstLayout = false;
			Logger.trace("first layout " + mCurrentScreen);
		} else if (width != mLastSeenLayoutWidth) {
			mAutoScrollOnLoad = true;
			Logger.trace("last layout " + mCurrentScreen);
		}

		mLastSeenLayoutWidth = width;

	}

	public void clearCache() {
		// New empty tables drop the saved position of every pager, not just this one; the next
		// reinit reseeds this pager at screen 0.
		ECHorizontalPager.currentScreens = new Hashtable<Integer, Integer>();
		ECHorizontalPager.currentScreensX = new Hashtable<Integer, Integer>();
		ECHorizontalPager.currentscreensRight = new Hashtable<Integer, Boolean>();
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame scrolls and requests another frame. Once it is done,
		// a pending target is clamped, committed, reported to the listener and cleared, so each
		// switch is reported once.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = Math.max(0,
					Math.min(mNextScreen, getChildCount() - 1));

			if (mOnScreenSwitchListener != null) {
				mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);

			}
			mNextScreen = INVALID_SCREEN;
		}
	}

	public int getCurrentScreen() {
		Logger.trace("current screen " + mCurrentScreen);
		return mCurrentScreen;
	}

	public void init() {
		mScroller = new Scroller(getContext());
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(
		android.content.Context.WINDOW_SERVICE)).getDefaultDisplay()
		.getMetrics(metrics);

		// The snap velocity is scaled by screen density: 600 dip/s on a density 2.0 screen gives
		// 1200 px/s.
		mDensityAdjustedSnapVelocity = (int) (metrics.density * SNAP_VELOCITY_DIP_PER_SECOND);

		final ViewConfiguration configuration = ViewConfiguration
		.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void reinit() {
		mWidths = new ArrayList<Integer>();
		mSpreads = new ArrayList<Boolean>();

		if (ECHorizontalPager.currentScreens == null) {
			ECHorizontalPager.currentScreens = new Hashtable<Integer, Integer>();
			ECHorizontalPager.currentScreensX = new Hashtable<Integer, Integer>();
			ECHorizontalPager.currentscreensRight = new Hashtable<Integer, Boolean>();
		}
		// The first time an id is seen, it is seeded at screen 0, x 0 and the current flag. After
		// that, screen, x and flag are restored from the tables, and pagers sharing an id share
		// one entry.
		if (ECHorizontalPager.currentScreens.get(this.getId()) == null) {
			ECHorizontalPager.currentScreens.put(this.getId(), 0);
			ECHorizontalPager.currentScreensX.put(this.getId(), 0);
			ECHorizontalPager.currentscreensRight.put(this.getId(),
					mCurrentSpreadShowsRight);

		} else {
			mCurrentScreen = ECHorizontalPager.currentScreens
			.get(this.getId());
			mCurrentX = ECHorizontalPager.currentScreensX.get(this.getId());
			mCurrentSpreadShowsRight = ECHorizontalPager.currentscreensRight
			.get(this.getId());
		}
	}

	public void setCurrentScreen(int currentScreen, boolean animate) {
		mCurrentScreen = Math.max(0,
				Math.min(currentScreen, getChildCount() - 1));
		// With animate false the duration is 0. The flag is then forced to false, overriding the
		// value snapToScreen chose and saved to the tables.
		snapToScreen(mCurrentScreen, animate ? ANIMATION_SCREEN_SET_DURATION_MILLIS : 0);
		mCurrentSpreadShowsRight = false;
		invalidate();
	}

	public void setOnScreenSwitchListener(
			OnScreenSwitchListener onScreenSwitchListener) {
		mOnScreenSwitchListener = onScreenSwitchListener;
	}

	public void snapToDestination() {
		final int screenWidth = getWidth();
		final int x = getScrollX();
		int whichScreen = mCurrentScreen;
		// delta is the drag from the last snap target; a positive value means the content was
		// scrolled toward later screens.
		int delta = x - getCurrentX();
		Logger.trace("Snapped to Dest " + whichScreen + " x: " + x + " d: "
				+ delta);

		// The screen changes only past one tenth of the width: on a 480 px pager a 60 px drag
		// moves, while a 40 px drag snaps back. The first screen cannot go back and the last
		// cannot go forward.
		if (delta < 0 && mCurrentScreen != 0
				&& screenWidth / FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE < -delta) {
			snapToScreenBack();
		} else if (delta > 0 && mCurrentScreen + 1 != getChildCount()
				&& screenWidth / FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE < delta) {

			snapToScreenFwd();
		} else {
			snapToScreen(mCurrentScreen);
		}

	}

	/**
	 * Set through setOnScreenSwitchListener; computeScroll calls onScreenSwitched with the
	 * committed index.
	 */
	public interface OnScreenSwitchListener {
		/**
		 * Notifies listeners about the new screen. Runs after the
		 * animation completed.
		 * 
		 * @param screen
		 *            The new screen index.
		 */
		void onScreenSwitched(int screen);

		/**
		 * Notifies listeners about a touch down on a screen.
		 * 
		 * @param screen
		 *            The screen index.
		 */
		void onTouchDown(int screen);
	}
}
