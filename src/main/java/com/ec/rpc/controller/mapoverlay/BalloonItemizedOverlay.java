package com.ec.rpc.controller.mapoverlay;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay that shows a balloon with the title and snippet of the tapped item over the
 * map. Tapping the balloon reports the item through onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mapView;
	private TextView balloonView;
	private int balloonIndex = -1;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	/**
	 * Shows the balloon of the item at index, in place of any balloon shown before.
	 */
	@Override
	public boolean onTap(int index) {
		super.onTap(index);
		Item item = getItem(index);
		balloonIndex = index;
		if (balloonView == null) {
			balloonView = new TextView(mapView.getContext());
			balloonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (balloonIndex >= 0) {
						onBalloonTap(balloonIndex, getItem(balloonIndex));
					}
				}
			});
			mapView.addView(balloonView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		balloonView.setText(item.getSnippet() == null ? item.getTitle() : item.getTitle() + "\n" + item.getSnippet());
		balloonView.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * Called when the balloon of the item at index is tapped; returns whether the tap was handled.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}
}
