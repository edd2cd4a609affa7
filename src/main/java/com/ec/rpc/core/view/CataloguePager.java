/*
 * Extends ViewPager for catalogue pages. Static helpers load page images from local storage by
 * catalogue id, page number or source url, then shape them for the screen: they cut a wide source
 * in half for a single portrait page, join two sources side by side, or centre a narrow image on a
 * double-width canvas. Low-bit large images can be kept in a static PagerCache, which every
 * constructor replaces and detaching clears and closes. Touch handling checks the current
 * GestureImageView: while it reports that the pager may scroll, ViewPager behaves as usual;
 * otherwise a swipe reaches the pager only when the image sits at its left or right edge.
 */
package com.ec.rpc.core.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.ECSpeedScroller;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class CataloguePager extends ViewPager {
	/**
	 * Page view whose pagerCanScroll, onLeftSide and onRightSide values decide who handles touch;
	 * while it is null every event goes straight to ViewPager.
	 */
	public GestureImageView mCurrentView;
	/**
	 * Static, so each new pager replaces it and all the static image helpers use the newest one.
	 */
	public static PagerCache mPagerCache;
	/**
	 * Written by both touch handlers on each event and read by flipFlipToolbar; static, so every
	 * pager instance shares it.
	 */
	private static boolean inZoom = false;
	/**
	 * Set through setCaching on any instance, but static, so it turns caching on or off for every
	 * caller of getLargeImageDrawable.
	 */
	private static boolean icCacheEnabled = false;
	private onScreenSwitchListenerTouch mOnScreenSwitchListener;
	/**
	 * Last screen passed to invokeScreenSwitchListener, or -1 while setCurrentScreen moves without
	 * notifying.
	 */
	public int switchedScreen = -1;
	/**
	 * ViewPager's own scroller, read by reflection in setECSpeedScroller before it is replaced.
	 */
	Scroller mScroller;
	/**
	 * Replacement scroller created by setECSpeedScroller; while it is null, computeScroll never
	 * reports a switch.
	 */
	ECSpeedScroller eScroller;

	/**
	 * Callback for screen changes, fed by invokeScreenSwitchListener from setCurrentScreen and
	 * computeScroll.
	 */
	public interface onScreenSwitchListenerTouch {
		void onScreenSwitched(int screen);

		void onTouchDown(int screen);
	}

	public CataloguePager(Context context) {
		super(context);
		mPagerCache = new PagerCache(context, FreeScrollView.id);
	}

	public CataloguePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPagerCache = new PagerCache(context, FreeScrollView.id);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The cache is the one static instance, so this clears and closes it for the static
		// helpers of every pager until another constructor creates a fresh one.
		mPagerCache.clearCache();
		mPagerCache.closeCache();
	}

	public void setCaching(boolean isEnabled) {
		Logger.log("Pager : setCaching isEnabled - " + isEnabled);
		icCacheEnabled = isEnabled;
	}

	/**
	 * Decodes as RGB_565 (2 bytes a pixel) when isLowBit is true, otherwise as ARGB_8888 (4
	 * bytes). It returns null when the file is missing, reading fails or memory runs out. isLowBit
	 * is unboxed, so it must not be null.
	 */
	private static Bitmap decodeFile(File f, Boolean isLowBit) {
		Bitmap b = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			if (isLowBit) {
				o.inSampleSize = 1;
				o.inScaled = false;
				o.inPreferredConfig = Bitmap.Config.RGB_565;
			} else {
				o.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}
			o.inDither = true;
			o.inPurgeable = true;
			o.inInputShareable = true;
			o.inJustDecodeBounds = false;
			FileInputStream fis = new FileInputStream(f);
			try {
				b = BitmapFactory.decodeStream(fis, null, o);
			} catch (OutOfMemoryError e) {
				mPagerCache.clearCache();
				mPagerCache.flushCache();
				Runtime.getRuntime();
				Runtime.getRuntime().gc();
				System.gc();
			}
			fis.close();
			if (b != null) {
				// Both figures are divided by 1024. For example, a 1024-pixel ARGB_8888 row is
				// 4096 bytes and logs as 4; at height 768 the total logs as 3072.
				Logger.log("Pager : bitmap.getRowBytes-" + b.getRowBytes()
						/ 1024 + " Bitmap Size " + b.getRowBytes()
						* b.getHeight() / 1024 + " bytes - IMG : "
						+ f.getAbsolutePath());
			}
			Logger.logMemory("CataloguePager");
		} catch (FileNotFoundException e) {
			Logger.error("File Not Found Exception : " + e.getMessage());
			return null;
		} catch (IOException e) {
			Logger.error("Error while fetching image from storage :", e);
			return null;
		} catch (OutOfMemoryError e) {
			System.gc();
			Logger.error("OME");
			return null;
		} finally {
			Runtime.getRuntime();
			Runtime.getRuntime().gc();
			System.gc();
		}

		return b;
	}

	/**
	 * To combine center assets with spreads it uses to combine both assets to
	 * create new asset
	 * 
	 * @param c
	 *            destination center asset bitmap
	 * @param s
	 *            destination spread asset bitmap
	 * @return combined bitmap
	 */
	public static Bitmap combineImages(Bitmap c, Bitmap s) {
		// The result is as wide as both inputs together and as tall as c, so a taller s is
		// clipped; two 500x800 images give 1000x800. Both inputs are recycled on success and must
		// not be used afterwards; on OutOfMemoryError the result is null and the inputs are not
		// recycled.
		Bitmap cs = null;
		int width, height = 0;
		width = c.getWidth() + s.getWidth();
		height = c.getHeight();
		try {
			cs = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas comboImage = new Canvas(cs);
			comboImage.drawBitmap(c, 0f, 0f, null);
			comboImage.drawBitmap(s, c.getWidth(), 0f, null);
			s.recycle();
			c.recycle();
		} catch (OutOfMemoryError e) {
			System.gc();
			Logger.error("OME");
		} finally {
			System.gc();
		}

		return cs;
	}

	/**
	 * to create spread image out of cover centre image
	 * 
	 * @param bitmap
	 *            Actual asset
	 * @return converted bitmap
	 */
	public static Bitmap createSpreadFromSingle(Bitmap bitmap) {
		// Centres the image on a double-width canvas filled with #f5f5f5, so a 600x800 page
		// becomes 1200x800 with the page between x 300 and 900. The input is recycled on success;
		// on OutOfMemoryError null is returned.
		Bitmap cs = null;
		int width, height = 0;
		width = bitmap.getWidth() + bitmap.getWidth();
		height = bitmap.getHeight();
		try {
			cs = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas comboImage = new Canvas(cs);
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			comboImage.drawColor(Color.parseColor("#f5f5f5"));
			comboImage
					.drawBitmap(bitmap, bitmap.getWidth() / 2, 0f, null);
			bitmap.recycle();
		} catch (OutOfMemoryError e) {
			System.gc();
			Logger.error("OME");
		} finally {
			System.gc();
		}

		return cs;
	}

	/**
	 * Acts only when inZoom is true, a value the touch handlers refresh on every event.
	 */
	public static void flipFlipToolbar() {
		if (inZoom) {
			ViewManager.flipFlipToolbar(false);
		}
	}

	/**
	 * To get image from asset
	 * 
	 * @param pageNo
	 *            page number
	 * @param imageName
	 *            image name whose details can be collected from galley or any
	 *            clickable assets
	 * @return Bitmap
	 */
	public static Bitmap getImage(int pageNo, String imageName) {
		// The path joins the catalogue path with pages/p_<pageNo>/, and the result is prefixed
		// with the image base path; imageName is then appended.
		String imgPath = FileManager
				.getCataloguePath(FreeScrollView.pager.catalougeId)
				+ "pages/p_" + pageNo + File.separator;
		String downloadTo = FileManager
				.getImageBasePath(FreeScrollView.pager.catalougeId)
				+ imgPath + imageName;
		Logger.log("Pager : Getting Image : " + downloadTo);
		Bitmap image = decodeFile(new File(downloadTo), false);
		// A missing or undecodable file falls back to the transparent_back drawable, so callers
		// get a placeholder rather than null.
		if (image == null) {
			image = BitmapFactory.decodeResource(
					FreeScrollView.mContext.getResources(),
					R.drawable.transparent_back);
		}
		return image;
	}

	/**
	 * To get Image from asset
	 * 
	 * @param path
	 * @param size
	 *            image size to get
	 * @param isLowBit
	 *            is 16bit
	 * @return Bitmap
	 */
	public static Bitmap getImage(String path, String size, Boolean isLowBit) {
		// FileManager resolves the path from catalogue id, url and size; readImage then does the
		// decoding and returns null on failure.
		String image = FileManager.getImageStoragePath(
				FreeScrollView.pager.catalougeId, path, size);
		return readImage(image, isLowBit);
	}

	/**
	 * To get Image from asset
	 * 
	 * @param pageNo
	 * @param size
	 *            image size to get
	 * @param isLowBit
	 *            is 16bit
	 * @return Bitmap
	 */
	public static Bitmap getImage(int pageNo, String size, Boolean isLowBit) {
		String imagePath = FileManager.getImageStoragePath(
				FreeScrollView.pager.catalougeId, pageNo, size);
		return readImage(imagePath, isLowBit);
	}

	/**
	 * To read an image from local storage
	 * 
	 * @param imagePath
	 * @param isLowBit
	 * @return bitmap
	 */
	public static Bitmap readImage(String imagePath, Boolean isLowBit) {
		// Decoding goes through decodeFile, so the colour depth follows isLowBit and the result is
		// null when the file cannot be read. The log line reads FreeScrollView.pager, which must
		// therefore be set.
		Bitmap image = null;
		if (null == image) {
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inScaled = false;
			bfOptions.inDither = false;
			bfOptions.inPurgeable = true;
			bfOptions.inInputShareable = true;
			Logger.log("Pager : "+ (isLowBit ? "Getting 16bit Image : " : "Getting Image : ")
					+ imagePath + " " + FreeScrollView.pager.currentPosition);

			image = decodeFile(new File(imagePath), isLowBit);
		}

		return image;
	}

	/**
	 * to get the large image from asset, not 16 bit and cache not used
	 * 
	 * @param pageNo
	 *            page number
	 * @return Bitmap
	 */
	public static Bitmap getLargeImageDrawable(int pageNo) {
		return getLargeImageDrawable(pageNo, false);
	}

	/**
	 * to get the large image from asset
	 * 
	 * @param pageNo
	 *            page number
	 * @param isLowBit
	 *            is low 16 bit
	 * @return Bitmap
	 */
	@SuppressWarnings("unused")
	public static Bitmap getLargeImageDrawable(int pageNo, Boolean isLowBit) {
		// A cached copy is returned first when caching is on and a 16-bit image is asked for. The
		// cache is keyed by pageNo as given, before any portrait mapping.
		System.gc();
		Bitmap image = null;
		Boolean isSecondHalfImage = false;
		// Fetch from cache
		if (isLowBit && icCacheEnabled) {
			image = mPagerCache.getFromCache(pageNo);
			if (image != null) {
				return image;
			}
		}

		try {
			// In portrait (orientation 1) the screen page maps to a cell through
			// getPortraitCellPosition, and its fractional part marks the right half: 3.5 selects
			// cell 3 and its second half, while 3.0 selects cell 3 and its first half.
			int portraitPageNumber = pageNo;
			if (1 == FreeScrollView.getOrientation()) {
				portraitPageNumber = (int) FreeScrollView.pager
						.getPortraitCellPosition(pageNo);
			}
			// True when getPortraitCellPosition(pageNo) has a fractional part, whatever the
			// orientation.
			isSecondHalfImage = (FreeScrollView.pager
					.getPortraitCellPosition(pageNo) - (int) FreeScrollView.pager
					.getPortraitCellPosition(pageNo) == 0) ? false : true;
			ArrayList<Bitmap> sBitmap = new ArrayList<Bitmap>();
			// Each source of the cell is loaded at the high image size; the branch taken depends
			// on that source's width value and on the orientation.
			for (int i = 0; i < FreeScrollView.pager
					.getCell(portraitPageNumber).source.size(); i++) {
				sBitmap.add(getImage(
								FreeScrollView.pager.getCell(
										portraitPageNumber).source.get(i).url,
								ClientSettings.SETTINGS_IMAGE_HIGH, isLowBit));

				if (FreeScrollView.pager.getCell(portraitPageNumber).source
						.get(i).width == 50
						|| 2 == FreeScrollView.getOrientation()) {
					// Landscape: the first source is shown alone; from the second source on, the
					// first two are joined by combineImages, which recycles both loaded bitmaps.
					if (2 == FreeScrollView.getOrientation()) {
						if (i == 0)
							image = sBitmap.get(i);
						else if (i > 0)
							image = combineImages(sBitmap.get(0),
									sBitmap.get(1));
					} else {
						// Portrait with a half-width (50) source: the first half returns the first
						// source at once, which skips the cache and spread steps below. The second
						// half takes the source at the current index.
						if (!isSecondHalfImage)
							return sBitmap.get(0);
						else
							image = sBitmap.get(i);

					}
				} else {
					try {
						// Portrait with a full-width (100) source: the matching half is cut out.
						// For example, a 1200-pixel-wide spread gives 600 pixels starting at x 0
						// for the first half or x 600 for the second.
						if (FreeScrollView.pager
								.getCell(portraitPageNumber).source.get(i).width == 100
								&& 1 == FreeScrollView.getOrientation()) {
							if (isSecondHalfImage) {
								image = sBitmap.get(i);
								image = Bitmap.createBitmap(image, image
										.getWidth() / 2, 0, image.getWidth() / 2,
										image.getHeight());
							} else {
								image = sBitmap.get(0);
								image = Bitmap.createBitmap(image, 0, 0, image
										.getWidth() / 2, image.getHeight());
							}
						}
					} catch (OutOfMemoryError e) {
						System.gc();
						Logger.error("OME");
					}
				}
			}
		} catch (Exception e) {
			// Any failure while looking up cells or loading images is logged, and whatever image
			// was built so far carries on to the steps below.
			Logger.error("Getting Large Img :" + e.getMessage());
		}

		// In landscape, a result taller than it is wide is centred on a double-width canvas.
		// Otherwise a 16-bit result is cached when caching is on, so widened results are never
		// cached.
		if (image != null && image.getWidth() < image.getHeight()
				&& 2 == FreeScrollView.getOrientation()) {
			image = createSpreadFromSingle(image);
		} else if (isLowBit && image != null) {
			if (icCacheEnabled)
				mPagerCache.addToCache(pageNo, image);
		}
		return image;
	}

	/**
	 * to get the page number for a screen position
	 * 
	 * @param pageNo
	 *            screen position
	 * @return page number
	 */
	public static int getPageNo(int pageNo) {
		// Position 0 and any landscape position stay as they are. In portrait, odd p gives (p+1)/2
		// and even p gives p/2, so 1 and 2 both give 1 and 3 and 4 both give 2. Any other
		// orientation value returns 0.
		if (pageNo == 0 || 2 == FreeScrollView.getOrientation()) {
			return pageNo;
		} else if (1 == FreeScrollView.getOrientation()) {
			if (pageNo % 2 == 1)
				return ((pageNo + 1) / 2);
			else
				return (pageNo / 2);
		}
		return 0;
	}

	/**
	 * to get the thumb image of the page from asset
	 * 
	 * @param pageNo
	 *            page number
	 * @return Bitmap
	 */
	public static Bitmap getThumbImageDrawable(int pageNo) {
		return getThumbImageDrawable(pageNo, false);
	}

	public static Bitmap getThumbImageDrawable(int pageNo, boolean isLowBit) {
		return getThumbImageDrawable(pageNo, isLowBit, true);
	}

	/**
	 * to get the thumb image of the page from asset
	 * 
	 * @param pageNo
	 *            page number
	 * @param isLowBit
	 *            is low 16 bit
	 * @return Bitmap
	 */
	@SuppressWarnings("unused")
	public static Bitmap getThumbImageDrawable(int pageNo, boolean isLowBit,
			boolean isPortraitHalf) {
		// Shapes images the same way as getLargeImageDrawable, but is driven by
		// ClientSettings.isTreatAsSingle instead of the orientation, loads thumb-size sources and
		// uses no cache.
		System.gc();
		Bitmap image = null;
		Boolean isSecondHalfImage = false;
		try {
			int portraitPageNumber = pageNo;
			// Only when pages are treated as single does the screen page map to a portrait cell;
			// the fractional part of getPortraitCellPosition still picks the half.
			if (ClientSettings.isTreatAsSingle) {
				portraitPageNumber = (int) FreeScrollView.pager
						.getPortraitCellPosition(pageNo);
			}
			isSecondHalfImage = (FreeScrollView.pager
					.getPortraitCellPosition(pageNo) - (int) FreeScrollView.pager
					.getPortraitCellPosition(pageNo) == 0) ? false : true;
			ArrayList<Bitmap> sBitmap = new ArrayList<Bitmap>();

			for (int i = 0; i < FreeScrollView.pager
					.getCell(portraitPageNumber).source.size(); i++) {
				sBitmap.add(getImage(
						FreeScrollView.pager.getCell(portraitPageNumber).source.get(i).url,
						ClientSettings.SETTINGS_IMAGE_THUMB, isLowBit));

				if (FreeScrollView.pager.getCell(portraitPageNumber).source.get(i).width == 50
						|| !ClientSettings.isTreatAsSingle) {
					if (!ClientSettings.isTreatAsSingle) {
						if (i == 0)
							image = sBitmap.get(i);
						else if (i > 0)
							image = combineImages(sBitmap.get(0), sBitmap.get(1));
					} else {

						if (!isSecondHalfImage)
							return sBitmap.get(0);
						else
							image = sBitmap.get(i);

					}
				} else {
					try {
						if (FreeScrollView.pager
								.getCell(portraitPageNumber).source.get(i).width == 100
								&& ClientSettings.isTreatAsSingle) {
							if (isSecondHalfImage) {
								image = sBitmap.get(i);
								image = Bitmap.createBitmap(image,
										image.getWidth() / 2, 0,
										image.getWidth() / 2,
										image.getHeight());
							} else {
								image = sBitmap.get(0);
								image = Bitmap.createBitmap(image, 0, 0,
										image.getWidth() / 2, image.getHeight());
							}
						}
					} catch (OutOfMemoryError e) {
						System.gc();
						Logger.error("OME");
					}
				}
			}
		} catch (Exception e) {
			Logger.error("Getting Large Img :", e);
		}
		// isPortraitHalf decides whether a thumb taller than it is wide is centred on a
		// double-width canvas; the shorter overloads pass true.
		if (image != null && image.getWidth() < image.getHeight()
				&& isPortraitHalf) {
			image = createSpreadFromSingle(image);
		}
		return image;
	}

	/**
	 * To merge two bitmap into one
	 * 
	 * @param bmp1
	 *            destination1 bitmap
	 * @param bmp2
	 *            destination2 bitmap
	 * @return Bitmap
	 */
	public static Bitmap mergeBitmap(Bitmap bmp1, Bitmap bmp2) {

		// Unlike combineImages, the width is twice bmp1's whatever bmp2's width is, the colour
		// config is taken from bmp1, and neither input is recycled.
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth() * 2,
				bmp1.getHeight(), bmp1.getConfig());

		Canvas canvas = new Canvas(bmOverlay);

		canvas.drawBitmap(bmp1, 0, 0, null);

		canvas.drawBitmap(bmp2, bmp1.getWidth(), 0, null);
		return bmOverlay;
	}

	/**
	 * Pointer position at the last ACTION_DOWN; handleMotionEvent measures every later move from
	 * this point.
	 */
	PointF last;

	/**
	 * For ACTION_MOVE and ACTION_UP, returns the x and y offset of the first pointer from the last
	 * ACTION_DOWN; for ACTION_DOWN and any other action it returns null. A prior ACTION_DOWN must
	 * have set last. Example: down at x 100 and a move to x 60 give diff[0] = -40, a leftward
	 * drag.
	 */
	private float[] handleMotionEvent(MotionEvent event) {
		PointF curr = null;
		float[] difference = null;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			curr = new PointF(event.getX(0), event.getY(0));
			difference = new float[] { curr.x - last.x, curr.y - last.y };
			break;
		}
		return difference;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		getChildCount();
		getWidth();
		getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View.MeasureSpec.getMode(widthMeasureSpec);
	}

	@Override
	public void computeScroll() {
		// A switch is reported once the replacement scroller says it has finished. The value sent
		// is FreeScrollView.pager's current position, and mCurrentView must be set when a listener
		// exists.
		if (eScroller != null) {
			if (eScroller.computeScrollOffset() && eScroller.isFinished()) {
				if (mOnScreenSwitchListener != null) {
					mCurrentView.pagerCanScroll();
					if(FreeScrollView.pager != null){
						invokeScreenSwitchListener(FreeScrollView.pager.currentPosition);
					}
				}
			}
		}
		super.computeScroll();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.log("Pager G: onConfigurationChanged");
		// Notifying the adapter and requesting layout makes the pages be rebuilt and redrawn; the
		// image helpers read the orientation afresh on each call.
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
			postInvalidate();
			requestLayout();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// ACTION_UP always reaches ViewPager first, so a drag it started is released even when the
		// zoomed image keeps the gesture.
		if (action == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(ev);
		}
		if (mCurrentView == null) {
			return super.onInterceptTouchEvent(ev);
		}
		inZoom = mCurrentView.pagerCanScroll();
		float[] diff = handleMotionEvent(ev);

		// When the image allows paging, ViewPager decides as usual; an IllegalArgumentException
		// from it counts as not intercepting.
		if (mCurrentView.pagerCanScroll()) {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException ex) {
				return false;
			}
		}
		// Reached on every zoomed event. ViewPager gets the event on a negative x offset at the
		// right edge (a leftward drag, such as -40), on a positive offset at the left edge, or on
		// an offset-less action while the image is at either edge. Everything else stays with the
		// image.
		ViewManager.flipFlipToolbar(true);
		// While zoomed, the pager only takes over once the image edge is reached
		if ((diff != null && mCurrentView.onRightSide && diff[0] < 0)) {
			return super.onInterceptTouchEvent(ev);
		} else if ((diff != null && mCurrentView.onLeftSide && diff[0] > 0)) {
			return super.onInterceptTouchEvent(ev);
		} else if (diff == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		try {
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			// Uses the same edge rules as onInterceptTouchEvent, except that inZoom here becomes
			// true when the image does not allow paging. Any exception is logged and the event is
			// reported as unhandled.
			if (action == MotionEvent.ACTION_UP) {
				super.onTouchEvent(ev);
			}
			if (mCurrentView == null) {
				return super.onTouchEvent(ev);
			}
			inZoom = !mCurrentView.pagerCanScroll();
			float[] diff = handleMotionEvent(ev);

			if (mCurrentView.pagerCanScroll()) {
				return super.onTouchEvent(ev);
			} else {

				// Zoom mode: the image keeps the gesture until it hits a side

				if ((diff != null && mCurrentView.onRightSide && diff[0] < 0)) {
					return super.onTouchEvent(ev);
				} else if ((diff != null && mCurrentView.onLeftSide && diff[0] > 0)) {
					return super.onTouchEvent(ev);
				} else if (diff == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
					return super.onTouchEvent(ev);
				}

			}

		} catch (Exception e) {
			Logger.error("Error while pager Touchevent: ", e);
		}
		return false;
	}

	public void setCurrentScreen(int screen, boolean smoothScroll) {
		setCurrentScreen(screen, smoothScroll, true);
	}

	public void setCurrentScreen(int screen, boolean smoothScroll,
			boolean invokeListener) {
		Logger.log("Pager : setCurrentScreenScreen -" + screen);
		System.gc();
		// The adapter is refreshed and its positions reset before the move, so it must be a
		// CatalogueAdapter.
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
			((CatalogueAdapter) getAdapter()).resetPositions();
		}

		// With invokeListener, the listener hears the new screen before the move. Without it,
		// switchedScreen reads -1 during setCurrentItem and holds the target screen afterwards.
		if (invokeListener)
			invokeScreenSwitchListener(screen);
		else
			switchedScreen = -1;
		setCurrentItem(screen, smoothScroll);
		if (!invokeListener) {
			switchedScreen = screen;
		}
	}

	public void invokeScreenSwitchListener(int screen) {
		// Recorded even when no listener is set, so getSwitchedScreenPosition stays current.
		switchedScreen = screen;
		if (mOnScreenSwitchListener != null) {
			mOnScreenSwitchListener.onScreenSwitched(screen);
		}
	}

	public int getSwitchedScreenPosition() {
		return switchedScreen;
	}

	public void setECSpeedScroller() {
		// Swaps ViewPager's private mScroller for an ECSpeedScroller built with ViewPager's static
		// sInterpolator, with its mDuration field set to 1000. Reflection failures are swallowed:
		// ViewPager then keeps its own scroller, though eScroller stays set if it was already
		// created.
		try {

			java.lang.reflect.Field mScrollerx = ViewPager.class.getDeclaredField("mScroller"); 
            mScrollerx.setAccessible(true);

            Field sInterpolatorx = ViewPager.class.getDeclaredField("sInterpolator"); 
            sInterpolatorx.setAccessible(true);
            
            mScroller = (Scroller) mScrollerx.get(this);
            mScroller.computeScrollOffset();
            
            eScroller = new ECSpeedScroller(getContext(), (Interpolator) sInterpolatorx.get(null));
            Field field = eScroller.getClass().getDeclaredField("mDuration");
            field.setAccessible(true);
            field.set(eScroller, 1000);
            
            mScrollerx.set(this, eScroller);
		} catch (NoSuchFieldException e) {

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		}
	}

	public void setOnScreenSwitchListener(
			onScreenSwitchListenerTouch onScreenSwitchListener) {
		mOnScreenSwitchListener = onScreenSwitchListener;
	}

}
