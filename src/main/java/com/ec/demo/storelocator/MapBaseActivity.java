/*
 * Reads the store given in the intent's "data" JSON, fetches the stores of the device's region for
 * a callback, and provides helpers that format addresses and open a store's detail page.
 * Subclasses such as MapActivityChina override setUpMap and use the KEY_ constants and id to read
 * each store.
 */
package com.ec.demo.storelocator;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ec.demo.ActivityConfiguration;
import com.ec.demo.R;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.location.RPCLocationManager;
import com.ec.rpc.ui.RPCActivity;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.ui.provider.RemoteObjectProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapBaseActivity extends RPCActivity implements View.OnClickListener {

    /**
     * JSON keys used when reading store objects from the stores provider.
     */
    String KEY_TITLE = "title";
    String KEY_CITY = "city";
    String KEY_ZIPCODE = "zipcode";
    String KEY_ADDRESS = "address";
    String KEY_STORENAME = "storename";
    String STOREDETAIL_FRAGMENT_PREFIX = "/app/storedetails/";
    String KEY_LAT = "latitude";
    String KEY_LONG = "longitude";
    JSONArray jArray = null;
    String title;
    double drivingLat, drivingLong;
    double storeLat;
    double storeLong;
    String storeDes;
    /**
     * Store id from the launch data; stays 0 if it is missing or invalid.
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the activity is being recreated, so the app configuration
        // is initialised again first.
        if (null != savedInstanceState) {
            ActivityConfiguration.init();
        }
        isNativeActivity = true;
        String data = getIntent().getExtras().getString("data");

        try {
            JSONObject jsonObject = new JSONObject(data);

            // The provider block names the item fields to read: with latitude-field "lat", the
            // latitude comes from item.lat. A missing key or a non-numeric coordinate is logged,
            // and fields not yet assigned keep their defaults.
            if (jsonObject.has("data-provider")) { // If map provider data present
                JSONObject jsonProvider = jsonObject.getJSONObject("data-provider");
                String fieldLat = jsonProvider.getString("latitude-field");
                String fieldLong = jsonProvider.getString("longitude-field");
                String fieldDescription = jsonProvider.getString("description-field");
                this.id = jsonObject.getInt("id");
                this.storeLat = Double.parseDouble(jsonObject.getJSONObject("item").getString(
                        fieldLat));
                this.storeLong = Double.parseDouble(jsonObject.getJSONObject("item").getString(
                        fieldLong));
                this.storeDes = jsonObject.getJSONObject("item").getString(fieldDescription);

                if (jsonObject.has("title")) {
                    this.title = jsonObject.getString("title");
                }

            } else {
                Logger.error("Invalid format of map NO data provider");
            }

        } catch (JSONException | NumberFormatException e) {
            Logger.error("Invalid format of map data provider");
        }

    }

    /**
     * Subclasses call this from onCreate; the results come back through the callback's setData or
     * onError.
     */
    public void initStoreData(final ProviderCallBack callback) {
        // call remote server for store data
        getStoreData(callback);
    }

    /**
     * Empty here; subclasses override it to draw the store list.
     */
    public void setUpMap(JSONArray data) {

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * The home icon in the action bar behaves like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries the stores provider for records whose region_id equals the device region cached by
     * RPCLocationManager; non-null data goes to callback.setData, and errors go to
     * callback.onError.
     */
    protected void getStoreData(final ProviderCallBack callback) {


        RemoteObjectProvider remoteObjectProvider = new RemoteObjectProvider("stores",null);

        JSONObject options = new JSONObject();

        jArray = null;

        try {

            JSONObject where = new JSONObject();
            where.put("region_id", RPCLocationManager.getInstance().getDeviceRegionCodeFromCache());
            options.put("where",where);

        } catch (JSONException e1) {
        }
        // If building the where clause failed, options may lack it, and the query runs without a
        // region filter.
        remoteObjectProvider.find(options,null, new ProviderCallBack() {

            @Override
            public void setData(Object data, String callerTag) {
                try {
                    // Null data is dropped, so the callback is not called at all in that case.
                    if(data!=null) {
                        callback.setData(data, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("Error = "+e.getMessage());
                }



            }

            @Override
            public void onError(int errorId, String errorMessage) {
                callback.onError(errorId, errorMessage);
                Logger.error("Error = "+errorMessage);
            }
        });


    }

    /**
     * Returns "" unless the address, city and zipcode keys all exist. A blank city or zipcode is
     * left out, and the city is trimmed while the zipcode is not, so "1 Main St", " Springfield ",
     * "12345" give "1 Main St,Springfield, 12345".
     */
    protected String getAddress(JSONObject json_data) {
        String address = "";
        try {
            if((json_data.has(KEY_ADDRESS) != false) && (json_data.has(KEY_CITY) != false) && (json_data.has(KEY_ZIPCODE) != false)){
            address = json_data.getString(KEY_ADDRESS);
            String city = (json_data.getString(KEY_CITY) != null && !json_data.getString(KEY_CITY)
                    .trim().equalsIgnoreCase("")) ? "," + json_data.getString(KEY_CITY).trim() : "";
            String zipcode = (json_data.getString(KEY_ZIPCODE) != null && !json_data.getString(
                    KEY_ZIPCODE).trim().equalsIgnoreCase("")) ? ", "
                    + json_data.getString(KEY_ZIPCODE) : "";
            address = address.concat(city).concat(zipcode);
            }
        } catch (Exception e) {

        }

        return address;

    }

    /**
     * Opens the dashboard page on the detail route, so store id 42 gives
     * "/app/storedetails/42/none/none".
     */
    protected void openDetailsPage(int markerid) {
        launchPage(ActivityConfiguration.APP_DASHBOARD_PAGEID, STOREDETAIL_FRAGMENT_PREFIX
                + markerid + "/none/none", null, false);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * The back and close buttons both act like the system back key.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        case R.id.back_button:
            onBackPressed();
            break;
        case R.id.close_button:
            onBackPressed();
            break;
        default:
            break;
        }

    }
}
