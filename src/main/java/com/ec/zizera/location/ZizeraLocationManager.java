/*
 * Keeps one process-wide record of the device's latitude and longitude. It is seeded from the last
 * known network or GPS fix and then updated by listener callbacks that run on a background looper
 * thread. Callers read the coordinates, check whether a fix exists, get the distance to a
 * destination in kilometres or miles, or look up the country of the current position. Country
 * lookup tries the platform Geocoder first, falls back to the Google Geocoding web service, and
 * reports through an IServiceCallBack. The volatile fields are written by the looper thread and
 * read by callers; removeListeners tears everything down and clears the singleton.
 */
package com.ec.zizera.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZLocationNotFoundException;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.MapEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.ui.services.IServiceCallBack;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraLocationManager {

    /**
     * Created lazily by getInstance and set back to null by removeListeners, so the next
     * getInstance builds a new instance and runs init again.
     */
    private static ZizeraLocationManager mInstance;
    private final Context mContext;
    /**
     * Set by init and updateLocations from the provider state, and flipped by the listener
     * callbacks; volatile because those callbacks run on the looper thread.
     */
    volatile boolean isGPSEnabled = false;
    volatile boolean isNetworkEnabled = false;
    /**
     * Set to true by setLocationListener and updateLocations and never cleared here, so it does
     * not reflect whether any provider is enabled.
     */
    boolean canGetLocation = false;
    /**
     * -1 means no fix has been stored yet; reset sets both to 0 instead.
     */
    volatile double mLatitude = -1, mLongitude = -1;
    GPSLocationListener gpsLocationListener = null;
    NetworkLocationListener networkLocationListener = null;
    Geocoder geoCoder;
    boolean isListenersAttached = false;
    /**
     * Static flags for whether the device has each provider at all, enabled or not;
     * removeListeners clears them.
     */
    private static boolean hasNetworkProvider = false;
    private static boolean hasGpsProvider = false;
    /**
     * Holds the result of the most recent isLocationFixed call.
     */
    private boolean isLocationFixed;
    //The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    //The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 2;
    /**
     * Record whether each provider has supplied a position; isLocationFixed combines them with the
     * enabled flags.
     */
    private volatile boolean isLocationFixedByNetwork = false;
    private volatile boolean isLocationFixedByGPS = false;
    /**
     * Country code from the last successful region lookup; null until one succeeds.
     */
    private String deviceRegionCode;
    /**
     * When set, it is used instead of the application context to build the settings dialog.
     */
    public Activity activity;
    /**
     * Looper of the current listener thread. It is written on that thread and quit from other
     * threads, hence volatile.
     */
    private volatile Looper updateLooper;

    /**
     * Synchronized, so callers that race on first use get the same instance; the first call also
     * registers listeners through init.
     */
    public static synchronized ZizeraLocationManager getInstance() {
        if (mInstance == null) {
            mInstance = new ZizeraLocationManager();

        }
        return mInstance;
    }

    protected LocationManager locationManager;

    private ZizeraLocationManager() {
        mContext = ZizeraApplication.getContext();

        init();
    }

    /**
     * Runs from the constructor and again from either listener's onProviderEnabled. It reads which
     * providers exist and are enabled, restarts the listener thread, then seeds the coordinates.
     * Any exception is only logged, so the instance can be left without listeners.
     */
    public void init() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            geoCoder = new Geocoder(mContext);
            // Presence is checked apart from enablement because requesting updates for a provider
            // the device lacks is not possible.
            hasNetworkProvider = locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
            hasGpsProvider = locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);

            if (locationManager != null && hasGpsProvider) {
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            if (locationManager != null && hasNetworkProvider) {
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }


            // updateLocations runs on the calling thread while the new listener thread starts, so
            // the seeded position and early callbacks may write the coordinates in either order.
            if (locationManager != null) {
                setLocationListener();
                isListenersAttached = true;
                updateLocations();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // Prints -1 for both values when neither a cached fix nor a callback has supplied a
        // position.
        Logger.log("LM_Current Lat value ==> Value --" + mLatitude + "  " + mLongitude);
    }

    /**
     * Only the coordinates change; the fix flags stay as they are, so isLocationFixed keeps its
     * answer.
     */
    public void reset() {
        mLatitude = 0;
        mLongitude = 0;
    }

    /**
     * Listener objects are created once and reused across calls. A previous registration is
     * removed and its looper quit before a new thread registers again. Exceptions here are
     * swallowed.
     */
    private void setLocationListener() {

        try {
            canGetLocation = true;

            // A listener exists only for a provider the device has, and the thread below registers
            // only listeners that exist.
            if (networkLocationListener == null && hasNetworkProvider) {
                networkLocationListener = new NetworkLocationListener();
            }
            if (gpsLocationListener == null && hasGpsProvider) {
                gpsLocationListener = new GPSLocationListener();
            }

            // updateLooper is non-null only after an earlier listener thread has run far enough to
            // store it.
            if (updateLooper != null) {
                if (networkLocationListener != null) {
                    locationManager.removeUpdates(networkLocationListener);
                }
                if (gpsLocationListener != null) {
                    locationManager.removeUpdates(gpsLocationListener);
                }
                updateLooper.quit();
            }
            // Register the listeners on a background thread with its own looper
            Thread t = new Thread(new Runnable() {
                // Listener callbacks are delivered on this thread's looper, not on the caller's
                // thread, so the fields they write are read from other threads. Looper.loop() does
                // not return while the looper runs, so each call to setLocationListener quits the
                // previous thread's looper before starting a new one.
                public void run() {
                    Looper.prepare();
                    updateLooper = Looper.myLooper();
                    if (networkLocationListener != null && hasNetworkProvider) {
                        // Updates are requested at most every 2000 ms and for moves of at least 10
                        // m; callbacks are delivered on this thread's looper.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, networkLocationListener, Looper.myLooper());
                        Logger.log("LM_Network Enabled Network Enabled");
                    }
                    if (gpsLocationListener != null && hasGpsProvider) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, gpsLocationListener, Looper.myLooper());
                        Logger.log("LM_GPS Enabled GPS Enabled");
                    }
                    // Blocks here, handling callbacks, until the looper is quit.
                    Looper.loop();
                }
            });
            t.start();
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the enabled flags and seeds the coordinates from the platform's cached fixes.
     * Network comes first; GPS is read only when the network gave nothing. For example, with both
     * enabled and a cached network fix, GPS is not queried and isLocationFixedByGPS keeps its old
     * value.
     */
    private void updateLocations() {
        Location location = null;
        try {

            Logger.log("updateLocations start...");
            canGetLocation = true;

            if (locationManager != null && hasGpsProvider) {
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            if (locationManager != null && hasNetworkProvider) {
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }

            // Prefer the last known network location, fall back to GPS
            if (isNetworkEnabled && locationManager != null) {
                // Returns null when the platform has no cached fix for this provider.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    mLatitude = location.getLatitude();
                    mLongitude = location.getLongitude();
                    isLocationFixedByNetwork = true;
                } else {
                    isLocationFixedByNetwork = false;
                }
            }
            if (isGPSEnabled && locationManager != null) {
                // Also skipped when the network flag is still true from an earlier fix, even if
                // the network is now disabled and location is null.
                if (location == null && !isLocationFixedByNetwork) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        mLatitude = location.getLatitude();
                        mLongitude = location.getLongitude();
                        isLocationFixedByGPS = true;
                    } else {
                        isLocationFixedByGPS = false;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error("updateLocations ==> Exception :" + ex);
        }
    }

    /**
     * Unregisters both listeners, quits the looper thread, and clears the provider, listener and
     * flag state. The coordinates and cached region code are kept. Exceptions are swallowed. After
     * this the instance has no LocationManager, so callers must call getInstance again.
     */
    public void removeListeners() {
        try {
            Logger.log("removeListeners .... ");

            if (locationManager != null) {
                if (gpsLocationListener != null) {
                    locationManager.removeUpdates(gpsLocationListener);
                }
                if (networkLocationListener != null) {
                    locationManager.removeUpdates(networkLocationListener);
                }
            }
            // These are static, so they are cleared for every instance, not just this one.
            hasNetworkProvider = false;
            hasGpsProvider = false;
            if (updateLooper != null) {
                updateLooper.quit();
                updateLooper = null;
            }
            locationManager = null;
            gpsLocationListener = null;
            networkLocationListener = null;
            isListenersAttached = false;
            isLocationFixedByGPS = false;
            isLocationFixedByNetwork = false;
            isGPSEnabled = false;
            isNetworkEnabled = false;
            // Clearing the singleton makes the next getInstance construct a fresh manager and
            // register listeners again.
            mInstance = null;
        } catch (Exception e) {
        }
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        // -1 before any fix, 0 after reset, otherwise the last value from a cached fix or a
        // callback.
        return mLatitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Function to check GPS/wifi enabled
     *
     * @return boolean
     */
    public boolean canGetLocation() {
        // Use isLocationFixed to know whether a position is actually available; this only reports
        // that setup has run.
        return this.canGetLocation;
    }

    /**
     * Function to show settings alert dialog
     */
    public void showSettingsAlert() {
        // Falls back to the application context when no activity has been assigned.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity != null ? activity : mContext);

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location-source settings. NEW_TASK is required because
                        // the activity is started from the application context, not from an
                        // activity.
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });

        // On pressing Cancel button
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Throws unless isLocationFixed is true. It measures the distance in metres with
     * Location.distanceTo and converts it: "kms" or "km" gives kilometres, any other string gives
     * miles, and a null unit throws NullPointerException. The result is rounded to two decimals.
     * Example: 5000 m with "mi" gives 5000 / 1609.344 = 3.1069, returned as 3.11; with "km" it
     * gives 5.0.
     */
    public double calculateDistance(double destinationLat, double destinationLong, String unit) throws ZLocationNotFoundException {
        if (!isLocationFixed()) {
            throw new ZLocationNotFoundException();
        }
        Logger.log("Location_ calculating distance between (" + destinationLat + "," + destinationLong + ") and  (" + mLatitude + " , " + mLongitude + ")");
        double distance = -1;
        double distanceInMeter = -1;
        Logger.log("Location_ unit =" + unit);
        Location cLocation;
        Location storeLocation;
        // The provider name only tags the two Location objects; the distance depends on the
        // coordinates set below.
        if (isGPSEnabled) {
            cLocation = new Location(LocationManager.GPS_PROVIDER);
            storeLocation = new Location(LocationManager.GPS_PROVIDER);
        } else {
            cLocation = new Location(LocationManager.NETWORK_PROVIDER);
            storeLocation = new Location(LocationManager.NETWORK_PROVIDER);
        }
        cLocation.setLatitude(mLatitude);
        cLocation.setLongitude(mLongitude);
        storeLocation.setLatitude(destinationLat);
        storeLocation.setLongitude(destinationLong);

        // distanceTo returns metres as a float, widened here to double.
        distanceInMeter = cLocation.distanceTo(storeLocation);
        Logger.log("Location_ distanceInMeter =" + distanceInMeter);
        Double dist = 0.0;
        if (unit.equals("kms") || unit.equals("km")) {
            dist = distanceInMeter / 1000;
        } else {
            dist = distanceInMeter / 1609.344; // meters to miles
        }
        DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        // US symbols give ASCII digits and a dot as the decimal separator, which Double.parseDouble
        // accepts. For example, 12.3456 becomes "12.35".
        // The "#.##" pattern has no grouping and drops trailing zeros, so 3.50 gives 3.5.
        String temp = String.format("%s", twoDForm.format(dist)).replace(",", ".");
        Logger.log("Location_ temp:" + temp);
        distance = Double.parseDouble(temp);
        return distance;
    }

    /**
     * Passes the destination on unchanged as strings inside a MapEvent; the current position is
     * not used.
     */
    public void direction(String destinationLat, String destinationLong) {

        MapEvent event = new MapEvent(destinationLat, destinationLong);
        AppEventDispatcher.notify(event);
    }

    /**
     * Reports the country as a JSON object with "id" and "name" through setData, or an error
     * message through onError. A China store build always returns the configured country without
     * using location. Otherwise a fix is required: the Geocoder's first address is used, and the
     * web lookup runs when the Geocoder is missing, returns nothing or throws IOException.
     */
    public void getRegionCode(final IServiceCallBack callBack) {
        Logger.log("getRegionCode " + mLatitude + "," + mLongitude);
        Logger.log("getRegionCode isLocationFixedByNetwork :" + isLocationFixedByNetwork + ",isNetworkEnabled:" + isNetworkEnabled + ";;isGPSEnabled:" + isGPSEnabled + ",isLocationFixedByGPS:" + isLocationFixedByGPS);
        if (ZizeraApp.BuildConfig.isChinaStoreBuild) {
            Logger.log("getRegionCode CHINA Location_ " + mLatitude + "," + mLongitude);
            //for china code
            JSONObject region = new JSONObject();
            try {
                region.put("id", Settings.chinaCountryCode);
                region.put("name", Settings.chinaCountryName);
                // Cached so getDeviceRegionCodeFromCache can return it without another lookup.
                deviceRegionCode = Settings.chinaCountryCode;
            } catch (JSONException e) {
            }
            callBack.setData(region);
        } else if (isLocationFixed()) {
            if (Geocoder.isPresent()) {
                Logger.log("Location_ geoCode present 1");
                try {
                    // getFromLocation is synchronous, so the caller's thread waits for the lookup;
                    // at most one address is requested.
                    List<Address> storeAddressList = geoCoder.getFromLocation(mLatitude, mLongitude, 1);
                    Logger.log("Location_ addressList: " + storeAddressList);
                    if (storeAddressList != null && storeAddressList.size() > 0) {
                        Logger.log("Location_ size " + storeAddressList.size());
                        Address storeAddress = storeAddressList.get(0);

                        Logger.log("Location_ regionCode " + storeAddress.getCountryCode());
                        JSONObject region = new JSONObject();
                        try {
                            region.put("id", storeAddress.getCountryCode());
                            region.put("name", storeAddress.getCountryName());
                            deviceRegionCode = storeAddress.getCountryCode();
                        } catch (JSONException e) {
                        }
                        callBack.setData(region);
                    } else {
                        getRegionCodeFromGoogleApi(callBack);
                    }
                } catch (IOException e) {
                    getRegionCodeFromGoogleApi(callBack);
                }
            } else {
                getRegionCodeFromGoogleApi(callBack);
            }
        } else {
            // Example: only network enabled but no fix yet falls to the last branch and gets the
            // access message. The accuracy message is used only when GPS alone is enabled and has
            // produced no fix.
            if (!isGPSEnabled && !isNetworkEnabled) {
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.LOCATION_ACCESS_ALERT_MESSAGE_ANDROID"));
            } else if (!isNetworkEnabled && (isGPSEnabled && !isLocationFixedByGPS)) {
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.LOCATION_ACCURACY_ALERT_MESSAGE_ANDROID"));
            } else {
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.LOCATION_ACCESS_ALERT_MESSAGE_ANDROID"));
            }
        }
    }

    /**
     * Sends an asynchronous request to the Google Geocoding web service and answers through the
     * callback. When isLocationFixed is false it returns at once and the callback is not invoked.
     */
    private void getRegionCodeFromGoogleApi(final IServiceCallBack callBack) {
        if (isLocationFixed()) {
            // The coordinates are appended as Java double strings, for example 48.8566,2.3522.
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + mLatitude + "," + mLongitude + "&sensor=false";
            ZizeraRestManager.getRestManager().get(url, new ZRestCallback<String>() {
                @Override
                public void onSuccess(String response) {

                    String countryCode = "";
                    String countryName = "";
                    try {
                        JSONArray results = null;
                        JSONArray addrComp = null;
                        Logger.log("getRegionCodeFromGoogleApi response:" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // Only the first result's address_components array is read; a missing
                        // "results" key or an empty array leaves addrComp null and leads to the
                        // error branch.
                        if (jsonObject.has("results")) {
                            results = (JSONArray) jsonObject.get("results");
                        }
                        if (results != null) {
                            if (results.length() > 0) {
                                addrComp = results.getJSONObject(0).getJSONArray("address_components");
                            }
                        }
                        if (addrComp != null && addrComp.length() > 0) {
                            //array address_components
                            for (int i = 0; i < addrComp.length(); i++) {
                                // A component counts as the country when its first type is
                                // "country"; if several match, the last one wins. Example: a
                                // component with types ["country","political"], short_name "FR",
                                // long_name "France" yields FR and France.
                                if (((JSONArray) ((JSONObject) addrComp.get(i)).get("types")).length() > 0) {
                                    if (((JSONArray) ((JSONObject) addrComp.get(i)).get("types")).getString(0).compareTo("country") == 0) {
                                        countryCode = ((JSONObject) addrComp.get(i)).getString("short_name");
                                        countryName = ((JSONObject) addrComp.get(i)).getString("long_name");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Whatever was found before the parse error is kept, so a country found in
                        // an earlier component still succeeds.
                        Logger.error("Error ", e);
                    }
                    // Both values must be non-empty; otherwise the caller gets a not-found error.
                    if (countryCode.length() > 0 && countryName.length() > 0) {
                        JSONObject region = new JSONObject();
                        try {
                            region.put("id", countryCode);
                            region.put("name", countryName);
                            deviceRegionCode = countryCode;
                        } catch (JSONException e) {
                        }
                        callBack.setData(region);
                    } else {
                        callBack.onError(ERRORCODE.NO_RESPONSE.getCode(), ResourceLoader.getString("dialogue.STORE_LOCATION_NOT_FOUND"));
                    }
                }

                @Override
                public void onError(int error, String errorMsg) {
                    // Every transport failure is reported as a no-internet message, and the REST
                    // layer's own error code is not passed on.
                    callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.NO_INTERNET"));
                }

                @Override
                public Class<?> getReturnType() {
                    // Tells the REST manager to deliver the response body as a String.
                    return String.class;
                }
            });
        }
    }


    /**
     * True when either provider has supplied a fix and at least one provider is enabled; they need
     * not be the same provider. Example: a GPS fix flag with only the network enabled still
     * returns true.
     */
    public boolean isLocationFixed() {
        isLocationFixed = ((isLocationFixedByGPS || isLocationFixedByNetwork) && (isNetworkEnabled || isGPSEnabled)) ? true : false;
        return isLocationFixed;

    }

    /**
     * Returns null until a region lookup succeeds, and is never refreshed by this method.
     */
    public String getDeviceRegionCodeFromCache() {
        return deviceRegionCode;
    }

    /**
     * Inner class whose callbacks run on the looper thread and write the outer instance's volatile
     * fields.
     */
    public class NetworkLocationListener implements LocationListener {


        @Override
        public void onLocationChanged(Location location) {
            // Overwrites the shared coordinates whichever provider wrote last, so GPS and network
            // updates may alternate.
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            isLocationFixedByNetwork = true;
            isNetworkEnabled = true;
            Logger.log("LM_onLocationChanged getLatitude:" + mLatitude);
            Logger.log("LM_onLocationChanged getLongitude:" + mLongitude);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Clears this provider's fix and enabled flags but leaves the last coordinates in
            // place.
            isLocationFixedByNetwork = false;
            isNetworkEnabled = false;
            Logger.log("LM_onLocationChanged onProviderDisabled:");
        }

        @Override
        public void onProviderEnabled(String provider) {
            try {
                // Marks a network fix before any new position arrives. init then restarts the
                // listener thread; because this callback runs on the current looper thread, that
                // looper is quit and the thread ends once the callback returns.
                isLocationFixedByNetwork = true;
                init();
            } catch (Exception ex) {
            }
            Logger.log("LM_onLocationChanged onProviderEnabled:");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged; no flag depends on them.
            Logger.log("LM_onLocationChanged onStatusChanged:" + provider + "status : " + status + "extras: " + extras);
        }
    }

    /**
     * Same pattern as the network listener, but it does not log positions and does not preset the
     * fix flag when the provider is enabled again.
     */
    public class GPSLocationListener implements LocationListener {


        @Override
        public void onLocationChanged(Location location) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            isLocationFixedByGPS = true;
            // Receiving a GPS position implies the provider is enabled, so both flags are set
            // together.
            isGPSEnabled = true;
        }

        @Override
        public void onProviderDisabled(String provider) {
            isLocationFixedByGPS = false;
            isGPSEnabled = false;
            Logger.log("LM_onLocationChanged onProviderDisabled:");
        }

        @Override
        public void onProviderEnabled(String provider) {

            try {
                // Restarts listeners the same way as the network listener, quitting the looper of
                // the thread running this callback.
                init();
            } catch (Exception ex) {
            }
            Logger.log("LM_onLocationChanged onProviderEnabled:");

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.log("LM_onLocationChanged onStatusChanged:" + provider + "status : " + status + "extras: " + extras);
        }
    }

    /**
     * True once init has started the listener thread, even if registration on that thread has not
     * finished; false after removeListeners.
     */
    public boolean isListenersAttached() {
        return isListenersAttached;
    }
}
