// Stand-in for the old Google Maps add-on (com.google.android.maps, no longer served): no map tiles;
// it keeps the centre, zoom level and overlays it is given and draws the overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoomLevel = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	/** The stand-in has no zoom buttons to show. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	void setMapCenter(GeoPoint point) {
		mCenter = point;
		invalidate();
	}

	/** Zoom levels run from 1 to 21; returns the level set. */
	int setZoomLevel(int level) {
		mZoomLevel = Math.max(1, Math.min(21, level));
		invalidate();
		return mZoomLevel;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false);
		}
	}
}
