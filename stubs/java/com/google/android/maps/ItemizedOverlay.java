// Stand-in for the old Google Maps add-on (com.google.android.maps, no longer served): an overlay of marked items.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	protected final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();
	private int mFocused = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its centre is on the point. */
	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through size() and createItem(). */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
		mFocused = -1;
	}

	public Item getItem(int position) {
		return mItems.get(position);
	}

	public Item getFocus() {
		return mFocused >= 0 && mFocused < mItems.size() ? mItems.get(mFocused) : null;
	}

	public void setFocus(Item item) {
		mFocused = mItems.indexOf(item);
	}

	/** The item at index was tapped: it gets the focus. */
	protected boolean onTap(int index) {
		if (index < 0 || index >= mItems.size()) {
			return false;
		}
		mFocused = index;
		return true;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getPoint().equals(point)) {
				return onTap(i);
			}
		}
		return false;
	}
}
