/*
 * Base activity that hosts a web-view-backed page and connects Android lifecycle, key input and
 * device changes to the app-wide event dispatcher. onCreate restores page id, fragment, parameters
 * and back history either from a saved bundle or from the launching intent, then registers with
 * the Application and sets up named event callbacks. onStart and onResume subscribe UI listeners,
 * and onPause, onStop and finish unsubscribe them, so those listeners act only while the activity
 * is visible. A back press either becomes a BACKBUTTON application event for HTML-driven
 * activities or pops the shared AppHistory, and the popped entry is routed through
 * HistoryCaptureEvent, whose listener decides whether to finish or load a page state. Static
 * fields share the most recently created activity, its page view and a list of invalid page ids
 * across all instances.
 */
package com.ec.rpc.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ec.rpc.RPCPreferences;
import com.ec.rpc.ResourceLoader;
import com.ec.rpc.UserPreferences;
import com.ec.rpc.analytics.AnalyticsManager;
import com.ec.rpc.app.Application;
import com.ec.rpc.controller.App;
import com.ec.rpc.controller.SettingsInitializer;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCErrorMessages;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.NetworkManager;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.ec.rpc.event.AppLocaleSetEvent;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.ChangeManagerEvent;
import com.ec.rpc.event.ClosePageEvent;
import com.ec.rpc.event.ClosePageEventCallback;
import com.ec.rpc.event.DeviceEvent;
import com.ec.rpc.event.EventListener;
import com.ec.rpc.event.EventListenerFactory;
import com.ec.rpc.event.EventStatus;
import com.ec.rpc.event.HistoryCaptureEvent;
import com.ec.rpc.event.LaunchActivityEvent;
import com.ec.rpc.event.LaunchBrowserEvent;
import com.ec.rpc.event.LaunchBrowserEventCallback;
import com.ec.rpc.event.LaunchPageEventCallback;
import com.ec.rpc.event.MapEvent;
import com.ec.rpc.event.PageLoadEvent;
import com.ec.rpc.event.PageLoadEventListener;
import com.ec.rpc.event.RefreshPageEventCallback;
import com.ec.rpc.event.ScheduleUpdateEventListener;
import com.ec.rpc.event.ShowToastEvent;
import com.ec.rpc.event.WebViewLoaded;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.UIEventListener;
import com.ec.rpc.history.AppHistory;
import com.ec.rpc.history.RPCUrl;
import com.ec.rpc.location.RPCLocationManager;
import com.ec.rpc.state.StateHandler;
import com.ec.rpc.ui.dialogs.DialogsType;
import com.ec.rpc.ui.dialogs.RPCCustomDialog;
import com.ec.rpc.ui.dialogs.RPCDialog;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.util.SoftKeyboardStateWatcher;
import com.ec.rpc.util.SystemUtils;
import com.ec.rpc.util.UIUtils;
import com.ec.rpc.widget.RPCProgressView;

import de.greenrobot.common.StringUtils;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Class : RPCActivity Class to show the page using webview
 */

public class RPCActivity extends FragmentActivity implements Application.ApplicationLifecycleCallbacks,
        Application.ActivityChangeCallbacks {

    /**
     * Static and shared by every instance. It is only appended to by addInvalidPages and emptied
     * by clearInvalidPageList, with no duplicate check, so the same id can appear more than once.
     */
    public static ArrayList<String> mInvalidPages = new ArrayList<String>();
    /**
     * Set to whichever RPCActivity ran onCreate last; finish does not clear it.
     */
    public static Activity mActivity;
    /**
     * Static, so the last setWebView call from any instance overwrites it. showCustomActionBar
     * adds its header band into this view.
     */
    protected static RPCPageView mRpv;
    /**
     * When false, onBackPressed forwards a BACKBUTTON event instead of popping AppHistory, and
     * onResume waits two seconds before clearing isActivityBackground. It is saved and restored
     * under "native_activity".
     */
    protected boolean isNativeActivity = true; // To check if it is native activity or an activity created for html page
    // for back key history
    public static ResourceLoader getLocale() {
        // Returns the process-wide default loader. onConfigurationChanged passes it back to
        // setDefault, so the current default is reapplied after a configuration change.
        return ResourceLoader.getDefault();
    }

    /**
     * Can be called from any thread because the toast is posted to the main looper. Does nothing
     * while the application context is still null.
     */
    public static void showToast(String mMessage) {
        Logger.log("showToast:" + Application.getContext());
        if (Application.getContext() != null) {
            Handler mHanlder = new Handler(Looper.getMainLooper());
            // Copied into a final local so the anonymous Runnable can read it.
            final String msg = mMessage;
            mHanlder.post(new Runnable() {
                public void run() {
                    Toast.makeText(Application.getContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void addLikeView(String mLeft, String mTop, String mRight, String mBottom, String likeURL, String fbView) {
    }

    /**
     * Returns the shared field itself, so changes made by a caller are seen by every activity.
     */
    public static ArrayList<String> getInvalidPages() {
        return mInvalidPages;
    }

    public static void addInvalidPages(String id) {
        mInvalidPages.add(id);
    }

    public static void clearInvalidPageList() {
        mInvalidPages.clear();
    }

    protected Context mContext;
    protected RPCWebView mRwv;
    public boolean disableChangeManager = false;
    private EventListener applicationEventListener;
    public boolean isRTL;
    private JSONObject mParams;
    private String mCurrentPageId;
    private String mCurrentFragment;
    private RPCProgressView mProgressView;
    private RPCCustomDialog rpcDialog;
    private boolean hasStarted = false;
    private boolean mApplicationOpened = false;
    /**
     * Opens directions from the device position to the event's destination by launching an
     * ACTION_VIEW intent with a maps URL. Double.parseDouble throws NumberFormatException when a
     * coordinate string is not numeric.
     */
    private UIEventListener<MapEvent> uiListenerOpenMapActivityEvent = new UIEventListener<MapEvent>(MapEvent.class) {
        @Override
        public void process(MapEvent event) {
            Logger.log("MAP call =>MAP Call " + RPCLocationManager.getInstance().getLongitude());
            double latValue = Double.parseDouble(event.getDestinationLat());
            double longValue = Double.parseDouble(event.getDestinationLong());

            // The origin is read from RPCLocationManager when the event is processed, and the
            // destination is the parsed pair; for example "59.3" and "18.0" give daddr=59.3,18.0.
            Intent iMap = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
                    + RPCLocationManager.getInstance().getLatitude() + "," + RPCLocationManager.getInstance().getLongitude() + "&daddr=" + latValue + "," + longValue));
            // Goes through the overridden startActivity, so checkIfApplicationSame records whether
            // the target belongs to this app.
            startActivity(iMap);
        }
    };

    /**
     * On RESUME, shows the offline toast only when the network is down or offline mode is forced,
     * and only if Settings.showNetworkToast is enabled. The toast is raised as a ShowToastEvent,
     * so it appears only while uiListenerShowToastEvent is subscribed.
     */
    private UIEventListener<ApplicationEvent> uiListenerAppResumeEvent = new UIEventListener<ApplicationEvent>(ApplicationEvent.class) {

        public void process(ApplicationEvent event) {

            if (event.getEventName().equals(DeviceEvent.RESUME.toString()) && (!NetworkManager.isNetworkAvailable() || App.isOfflineMode()) && Settings.showNetworkToast) {
                Logger.log("device event name 3>>" + event.getEventName());
                AppEventDispatcher.notify(new ShowToastEvent(ResourceLoader.getString("dialogue.APP_OFFLINE_MESSAGE"), Toast.LENGTH_SHORT));
            }
        }
    };

    /**
     * Subscribed in onStart and removed in onStop, so this activity does not show a ShowToastEvent
     * raised while it is stopped.
     */
    private UIEventListener<ShowToastEvent> uiListenerShowToastEvent = new UIEventListener<ShowToastEvent>(ShowToastEvent.class) {

        public void process(ShowToastEvent event) {
            Toast.makeText(RPCActivity.this, event.getMessage(), event.getDuration()).show();
        }

    };

    private UIEventListener<LaunchBrowserEvent> uiListenerLaunchBrowserEvent = new UIEventListener<LaunchBrowserEvent>(LaunchBrowserEvent.class) {
        public void process(LaunchBrowserEvent event) {
            String url = event.getUrl();
            Logger.log("browser url >>>" + url);

            if (!url.startsWith("https://") && !url.startsWith("http://"))
                url = "http://" + url;

            openBrowser(url);

        }
    };

    /**
     * Always shows a chooser, even when only one browser is installed. When no activity can handle
     * the intent, the ActivityNotFoundException is only logged.
     */
    private void openBrowser(String url) {
        try {
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(Intent.createChooser(launchBrowser, "Choose browser"));
        } catch (ActivityNotFoundException e) {
            Logger.log("Activity not found");
        }
    }

    /**
     * Reacts to OFFLINE events whose data is a JSONObject holding a "networkmanager" key. It shows
     * the offline toast only while the app is in the foreground and a real page, not "bootstrap"
     * or "Splash", is current. Any exception, including one from null data, is logged and
     * swallowed.
     */
    private UIEventListener<ApplicationEvent> uiListenerCheckDeviceEvent = new UIEventListener<ApplicationEvent>(ApplicationEvent.class) {
        public void process(ApplicationEvent event) {
            try {
                event.getEventName();
                // The data is turned into a string and reparsed into a fresh JSONObject only to
                // test for the "networkmanager" key.
                String deviceSource = event.getData().toString();

                if (deviceSource != null && !deviceSource.equalsIgnoreCase("") && event.getData() instanceof JSONObject) {
                    try {
                        JSONObject job1 = new JSONObject(deviceSource);
                        // Only offline notices carrying the network manager key qualify. The
                        // OFFLINE event raised by onStart carries just "remove", so this listener
                        // ignores it.
                        if (job1 != null && job1.has("networkmanager") && event.getEventName().equals(DeviceEvent.OFFLINE.toString())) {
                            if (!Application.isApplicationInBackground()) {
                                if (Settings.showNetworkToast && mCurrentPageId != null && !mCurrentPageId.equals("bootstrap") && !mCurrentPageId.equals("Splash")) {
                                    AppEventDispatcher.notify(new ShowToastEvent(
                                            ResourceLoader.getString("dialogue.APP_OFFLINE_MESSAGE"), Toast.LENGTH_SHORT));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error("uiListenerCheckDeviceEvent:JSONException:" + e);
                    }
                }
            } catch (Exception e) {
                Logger.error("uiListenerCheckDeviceEvent:Exception:" + e);
            }
        }
    };


    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.log("HISTORY_ Inside onRestart for page " + mCurrentPageId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Consumes MENU and BACK. BACK is turned into onBackPressed here because dispatchKeyEvent
     * routes every non-volume key-up through this method. While the activity is finishing, all
     * keys are swallowed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (isFinishing()) {
            return true;
        }


        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                Logger.log("Menu Press");
                result = true;

                break;
            case KeyEvent.KEYCODE_BACK:
                Logger.log("Back Press");
                onBackPressed();
                result = true;

                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;

        }
        return result;
    }

    /**
     * Volume keys keep their default handling so the system volume still works. Every other key
     * reaches onKeyUp only on ACTION_UP; ACTION_DOWN and other actions return true and go no
     * further.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent dispatchKeyEvent) {
        int code = dispatchKeyEvent.getKeyCode();
        boolean result = true;
        if ((code == KeyEvent.KEYCODE_VOLUME_DOWN) || (code == KeyEvent.KEYCODE_VOLUME_UP || (code == KeyEvent.KEYCODE_VOLUME_MUTE))) {
            result = super.dispatchKeyEvent(dispatchKeyEvent);
        } else if (dispatchKeyEvent.getAction() == KeyEvent.ACTION_UP) {
            result = onKeyUp(dispatchKeyEvent.getKeyCode(), dispatchKeyEvent);
        }
        return result;
    }

    /**
     * Each launch first records in mApplicationOpened whether the target is inside this package.
     * onResume clears the flag after the activity returns.
     */
    @Override
    public void startActivity(Intent intent) {
        checkIfApplicationSame(intent);

        super.startActivity(intent);
    }

    /**
     * Resets the flag on every call, so only the latest launch counts. An implicit intent with no
     * component, such as the browser or maps intents, leaves the flag false.
     */
    private void checkIfApplicationSame(Intent intent) {

        ComponentName componentName = intent.getComponent();
        mApplicationOpened = false;
        if (componentName != null && componentName.getPackageName() != null && componentName.getPackageName().equals(SystemUtils.getPackageName())) {
            Logger.log("App is inside setting to true");
            mApplicationOpened = true;
        }
    }

    /**
     * Unsubscribes the navigation-related listeners before super.finish, so no further launch,
     * browser, map, history or page-loaded events reach this finishing activity. The web view is
     * destroyed and dropped, so getWebView returns null afterwards.
     */
    @Override
    public void finish() {

        Logger.log("HISTORY_ Insdie finish RPC for " + mCurrentPageId);
        AppEventDispatcher.ignore(launchActivityEventUIEventListener);
        AppEventDispatcher.ignore(uiListenerLaunchBrowserEvent);

        AppEventDispatcher.ignore(uiEventListenerWebLoaded);
        AppEventDispatcher.ignore(uiListenerOpenMapActivityEvent);
        AppEventDispatcher.ignore(uiListenerHistoryCaptureEvent);

        Logger.log("HISTORY_ Inside on finish end");

        if (mRwv != null) {
            mRwv.destroy();
            mRwv = null;
        }

        super.finish();
        // Cleared after super.finish. Methods that cast mContext, such as setProgressVisibility
        // and showDialog, depend on it being set.
        mContext = null;
    }

    /**
     * Ignores presses while paused, and for HTML activities during the delay after resume. When
     * the current URL fragment is the app home, it clears history and finishes.
     */
    @Override
    public void onBackPressed() {

        Logger.log("HISTORY_ coming on back key " + mCurrentPageId + " , " + isActivityBackground);

        if (isActivityBackground) {
            Logger.log("HISTORY_ activity is paused so ignore back press");
            return;
        }

        if (getWebView() != null && getWebView().getUrl() != null && getWebView().getUrl().contains("#")) {
            Logger.log("getWebView() url = " + getWebView().getUrl());

            // Takes the part after the first '#'; for example ".../index.html#start" gives
            // "start". Settings then decides whether that page and fragment form the home screen.
            if (Settings.isAppHome(mCurrentPageId, StringUtils.fastSplit(getWebView().getUrl(), '#')[1])) {
                AppHistory.getInstance().clearHistory();
                finish();
                return;
            }
        }

        // HTML-driven activities let the page handle back through a BACKBUTTON event with "remove"
        // set to false. Native ones pop AppHistory and let uiListenerHistoryCaptureEvent choose
        // what to load or finish.
        if (!isNativeActivity) {
            Logger.log("HISTORY_ raising event for history : " + mCurrentPageId + "," + mCurrentFragment);

            JSONObject data = new JSONObject();
            try {
                data.put("remove", false);
            } catch (JSONException ignored) {

            }

            AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.BACKBUTTON.toString(), data));

        } else {
            Logger.log("HISTORY_ raising coming on back key 1111");

            // A null entry is handled by the history listener, which finishes the activity.
            final RPCUrl url = AppHistory.getInstance().back();
            AppEventDispatcher.notify(new HistoryCaptureEvent(url));
        }
    }

    /**
     * Reapplies the default resource loader, then broadcasts ORIENTATIONCHANGE with "mode". Any
     * orientation other than portrait, including an undefined one, is reported as landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        ResourceLoader.setDefault(getLocale(), null);
        int orientation = Application.getRPCResources().getConfiguration().orientation;
        Logger.log("onConfigurationChanged 1: " + orientation);

        JSONObject data = new JSONObject();
        try {
            data.put("mode", orientation == Configuration.ORIENTATION_PORTRAIT ? ORIENTATION.PORTRAIT : ORIENTATION.LANDSCAPE);
            data.put("remove", false);
        } catch (JSONException ignored) {

        }

        AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.ORIENTATIONCHANGE.toString(), data));

    }


    /**
     * toString is overridden so the event payload carries the lowercase text, such as "portrait",
     * rather than the constant name.
     */
    private enum ORIENTATION {
        PORTRAIT("portrait"), LANDSCAPE("landscape");

        private String name;

        private ORIENTATION(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Recovers the page id, fragment and parameters from a saved bundle when recreated, otherwise
     * from the launching intent. It then forces full screen, registers with the Application, sets
     * up event listeners, works out isRTL and picks the action bar style from the "theme"
     * parameter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("checking for tablet isTablet >>" + SystemUtils.isTablet(this)+ " " + mCurrentPageId);

        // Phones are locked to portrait when Settings.isAppMobileOrientation is set; tablets keep
        // free rotation.
        if (Settings.isAppMobileOrientation && !SystemUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Check if activity is created after having saved a state
        Logger.log("HISTORY savedInstanceState =>" + savedInstanceState);
        // A non-null bundle means the activity is being recreated, so shared services for jobs,
        // downloads and analytics are started again before page state is read back.
        if (savedInstanceState != null) {

            // This will initilize all the pending jobs if process killed
            RPCJobManager.initPendingJobs();
            // This will initilize RPCDownloadmanager
            RPCDownloadManager.getDownloadManager();
            // Called only for its side effect of creating the instance.
            AnalyticsManager.getInstance();

            // These keys match the ones written in onSaveInstanceState.
            if (savedInstanceState.containsKey("pageID"))
                setCurrentPageId(savedInstanceState.getString("pageID"));

            if (savedInstanceState.containsKey("fragmentID"))
                setCurrentFragment(savedInstanceState.getString("fragmentID"));

            if (savedInstanceState.containsKey("parameters"))
                try {
                    // An unparsable string leaves mParams unchanged, and the error is ignored.
                    mParams = new JSONObject(savedInstanceState.getString("parameters"));
                } catch (JSONException ignored) {
                }

            // Restore user preference prefs
            SettingsInitializer.restore(savedInstanceState);

            // When the key is absent, the default of true stays.
            if (savedInstanceState.containsKey("native_activity"))
                isNativeActivity = savedInstanceState.getBoolean("native_activity");

            // The saved stack is installed only while the static history is still null, so history
            // already in memory takes priority over the bundle.
            if (savedInstanceState.containsKey("back_history")) {
                if (AppHistory.mHistoryStack == null) {
                    AppHistory.mHistoryStack = (Stack<RPCUrl>) savedInstanceState.getSerializable("back_history");
                }
            }

            Logger.log("history " + AppHistory.mHistoryStack);

            // Applies the "orientation" parameter through the Application. "landscape" or
            // "portrait", in any case, select that orientation, and any other value selects
            // unspecified. A missing parameter changes nothing.
            if (savedInstanceState.containsKey("orientation")) {
                Logger.log("inside orientation saved instance >>");

                try {
                    mParams = new JSONObject(savedInstanceState.getString("parameters"));
                    if (mParams.has("orientation")) {
                        String orientation = mParams.getString("orientation");
                        if (orientation.equalsIgnoreCase("landscape")) {
                            ((Application) Application.getContext()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (orientation.equalsIgnoreCase("portrait")) {
                            ((Application) Application.getContext()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            ((Application) Application.getContext()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

            // Marks the app as initialised once a recreated activity has restored its state.
            App.setAppInitialised();

        }

        // Runs on a fresh launch and also when the bundle carried no pageID.
        if (mCurrentPageId == null) {
            // If activity takes default settings

            setCurrentFragment(getIntent().getStringExtra("fragmentID"));
            // A missing extra leaves the page id null.
            setCurrentPageId(getIntent().getStringExtra("pageID"));

            // Uses the same orientation handling as the restore path, then switches locale when
            // both "locale" and "region" are present.
            if (getIntent().getStringExtra("parameters") != null)
                try {
                    mParams = new JSONObject(getIntent().getStringExtra("parameters"));
                    if (mParams.has("orientation")) {
                        String orientation = mParams.getString("orientation");
                        if (orientation.equalsIgnoreCase("landscape")) {
                            ((Application) Application.getContext()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (orientation.equalsIgnoreCase("portrait")) {
                            ((Application) Application.getContext()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            ((Application) Application.getContext()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }

                    // Applies a requested locale and region. If the locale was visited before,
                    // UserPreferences.set is called and reports success or failure through
                    // AppLocaleSetEvent. Either way, both values are written to "user_preferences"
                    // and the default ResourceLoader switches to that locale.
                    if (mParams.has("locale") && mParams.has("region")) {

                        JSONObject locale = mParams.getJSONObject("locale");
                        String localCode = UserPreferences.getLocaleCode(locale, false);

                        Logger.log("Inside mParams in RPCActivity >>" + mParams);

                        // Only a locale visited before goes through UserPreferences.set. An
                        // unvisited locale is still stored in preferences below.
                        if (UserPreferences.isVisited(localCode)) {
                            Logger.log("Inside mParams in RPCActivity already visited >>" + mParams);
                            JSONObject localeMap = new JSONObject();
                            try {
                                localeMap.put("locale", mParams.get("locale").toString());
                                localeMap.put("region", mParams.get("region").toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            UserPreferences.set(localeMap, new ProviderCallBack() {
                                @Override
                                public void setData(Object data, String contentType) {
                                    Logger.log("Inside mParams in RPCActivity local set >>");
                                    AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.FAILURE, RPCErrorMessages.getByCode(errorCode)));
                                }
                            }, true);

                        }

                        // Stores the JSON text of both values so later reads of "user_preferences"
                        // see the new choice.
                        RPCPreferences userPrefs = new RPCPreferences("user_preferences", Context.MODE_PRIVATE);
                        userPrefs.put("locale", mParams.get("locale").toString());
                        userPrefs.put("region", mParams.get("region").toString());


                        ResourceLoader.setDefault(ResourceLoader.getInstance(UserPreferences.getLocaleCode(locale, false)));

                        // Flush Current locale and region
                        mParams.remove("locale");
                        // Removing these keys keeps the consumed locale data out of mParams, which
                        // onSaveInstanceState writes out.
                        mParams.remove("region");
                    }
                } catch (JSONException ignored) {

                }

            Logger.log("Inside getIntent " + mCurrentPageId + "," + mCurrentFragment + "," + mParams);

        }

        // Full screen is requested for every page.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // mActivity is overwritten each time any instance is created.
        mContext = this;
        mActivity = this;
        Logger.log("HISTORY_ onCreate RPCActivity:" + mContext.getClass() + " , mCurrentPageId = " + mCurrentPageId);


        ((Application) getApplication()).addApplicationLifecycleCallbacks(this);
        ((Application) getApplication()).setActivityChangeCallbacks(this);
        // Holds this activity's callbacks for named application events. It is started in onStart
        // and onResume, paused in onPause and cleared in onDestroy.
        applicationEventListener = EventListenerFactory.getEventListener(this);

        // Adds each of the six default callbacks only where its name is not already registered.
        addDefaultAppEventListeners();
        StateHandler.initAppStateHandler();
        PageLoadEventListener.init();

        // Close-page listening lasts from onCreate to onDestroy, unlike the UI listeners, which
        // follow start and stop.
        AppEventDispatcher.listen(closePageEventUIEventListener);

        ResourceLoader resourceLoader = ResourceLoader.getInstance(UserPreferences.getLocaleCode(true));
        Logger.log("ResourceLoader::getLanguage" + resourceLoader.getLanguage());
        // The text direction comes from the user's chosen locale code, not the system locale.
        if (SystemUtils.isRTL(resourceLoader.getLanguage())) {
            isRTL = true;
        }

        Logger.log("stateMap >>" + StateHandler.getStateMap() + mCurrentPageId);
        // When a saved app state exists and its "entry-app" page is this page, the offline toast
        // is shown at most once, as tracked by the static Settings.isAppStateToastShown.
        if (!StateHandler.getStateMap().isEmpty()) {
            String statePageId = StateHandler.getStateMap().get("entry-app").getPageID();
            Logger.log("statePageId >>statePageId: " + statePageId + " mCurrentPageId: " + mCurrentPageId);
            if (statePageId.equals(mCurrentPageId)) {
                if ((!NetworkManager.isNetworkAvailable() || App.isOfflineMode()) && Settings.showNetworkToast && !Settings.isAppStateToastShown) {
                    AppEventDispatcher.notify(new ShowToastEvent(ResourceLoader.getString("dialogue.APP_OFFLINE_MESSAGE"), Toast.LENGTH_SHORT));
                    Settings.isAppStateToastShown = true;
                }
            }
        }


        // The custom action bar flag is a static setting recomputed for each created activity. It
        // is true only for one specific theme value, and false when there is no theme, a different
        // theme or a JSON error.
        try {
            if (mParams != null && mParams.has("theme")) {
                // Same object as mParams, since getCurrentParams returns that field.
                String theme = getCurrentParams().getString("theme");
                Logger.log("app theme in external page >>" + theme);
                if (theme.equals("ikea-c17")) {
                    Settings.useCustomActionBar = true;
                } else {
                    Settings.useCustomActionBar = false;
                }
            } else {
                Settings.useCustomActionBar = false;
            }
        } catch (JSONException e) {
            Settings.useCustomActionBar = false;
        }
    }

    /**
     * Undoes the onCreate registrations: the close-page listener and all named event callbacks.
     */
    @Override
    protected void onDestroy() {
        Logger.log("HISTORY_ inside onDestroy for page 1 " + mCurrentPageId);

        Logger.log("HISTORY_ inside onDestroy for page 2 " + mCurrentPageId);

        AppEventDispatcher.ignore(closePageEventUIEventListener);
        applicationEventListener.clear();

        Logger.log("HISTORY_ inside onDestroy for page 3 " + mCurrentPageId);

        Logger.log("HISTORY_ Activity is destroying for pageid " + mCurrentPageId);
        super.onDestroy();

        Logger.log("HISTORY_ inside onDestroy for page 4 " + mCurrentPageId);
    }

    /**
     * Broadcasts PAGE_PAUSE and tells the Application about the pause unless the activity is
     * finishing. It then stops page-loaded notifications, pauses named events and marks the
     * activity as background so back presses are ignored.
     */
    @Override
    protected void onPause() {

        // App Events
        Logger.log("HISTORY_ isApplicationInBackground onPause 1 " + isFinishing());

        AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.PAGE_PAUSE.toString(), new JSONObject()));
        if (!isFinishing()) {
            if (getApplication() instanceof Application) {
                ((Application) getApplication()).onActivityPause(this);
            }
        }

        // Subscribed again in onResume, and also in onStart.
        AppEventDispatcher.ignore(uiEventListenerWebLoaded);
        applicationEventListener.pause();

        super.onPause();

        Logger.log("HISTORY_ isApplicationInBackground onPause 2");

        // Volatile because onResume may clear it from a Timer thread.
        isActivityBackground = true;
    }

    /**
     * Notifies the Application of resume only from the second onResume onwards; the first call
     * just sets hasStarted. It also handles a pending forced reload and starts the version check
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Logger.log("======RPCActivity onResume======mCurrentPageId:" + mCurrentPageId);

        AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.PAGE_RESUME.toString(), new JSONObject()));

        if (hasStarted && getApplication() instanceof Application) {
            ((Application) getApplication()).onActivityResume(this);
            // Reset here so isActivityOpened reports only launches made since the last resume.
            mApplicationOpened = false;
        } else
            hasStarted = true;


        Logger.log("CM_  set app reload as " + App.canReload());

        // A pending reload is consumed once: the flag is reset, "app.page.update" is broadcast,
        // and then the web view reloads.
        if (App.canReload()) {
            if (getWebView() != null) {
                Logger.log("APP PAGE FORCE RENDER..." + getWebView().getUrl());
                App.resetReload();

                AppEventDispatcher.notify(new ApplicationEvent("app.page.update", new JSONObject()));
                mRwv.reload(1);
            }
        }


        AppEventDispatcher.listen(uiEventListenerWebLoaded);
        applicationEventListener.start();
        // Fires the "app.update.version" callback registered in addDefaultAppEventListeners,
        // unless this activity disabled it.
        if (!disableChangeManager) {
            AppEventDispatcher.notify(new ApplicationEvent("app.update.version", "start"));
        }


        // For HTML activities, back presses stay ignored for 2000 ms after resume; the timer
        // thread then clears the flag and cancels itself.
        if (isNativeActivity)
            isActivityBackground = false;
        else {
            final Timer timer = new Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    isActivityBackground = false;
                    timer.cancel();
                }
            };
            timer.schedule(timerTask, 2000);

        }

    }

    /**
     * Writes the keys onCreate reads back: pageID, fragmentID, parameters, settings,
     * native_activity and the static history stack. fragmentID is the text after '#' in the live
     * URL, not mCurrentFragment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.log("Inside onSaveInstanceState for page " + mCurrentPageId + " , " + mCurrentFragment + " , " + mParams);
        outState.putString("pageID", mCurrentPageId);
        if (getWebView() != null) {
            // The web view saves its own history into the same bundle only when it has any.
            if (getWebView().containsHistory())
                getWebView().save(outState);
            String url = getWebView().getUrl();
            if (url != null && url.contains("#"))
                outState.putString("fragmentID", StringUtils.fastSplit(url, '#')[1]);
        }
        if (mParams != null) {
            outState.putString("parameters", mParams.toString());
        }

        // User preferences
        SettingsInitializer.save(outState);

        // Putting activity flag save
        outState.putBoolean("native_activity", isNativeActivity);

        // Putting history save
        outState.putSerializable("back_history", AppHistory.mHistoryStack);

        super.onSaveInstanceState(outState);
    }

    /**
     * Subscribes all UI listeners before super.onStart. When there is no network, it broadcasts
     * OFFLINE with "remove" set to false so the page learns of it at once.
     */
    @Override
    protected void onStart() {

        AppEventDispatcher.listen(launchActivityEventUIEventListener);

        AppEventDispatcher.listen(uiEventListenerWebLoaded);

        AppEventDispatcher.listen(uiListenerLaunchBrowserEvent);
        AppEventDispatcher.listen(uiListenerHistoryCaptureEvent);
        AppEventDispatcher.listen(uiListenerOpenMapActivityEvent);

        AppEventDispatcher.listen(uiListenerShowToastEvent);
        AppEventDispatcher.listen(uiListenerCheckDeviceEvent);
        AppEventDispatcher.listen(uiListenerAppResumeEvent);

        // Also called again in onResume.
        applicationEventListener.start();

        if (getWebView() != null) {
            // Paired with unregisterReceiver in onStop.
            getWebView().registerReceiver();
        }

        if (!NetworkManager.isNetworkAvailable()) {
            JSONObject data = new JSONObject();
            try {
                data.put("remove", false);
                AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.OFFLINE.toString(), data));
            } catch (JSONException ignored) {

            }
        }

        super.onStart();

        Logger.log("HISTORY_ inside onStart " + mCurrentPageId);

    }
    /**
     * Set in onPause, cleared in onResume either at once or after a delay, and read by
     * onBackPressed and the launch listener's log.
     */
    private volatile boolean isActivityBackground = false;

    /**
     * Drops the listeners added in onStart and the lifecycle callback added in onCreate. The
     * page-loaded listener is handled in onPause and finish instead.
     */
    @Override
    protected void onStop() {

        Logger.log("HISTORY_ Inside onStop()");

        AppEventDispatcher.ignore(uiListenerOpenMapActivityEvent);
        AppEventDispatcher.ignore(uiListenerHistoryCaptureEvent);
        AppEventDispatcher.ignore(uiListenerShowToastEvent);
        AppEventDispatcher.ignore(uiListenerCheckDeviceEvent);
        AppEventDispatcher.ignore(uiListenerAppResumeEvent);
        ((Application) getApplication()).removeApplicationLifecycleCallbacks(this);

        if (getWebView() != null) {
            getWebView().unregisterReceiver();
        }
        AppEventDispatcher.ignore(launchActivityEventUIEventListener);
        AppEventDispatcher.ignore(uiListenerLaunchBrowserEvent);

        Logger.log("HISTORY_ Inside onStop() end");

        super.onStop();


        Logger.log("HISTORY_ activity is stopped " + mCurrentPageId);
    }

    /**
     * Applies the same package check as startActivity, so launches for a result also update
     * mApplicationOpened.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        checkIfApplicationSame(intent);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Maps each application event name to its callback. Checking isListening first stops a name
     * from getting a second callback when this runs again, for example after each page load.
     */
    public void addDefaultAppEventListeners() {

        if (!applicationEventListener.isListening("app.page.launch"))
            applicationEventListener.addEvent("app.page.launch", new LaunchPageEventCallback());
        if (!applicationEventListener.isListening("app.page.close"))
            applicationEventListener.addEvent("app.page.close", new ClosePageEventCallback());
        if (!applicationEventListener.isListening("app.page.refresh"))
            applicationEventListener.addEvent("app.page.refresh", new RefreshPageEventCallback());
        if (!applicationEventListener.isListening("app.data.schedule"))
            applicationEventListener.addEvent("app.data.schedule", new ScheduleUpdateEventListener());
        if (!applicationEventListener.isListening("app.update.version"))
            applicationEventListener.addEvent("app.update.version", new ChangeManagerEvent());
        if (!applicationEventListener.isListening("app.browser.launch"))
            applicationEventListener.addEvent("app.browser.launch", new LaunchBrowserEventCallback());
    }

    /**
     * Returns the field itself, which is null when no parameters were given.
     */
    public JSONObject getCurrentParams() {
        return mParams;
    }

    public RPCWebView getWebView() {
        return mRwv;
    }

    /**
     * Must run before showCustomActionBar, which uses both mRpv and mRwv. It also attaches the
     * keyboard watcher to the page view.
     */
    public void setWebView(RPCPageView rpcPageView) {
        mRpv = rpcPageView;
        mRwv = rpcPageView.getRpcWebView();
        handleSoftKeyBoard(rpcPageView);
    }

    /**
     * Reports keyboard changes to the page. KEYBOARD_SHOWN carries "keyboardHeight" as a pixel
     * string such as "612", and KEYBOARD_CLOSED carries "0". Any error while attaching the watcher
     * is swallowed.
     */
    private void handleSoftKeyBoard(final View rootview) {
        try {
            SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(rootview);

            softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    try {
                        JSONObject htObject = new JSONObject();
                        htObject.put("keyboardHeight", keyboardHeightInPx + "");
                        Logger.log("SOFTKEYBOARD onSoftKeyboardOpened::" + htObject.toString());
                        AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.KEYBOARD_SHOWN.toString(), htObject));
                    } catch (Exception e) {
                        Logger.error("onSoftKeyboardOpened:Exception:" + e);
                    }
                }

                @Override
                public void onSoftKeyboardClosed() {
                    try {
                        JSONObject htObject = new JSONObject();
                        htObject.put("keyboardHeight", 0 + "");
                        Logger.log("SOFTKEYBOARD onSoftKeyboardClosed::" + htObject);
                        AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.KEYBOARD_CLOSED.toString(), htObject));
                    } catch (Exception e) {
                        Logger.error("onSoftKeyboardClosed:Exception:" + e);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The progress view is created
     * with the given mode the first time it is needed.
     */
    public void setProgressVisibility(final boolean value, final String mode) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (value) {
                    getProgressView(mode).show();
                } else {
                    getProgressView(mode).hide();
                }
            }
        });

    }

    /**
     * The mode matters only when the view is first created; later calls return the existing view
     * whatever mode is passed.
     */
    public RPCProgressView getProgressView(final String mode) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (mProgressView == null) {
                    mProgressView = new RPCProgressView(mContext, mode);
                }
            }
        });

        return mProgressView;
    }


    /**
     * Replaces the system action bar's home icon and title with the given custom view. Does
     * nothing when the window has no action bar.
     */
    public void showActionBar(View actionbarLayout) {

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setCustomView(actionbarLayout);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.show();
        }
    }

    /**
     * Draws the header inside the page view instead of the system action bar. A top-aligned band
     * 75 units tall, converted to pixels by UIUtils.toPix, holds the layout, and the web view's
     * top margin is set to the same height so its content starts below the band. For example, if
     * toPix returns 150.0, both the band height and the margin become 150.
     */
    public void showCustomActionBar(View actionbarLayout) {
        hideActionBar();
        RelativeLayout l = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        float scale = UIUtils.toPix(75, Application.getContext());
        params.height = (int) scale;
        l.addView(actionbarLayout, params);
        mRpv.addView(l);

        // The cast expects the web view's parent to give it margin-capable layout params.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mRwv.getView().getLayoutParams();
        p.topMargin = (int) scale;
        mRwv.getView().setLayoutParams(p);

    }

    public void hideActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public RPCProgressView getProgressView() {
        return mProgressView;
    }

    /**
     * Keeps one RPCCustomDialog per activity, created on the first call and reused afterwards.
     */
    public void showLoading() {
        if (rpcDialog == null) {
            rpcDialog = new RPCCustomDialog(mContext);
        }
        rpcDialog.showDialog("", "Loading...");
    }

    public void dismissLoading() {
        if (rpcDialog != null) {
            rpcDialog.dismiss();
        }
    }

    public void startActivity(String url) {
    }

    /**
     * Unlike the static variant, this uses the activity's context and the caller's duration. It
     * shows nothing once finish has cleared mContext.
     */
    public void showToast(final String mMessage, final int duration) {

        if (mContext != null) {
            Handler mHanlder = new Handler(Looper.getMainLooper());
            final String msg = mMessage;
            mHanlder.post(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, msg, duration).show();
                }
            });
        }

    }

    /**
     * Posted to the main looper so callers on any thread can show it; the OK button only closes
     * the dialog.
     */
    public void showAlert(final String mTitle, final String mMessage) {
        Handler mHanlder = new Handler(Looper.getMainLooper());

        mHanlder.post(new Runnable() {
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(RPCActivity.this).create();
                alertDialog.setTitle(mTitle);
                alertDialog.setMessage(mMessage);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });

    }


    /**
     * Creates a new RPCDialog on every call and shows it on the UI thread.
     */
    public void showDialog(final DialogsType dialogType, final String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                RPCDialog dialog = new RPCDialog(RPCActivity.this);
                dialog.show(dialogType, message);
            }
        });
    }

    /**
     * Behaves like the two-argument form with a null message.
     */
    public void showDialog(final DialogsType dialogType) {
        Logger.log("CM_ showDialog:" + ((Activity) mContext).getClass());
        Logger.log("CM_ getParent:" + ((Activity) mContext).getParent());

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                RPCDialog dialog = new RPCDialog(RPCActivity.this);
                dialog.show(dialogType, null);
            }
        });
    }

    /**
     * True only when the most recent startActivity or startActivityForResult since the last resume
     * targeted a component in this package.
     */
    public boolean isActivityOpened() {
        return mApplicationOpened;
    }

    @Override
    public void onApplicationPause() {


    }

    @Override
    public void onApplicationResume() {


    }

    /**
     * Called through the Application callbacks. PORTRAIT and LANDSCAPE are applied directly, any
     * other value becomes unspecified, and nothing happens while the activity is finishing.
     */
    @Override
    public void setOrientation(final int direction) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (direction ==  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        Logger.log("direction PORTRAIT");
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (direction == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        Logger.log("direction LANDSCAPE");
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        Logger.log("direction auto");
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }

                }
            });
        }

    }

    /**
     * Opens the store listing for this app's own package name.
     */
    public void openPlayStore() {

        String pkgName = Application.getContext().getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName));
        startActivity(i);

    }

    /**
     * This method will fire the indivual event so that the page can be launched
     *
     * @param page       this will be pageid of the which gets launches
     * @param data       Intent parameter for the new page will be appended as URL to
     *                   load.
     * @param removeOld: If you want this to page to be added on top of history
     *                   removeOld should be true:Means no back button will be
     *                   supported for the new page
     */
    public void launchPage(String page, Object data, boolean removeOld) {


        Logger.log("HISTORY_ launching page " + page);

        // "bootstrap" is never added to history. removeOld true pushes an entry with isNewActivity
        // false and fires CHANGE_STATE; false pushes isNewActivity true and fires OPEN.
        if (!page.equals("bootstrap")) {
            AppHistory.getInstance().push(new RPCUrl(!removeOld, page));
        }

        PageLoadEvent pageLoadEvent = new PageLoadEvent(page, data, removeOld ? PageLoadEvent.EventType.CHANGE_STATE : PageLoadEvent.EventType.OPEN);
        AppEventDispatcher.notify(pageLoadEvent);

    }

    /**
     * This method will fire the indivual event so that the page can be launched
     *
     * @param removeOld: If you want this to page to be added on top of history removeOld should be true
     *                   Means no back button will be supported for the new page
     */
    public void launchPage(final String page, String fragment, JSONObject data, boolean removeOld) {

        Logger.log("HISTORY_ launching page " + page);

        // Follows the same history rule as the other overload, but the entry also stores the
        // fragment and data so a back step can restore that state.
        if (!page.equals("bootstrap")) {
            AppHistory.getInstance().push(new RPCUrl(!removeOld, page, fragment, data));
        }

        PageLoadEvent pageLoadEvent = new PageLoadEvent(page, fragment, data, removeOld ? PageLoadEvent.EventType.CHANGE_STATE : PageLoadEvent.EventType.OPEN);
        AppEventDispatcher.notify(pageLoadEvent);
    }

    public String getCurrentPageId() {
        return mCurrentPageId;
    }

    public void setCurrentPageId(String currentPageId) {
        Logger.log("Inside setCurrentPageId = " + currentPageId + " from " + mCurrentPageId);
        this.mCurrentPageId = currentPageId;
    }

    public String getCurrentFragment() {
        return mCurrentFragment;
    }

    public void setCurrentFragment(String url) {
        Logger.log("RPC setting current fragment as " + url);
        this.mCurrentFragment = url;
    }

    public void setParams(JSONObject params) {
        mParams = params;
    }

    /**
     * Copies each non-null extra from the event's bundle as its toString text, so integers or
     * booleans arrive as strings and null values are dropped. It starts the target through
     * startActivity and finishes this activity when isKillPrevious is set.
     */
    private UIEventListener<LaunchActivityEvent> launchActivityEventUIEventListener = new UIEventListener<LaunchActivityEvent>(LaunchActivityEvent.class) {

        @Override
        public void process(LaunchActivityEvent launchActivityEvent) {
            Logger.log("Inside launching activity " + launchActivityEvent.getClazz() + " , " + mCurrentPageId + "," + isActivityBackground);

            final Intent intentForTargetActivity = new Intent(mContext, launchActivityEvent.getClazz());
            Bundle bundle = launchActivityEvent.getExtras();
            Logger.log("bundle for launching activity - " + bundle);

            if (bundle != null) {
                for (String key : bundle.keySet()) {

                    if (bundle.get(key) != null) {
                        intentForTargetActivity.putExtra(key, bundle.get(key).toString());
                    }

                }

            }
            Logger.log("LaunchApp: 123 " + launchActivityEvent.getClazz() + "," + launchActivityEvent.isKillPrevious() + " activities: , pageid " + mCurrentPageId);
            startActivity(intentForTargetActivity);
            if (launchActivityEvent.isKillPrevious()) {
                finish();
            }

        }
    };

    private UIEventListener<WebViewLoaded> uiEventListenerWebLoaded = new UIEventListener<WebViewLoaded>(WebViewLoaded.class) {

        @Override
        public void process(WebViewLoaded event) {
            Logger.log("WEbView recieved event" + event.getStatus() + " , url = " +event.getUrl());

            if (event.getStatus() == 0) {
                if (event.getUrl().startsWith("file://" + Settings.getPageBasePath())) {
                    int lengthToTrim = ("file://" + Settings.getPageBasePath()).length();
                    String pageid = event.getUrl().substring(lengthToTrim, event.getUrl().indexOf('/', lengthToTrim));
                    Logger.log("RPC pageid =" + pageid);

                    avoidDoubleNotify = false;
                    setCurrentPageId(pageid);

                    if (event.getUrl().contains("#")) {
                        setCurrentFragment(StringUtils.fastSplit(event.getUrl(), '#')[1]);
                    }
                    if (Settings.isAppHome(getCurrentPageId(), getCurrentFragment())) {
                        AppHistory.getInstance().clearHistory();
                        AppHistory.getInstance().push(new RPCUrl(false, getCurrentPageId(), getCurrentFragment()));
                    }
                }

                if (applicationEventListener != null) {
                    applicationEventListener.clear();
                    addDefaultAppEventListeners();
                }
                Logger.log("WebView setting current fragment = " + mCurrentFragment);
            } else if (!avoidDoubleNotify) {
                if (event.getStatus() == 1) {
                    avoidDoubleNotify = true;
                }
            }
        }

    };
    /**
     * Cleared on each local page load with status 0, and set by the first status-1 event after it.
     */
    private boolean avoidDoubleNotify = false;

    /**
     * Decides what a history step means. A null entry finishes the activity. A new-activity entry
     * for this page pops it and finishes. An in-place entry reloads its page, fragment and params
     * in the web view with CHANGE_STATE. A new-activity entry for another page just finishes.
     */
    private UIEventListener<HistoryCaptureEvent> uiListenerHistoryCaptureEvent = new UIEventListener<HistoryCaptureEvent>(HistoryCaptureEvent.class) {
        @Override
        public void process(HistoryCaptureEvent url) {

            RPCUrl rpcUrl = url.getRPCUrl();
            Logger.log("HISTORY_ coming here in history for url " + rpcUrl);
            if (rpcUrl != null)
                Logger.log("HISTORY_ coming here in history capture event : " + rpcUrl.getPageId() + " " + rpcUrl.isNewActivity() + " , " + mCurrentPageId);

            if (rpcUrl == null) {
                finish();
            } else if (rpcUrl.isNewActivity() && rpcUrl.getPageId().equals(mCurrentPageId)) {

                AppHistory.getInstance().pop();

                Logger.log("History_ ending the activity " + mCurrentPageId);
                finish();
            } else if (!rpcUrl.isNewActivity()) {

                // If it is non-native history state will be loaded in webview
                PageLoadEvent pageLoadEvent = new PageLoadEvent(rpcUrl.getPageId(), rpcUrl.getFragment(), rpcUrl.getParams() , PageLoadEvent.EventType.CHANGE_STATE);
                AppEventDispatcher.notify(pageLoadEvent);
            } else if (rpcUrl.isNewActivity()) {
                finish();
            }
        }
    };

    /**
     * Finishes only when the page id matches and either both fragments are equal or one of them is
     * null. A close request for a different fragment of the same page is ignored.
     */
    private UIEventListener<ClosePageEvent> closePageEventUIEventListener = new UIEventListener<ClosePageEvent>(ClosePageEvent.class) {
        @Override
        public void process(ClosePageEvent closePageEvent) {
            Logger.log("ClosePage  : coming here to finish page " + closePageEvent.getPageId() + " and current page is " + mCurrentPageId);

            if (closePageEvent.getPageId().equals(mCurrentPageId)) {
                if (mCurrentFragment != null && mCurrentFragment.equals(closePageEvent.getFragment())) {
                    finish(); // When fragments are same
                } else if (mCurrentFragment == null || closePageEvent.getFragment() == null) {
                    finish();
                }

            }
        }
    };

}
