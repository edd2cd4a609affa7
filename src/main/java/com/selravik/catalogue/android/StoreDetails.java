/*
 * Shows one store's name, address, city and postcode, taken from the launching intent's extras,
 * under labels from Dictionary, and opens driving directions from the device's position. onCreate
 * builds a white action bar, fills the labels in initSetUp, then registers a network-provider
 * location listener and seeds curLat and curLng from the last known fix. The listener keeps those
 * two fields current until onDestroy removes it, and drivingDirection reads them together with the
 * store's lat and long extras.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.StoreData;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreDetails extends BaseActivity{


	JSONObject addonDefinition;
	TextView textTitle,textStoreName,textAddressLabel,textAddressName,textCityName,textPostcode; 
	TextView textNumber,textName,textAddress,textCity,textZipCode,textDirection,txtMoreInfo,txtTitleAddress,textTitleName;
	String storeName,address,city,zipCode,storeNumber,latitude,longitude,storeTitle;
	ActionBar actionBar;
	TextView actionBarText;
	JSONArray storeData = null;
	StoreData data;
	int index;
	private LocationListener myLocationListener;
	private LocationManager myLocationManager;
	/**
	 * Start coordinates for directions; they stay 0 until a last known fix or a location update
	 * arrives.
	 */
	public double curLat = 0, curLng = 0;

	/**
	 * Must run after setContentView because every lookup searches the inflated layout. Only label
	 * views receive Dictionary text here; store values are filled in later in onCreate.
	 */
	private void initSetUp(){
		textTitle=(TextView) findViewById(R.id.textTitle);
		textTitleName=(TextView) findViewById(R.id.textStoreTitle);
		
		textAddress=(TextView) findViewById(R.id.textAddressName);
		textCity=(TextView) findViewById(R.id.textCityName);
		textZipCode=(TextView) findViewById(R.id.textPostcodeName);
		textStoreName=(TextView) findViewById(R.id.textStoreName);
		textStoreName.setText(Dictionary.getWord("LABEL_LOCATER_STORENAME"));
		
		txtTitleAddress=(TextView) findViewById(R.id.txtTitleAddress);
		txtTitleAddress.setText(Dictionary.getWord("LABEL_LOCATER_ADDRESS"));
		
		textAddressLabel=(TextView) findViewById(R.id.textAddress);
		textAddressLabel.setText(Dictionary.getWord("LABEL_LOCATER_ADDRESS"));
		
		textAddressName=(TextView) findViewById(R.id.textAddressName);
		textAddressName.setText(Dictionary.getWord("LABEL_LOCATER_ADDRESS"));
		textCityName=(TextView) findViewById(R.id.textCity);
		textCityName.setText(Dictionary.getWord("LABEL_LOCATER_CITY"));

		textPostcode=(TextView) findViewById(R.id.textPostcode);
		textPostcode.setText(Dictionary.getWord("LABEL_LOCATER_ZIPCODE"));
		txtMoreInfo=(TextView) findViewById(R.id.txtMoreInfo);
		txtMoreInfo.setText(Dictionary.getWord("LABEL_MORE_INFO"));
		textDirection=(TextView) findViewById(R.id.textDirection);
		textDirection.setText(Dictionary.getWord("LABEL_LOCATER_DIRECTIONS_HERE"));
	}

	/**
	 * Builds a maps URL that starts at the current position and ends at the store, then hands it
	 * to any activity that can view it. For example, curLat 59.3, curLng 18.0, lat "59.4" and long
	 * "17.9" give saddr=59.3,18.0&daddr=59.4,17.9.
	 */
	public void drivingDirection(View target) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="+curLat+","+curLng+"&daddr="+latitude+","+longitude));
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strore_information);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		actionBar = (ActionBar)this.findViewById(R.id.actionbar);
		if(actionBar != null)
			actionBar.removeAllActions();

		setActionListIndex(RPCActionSettings.ActionGroup.STORE);
		buildActionBar(this, Boolean.valueOf(false), Boolean.valueOf(true));
		actionBar = getRPCActionBar();
		actionBar.setBackgroundColor(Color.WHITE);
		actionBar.setShadowVisibility(View.GONE);
		setActionBarPadding();
		actionBarText = (TextView) actionBar.findViewById(R.id.actionbar_title);
		actionBarText.setVisibility(View.VISIBLE);
		initSetUp();
		try{
			// Find the current location
			myLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			myLocationListener = new MyLocationListener();
			// Requests updates with a minimum of 1 ms and 1 m between them. If there is no last
			// known fix, or any call throws, the exception is caught and the coordinates keep
			// their current values.
			myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1, myLocationListener);
			curLat = myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude();
			curLng = myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude();
		}catch(Exception e){Logger.log("Error to get location values");}
		try{
			// Get the bundle from previous screen and get the selected store details
			Bundle extras = getIntent().getExtras();
			// Missing extras or a missing title go to the catch, which leaves the views as
			// initSetUp set them; the header shows the store name in upper case.
			storeName = extras.getString("title");
			city = extras.getString("city");
			address = extras.getString("address");
			zipCode = extras.getString("zipcode");
			latitude = extras.getString("lat");
			longitude = extras.getString("long");

			textTitle.setText(storeName.toUpperCase());
			textTitleName.setText(storeName);
			textAddress.setText(address);
			textCity.setText(city);
			textZipCode.setText(zipCode);
		}catch(Exception e){Logger.log("Error to get bundle values");}
	}
	
	@Override
	protected void onDestroy() {
		// Updates are removed before the base teardown, so the listener stops writing to this
		// activity.
		if(myLocationManager != null && myLocationListener != null)
			myLocationManager.removeUpdates(myLocationListener);
		super.onDestroy();
	}
	
	private void setActionBarPadding() {
		if(getOrientation()==Configuration.ORIENTATION_PORTRAIT)
			actionBar.setActionBarStyles(8);
		else
			actionBar.setActionBarStyles(4);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the action bar is refreshed and restyled for the new orientation.
		refreshActionBar(true);
		setActionBarPadding();		
	}
	
	/**
	 * A non-static inner class, so it can write the activity's curLat and curLng; the provider
	 * callbacks do nothing.
	 */
	public class MyLocationListener implements LocationListener{
	    public void onLocationChanged(Location argLocation){
	    	if(argLocation != null){
	    		curLat = argLocation.getLatitude();curLng = argLocation.getLongitude();
	    	}
	    }    
	    public void onProviderDisabled(String provider){}
	    public void onProviderEnabled(String provider){}
	    public void onStatusChanged(String provider, int status, Bundle extras){}
	}
}
