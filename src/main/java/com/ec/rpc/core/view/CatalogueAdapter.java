/*
 * Supplies PagerFragment pages to a CataloguePager and keeps only the page the user has settled on
 * at high image quality. setPrimaryItem records the candidate position and attaches a click
 * handler to the current image. finishUpdate then walks the pager's children and has ensureImage
 * mark the candidate page HIGH and all others LOW. It does this only when the candidate is new and
 * matches the pager's switched screen position, or after resetPositions. State is never saved, and
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds the pages.
 */
package com.ec.rpc.core.view;

import android.content.res.Configuration;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ec.rpc.bitmap.util.ImageFetcher;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;
import com.polites.android.GestureImageView;

/**
 * Actual adapter to ensure views can be set to the ViewPager and allow the user
 * to scroll horizontally.
 */
public class CatalogueAdapter extends FragmentStatePagerAdapter {

	public enum Quality {
		HIGH, LOW
	};

	/**
	 * Carried as each page view's tag; finishUpdate reads position from it, and ensureImage
	 * compares and updates imageQuality.
	 */
	public class PageInfo {
		public Quality imageQuality = Quality.LOW;
		int position;
	}

	/**
	 * Last position promoted to HIGH; ITEM_NONE means none has been promoted yet.
	 */
	private int mPrimaryItem = ITEM_NONE;
	/**
	 * Position from the latest setPrimaryItem, consumed and reset to ITEM_NONE by finishUpdate.
	 */
	private int mNewPrimaryItem = 0;
	private static final int ITEM_NONE = -1;
	/**
	 * Set by resetPositions() and cleared by ensureImage on the first page whose quality actually
	 * changes.
	 */
	boolean resetPositions = false;

	public CatalogueAdapter() {
		super(null);
	}

	public void resetPositions() {
		// Forces the next finishUpdate to reapply image quality to all pages
		resetPositions = true;
		mPrimaryItem = ITEM_NONE;
		mNewPrimaryItem = 0;
	}

	/**
	 * Store reference to an off screen view and if the quality desired doesn't
	 * match that already being shown then apply the change
	 */
	private void ensureImage(View aPage, Quality aQuality) {
		PageInfo info = (PageInfo) aPage.getTag();

		if (info == null || info.imageQuality == aQuality) {
			Logger.log("Pager : OffScreen pos - " + info.position
					+ " Quality Not changed from " + info.imageQuality + " to "
					+ aQuality);
		} else {
			// The loop in finishUpdate already tested the flag, so clearing it here only stops
			// later updates from forcing another full pass.
			resetPositions = false;
			ZoomLayout fragment = (ZoomLayout) aPage;
			Logger.log("Pager : OffScreen pos - " + info.position
					+ " Quality changed from " + info.imageQuality + " to "
					+ aQuality);
			info.imageQuality = aQuality;
			// Hands the updated info back to the page so it is shown at the new quality.
			fragment.setView(info);
			if (aQuality == Quality.HIGH) {
				// if "High Quality" then enable logging
				fragment.canLogZoomStats = true;
			}
		}
	}

	public CatalogueAdapter(FragmentManager fm, ImageFetcher imageFetcher) {
		super(fm);
	}

	public CatalogueAdapter(FragmentManager aFragmentManager) {
		super(aFragmentManager);
	}

	@Override
	public void destroyItem(View container, int position, Object view) {
		// Both teardown steps swallow exceptions, so a failure in one does not stop the other.
		Logger.log("Pager : Destroy ViewPager Item - " + position);

		// Release any attached data from this view
		try {
			((ZoomLayout) ((PagerFragment) view).getCurrentView())
					.cancelPotentialWork();
		} catch (Exception e) {

		}
		try {
			((Fragment) view).getChildFragmentManager().beginTransaction()
					.remove(((Fragment) view)).commit();
			((Fragment) view).getFragmentManager().beginTransaction()
					.remove(((Fragment) view)).commit();
		} catch (Exception e) {
		}

		System.gc();

	}

	@Override
	public void finishUpdate(ViewGroup container) {
		Logger.log("Pager G :  finishUpdate - " + mPrimaryItem + ", "
				+ mNewPrimaryItem + ", "
				+ ((CataloguePager) container).getSwitchedScreenPosition());
		// Only move to a new item if we have called setPrimaryItem() with a new
		// item.
		if ((mNewPrimaryItem != ITEM_NONE)) {
			// Example: setPrimaryItem(3) with mPrimaryItem 2 runs the pass only if the pager's
			// switched position is also 3; mid-swipe it is skipped and the candidate is discarded
			// below until the next setPrimaryItem.
			if (((mNewPrimaryItem != mPrimaryItem) &&
					(mNewPrimaryItem == ((CataloguePager) container)
							.getSwitchedScreenPosition()))
					|| resetPositions) {
				int count = container.getChildCount();
				Logger.log("Pager G :  finishUpdate - count - " + count);

				// Set the primary page to high quality and all others to low
				// quality
				for (int i = 0; i < count; i++) {
					ViewGroup layout = (ViewGroup) container.getChildAt(i);
					if (layout != null && layout.getChildCount() > 0) {
						// The page (a ZoomLayout tagged with its PageInfo) is the fragment's view itself
						// with the support library in use, which no longer wraps fragment views.
						View v = layout instanceof ZoomLayout ? layout : (ViewGroup) layout.getChildAt(0);
						// Assumes every page view is tagged with a PageInfo.
						int pos = ((PageInfo) v.getTag()).position;
						Quality q;
						if (pos == mNewPrimaryItem) {
							q = Quality.HIGH;
							Logger.log("Pager G :  finishUpdate High - "
									+ mNewPrimaryItem);
						} else {
							q = Quality.LOW;
							Logger.log("Pager G :  finishUpdate Low - "
									+ mNewPrimaryItem);
						}
						ensureImage(v, q);
					}
				}
				// Recorded so repeated finishUpdate calls for the same page skip the pass.
				mPrimaryItem = mNewPrimaryItem;
			}
			mNewPrimaryItem = ITEM_NONE;
		}
		super.finishUpdate(container);
	}

	@Override
	public int getCount() {
		// Reports one page until the pager cells exist, so the pager always has something to show.
		if (FreeScrollView.getPager() == null
				|| FreeScrollView.getPager().cell == null) {
			return 1;
		}
		// Landscape and portrait use separate cell lists, so the count changes with orientation.
		if (FreeScrollView.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			return FreeScrollView.getPager().cell.size();
		} else {
			return FreeScrollView.getPager().portraitCells.size();
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Pages always start at LOW; finishUpdate upgrades the primary one.
		PageInfo info = new PageInfo();
		info.position = position;
		info.imageQuality = Quality.LOW;
		return PagerFragment.newInstance(info);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Builds a fresh PagerFragment with a default PageInfo instead of calling getItem.
		return PagerFragment.newInstance(new PageInfo());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		try {
			// Exposes the page's image view on the pager and attaches the click handler; any
			// exception is swallowed so that mNewPrimaryItem is still recorded.
			if ((ZoomLayout) ((PagerFragment) object).getCurrentView() != null) {
				((CataloguePager) container).mCurrentView = ((ZoomLayout) ((PagerFragment) object)
						.getCurrentView()).getImageView();
				((CataloguePager) container).mCurrentView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Logger.log("Pager - Ges : Clicked Hotspot Id - "
										+ ((GestureImageView) v)
												.getClickedHotspotId());
								// A hotspot id of -1 means no hotspot was hit, but the toolbar
								// still toggles on every click.
								if (((GestureImageView) v)
										.getClickedHotspotId() != -1) {
									FreeScrollView.hotspots
											.onClickHotspot(((GestureImageView) v)
													.getClickedHotspotId());
								}

								CataloguePager.flipFlipToolbar();
							}
						});

			}
		} catch (Exception e) {
		}
		mNewPrimaryItem = position;
	}

	@Override
	public float getPageWidth(int position) {
		return 1.0F;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public int getItemPosition(Object object) {
		// Forces the pager to treat every page as changed on a data update, so pages are recreated
		// rather than reused.
		return POSITION_NONE;
	}

}
