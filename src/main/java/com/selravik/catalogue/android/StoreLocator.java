/*
 * Shows stores from a remote catalogue model as pins on a Google map, with an optional "My
 * Location" marker. onCreate reads the selected store id and the current coordinates from the
 * intent extras, builds the action bar, and starts LoadAsyncTask. The task's background step fills
 * the static StoreData from a JSON array. Its post-execute step, back on the UI thread, turns
 * those entries into overlays, centres on the store whose id matches the extra, and sets the zoom.
 * The static index and data fields carry values from onCreate into the task.
 */
package com.selravik.catalogue.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.components.RPCActionBar;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.StoreData;
import com.ec.rpc.controller.mapoverlay.MyItemizedOverlay;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.log.Logger;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreLocator extends MapActivity {

	/**
	 * Boxed so that null marks coordinates never read from the extras; onPostExecute checks for
	 * null before drawing the current-location marker.
	 */
	Double currentLat,currentLng;
	ActionBar actionBar;
	TextView actionBarText;
	RPCActionBar createActionbar;
	/**
	 * Holds the "pos" extra, which onPostExecute compares against each store's parsed id, not
	 * against a list position.
	 */
	public static int index;
	public static Context mContext;
	Drawable drawable,drawable2;
	List<Overlay> mapOverlays;
	MyItemizedOverlay itemizedOverlay;
	MapView mapView;	
	/**
	 * Filled by LoadAsyncTask.doInBackground and read afterwards by onPostExecute.
	 */
	public static StoreData data;
	 JSONArray storeData = null;
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		mContext = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Sets ActionBar style
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (actionBar != null) {
			actionBar.removeAllActions();

		}
		setActionBar();
		// If the extras are missing, index falls back to 0 as getInt does and the coordinates stay
		// null.
		index = 0;
		try {
			Bundle bundle = getIntent().getExtras();
			index = bundle.getInt("pos");
			currentLat = bundle.getDouble("lat");
			currentLng = bundle.getDouble("lng");
			Logger.log(currentLat+"-"+currentLng);
		} catch (Exception e) {
			Logger.error(e.toString());
		}
		// Must be assigned before execute(), because doInBackground writes into this field
		// straight away.
		data = new StoreData();
		new LoadAsyncTask().execute();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void setActionBar() {
		// Sets ActionBar style
		createActionbar = new RPCActionBar(mContext, actionBar, -1);
		createActionbar.createActions(mContext,
				RPCActionSettings.ActionGroup.STORE);
		actionBarText = (TextView) actionBar.findViewById(R.id.actionbar_title);
		actionBarText.setVisibility(View.VISIBLE);
		actionBar.setBackgroundColor(Color.WHITE);
		setActionBarPadding();
		actionBar.setShadowVisibility(View.GONE);
	}

	/**
	 * Sets the action bar style for the current orientation.
	 */
	private void setActionBarPadding() {
		if (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			actionBar.setActionBarStyles(8);
		} else {
			actionBar.setActionBarStyles(4);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the portrait or landscape style whenever a configuration change is delivered
		// here.
		setActionBarPadding();
	}

	@Override
	public void finish() {
		super.finish();
		// Clearing the static context after finishing stops it from referring to this finished
		// activity.
		mContext = null;
	}

	private class LoadAsyncTask extends AsyncTask<Void, Void, Void> {
		private final ProgressDialog ECdialog = new ProgressDialog(StoreLocator.this);

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				try {
					// If this call fails, storeData stays null and the loop below throws. That
					// exception is caught, so the map opens with no store pins.
					storeData = BaseModel.objects("eccatalogues.AddonStoreLocator");
				} catch (Exception e) {
					Logger.log("Error to get storedata");
				}
				try {

				// Each store's fields are passed to the StoreData setters in turn. onPostExecute
				// later reads them back by index i from the getter lists, so the order of stores
				// here is the order of pins.
				for (int i=0;i<storeData.length();i++) {
	                JSONObject objects = storeData.optJSONObject(i);
	                data.setStoreId(objects.optString("id"));
	                data.setStorename(objects.optString("storename"));
	                data.setNumber(objects.optString("storenumber"));
	                data.setAddress(objects.optString("address"));
	                data.setZipcode(objects.optString("zipcode"));
	                data.setCity(objects.optString("city"));
	                data.setCountry(objects.optString("country"));
	                data.setTelephone(objects.optString("telephone"));
	                data.setSize(objects.optString("size"));
	                data.setProducts(objects.optString("products"));
	                data.setRoomSettings(objects.optString("roomsettings"));
	                data.setRealLifeHomes(objects.optString("reallifehomes"));
	                data.setCashlanes(objects.optString("cashlanes"));
	                data.setRestaurantSeating(objects.optString("restaurantseating"));
	                data.setCoworkers(objects.optString("coworkers"));
	                data.setParkingspaces(objects.optString("parkingspaces"));
	                data.setVisitors(objects.optString("visitors"));
	                data.setOpeningdate(objects.optString("openingdate"));
	                data.setRelocationDate(objects.optString("relocationdate"));
	                data.setOpeningyear(objects.optString("openingyear"));
	                // optDouble gives NaN for a missing or non-numeric value, and (int)(NaN * 1E6)
	                // is 0, so such a store is pinned at latitude or longitude 0.
	                data.setLatitude(objects.optDouble("latitude"));
	                data.setLongtitude(objects.optDouble("longitude"));
	            }
				} catch (Exception e) {
					Logger.error(e.toString());
				}

				Button btnBack = (Button) findViewById(R.id.back);

				// add button listener
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

			} catch (Exception e) {
				Log.d("Exception in Async Task", "error " + e);
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {

		            mapView = (MapView) findViewById(R.id.mapView);
		            mapView.setBuiltInZoomControls(true);
		            mapOverlays = mapView.getOverlays();
		            drawable = getResources().getDrawable(R.drawable.ic_icon_map_pin);
		            itemizedOverlay = new MyItemizedOverlay(drawable, mapView);
		            GeoPoint point[] = new GeoPoint[data.getCountry().size()];
		            MapController mc = mapView.getController();
		            for(int i=0;i<data.getLatitude().size();i++){
		                double lati = data.getLatitude().get(i);
		                double longi = data.getlongtitude().get(i);
		                // GeoPoint takes integer microdegrees. For example, latitude 59.3293
		                // becomes (int) 59329300.0 = 59329300, and any digits beyond six decimal
		                // places are truncated toward zero.
		                point[i] = new GeoPoint((int) (lati * 1E6), (int) (longi * 1E6));
		                OverlayItem overlayItem = new OverlayItem(point[i], data.getStorename().get(i),data.getAddress().get(i)+","+data.getCity().get(i)+","+data.getZipcode().get(i));
		                itemizedOverlay.addOverlay(overlayItem);
		                // parseInt throws on a non-numeric id. The outer catch then logs it, and
		                // no store pins are shown, because overlays are attached to the map only
		                // after the loop.
		                int sId = Integer.parseInt(data.getStoreId().get(i));
		                // The store whose id equals the "pos" extra is animated to and passed to
		                // onTap with its position i in itemizedOverlay.
		                if(index == sId){
		                mc.animateTo(point[i]);
		                itemizedOverlay.onTap(i);
		                }
		                }
		            //Current Location
		            Drawable drawable2= getResources().getDrawable(R.drawable.marker_current);
		            MyItemizedOverlay itemizedOverlay2=new MyItemizedOverlay(drawable2, mapView);
		            // currentLat and currentLng are unboxed here, so the marker is only added when
		            // they were set from the intent extras.
		            if (currentLat != null && currentLng != null) {
		            GeoPoint point2 = new GeoPoint((int) (currentLat * 1E6), (int) (currentLng * 1E6));
		            OverlayItem overlayItem2 = new OverlayItem(point2, "My Location", "My Location");
		            itemizedOverlay2.addOverlay(overlayItem2);
		            // The current-location overlay goes into the overlay list before the store
		            // overlay, so the store pins are drawn after it.
		            mapOverlays.add(itemizedOverlay2);
		            }
		            mapOverlays.add(itemizedOverlay);
		            // Set on every run, whether or not any store matched the index.
		            mc.setZoom(10);

			} catch (Exception e) {
				Logger.error("Map Error"+e.toString());
			}
	                
			}

	}
}
