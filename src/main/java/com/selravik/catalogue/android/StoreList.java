/*
 * Finds the device's position, works out its country, and lists the client's stores in that
 * country sorted by distance, or opens one store's map directly when started with extras. onCreate
 * takes the last known fix from the network or GPS provider. listScore turns that fix into a
 * country code through the platform Geocoder, or else through LoadGeoLocationAsyncTask and
 * getLocationInfo. loadView then asks the store locator model to filter by client and country, and
 * the model calls back onLoad. onLoad starts LoaderAsyncTask, which computes distances with
 * calcDist, fills four static parallel lists kept aligned by sortArrayList, and binds TocAdapter,
 * while failures in these steps end in alertNoStore.
 */
package com.selravik.catalogue.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.components.FeedBack;
import com.ec.rpc.components.RPCActionBar;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.StoreData;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class list将显示有关信息.
 * 
 * 
 */
public class StoreList extends ListActivity {

	/**
	 * Device position in degrees, set from the last known fix in onCreate and refreshed by
	 * MyLocationListener; used for geocoding, for distances and as the extras sent to StoreLocator
	 * from the list.
	 */
	public double latitude = 0.0;
	public double longitude = 0.0;
	/**
	 * Becomes 1 once LoaderAsyncTask keeps any store; if it is still 0 after the scan, the
	 * no-store alert is shown.
	 */
	int storesFound = 0;
	boolean canGetLocation = false;
	public boolean networkEnabled = false;
	public boolean gpsEnabled = false;
	private LocationManager myLocationManager;
	private LocationListener myLocationListener;
	Location location;
	AnimationDrawable animation;
	ImageView loading;
	public String countryName;

	String locale = null;
	public int pos = 0;
	/**
	 * ISO country code from geocoding; TocAdapter shows miles only when it equals "US" and
	 * kilometres otherwise.
	 */
	private String detectedCountryCode = "";
	StoreData data;
	ActionBar actionBar;
	private TocAdapter adap;

	String countryname, storeno;
	/**
	 * Parallel lists where index i in each describes the same store, so any reordering must swap
	 * all four together, as sortArrayList does; being static, they are shared by every instance of
	 * the activity.
	 */
	static ArrayList<String> storeId, storeName, storeInMiles;
	static ArrayList<Double> storeDist;
	String rowStoreName;
	TextView actionBarText;
	RPCActionBar createActionbar;
	/**
	 * True while the no-store dialog is showing; LoaderAsyncTask skips the feedback survey when it
	 * is set.
	 */
	private Boolean isNoStoreAlertOpen = false;
	Double latt;
	Double langg;
	CustomDialog dialogue;
	/**
	 * Set when the launching intent carries extras; the country then comes from the "locale"
	 * extra, and after loading the activity opens StoreLocator for the "storenumber" store instead
	 * of showing the list.
	 */
	Boolean isMapHotspot = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_main_list);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			countryname = extras.getString("locale");
			storeno = extras.getString("storenumber");
			isMapHotspot = true;
		}

		Logger.log("country name :" + countryname);
		Logger.log("Store number :" + storeno);

		loading = (ImageView) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		animation = ECAnimation.startAnimation(StoreList.this);
		animation.setOneShot(false);
		loading.setBackgroundDrawable(animation);
		// Starting the animation is posted to the view's queue rather than called directly, so
		// Starter runs it after the view has been laid out.
		loading.post(new Starter());

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (actionBar != null)
			actionBar.removeAllActions();
		setActionBar();

		myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		myLocationListener = new MyLocationListener();
		networkEnabled = myLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		gpsEnabled = myLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		try {

			if (!networkEnabled && !gpsEnabled)
				alertNoStore(Dictionary.getWord("LABEL_LOCATER_LOCATION_NOTDETECTED"));
			else {
				// The network provider wins when both are enabled; updates every 1 ms and 1 m keep
				// latitude and longitude current until onDestroy removes the listener.
				if (networkEnabled) {
					myLocationManager
							.requestLocationUpdates(
									LocationManager.NETWORK_PROVIDER, 1, 1,
									myLocationListener);
					location = myLocationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} else if (gpsEnabled) {
					myLocationManager
							.requestLocationUpdates(
									LocationManager.GPS_PROVIDER, 1, 1,
									myLocationListener);
					location = myLocationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}

				// Only an already known fix starts the search; if the provider has none yet, the
				// alert is shown even though updates were requested.
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();

					listScore();
				} else
					alertNoStore(Dictionary.getWord("LABEL_LOCATER_LOCATION_NOTDETECTED"));
			}
		} catch (Exception e) {
			alertNoStore(Dictionary.getWord("LABEL_LOCATER_LOCATION_NOTDETECTED"));
		}

	}

	/**
	 * Resolves the country from the current coordinates, asking the platform Geocoder for a single
	 * address. If the service is absent or throws, the lookup falls back to the web task, which
	 * calls loadView itself. An empty result from a working Geocoder goes straight to the alert
	 * with no fallback.
	 */
	private void listScore() throws IOException {
		final Geocoder gCoder = new Geocoder(getApplicationContext(),
				Locale.getDefault());
		final boolean isGECodeServicePresent = Geocoder.isPresent();
		if (isGECodeServicePresent) {
			Logger.log("Geocoder Service is Present");
			ArrayList<Address> addresses = null;
			try {
				addresses = (ArrayList<Address>) gCoder.getFromLocation(
						latitude, longitude, 1);
			} catch (Exception e) {
				Logger.log("Geocoder Service is Present but not fetch the locations from GeoCoder");
				new LoadGeoLocationAsyncTask().execute();
				return;
			}
			if (null != addresses && addresses.size() > 0) {
				Logger.log("address : " + addresses.toString());
				locale = addresses.get(0).getCountryCode();
				countryName = addresses.get(0).getCountryName();
				detectedCountryCode = locale;
				loadView();
			} else
				alertNoStore(Dictionary.getWord("LABEL_LOCATER_LOCATION_NOTDETECTED"));
		} else {
			Logger.log("Geocoder Service is not Present");
			new LoadGeoLocationAsyncTask().execute();
		}

	}

	/**
	 * Requests the stores for the detected country. The filter string is
	 * "client=<clientId>,country__code=<code>", for example "client=7,country__code=SE" for client
	 * 7 and code SE. The result arrives asynchronously through CallbackProxy, which calls onLoad
	 * on this activity by name. A missing or empty locale shows the location alert instead.
	 */
	private void loadView() {
		boolean isdbError = false;

		try {

			if (locale != null && locale.length() > 0) {

				DeleteQueryCache deleteStoreLocator = new DeleteQueryCache();
				deleteStoreLocator.deleteStore();

				try {

					isdbError = false;
					String local = locale;

					// In map-hotspot mode the intent's country replaces the detected one, but a
					// detected code is still needed to reach this point.
					if (isMapHotspot)
						local = countryname;

					BaseModel addonStoreLocator = new BaseModel("eccatalogues.AddonStoreLocator", "AddonStoreLocator");
					Hashtable<String, String> filterParams = new Hashtable<String, String>();
					filterParams.put("f", "client=" + Settings.clientId + ",country__code=" + local);
					filterParams.put("r", "Country");
					addonStoreLocator.filter(filterParams, new CallbackProxy(this, "onLoad"));

					
				} catch (JSONException e) {
					isdbError = true;
					Logger.log("Error when reading data from AddonStoreLocator "	+ e.getStackTrace());
				}

			} else {
				alertNoStore(Dictionary.getWord("LABEL_LOCATER_LOCATION_NOTDETECTED"));
				Logger.log(" LOCATER_LOCATION_NOTDETECTED");
			}

		} catch (Exception e) {
			isdbError = true;
			Logger.error("Error Creatimg Arraylist :" + e.toString());
		}

		// An error from either catch shows the message under the LABEL_LOCATER_NOIKEA key rather
		// than the location-not-detected one.
		if (isdbError) {
			alertNoStore(Dictionary.getWord("LABEL_LOCATER_NOIKEA"));
		}

	}

	private void setActionBar() {
		createActionbar = new RPCActionBar(this, actionBar, -1);
		createActionbar.createActions(this, RPCActionSettings.ActionGroup.STORE);

		actionBarText = (TextView) actionBar.findViewById(R.id.actionbar_title);
		actionBarText.setVisibility(View.VISIBLE);
		actionBar.setBackgroundColor(Color.WHITE);
		actionBar.setShadowVisibility(View.GONE);

		setActionBarPadding();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets the action bar style for the device orientation
	 */
	private void setActionBarPadding() {
		if (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			actionBar.setActionBarStyles(8);
		else
			actionBar.setActionBarStyles(4);
	}

	class Starter implements Runnable {
		public void run() {
			animation.start();
		}
	}

	/**
	 * doInBackground does nothing, so all the work runs in onPostExecute on the UI thread; the
	 * task only defers that work to a later turn of the main thread.
	 */
	private class LoaderAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {

				data = new StoreData();

				int clientId, countryId;

				Hashtable<String, String> addonFiltersCritaria = new Hashtable<String, String>();

				// The lists are recreated on every run, so results from an earlier load never mix
				// with the new ones.
				storeDist = new ArrayList<Double>();
				storeId = new ArrayList<String>();
				storeName = new ArrayList<String>();
				storeInMiles = new ArrayList<String>();

				String loc = locale;
				if (isMapHotspot)
					loc = countryname;

				// The country record is looked up by its code; its id and client id decide which
				// store rows are kept.
				JSONObject model = BaseModel.objectForId("eccatalogues.Country",loc, "code");

				clientId = model.getInt("client_id");
				countryId = model.getInt("id");

				
				JSONArray addonFilters = BaseModel.objects("eccatalogues.AddonStoreLocator"); 			
				
				for(int k=0;k<addonFilters.length();k++){
					JSONObject addonDefinition = addonFilters.optJSONObject(k);
					
					// The client test compares the country's client with the app's configured
					// client, so when the two differ no store is kept at all.
					if ((addonDefinition.optInt("country_id") == countryId) && (clientId == Settings.clientId)) {
						// read latitude and longitude values
						String latitute = addonDefinition.optString("latitude");
						String langitute = addonDefinition.optString("longitude");

						// A row with empty coordinates is skipped; a parse failure is logged and
						// skips only that one store.
						if(latitute != null && langitute != null){							
							try {
								if(latitute.length() > 0 && langitute.length() > 0){
									Double lat = Double.parseDouble(latitute);
									Double lng = Double.parseDouble(langitute);

									String ismiles = addonDefinition.optString("unit");

									// Distance from the device in miles, already rounded to two
									// decimals by calcDist.
									double distance = calcDist(latitude, longitude, lat,	lng);
									storeName.add(addonDefinition.optString("storename"));
									storeId.add(addonDefinition.optString("id"));
									storeDist.add(distance);
									storeInMiles.add(ismiles);
									storesFound = 1;
								}							
							}catch(Exception e) {
								Logger.error("Error while gettting lang,lati values",e); 
							}
							
						}
												
					}
				}
										
					if (storesFound == 0)
						alertNoStore(Dictionary.getWord("LABEL_LOCATER_NOIKEA"));
					else {
						if (!isMapHotspot) {
							adap = new TocAdapter(getApplicationContext());
							sortArrayList();
							setListAdapter(adap);
						} else {
							try {
								// Hotspot path: the store is found by its storenumber, and its own
								// id and coordinates are passed to StoreLocator before this
								// activity finishes.
								JSONObject model1 =	BaseModel.objectForId("eccatalogues.AddonStoreLocator",Integer.parseInt(storeno), "storenumber");

								int storeId=model1.getInt("id");
								Double lat=Double.parseDouble(model1.optString("latitude"));
								Double lng=Double.parseDouble(model1.optString("longitude"));
								Intent i = new Intent(	getApplicationContext(), StoreLocator.class);
								Bundle bundle = new Bundle();
								bundle.putInt("pos", storeId);
								bundle.putDouble("lat", lat);
								bundle.putDouble("lng", lng);

								Logger.log("latitute value :" + lat);
								Logger.log("longitute value :" + lng);

								i.putExtras(bundle);
								startActivity(i);
								StoreList.this.finish();
							} catch (Exception ie) {
								Log.d("Exception in Async Task", "error "
										+ ie);
								alertNoStore(Dictionary.getWord("LABEL_LOCATER_NOIKEA"));
							}
						}
					}
				
			} catch (Exception e) {
				alertNoStore(Dictionary.getWord("LABEL_LOCATER_NOIKEA"));
				Logger.error("Error while showing store list ", e);
			}

			// The spinner is hidden whatever happened above; the survey is offered only when the
			// no-store dialog is not open.
			loading.setVisibility(View.GONE);
			if (!isNoStoreAlertOpen) {
				FeedBack.showAlertDialogue(StoreList.this, FeedBack.Type.SURVEY);
			}

		}
	}

	// Alerts for no stores available.
	private void alertNoStore(String msg) {
		// With a network connection this shows a dialog that cannot be cancelled, and its only
		// button finishes the activity; without a connection, ViewManager's no-network alert takes
		// over.
		if (SystemUtils.isNetworkConected()) {
			loading.setVisibility(View.GONE);

			dialogue = new CustomDialog(this, Dictionary.getWord("TITLE_CATALOGUE"), msg, false);
			// override the ok button click listener and perform your action
			dialogue.setOkButtonClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogue.dismiss();
					finish();
					isNoStoreAlertOpen = false;
				}
			});
			dialogue.show();
			dialogue.setDialogCancelable(false);
			isNoStoreAlertOpen = true;
			dialogue.setCancelButtonVisible(View.INVISIBLE);
			dialogue.setOkCaption(Dictionary.getWord("LABEL_DOWNLOAD_OK"));

		} else {
			ViewManager.alertNoNetworkNFinishActivity(this);
		}

	}

	// Sorting the Arraylist
	private static void sortArrayList() {
		int i;
		boolean swapped = true;

		while (swapped) {
			swapped = false;

			for (i = 0; i < storeDist.size() - 1; i++) {
				if (storeDist.get(i) > storeDist.get(i + 1)) {

					Double temp = storeDist.get(i);
					Logger.log("temp" + temp);
					storeDist.set(i, storeDist.get(i + 1));
					storeDist.set(i + 1, temp);

					String temp1 = storeInMiles.get(i);
					Logger.log("miles or Km" + temp1);
					storeInMiles.set(i, storeInMiles.get(i + 1));
					storeInMiles.set(i + 1, temp1);

					String temp2 = storeId.get(i);
					Logger.log("store_id value" + temp2);
					storeId.set(i, storeId.get(i + 1));
					storeId.set(i + 1, temp2);

					String temp3 = storeName.get(i);
					Logger.log("store_id value" + temp3);
					storeName.set(i, storeName.get(i + 1));
					storeName.set(i + 1, temp3);

					swapped = true;
				}
			}
		}
	}

	// Calculation of distance.
	public static double calcDist(Double latitude1, Double longitude1,
			Double lat2, Double long2) {
		// radius of earth in Miles
		double earthRadius = 3958.75;

		// Haversine formula: a is the squared half-chord between the points and c is the angular
		// distance in radians, so multiplying by the radius gives miles. From (0,0) to (0,1), dLon
		// is 0.017453, c is 0.017453, and dist is 3958.75 × 0.017453 ≈ 69.09.
		double dLat = Math.toRadians(lat2 - latitude1);
		double dLon = Math.toRadians(long2 - longitude1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(latitude1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2)
				* Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;

		DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

		// Rounds to at most two decimals. US symbols give ASCII digits and a dot as the decimal
		// separator, which parseDouble accepts. For example, 3.14159 gives "3.14", then 3.14.
		String temp = String.format("%s", twoDForm.format(dist)).replace(",",
				".");

		return Double.parseDouble("" + Double.parseDouble(temp));
	}

	@Override
	protected void onListItemClick(ListView l, final View v, int position,
			long id) {
		try {
			super.onListItemClick(l, v, position, id);

			// position indexes the sorted lists, so storeId.get(position) is the clicked row's
			// store; the id is parsed to an int for StoreLocator's "pos" extra, and a non-numeric
			// id is only logged.
			pos = Integer.parseInt(storeId.get(position));
			loading.setVisibility(View.VISIBLE);

			new LoadAsyncTask().execute();

		} catch (Exception e) {
			Logger.error("Store onlistitemclick error");
		}

	}

	public class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location argLocation) {
			// Null fixes are ignored; a new fix only updates the fields and does not reload the
			// list.
			if (argLocation != null) {
				latitude = argLocation.getLatitude();
				longitude = argLocation.getLongitude();
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	private class LoadGeoLocationAsyncTask extends
			AsyncTask<Void, Void, Void> {
		ArrayList<String> locationInfo;

		/**
		 * Runs the web lookup off the main thread; onPostExecute needs at least two entries, the
		 * code and the name. Otherwise locale keeps its earlier value, and loadView alerts if that
		 * value is still null or empty.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				loading.setVisibility(View.VISIBLE);

				locationInfo = getLocationInfo();

			} catch (Exception ie) {
				Log.d("Exception in LoadGeoLocationAsyncTask", "error " + ie);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (locationInfo != null && locationInfo.size() > 1) {
				locale = locationInfo.get(0);
				countryName = locationInfo.get(1);
				detectedCountryCode = locale;
			}
			loading.setVisibility(View.GONE);
			loadView();
		}
	}

	private class LoadAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// Sends the device's own position together with the chosen store id, unlike the
				// hotspot path, which sends the store's coordinates.
				Intent i = new Intent(getApplicationContext(), StoreLocator.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pos", pos);
				bundle.putDouble("lat", latitude);
				bundle.putDouble("lng", longitude);

				i.putExtras(bundle);
				startActivity(i);

			} catch (Exception ie) {
				Log.d("Exception in Async Task", "error " + ie);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows are drawn straight from the static lists, and the row count comes from storeId.
	 */
	public class TocAdapter extends BaseAdapter {

		Cursor cursor;
		private LayoutInflater mInflater;
		private Context context;

		
		class ViewHolder {
			TextView textLine;
			TextView textColor;
			TextView txtDist;
		}

		public TocAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return storeId.size();
		}

		public Object getItem(int position) {
			return data.getStorename().get(position);
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				// The right-to-left layout is used when ViewManager.isRtl is set; the holder keeps
				// found views so recycled rows skip findViewById.
				if (ViewManager.isRtl)
					convertView = mInflater.inflate(R.layout.map_list_adapter_rtl, null);
				else
					convertView = mInflater.inflate(R.layout.map_list_adapter,null);

				holder = new ViewHolder();

				holder.textLine = (TextView) convertView.findViewById(R.id.textLine);
				holder.txtDist = (TextView) convertView.findViewById(R.id.distance);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Populate the text
			rowStoreName = storeName.get(position);

			// Html.fromHtml renders the store name in bold.
			holder.textLine.setText(Html.fromHtml("<b>" + rowStoreName	+ "</b>"));

			// Distance is shown only when a country name is known. For the US it appears in miles
			// with up to two decimals; otherwise it is converted to kilometres and truncated
			// toward zero, so 3.14 mi × 1.609344 ≈ 5.05 shows as 5.
			if (countryName != null) {
				Logger.log("countryName: " + detectedCountryCode);

				if (detectedCountryCode.equalsIgnoreCase("US")) {
					holder.txtDist.setText(Math.abs(storeDist.get(position))
							+ Dictionary.getWord("LABEL_DISTANCE_STORE"));
				} else {
					double toKiloMeters = storeDist.get(position) * 1.60934400f;
					int inKiloMeter = (int) toKiloMeters;

					holder.txtDist.setText(Math.abs(inKiloMeter)
							+ Dictionary.getWord("LABEL_LOCATER_DISTANCE"));
				}
			}

			return convertView;
		}

	}

	@Override
	public void onDestroy() {

		// Location updates are stopped before teardown so the listener does not outlive the
		// activity.
		if (myLocationManager != null)
			myLocationManager.removeUpdates(myLocationListener);
		super.onDestroy();
		finish();
		System.gc();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * Rounds half up to i decimal places through BigDecimal, so 1.25 with i = 1 gives 1.3.
	 */
	public double truncateDouble(double inKiloMeter, int i) {
		return new BigDecimal(inKiloMeter)
				.setScale(i, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Target of the CallbackProxy set up in loadView; the result argument is not used, because
	 * LoaderAsyncTask reads the stores again through BaseModel.
	 */
	public void onLoad(Object result) throws Exception {
		loading.setVisibility(View.GONE);
		new LoaderAsyncTask().execute();
	}

	/**
	 * Reverse-geocodes latitude and longitude over HTTP and reads the body byte by byte as
	 * characters. Only the first result's address_components are scanned, and a component whose
	 * first type is "country" yields [short_name, long_name], such as ["SE", "Sweden"]; a later
	 * match replaces an earlier one. Returns null on a non-200 status or on errors before the list
	 * exists, and an empty list when no country component is found.
	 */
	private ArrayList<String> getLocationInfo() {
		String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
				+ latitude + "," + longitude + "&sensor=false";
		HttpGet httpGet = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		ArrayList<String> arrDecodedValues = null;
		try {
			response = client.execute(httpGet);
			int b;
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				while ((b = stream.read()) != -1) {
					stringBuilder.append((char) b);
				}
				stream.close();
			} else {
				return arrDecodedValues;
			}
			JSONObject jsonObject = new JSONObject(stringBuilder.toString());
			arrDecodedValues = new ArrayList<String>();
			JSONArray array = ((JSONArray) jsonObject.get("results"));
			JSONObject addressObject = array.getJSONObject(0);
			JSONArray addrComp = addressObject.getJSONArray(
					"address_components");
			if (addrComp != null && addrComp.length() > 0) {
				for (int j = 0; j < addrComp.length(); j++) {
					String value = null;
					JSONArray typeArray = ((JSONArray) ((JSONObject) addrComp
							.get(j)).get("types"));
					if (typeArray.length() > 0) {
						value = ((JSONArray) ((JSONObject) addrComp.get(j))
								.get("types")).getString(0);
						if (value.compareTo("country") == 0) {
							arrDecodedValues.clear();
							arrDecodedValues
									.add(((JSONObject) addrComp.get(j))
											.getString("short_name"));
							arrDecodedValues.add(((JSONObject) addrComp
									.get(j)).getString("long_name"));
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.error("Error ", e);
		} catch (Exception e) {
			Logger.error("Error ", e);
		} finally {
			// The client's connection manager is shut down on every path, including the early
			// return for a non-200 status.
			client.getConnectionManager().shutdown();
		}
		return arrDecodedValues;
	}

}
