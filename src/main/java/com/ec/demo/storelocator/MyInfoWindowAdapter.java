/*
 * Builds the info balloon of the store map. getInfoWindow inflates custom_info_contents for each
 * marker, fills in the marker's title and snippet, and wires the balloon's close image so a tap
 * hides that balloon.
 */
package com.ec.demo.storelocator;

import android.app.Activity;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ec.demo.R;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.Marker;

/**
 * Info window of the Google store map: the store name and address in the custom_info_contents
 * balloon, whose close button hides the balloon.
 */
public class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private final Activity mActivity;

	public MyInfoWindowAdapter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated on every call, so each close listener hides only its own balloon;
		// the null root means no parent layout params are applied.
		View view = mActivity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		render(marker, view);
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// The map asks for contents only when getInfoWindow returns null, and getInfoWindow here
		// always returns the inflated view.
		return null;
	}

	private void render(Marker marker, final View view) {
		ImageView closeBaloon = (ImageView) view.findViewById(R.id.close_img_button);
		closeBaloon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setVisibility(View.GONE);
			}
		});
		String title = marker.getTitle();
		TextView titleUi = (TextView) view.findViewById(R.id.balloon_item_title);
		// A null title or snippet is shown as empty text.
		titleUi.setText(title != null ? new SpannableString(title) : "");

		String snippet = marker.getSnippet();
		TextView snippetUi = (TextView) view.findViewById(R.id.balloon_item_snippet);
		snippetUi.setText(snippet != null ? new SpannableString(snippet) : "");
	}
}
