/*
 * Shows stores as map markers and opens a store's details page when a marker's info window is
 * tapped. onCreate builds the action bar, then asks for the map asynchronously. When the map is
 * ready, setMapData requests the store JSON through the base class's initStoreData. setUpMap posts
 * the result to the UI thread, and addMarkers creates one marker per store, recording each
 * marker's store id in markerMap. onInfoWindowClick looks the tapped marker up in markerMap and
 * passes its id to openDetailsPage. mMap stays null until the map callback fires, so onResume
 * retries the request.
 */
package com.ec.demo.storelocator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ec.demo.R;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.util.UIUtils;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.SupportMapFragment;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends MapBaseActivity implements View.OnClickListener, GoogleMap.OnInfoWindowClickListener {

	private GoogleMap mMap;
	RelativeLayout layout_back, customLayout;
	
	Marker marker;
	LatLng zoomInPoint;
	/**
	 * Links each marker created by addMarkers to the "id" field of its JSON entry, so an
	 * info-window click can be resolved back to a store; addMarkers rebuilds it on each run.
	 */
	HashMap<Marker, Integer> markerMap = new HashMap<Marker, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_map_activity);
		customLayout = (RelativeLayout) findViewById(R.id.relLayout);
		
		isNativeActivity=true;

		View customView = null;
		
		ImageView backPress;
		LayoutInflater mInflater = LayoutInflater.from(this);

		// isRTL picks the mirrored action bar layout, and Settings.useCustomActionBar picks the
		// c17 variant of either one; both variants must contain back_button, close_button and logo
		// or the lookups below throw.
		if (isRTL) {
			if (Settings.useCustomActionBar) {
				customView = mInflater.inflate(R.layout.custom_actionbar_rtl_c17, null, false);
			} else {
				customView = mInflater.inflate(R.layout.custom_actionbar_rtl, null, false);
			}
			backPress = (ImageView) customView.findViewById(R.id.back_button);

			backPress.setOnClickListener(this);
		} else {
			if (Settings.useCustomActionBar) {
				customView = mInflater.inflate(R.layout.custom_actionbar_c17, null, false);
			} else {
				customView = mInflater.inflate(R.layout.custom_actionbar, null, false);
			}
			backPress = (ImageView) customView.findViewById(R.id.back_button);
		}
		backPress.setVisibility(View.VISIBLE);

		backPress.setOnClickListener(this);
		
		ImageView closePress = (ImageView) customView.findViewById(R.id.close_button);

		closePress.setBackgroundResource(R.drawable.closebutton);

		closePress.setOnClickListener(this);

		View logo = customView.findViewById(R.id.logo);
		logo.setVisibility(View.GONE);
		
		
		// With the custom bar, the system action bar is hidden and the inflated view is pinned to
		// the top of relLayout inside a wrapper. Its height is 75 converted by UIUtils.toPix, and
		// the close button is hidden.
		if (Settings.useCustomActionBar) {
			
			hideActionBar();
			closePress.setVisibility(View.GONE);
			RelativeLayout l = new RelativeLayout(mContext);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			float scale = UIUtils.toPix(75, Application.getContext());
			Logger.log("scale value >>" + scale);
			params.height = (int) scale;
			l.addView(customView, params);
			customLayout.addView(l);

		} else {
		
			showActionBar(customView);
		}

		// Map setup is asynchronous, so markers appear later; zoomInPoint is built from the base
		// class's storeLat/storeLong without waiting for the map.
		setUpMapIfNeeded();
		
		zoomInPoint = new LatLng(storeLat, storeLong);
		
		
	}

	// Google map functions
	/*
	 * This is called from onCreate() and onResume() and ensures that the
	 * checks take place to make sure the map is there.
	 */
	private void setUpMapIfNeeded() {
		// Check if we were successful in obtaining the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
			.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					// Storing mMap first lets later setUpMapIfNeeded calls skip the request, and
					// it is needed before setMapData because addMarkers draws on it.
					mMap = googleMap;
					mMap.setMyLocationEnabled(true);
					mMap.setOnInfoWindowClickListener(MapActivity.this);
					mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(MapActivity.this));
					setMapData();
				}
			});


		}
	}
    
	 private void setMapData() {
	  initStoreData(new ProviderCallBack() {
		   @Override
		   public void setData(Object response, String contentType) {
		    try {
		     // The response is parsed from its toString(); a JSONException is swallowed, so a
		     // malformed response simply leaves the map without markers.
		     JSONArray jArray = new JSONArray(response.toString());
		     setUpMap(jArray);
		    } catch (JSONException e) {    
		    }
		   }
		   
		   @Override
		   public void onError(int code, String errorMessage) {
		    Logger.error("onError = code:" + code + ",errorMessage:"+ errorMessage);	
		   }
		  });
		 }

	@Override
	public void setUpMap(final JSONArray jArray) {
		// A null array adds nothing; marker work is posted to the UI thread whatever thread
		// delivered the data.
		if (jArray != null) {
			try {
				MapActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addMarkers(jArray);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("Error = " + e.getMessage());
			}
		}
	}

	private void addMarkers(final JSONArray jArray) {
		try {
			// Old markers and their ids are dropped before drawing, so a repeated load does not
			// duplicate markers.
			markerMap.clear();
			markerMap = new HashMap<Marker, Integer>();
			mMap.clear();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				// Coordinates arrive as strings; a missing key or unparsable number throws into
				// the empty catch, which ends the loop, so later entries get no marker.
				double latitude = Double.parseDouble(json_data.getString(KEY_LAT));
				double longitude = Double.parseDouble(json_data.getString(KEY_LONG));
				marker = mMap.addMarker(new MarkerOptions()
				.position(new LatLng(latitude, longitude))
				.title(json_data.getString(KEY_STORENAME))
				.snippet(getAddress(json_data))
				.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.marker)));

				// The entry whose "id" equals the base class's id gets the camera at zoom 14 and
				// an open info window; if several match, the last one processed wins.
				if (json_data.getInt("id") == id) {
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(latitude, longitude), 14));
					marker.showInfoWindow();
				}
				markerMap.put(marker, json_data.getInt("id"));
			}
		} catch (Exception e) {
		}
	}

	@Override protected void onResume() {
		super.onResume();
		// Only requests the map while mMap is still null; once the map is ready, resuming does not
		// reload markers.
		setUpMapIfNeeded();
	}

	@Override public void onInfoWindowClick(Marker marker) {
		try {
			// Markers absent from markerMap are ignored, and any exception from openDetailsPage is
			// swallowed.
			if (marker != null && markerMap.get(marker) != null) {
				openDetailsPage(markerMap.get(marker));
			}
		} catch (Exception e) {
		}
	}
}
