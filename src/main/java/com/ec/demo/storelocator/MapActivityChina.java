/*
 * Shows the stores of the device's region as markers on an AMap map, animates the store whose id
 * came in the launch data and opens its balloon, and opens a store's detail page when its balloon
 * is tapped. onCreate sets up the map and the action bar, then asks MapBaseActivity for the store
 * list. The callback parses the list, and setUpMap moves to the UI thread to add the markers.
 * markerMap links each marker to its store id, and isMarkerVisible, cleared by a balloon's close
 * button, decides whether balloon clicks open details.
 */
package com.ec.demo.storelocator;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ec.demo.R;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.util.UIUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivityChina extends MapBaseActivity implements AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter {

    /**
     * Taken from mapView in onCreate and used by every listener method after that.
     */
    private AMap aMap;
    private MapView mapView;

    /**
     * Set only when a store's id matches the launch id, and onMapLoaded aims the camera at it, so
     * it stays null if no store matches.
     */
    public LatLng activeLatLang;
    public boolean isMarkerVisible = true;
    RelativeLayout customLayout;
    Marker marker;

    /**
     * Filled by addMarkers and read by onInfoWindowClick to turn a tapped balloon into a store id;
     * cleared at the start of each addMarkers call.
     */
    HashMap<Marker, Integer> markerMap = new HashMap<Marker, Integer>();

    /**
     * The map view must receive onCreate with the saved state before getMap is called; the later
     * lifecycle methods forward to it the same way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        mContext = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        isNativeActivity = true;
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);

        aMap.setInfoWindowAdapter(this);

        aMap.setOnInfoWindowClickListener(this);

        customLayout = (RelativeLayout) findViewById(R.id.relLayout);

        isNativeActivity = true;

        View customView;
        LayoutInflater mInflater = LayoutInflater.from(this);
        ImageView backPress;
        // Right-to-left layouts use the _rtl action bar variants; the _c17 variants apply when
        // Settings.useCustomActionBar is set.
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

        // With the custom bar, the system action bar is hidden, the close button is removed, and
        // the bar is pinned to the top of relLayout at a height of 75 converted by UIUtils.toPix;
        // otherwise it becomes the system action bar's view.
        if (Settings.useCustomActionBar) {
            hideActionBar();
            closePress.setVisibility(View.GONE);
            RelativeLayout l = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            float scale = UIUtils.toPix(75, Application.getContext());
            Logger.log("scale value >>" + scale);
            params.height = (int) scale;
            l.addView(customView, params);
            customLayout.addView(l);
        } else {
            showActionBar(customView);
        }

        // The store list arrives as an object whose string form is a JSON array; a parse error is
        // ignored and leaves the map without markers.
        initStoreData(new ProviderCallBack() {

            @Override
            public void setData(Object data, String callerTag) {
                try {

                    setUpMap(new JSONArray(data.toString()));
                } catch (JSONException e) {

                }

            }

            @Override
            public void onError(int errorId, String errorMessage) {
                Logger.error("onError = code:" + errorId + ",errorMessage:" + errorMessage);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Re-enables balloon clicks after a close button has blocked them; returning false leaves the
     * click to the map's own handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (aMap != null) {
            isMarkerVisible = true;
        }
        return false;
    }

    /**
     * Posts marker creation to the UI thread, because it is reached from a provider callback; a
     * null array adds nothing.
     */
    @Override
    public void setUpMap(final JSONArray jArray) {
        if (jArray != null) {
            try {
                runOnUiThread(new Runnable() {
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

    /**
     * Adds one marker per store, titled with its name and with the getAddress text as snippet.
     * Each element needs latitude, longitude, storename and id; a bad or missing value stops the
     * loop, keeping only the markers added before it.
     */
    private void addMarkers(JSONArray jArray) {

        if (jArray != null) {

            try {
                Logger.log("STORES::= jArray.length() length::" + jArray.length());
                markerMap.clear();
                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject json_data = jArray.getJSONObject(i);
                    double latitude = Double.parseDouble(json_data.getString(KEY_LAT));
                    double longitude = Double.parseDouble(json_data.getString(KEY_LONG));
                    LatLng pos = new LatLng(latitude, longitude);
                    marker = aMap
                            .addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                                    .title(json_data.getString(KEY_STORENAME))
                                    .snippet(getAddress(json_data))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));

                    markerMap.put(marker, json_data.getInt("id"));

                    // For the store the page was opened for, the camera moves to it, the marker
                    // drops in and its balloon opens.
                    if (json_data.getInt("id") == id) {
                        isMarkerVisible = true;
                        activeLatLang = pos;
                        onMapLoaded();
                        jumpPoint(marker, pos);
                        marker.showInfoWindow();
                    }

                }
            } catch (JSONException | NumberFormatException e) {

                e.printStackTrace();
                Logger.error("Error = " + e.getMessage());

            }
        }

    }

    /**
     * Drops the marker onto pos with a bounce over 1500 ms, starting 100 screen pixels above pos
     * and moving toward it frame by frame.
     */
    public void jumpPoint(final Marker marker, final LatLng pos) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        Point startPoint = proj.toScreenLocation(pos);
        // Negative y is up on the screen, so the start point sits above the store.
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Linear blend of start and target by t: t = 0 gives the raised start point, t =
                // 0.5 the halfway point and t = 1 the store itself; the bounce comes from t
                // falling back below 1 and returning.
                double lng = t * pos.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * pos.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                aMap.invalidate();// 刷新地图
                // Reposts itself about every 16 ms, roughly 60 frames per second, until the
                // interpolated value reaches 1.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Opens the detail page for the tapped balloon's store unless a close button has cleared
     * isMarkerVisible; markers missing from markerMap are ignored.
     */
    @Override
    public void onInfoWindowClick(final Marker marker) {

        if (isMarkerVisible) {

            if (markerMap.get(marker) != null) {
                openDetailsPage(markerMap.get(marker));
            }
        }

    }

    /**
     * Also called directly from addMarkers. Animates the camera to activeLatLang at zoom 7 with a
     * bearing of 90 and a tilt of 30; any exception is swallowed.
     */
    @Override
    public void onMapLoaded() {
        try {
            if (aMap != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(activeLatLang)
                        .zoom(7).bearing(90).tilt(30).build();
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

        } catch (Exception e) {

        }

    }

    /**
     * The whole balloon comes from getInfoWindow, which always returns a view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // A new view is inflated for each balloon and filled by render.
        View view = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        render(marker, view);

        return view;
    }

    /**
     * Fills the balloon with the marker's title and snippet, shows empty text for null values, and
     * wires its close image.
     */
    public void render(final Marker marker, final View view) {
        ImageView closeBaloon = (ImageView) view.findViewById(R.id.close_img_button);
        closeBaloon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides only this balloon's view and blocks balloon clicks until the next marker
                // click sets the flag again.
                view.setVisibility(View.GONE);
                isMarkerVisible = false;
            }
        });
        // renderer stuff here
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.balloon_item_title));
        if (title != null) {
            // Spannable string allows us to edit the formatting of the text.
            SpannableString titleText = new SpannableString(title);

            titleUi.setText(titleText);
        } else {
            titleUi.setText("");
        }

        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.balloon_item_snippet));
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);

            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

}
