/*
 * Tracks the device position by requesting updates from the network and GPS providers on a
 * dedicated looper thread, caching the latest latitude and longitude in volatile fields read from
 * other threads. The single instance from getInstance runs init, which reads which providers are
 * enabled and starts the update thread; onProviderEnabled reruns init, and onProviderDisabled
 * clears the fix flag once no provider remains. calculateDistance and getRegionCode read the
 * cached coordinates and the fix flag, so they give results only after a fix, except when
 * Settings.isChinaStoreBuild is set. Region lookup tries the platform Geocoder, then an HTTP
 * geocode request, and caches the country code for getDeviceRegionCodeFromCache.
 */
package com.ec.rpc.location;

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

import com.ec.rpc.R;
import com.ec.rpc.ResourceLoader;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.exceptions.RPCLocationNotFoundException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.RPCRestManager;
import com.ec.rpc.event.MapEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.ui.provider.ProviderCallBack;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Core method to main GPS operation through out the app.
 */
public class RPCLocationManager implements LocationListener {

    /**
     * Flag for GPS Status.
     */
    boolean isGPSEnabled = false;

    /**
     * Flag for network status.
     */
    boolean isNetworkEnabled = false;

    /**
     * Flag for GPS status.
     */
    boolean canGetLocation = false;

    /**
     * Recreated on each init call and used only by getRegionCode for reverse lookup of the cached
     * coordinates.
     */
    Geocoder geoCoder;

    /**
     * Latitude.
     */
    volatile double mLatitude = -1;

    /**
     * Longitude.
     */
    volatile double mLongitude = -1;

    /**
     * The minimum distance to change Updates in meters.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    /**
     * The minimum time between updates in milliseconds.
     */
    private static final long MIN_TIME_BW_UPDATES = 2000;

    /**
     * Declaring a Location Manager.
     */
    protected LocationManager locationManager;

    /**
     * Instance of the current Activity.
     */
    public Activity activity;

    /**
     * Application context, used for system services, as the dialog fallback and to start the
     * settings activity.
     */
    private final Context mContext;
    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this one
     * instance.
     */
    private static RPCLocationManager mInstance;
    /**
     * Assigned by the update thread itself once its looper is prepared; getLocationUpdate quits it
     * before starting a replacement thread.
     */
    private volatile Looper updateLooper;
    /**
     * Set by a last-known fix or onLocationChanged, and cleared by onProviderDisabled when no
     * provider remains enabled.
     */
    private volatile boolean isLocationFixed;
    /**
     * Stays null until a region lookup succeeds; each successful lookup overwrites it.
     */
    private String deviceRegionCode;

    /**
     * Constructor to initialize RPCLocation Manager.
     */
    private RPCLocationManager() {
        // The constructor takes no arguments, so the context comes from the application rather
        // than a caller.
        mContext = Application.getContext();
        // Runs at construction, so provider checks and updates begin as soon as the instance first
        // exists.
        init();
    }

    /**
     * Singleton for RPCLocationManager.
     *
     * @return RPCLocationManager
     */
    public static synchronized RPCLocationManager getInstance() {
        // getInstance is synchronized, so concurrent first calls cannot build two instances and
        // start two update threads.
        if (mInstance == null) {
            mInstance = new RPCLocationManager();
        }
        return mInstance;
    }

    /**
     * Also called from onProviderEnabled. Each call that finds an enabled provider starts a new
     * update thread, replacing the previous one.
     */
    public void init() {
        // Any exception while querying providers is logged and swallowed, so construction always
        // finishes; the coordinates then keep their earlier values.
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            geoCoder = new Geocoder(mContext);
            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Logger.log("LM_network status " + "network status " + "Network==" + isNetworkEnabled + " " + "GPS   "
                    + isGPSEnabled);
            // With neither provider enabled no thread starts and canGetLocation keeps its previous
            // value, false on first run.
            if (isGPSEnabled || isNetworkEnabled) {
                getLocationUpdate();
            }

        } catch (Exception e) {
            Logger.error(e);
        }
        // Logs -1, -1 on first run unless an earlier thread already stored a fix, since the new
        // thread runs asynchronously.
        Logger.log("LM_" + "Current Lat value ==> " + "Value --" + mLatitude + "  " + mLongitude);
    }

    /**
     * Sets the coordinates to 0 rather than the initial -1 and leaves isLocationFixed untouched,
     * so a later calculateDistance measures from (0, 0) while a fix is still reported.
     */
    public void reset() {
        mLatitude = 0;
        mLongitude = 0;

    }

    /**
     * Method used to Get Location.
     */
    private void getLocationUpdate() {
        // Removing this listener's updates and quitting the old looper ends the previous thread's
        // Looper.loop, so that thread exits instead of another looping thread piling up on each
        // call.
        if (updateLooper != null) {
            locationManager.removeUpdates(RPCLocationManager.this);
            updateLooper.quit();
            updateLooper = null;
        }
        // Set once an update thread starts; nothing in this class sets it back to false.
        canGetLocation = true;
        // Location updates are requested on a dedicated looper thread
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Location location = null;
                // Looper.prepare must come before Looper.myLooper and the update requests, because
                // the location callbacks of this class are delivered on this thread's looper.
                Looper.prepare();
                updateLooper = Looper.myLooper();
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    // Asks for network updates at most every 2000 ms and only after a 10 m move.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, RPCLocationManager.this, Looper.myLooper());
                    Logger.log("LM_Network Enabled Network Enabled");
                    if (locationManager != null) {
                        // The last known network location gives a fix at once, before any
                        // onLocationChanged callback arrives.
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            mLatitude = location.getLatitude();
                            mLongitude = location.getLongitude();
                            isLocationFixed = true;
                        }
                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    // GPS updates are requested only when the network step produced no last known
                    // location; for example, with both providers enabled and a cached network fix,
                    // GPS is never registered on this thread.
                    if (location == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, RPCLocationManager.this, Looper.myLooper());
                        Logger.log("LM_GPS Enabled GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER

                            );
                            if (location != null) {
                                mLatitude = location.getLatitude();
                                mLongitude = location.getLongitude();
                                isLocationFixed = true;
                            }
                        }
                    }
                }
                // Blocks to dispatch location callbacks, so it must stay the final step. The
                // looper is quit only when a new update thread replaces this one.
                Looper.loop();
            }
        });
        // init returns right after this, so callers may still see -1, -1 until the thread stores a
        // fix.
        thread.start();
    }

    /**
     * Stop using GPS listener Calling this method will stop using GPS in your app.
     */
    public void stopUsingGPS() {
        // Only stops updates; the looper keeps running, and updateLooper is still quit by the next
        // getLocationUpdate.
        if (locationManager != null) {
            locationManager.removeUpdates(RPCLocationManager.this);
        }
    }

    /**
     * Method to get latitude of the location.
     *
     * @return latitude
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Method to get longitude of the location.
     *
     * @return longitude
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Method to get if GPS Enabled
     *
     * @return boolean
     */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Method to show settings alert dialog On pressing Settings button will lauch
     * Settings Options.
     */
    public void showSettingsAlert() {
        // Uses the current activity when one is set, otherwise the application context.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity != null ? activity : mContext);

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings; FLAG_ACTIVITY_NEW_TASK is needed because
                // mContext is not an Activity context.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only dismisses the dialog; provider state is unchanged.
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Location must be non-null. Coordinates change and the location is marked fixed.
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        isLocationFixed = true;
        Logger.log("LM_" + "onLocationChanged getLatitude:" + mLatitude);
        Logger.log("LM_" + "onLocationChanged getLongitude:" + mLongitude);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // The fix is cleared only when no provider remains enabled.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            isLocationFixed = false;
        }
        Logger.log("LM_" + "onLocationChanged onProviderDisabled:");
    }

    @Override
    public void onProviderEnabled(String provider) {
        // init re-reads provider state.
        init();
        Logger.log("LM_" + "onLocationChanged onProviderEnabled:");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Status changes are only logged; fields and updates are left as they are.
        Logger.log("LM_" + "onLocationChanged onStatusChanged:" + provider + "status : " + status + "extras: "
                + extras);
    }

    /**
     * Calculates distance between two locations.
     *
     * @param latitude  Latitude of Location1
     * @param longitude
     * @param unit
     * @return Distance
     */
    public double calculateDistance(double latitude, double longitude, String unit)
            throws RPCLocationNotFoundException {

        // Under the China store flag the check is skipped, so the distance is computed from
        // whatever coordinates are cached, -1, -1 if no fix ever arrived.
        if (!isLocationFixed() && !Settings.isChinaStoreBuild) {
            throw new RPCLocationNotFoundException();
        }
        Logger.log(
                "Location_ calculating distance between (" + latitude + "," + longitude + ") and  (" + mLatitude + " , "
                        + mLongitude + ")");
        Logger.log("Location_ unit =" + unit);
        Location cLocation, storeLocation;
        // The provider string only labels the Location objects; distanceTo uses just their
        // coordinates, so either branch gives the same distance.
        if (isGPSEnabled) {
            cLocation = new Location(LocationManager.GPS_PROVIDER);
            storeLocation = new Location(LocationManager.GPS_PROVIDER);
        } else {
            cLocation = new Location(LocationManager.NETWORK_PROVIDER);
            storeLocation = new Location(LocationManager.NETWORK_PROVIDER);
        }
        cLocation.setLatitude(mLatitude);
        cLocation.setLongitude(mLongitude);
        storeLocation.setLatitude(latitude);
        storeLocation.setLongitude(longitude);
        // Distance from the cached device position to the given point, in meters.
        double distanceInMeter = cLocation.distanceTo(storeLocation);
        Logger.log("Location_ distanceInMeter =" + distanceInMeter);
        Double distance;
        // Any unit other than kilometers is treated as miles
        if (!unit.equals("kms") && !unit.equals("km")) {
            // unit must be non-null and matches case-sensitively, so "KM" is treated as miles; for
            // example 5000 m gives 5000 / 1609.344 = 3.1069, returned as 3.11.
            distance = (distanceInMeter / 1609.344);
        } else {
            // For "km" or "kms", 2500 m gives 2.5, returned as 2.5.
            distance = (distanceInMeter / (1000));
        }
        // Keeps at most two decimals, e.g. 3.14159 gives "3.14". US symbols give ASCII digits and
        // a dot as the decimal mark, so parseDouble accepts it.
        DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        String temp = String.format("%s", twoDForm.format(distance)).replace(",", ".");
        Logger.log("Location_ temp:" + temp);
        return Double.parseDouble(temp);
    }

    /**
     * Method to Start map navigation.
     *
     * @param destinationLat Destination latitude
     * @param destinationLong Destination longitude
     */
    public void direction(String destinationLat, String destinationLong) {
        // Only posts a MapEvent carrying the destination strings unchanged; navigation is left to
        // whichever listener receives it.
        AppEventDispatcher.notify(new MapEvent(destinationLat, destinationLong));
    }

    public void getRegionCode(ProviderCallBack callBack) {
        Logger.log("KIM getRegionCode " + mLatitude + "," + mLongitude);

        // The China store build ignores the device position and always reports the configured
        // country.
        if (Settings.isChinaStoreBuild) {
            Logger.log("KIM getRegionCode CHINA Location_ " + mLatitude + "," + mLongitude);
            JSONObject region = new JSONObject();
            try {
                region.put("id", Settings.chinaCountryCode);
                region.put("name", Settings.chinaCountryName);

                deviceRegionCode = Settings.chinaCountryCode;
            } catch (JSONException ignore) {
            }
            // Callers receive a JSON object with "id" as the country code and "name" as the
            // country name, plus a null second argument.
            callBack.setData(region, null);
        } else {
            if (isLocationFixed()) {
                if (Geocoder.isPresent()) {
                    Logger.log("Location_ geoCode present 1");
                    try {
                        // Asks for at most one address; an IOException from the platform geocoder
                        // falls back to the web request.
                        List<Address> addressList = geoCoder.getFromLocation(mLatitude, mLongitude, 1);
                        Logger.log("Location_ addressList: " + addressList);

                        // A null or empty result also falls back to the web request instead of
                        // reporting an error.
                        if (addressList != null && addressList.size() > 0) {
                            Logger.log("Location_ size " + addressList.size());
                            Address address = addressList.get(0);
                            Logger.log("Location_ regionCode " + address.getCountryCode());

                            JSONObject region = new JSONObject();
                            try {
                                region.put("id", address.getCountryCode());
                                region.put("name", address.getCountryName());

                                // Caches the code so getDeviceRegionCodeFromCache can return it
                                // without another lookup.
                                deviceRegionCode = address.getCountryCode();
                            } catch (JSONException ignore) {
                            }
                            callBack.setData(region, null);

                        } else {
                            getRegionCodeFromGoogleApi(callBack);
                        }
                    } catch (IOException ex) {
                        getRegionCodeFromGoogleApi(callBack);
                    }

                } else {
                    getRegionCodeFromGoogleApi(callBack);
                }
            } else {
                // Without a fix no lookup is tried at all; the callback gets the
                // LOCATION_NOT_FOUND message.
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString(R.string.LOCATION_NOT_FOUND));
            }
        }
    }

    private void getRegionCodeFromGoogleApi(ProviderCallBack callBack) {
        // When no fix exists this returns without invoking the callback; getRegionCode only
        // reaches it after its own fix check.
        if (isLocationFixed()) {
            // Latitude and longitude are appended via default double-to-string conversion.
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + mLatitude + "," + mLongitude + "&sensor=false";
            RPCRestManager.getRestManager().get(url, new RPCRestCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    String countryCode = "";
                    String countryName = "";
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // Only the first result is read; a missing "results" entry or an empty
                        // array throws JSONException, which leaves both names empty and leads to
                        // the error callback.
                        JSONArray addrComp = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONArray("address_components");
                        if (addrComp != null && addrComp.length() > 0) {
                            for (int i = 0; i < addrComp.length(); i++) {
                                // Picks components whose first type is "country"; if several
                                // match, the last wins. For components [locality, country with
                                // short_name "US", long_name "United States"], this yields "US"
                                // and "United States".
                                if (((JSONArray) ((JSONObject) addrComp.get(i)).get("types")).length() > 0 && ((JSONArray) ((JSONObject) addrComp.get(i)).get("types")).getString(0).compareTo("country") == 0) {
                                    countryCode = ((JSONObject) addrComp.get(i)).getString("short_name");
                                    countryName = ((JSONObject) addrComp.get(i)).getString("long_name");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error("Error ", e);
                    }

                    // Both code and name must be non-empty, otherwise the callback gets
                    // LOCATION_NOT_FOUND.
                    if (countryCode.length() > 0 && countryName.length() > 0) {
                        JSONObject region = new JSONObject();
                        try {
                            region.put("id", countryCode);
                            region.put("name", countryName);

                            deviceRegionCode = countryCode;
                        } catch (JSONException ignore) {
                        }
                        callBack.setData(region, null);
                    } else {
                        callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString(R.string.LOCATION_NOT_FOUND));
                    }

                }

                @Override
                public void onError(int errorCode, String error) {
                    // Any request failure is reported as the NO_INTERNET message, whatever the
                    // original error code.
                    callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.NO_INTERNET"));
                }

                @Override
                public Class<?> getReturnType() {
                    return String.class;
                }
            });
        }
    }

    /**
     * True after a last known fix or an update; cleared only when both providers report disabled.
     */
    public boolean isLocationFixed() {
        return isLocationFixed;
    }

    /**
     * Returns null until a region lookup has succeeded.
     */
    public String getDeviceRegionCodeFromCache() {
        return deviceRegionCode;
    }
}
