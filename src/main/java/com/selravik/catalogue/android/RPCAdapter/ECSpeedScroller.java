package com.selravik.catalogue.android.RPCAdapter;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The catalogue pager's scroller: every page turn takes mDuration milliseconds, whatever
 * duration the pager asks for. CataloguePager sets mDuration through reflection, so the field
 * must stay declared here under this name.
 */
public class ECSpeedScroller extends Scroller {

	private int mDuration = 600;

	public ECSpeedScroller(Context context) {
		super(context);
	}

	public ECSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
