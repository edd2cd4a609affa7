/*
 * Shows the splash layout as the "bootstrap" page, starts the framework's one-time initialisation
 * and shows a bottom-anchored progress view. Initialisation reports back through an InitCallback.
 * On success it registers the analytics, share and notification providers with ZizeraServices. An
 * error is only logged. An upgrade either carries the stored locale and region into user
 * preferences or deletes the resource workspace. The progress view's bottom padding comes from a
 * dimension resource and is applied when the view is first shown and again on each configuration
 * change.
 */
package com.selravik.catalogue.android;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

import com.ec.zizera.InitCallback;
import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraServices;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.ZizeraResourceService;
import com.selravik.catalogue.android.analytics.UtagTracker;
import com.selravik.catalogue.android.notification.FCMNotificationProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the BootstrapActivity, its is the first activity of the Application it
 * mainly contains the Splash screen of the application and does the first time
 * initialization of the application.
 *
 */


public class BootstrapActivity extends ZizeraActivity {

    private ZizeraApp app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page id is set before the layout, and it matches the "bootstrap" id that
        // ClientApplication maps to this class.
        setCurrentPageId("bootstrap");
        setContentView(R.layout.splash);

        ZizeraApp.init(new InitCallback() {
            @Override
            public void onSuccess() {
                Logger.log("ZizeraApp Initialized...");
                // Service providers are registered only after a successful init, so the error path
                // leaves none registered.
                registerServices();
            }
            @Override
            public void onError(int errorCode, String message) {
                Logger.error("ZizeraApp Initialize error...");
            }

            @Override
            public void onUpgrade(String oldVersion, String newVersion) {
                Logger.log("ZizeraApp upgrading from playstore...");

                // Only an old version string equal to "18.00", ignoring case, keeps the user's
                // locale and region; every other upgrade deletes the resource workspace instead.
                if(oldVersion.equalsIgnoreCase("18.00"))
                {
                    // Keep the stored locale and region across the upgrade
                    JSONObject js = new JSONObject();
                    try {
                        js.put("app.localeId", ZizeraApp.getLocaleId());
                        js.put("app.regionId", ZizeraApp.getRegionId());
                        // The current locale and region ids are written back as user preferences,
                        // and the callback defers both result and error to DefaultServiceCallback.
                        ZizeraServices.getAppService().setUserPreference(js, new DefaultServiceCallback() {

                            @Override
                            public void setData(@NonNull Object data) {
                                super.setData(data);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                super.onError(errorCode, errorMessage);
                            }

                        });
                    } catch (JSONException e) {
                        // A failure while building the JSON skips the preference write and is only
                        // logged.
                        Logger.log("Error on upgrade");
                    }
                }else{
                    ZizeraServices.getResourceService();
                    ZizeraResourceService.getWorkspace().delete();
                }
            }
        });
        // This runs after init is called and outside its callback, so the progress view appears
        // whatever the init outcome.
        showProgress();
    }

    private void registerServices() {
        // The three registrations share one try with an empty catch, so if one throws, the
        // registrations after it are skipped and nothing is logged.
        try {
            ZizeraServices.registerServiceType(ZizeraServices.ServiceType.ANALYTICS,new UtagTracker());
            ZizeraServices.registerServiceType(ZizeraServices.ServiceType.SHARE,new IKEAShareProvider());
            ZizeraServices.registerServiceType(ZizeraServices.ServiceType.NOTIFICATIONS,new FCMNotificationProvider());

        }catch (Exception e){
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getDimensionPixelSize resolves against the current configuration, so the padding is
        // recomputed here, for example after a rotation.
        getProgressView().setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.progressbar_bottom_padding));
    }

    /*
    * Method will show the Progress dialog
    * */
    private void showProgress() {
        getProgressView(getString(R.string.loader_style)).show();
        getProgressView().setGravity(Gravity.BOTTOM);
        getProgressView().setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.progressbar_bottom_padding));
        getProgressView().setProcessingVisibile(View.VISIBLE);
    }
}
