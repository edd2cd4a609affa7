package com.polites.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page image that can be zoomed with a pinch or a double tap and panned while zoomed. It fits
 * the image inside the view first (the starting scale) and draws it centred. It is also a
 * layout: widgets and hotspot buttons are added as children placed in image pixels (see
 * getImageWidth), and they are drawn moved and scaled with the image. A tap on a hotspot button
 * clicks that button; any other tap is reported through the view's click listener, and
 * getClickedHotspotId then names the hotspot (set by setHotspotJSON) under the tap, or -1.
 */
public class GestureImageView extends RPCLayout {

	private Drawable mDrawable;
	private boolean mRecycle = false;

	/** minScale and maxScale are factors of the starting scale. */
	private float mMinScale = 0.75f;
	private float mMaxScale = 5.0f;
	private float mStartingScale = -1;
	private float mScale = 1;
	/** Centre of the image in view pixels. */
	private float mCenterX, mCenterY;
	private int mDeviceWidth, mDeviceHeight;
	private boolean mZoomEnabled = true;

	/** Whether the left or right edge of the image lies on the view's edge, so a drag that way is the pager's. */
	public boolean onLeftSide = true;
	public boolean onRightSide = true;

	private ProgressBar mProgressBar;
	private ProgressBar mHotspotProgressBar;
	private GestureImageViewListener mListener;

	private JSONArray mHotspots;
	private boolean mShowSecondHalfHotspot = false;
	private int mClickedHotspotId = -1;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setSnapBounds(false);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (!mZoomEnabled || mDrawable == null) {
					return false;
				}
				zoomTo(mScale * detector.getScaleFactor());
				if (mListener != null) {
					mListener.onPinch();
				}
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (isZoomed()) {
					moveBy(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!mZoomEnabled || mDrawable == null) {
					return false;
				}
				if (isZoomed()) {
					reset();
				} else {
					zoomTo(mStartingScale * Math.min(2.0f, mMaxScale));
				}
				if (mListener != null) {
					mListener.onDoubleTab();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				View button = findButtonAt(e.getX(), e.getY());
				if (button != null) {
					return button.performClick();
				}
				mClickedHotspotId = findHotspotAt(e.getX(), e.getY());
				performClick();
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap) {
		setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
	}

	public void setImageDrawable(Drawable drawable) {
		Drawable old = mDrawable;
		mDrawable = drawable;
		if (mRecycle && old instanceof BitmapDrawable && old != drawable) {
			Bitmap b = ((BitmapDrawable) old).getBitmap();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		mStartingScale = -1;
		fitImage(getWidth(), getHeight());
		invalidate();
	}

	public Drawable getDrawable() {
		return mDrawable;
	}

	/** Width of the image in its own pixels, 0 without an image. */
	public int getImageWidth() {
		return mDrawable == null ? 0 : mDrawable.getIntrinsicWidth();
	}

	public int getImageHeight() {
		return mDrawable == null ? 0 : mDrawable.getIntrinsicHeight();
	}

	/** The scale that fits the image inside the view, 1 until both are known. */
	public float getStartingScale() {
		return mStartingScale > 0 ? mStartingScale : 1;
	}

	/** Where the image is drawn now, in view pixels. */
	public Rect getImageBounds() {
		return new Rect(Math.round(imageLeft()), Math.round(imageTop()),
				Math.round(imageLeft() + getImageWidth() * mScale), Math.round(imageTop() + getImageHeight() * mScale));
	}

	public float getScale() {
		return mScale;
	}

	public void setMinScale(float min) {
		mMinScale = min;
	}

	public void setMaxScale(float max) {
		mMaxScale = max;
	}

	/** The screen size, used for the fit while the view has no size yet. */
	public void setDeviceDimension(int width, int height) {
		mDeviceWidth = width;
		mDeviceHeight = height;
	}

	/** Whether a replaced bitmap is recycled. */
	public void setRecycle(boolean recycle) {
		mRecycle = recycle;
	}

	public void setGestureImageViewListener(GestureImageViewListener listener) {
		mListener = listener;
	}

	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	public void setHotspotProgressBar(ProgressBar progressBar) {
		mHotspotProgressBar = progressBar;
	}

	public void startLoader() {
		showBar(mProgressBar, true);
	}

	public void stopLoader() {
		showBar(mProgressBar, false);
	}

	public void startHotspotLoader() {
		showBar(mHotspotProgressBar, true);
	}

	public void stopHotspotLoader() {
		showBar(mHotspotProgressBar, false);
	}

	private void showBar(final ProgressBar bar, final boolean show) {
		if (bar == null) {
			return;
		}
		bar.post(new Runnable() {
			@Override
			public void run() {
				bar.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * false: back to the fitted, unzoomed image, with zooming off; true: zooming allowed again.
	 */
	public void setZoom(boolean zoom) {
		mZoomEnabled = zoom;
		if (!zoom) {
			reset();
		}
	}

	/** The hotspots of this page: objects with "id" and "frame" ("x,y,width,height" in percent). */
	public void setHotspotJSON(JSONArray hotspots) {
		mHotspots = hotspots;
	}

	/** In portrait a page is one half of a spread: true means the right half. */
	public void setIsShowSecondHalfHotspot(boolean secondHalf) {
		mShowSecondHalfHotspot = secondHalf;
	}

	/** The hotspot under the last tap, or -1. */
	public int getClickedHotspotId() {
		return mClickedHotspotId;
	}

	/** True while the image is not zoomed in, so the pager may turn the page. */
	public boolean pagerCanScroll() {
		return !isZoomed();
	}

	private boolean isZoomed() {
		return mDrawable != null && mStartingScale > 0 && mScale > mStartingScale * 1.01f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mStartingScale = -1;
		fitImage(w, h);
	}

	private void fitImage(int w, int h) {
		if (w <= 0 || h <= 0) {
			w = mDeviceWidth;
			h = mDeviceHeight;
		}
		if (mDrawable == null || w <= 0 || h <= 0 || getImageWidth() <= 0 || getImageHeight() <= 0) {
			return;
		}
		mStartingScale = Math.min((float) w / getImageWidth(), (float) h / getImageHeight());
		mScale = mStartingScale;
		mCenterX = w / 2f;
		mCenterY = h / 2f;
		updateSides();
		applyCanvas();
	}

	private void reset() {
		mStartingScale = -1;
		fitImage(getWidth(), getHeight());
		notifyPosition();
		invalidate();
	}

	private void zoomTo(float scale) {
		if (mStartingScale <= 0) {
			return;
		}
		float min = mStartingScale * mMinScale;
		float max = mStartingScale * mMaxScale;
		mScale = Math.max(min, Math.min(max, scale));
		if (mScale <= mStartingScale) {
			mCenterX = getWidth() / 2f;
			mCenterY = getHeight() / 2f;
		}
		clampCenter();
		if (mListener != null) {
			mListener.onScale(mScale);
		}
		notifyPosition();
		invalidate();
	}

	private void moveBy(float dx, float dy) {
		mCenterX += dx;
		mCenterY += dy;
		clampCenter();
		notifyPosition();
		invalidate();
	}

	/** A zoomed image may not leave a gap at an edge where it is bigger than the view. */
	private void clampCenter() {
		float halfW = getImageWidth() * mScale / 2f;
		float halfH = getImageHeight() * mScale / 2f;
		float w = getWidth(), h = getHeight();
		if (halfW * 2 > w) {
			mCenterX = Math.min(halfW, Math.max(w - halfW, mCenterX));
		} else {
			mCenterX = w / 2f;
		}
		if (halfH * 2 > h) {
			mCenterY = Math.min(halfH, Math.max(h - halfH, mCenterY));
		} else {
			mCenterY = h / 2f;
		}
		updateSides();
		applyCanvas();
	}

	private void updateSides() {
		float halfW = getImageWidth() * mScale / 2f;
		onLeftSide = mCenterX - halfW >= -1;
		onRightSide = mCenterX + halfW <= getWidth() + 1;
	}

	private void notifyPosition() {
		if (mListener != null) {
			mListener.onPosition(mCenterX, mCenterY);
		}
	}

	private float imageLeft() {
		return mCenterX - getImageWidth() * mScale / 2f;
	}

	private float imageTop() {
		return mCenterY - getImageHeight() * mScale / 2f;
	}

	/** Children are laid out in image pixels; they are drawn where the image is, at its scale. */
	private void applyCanvas() {
		setupCanvas(imageLeft(), imageTop(), mScale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawable == null) {
			return;
		}
		if (mStartingScale <= 0) {
			fitImage(getWidth(), getHeight());
		}
		canvas.save();
		canvas.translate(imageLeft(), imageTop());
		canvas.scale(mScale, mScale);
		mDrawable.setBounds(0, 0, getImageWidth(), getImageHeight());
		mDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mListener != null) {
			mListener.onTouch(event.getX(), event.getY());
		}
		boolean handled = mScaleDetector.onTouchEvent(event);
		handled = mGestureDetector.onTouchEvent(event) || handled;
		return handled || super.onTouchEvent(event);
	}

	/**
	 * The hotspot button under the view point x, y (children are laid out in image pixels): an
	 * ImageButton child, which takes no touches itself, or the single ImageButton of a child layout
	 * (a popup widget).
	 */
	private View findButtonAt(float x, float y) {
		float ix = (x - imageLeft()) / mScale, iy = (y - imageTop()) / mScale;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() != VISIBLE || ix < child.getLeft() || ix >= child.getRight() || iy < child.getTop()
					|| iy >= child.getBottom()) {
				continue;
			}
			if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() == 1) {
				child = ((ViewGroup) child).getChildAt(0);
			}
			if (child instanceof ImageButton) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The hotspot whose frame holds the view point x, y. Frames are percent of the spread; in
	 * portrait the image is one half of it, so x runs over 50 units and the second half starts at
	 * 50.
	 */
	private int findHotspotAt(float x, float y) {
		if (mHotspots == null || mDrawable == null || getImageWidth() == 0 || getImageHeight() == 0) {
			return -1;
		}
		float px = (x - imageLeft()) / (getImageWidth() * mScale) * 100f;
		float py = (y - imageTop()) / (getImageHeight() * mScale) * 100f;
		if (px < 0 || px > 100 || py < 0 || py > 100) {
			return -1;
		}
		boolean half = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (half) {
			px = px / 2f + (mShowSecondHalfHotspot ? 50f : 0f);
		}
		for (int i = 0; i < mHotspots.length(); i++) {
			JSONObject hotspot = mHotspots.optJSONObject(i);
			if (hotspot == null) {
				continue;
			}
			String[] frame = hotspot.optString("frame", "").split(",");
			if (frame.length < 4) {
				continue;
			}
			try {
				float fx = Math.abs(Float.parseFloat(frame[0]));
				float fy = Math.abs(Float.parseFloat(frame[1]));
				float fw = Math.abs(Float.parseFloat(frame[2]));
				float fh = Math.abs(Float.parseFloat(frame[3]));
				if (px >= fx && px <= fx + fw && py >= fy && py <= fy + fh) {
					return hotspot.optInt("id", -1);
				}
			} catch (NumberFormatException e) {
				// a frame that is not numbers cannot be hit
			}
		}
		return -1;
	}
}
