/*
 * Hosts one app page in a web view and keeps the app's page history, lifecycle and device events
 * in step with it. onCreate takes the page id, sub-state and JSON parameters from saved state or,
 * on a fresh launch, from the intent extras. It applies orientation, locale and theme options from
 * those parameters and subscribes the event listeners. setContentView builds the page view and
 * loads the URL that PageURL builds from that page id, sub-state and parameters. Key presses, back
 * navigation, keyboard, orientation, network and pause/resume changes become ApplicationEvent
 * notifications through AppEventDispatcher, while launchPage records history in AppHistory and
 * posts a PageLoadEvent. Static state (mInvalidPages, mZPageView, AppHistory's stack and Settings
 * flags) is shared by every instance.
 */
package com.ec.zizera;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ec.zizera.analytics.AnalyticsManager;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.history.AppHistory;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.history.ZUrl;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.controller.SettingsInitializer;
import com.ec.zizera.internal.event.AppLocaleSetEvent;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.event.EventStatus;
import com.ec.zizera.internal.event.HistoryCaptureEvent;
import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.ShowToastEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.ec.zizera.page.PageURL;
import com.ec.zizera.ui.ZizeraPageView;
import com.ec.zizera.ui.ZizeraWebView;
import com.ec.zizera.ui.dialogs.ZProgressView;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.SoftKeyboardStateWatcher;
import com.ec.zizera.util.SystemUtils;
import com.ec.zizera.util.UIUtils;

import de.greenrobot.common.StringUtils;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraActivity extends FragmentActivity implements ZizeraApplication.ApplicationLifecycleCallbacks,
        ZizeraApplication.ActivityChangeCallbacks {
    /**
     * Static list shared by all instances and changed only through the static helpers below;
     * entries are appended without a duplicate check, so the same page id can appear more than
     * once.
     */
    public static ArrayList<String> mInvalidPages = new ArrayList<>();
    /**
     * Splash delay in milliseconds; initialize races this timer against AppInitializer, and
     * whichever finishes second launches the bootstrap page.
     */
    private static int SPLASH_TIME_OUT = 500;
    /**
     * Static, so it holds the page view given to the most recent setWebView call across all
     * instances; showCustomActionBar attaches its bar to this view.
     */
    protected static ZizeraPageView mZPageView;
    /**
     * Chooses the back-press path (history pop and finish versus a BACKBUTTON event) and whether
     * onResume clears the background flag at once or after a delay; it is saved and restored with
     * the instance state.
     */
    protected boolean isNativeActivity = false;
    /**
     * Set to true in onCreate only when the locale's language is right-to-left; nothing in this
     * class sets it back to false.
     */
    public boolean isRTL;
    protected Context mContext;
    /**
     * Assigned only by setWebView from the page view's inner web view; finish destroys it and sets
     * it to null, so later getWebView calls return null.
     */
    protected ZizeraWebView mZWebView;
    /**
     * The view built by setContentView(View) and used by loadUrl; it is held apart from
     * mZPageView, which only setWebView assigns.
     */
    ZizeraPageView pageView;
    /**
     * Created lazily on the UI thread by getProgressView(mode); the mode only matters for the
     * first call that creates it.
     */
    private ZProgressView mProgressView;
    private String mCurrentPageId;
    private String mCurrentFragment;
    /**
     * Page parameters taken from the intent or the saved state; onCreate removes the locale and
     * region keys once they are applied, so they are not passed on to PageURL.get or saved again.
     */
    private JSONObject mParams;
    private ZizeraActivityEventListeners zEvents;
    /**
     * False until the first onResume, so the application's resume callback is skipped on the first
     * resume and runs on each later one.
     */
    private boolean hasStarted = false;
    /**
     * True when the last intent passed to startActivity or startActivityForResult named a
     * component in this app's package; onResume clears it after it reports the resume to the
     * application.
     */
    private boolean mZizeraApplicationOpened = false;
    /**
     * Handshake flag between the splash timer and AppInitializer: the first to finish sets it to
     * true, and the second sees true and launches the bootstrap page. It is volatile because it is
     * read and written from callbacks.
     */
    private volatile boolean canLaunchBootstrap;
    /**
     * Set to true at the end of onPause and cleared in onResume, at once for native activities or
     * 2000 ms later for web activities. It is volatile because a Timer thread clears it, and back
     * presses are ignored while it is true.
     */
    private volatile boolean isActivityInBackground = false;
    /**
     * While true, onBackPressed only logs, so the back key is left to the video view.
     */
    private volatile boolean isCustomVideoViewOpened = false;

    public void setCustomVideoViewOpened(boolean isCustomVideoViewOpened) {
        this.isCustomVideoViewOpened = isCustomVideoViewOpened;
    }

    /**
     * Returns the app-wide default ResourceLoader, the one onCreate replaces when locale
     * parameters arrive.
     */
    public static ResourceLoader getLocale() {
        return ResourceLoader.getDefault();
    }

    public static ArrayList<String> getInvalidPages() {
        return mInvalidPages;
    }

    public static void addInvalidPages(String pageId) {
        mInvalidPages.add(pageId);

    }

    public static void clearInvalidPageList() {
        mInvalidPages.clear();
    }

    /**
     * Wraps an ACTION_VIEW intent for the URL in a chooser; if no activity can take it, the
     * exception is logged and nothing else happens. The call goes through the startActivity
     * override below, so mZizeraApplicationOpened is recomputed from the chooser intent.
     */
    void openBrowser(final String url) {
        try {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "Choose browser"));
        } catch (ActivityNotFoundException e) {
            Logger.log("Activity not found");
        }
    }

    /**
     * Resets the flag first and sets it to true only for an explicit component in this app's
     * package. For example, an intent built with a class of this app gives true, while an implicit
     * ACTION_VIEW intent with no component gives false.
     */
    private void checkIfZizeraApplicationSame(Intent intent) {
        ComponentName component = intent.getComponent();
        mZizeraApplicationOpened = false;
        if (component != null && (component.getPackageName() != null)
                && component.getPackageName().equals(SystemUtils.getPackageName())) {
            Logger.log("AppManager is inside setting to true");
            mZizeraApplicationOpened = true;
        }
    }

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
     * Once the activity is finishing, every key is reported as handled and nothing runs. Menu is
     * consumed with a log line, back is routed to onBackPressed, and only other keys reach the
     * default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean status = true;

        if (!isFinishing()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                Logger.log("Menu Press");
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                Logger.log("Back Press");
                onBackPressed();
            } else {
                status = super.onKeyUp(keyCode, event);
            }
        }

        return status;

    }

    /**
     * Volume keys keep the default dispatch so the system volume still works. For any other key
     * only ACTION_UP is acted on, through onKeyUp, and the matching ACTION_DOWN returns true
     * without default handling. A back press therefore runs onBackPressed once, on release.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {// handle sound key press
        boolean status = true;

        int keycode = event.getKeyCode();
        if ((keycode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keycode == KeyEvent.KEYCODE_VOLUME_UP)
                || (keycode == KeyEvent.KEYCODE_VOLUME_MUTE)) {
            status = super.dispatchKeyEvent(event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            status = onKeyUp(event.getKeyCode(), event);
        }

        return status;

    }

    @Override
    public void startActivity(Intent intent) {
        checkIfZizeraApplicationSame(intent);
        super.startActivity(intent);
    }

    /**
     * Order matters: event listeners are detached first so no event reaches a closing activity,
     * then the web view is destroyed and set to null before super.finish. It relies on zEvents,
     * which onCreate creates.
     */
    @Override
    public void finish() {
        Logger.log("HISTORY_ Insdie finish Zizera for " + mCurrentPageId);

        zEvents.ignoreAll();

        Logger.log("HISTORY_ Inside on finish end");

        if (mZWebView != null) {
            mZWebView.destroy();
            mZWebView = null;
        }

        super.finish();
        mContext = null;

    }

    /**
     * Three cases are checked in order: a custom video view is open, the activity is still marked
     * as in the background, or the back press is handled normally.
     */
    @Override
    public void onBackPressed() {
        Logger.log("HISTORY_ coming on back key " + mCurrentPageId + " , " + isActivityInBackground);

        if (isCustomVideoViewOpened) {
            Logger.log("HISTORY_ activity can handle back press");
        } else if (isActivityInBackground) {
            Logger.log("HISTORY_ activity is paused so ignore back press");
        } else { // if the activity have not paused

            // check app home when in mobile site
            if (getWebView() != null) {
                // On a web page the part after the first '#' names the page state; for a URL
                // ending in "#home", Settings.isAppHome is asked about this page id with "home".
                String url = getWebView().getUrl();
                if (url != null && url.contains("#")) {
                    Logger.log("getWebView() url = " + getWebView().getUrl());

                    // At the app home screen, back clears the whole AppHistory and finishes the
                    // activity instead of navigating.
                    if (Settings.isAppHome(mCurrentPageId, StringUtils.fastSplit(getWebView().getUrl(), '#')[1])) {// clear
                        // history and close when we are in app home
                        AppHistory.getInstance().clearHistory();
                        finish();
                        return;
                    }
                }
            }

            // if the current activity is an ZWebeView activity
            // inform client about backpressed event
            if (!isNativeActivity) {
                // For a web page activity the press is not handled here: a BACKBUTTON event with
                // "remove" false is posted and the page side decides where to go, while the
                // activity stays open.
                Logger.log("HISTORY_ raising event for history : " + mCurrentPageId + "," + mCurrentFragment);
                JSONObject extraData = new JSONObject();
                try {
                    extraData.put("remove", false);
                } catch (JSONException e) {
                }
                ApplicationEvent appEvent = new ApplicationEvent(DeviceEvent.BACKBUTTON.toString(), extraData);
                AppEventDispatcher.notify(appEvent);
            } else { // if current activity is a native activity

                // remove the current activity from stack.
                Logger.log("HISTORY_ raising coming on back key 1111");
                // For a native activity, AppHistory.back supplies the entry to return to, and the
                // HistoryCaptureEvent carries it to its listeners; this activity then finishes so
                // the page opened in response replaces it.
                ZUrl coming = AppHistory.getInstance().back();
                HistoryCaptureEvent lea = new HistoryCaptureEvent(coming);
                AppEventDispatcher.notify(lea);
                // finish current activity because we are going to open a new
                // activity which will be created through this finished
                // activity
                this.finish();
            }
        }

    }

    /**
     * Re-sets the default ResourceLoader from itself with a null second argument, then reads the
     * orientation from the application's resources. It posts ORIENTATIONCHANGE with "mode" set to
     * portrait only for ORIENTATION_PORTRAIT and to landscape for every other value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ResourceLoader oldLoader = ResourceLoader.getDefault();
        ResourceLoader.setDefault(oldLoader, null);
        int getOrient = ZizeraApplication.getZizeraResources().getConfiguration().orientation;

        Logger.log("onConfigurationChanged 1: " + getOrient);

        JSONObject extraData = new JSONObject();
        try {
            // The ORIENTATION values are stored as enum objects, and their toString gives the
            // lowercase word "portrait" or "landscape".
            extraData.put("mode", getOrient == Configuration.ORIENTATION_PORTRAIT ? ORIENTATION.PORTRAIT : ORIENTATION.LANDSCAPE);
            extraData.put("remove", false);
        } catch (JSONException e) {
        }
        ApplicationEvent appEvent = new ApplicationEvent(DeviceEvent.ORIENTATIONCHANGE.toString(), extraData);
        AppEventDispatcher.notify(appEvent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // zEvents is created straight after super.onCreate, before any early return, because
        // finish, onPause, onResume and onDestroy all use it.
        super.onCreate(savedInstanceState);
        // set up all the event listeners
        zEvents = new ZizeraActivityEventListeners(this);
        Logger.log("checking for tablet isTablet >>" + SystemUtils.isTablet(this) + " " + mCurrentPageId);
        // Phones are locked to portrait when the mobile orientation setting is on; tablets keep
        // their orientation here.
        if ((Settings.isAppMobileOrientation && !SystemUtils.isTablet(this))) {// for mobiles only
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Logger.log("HISTORY savedInstanceState =>" + savedInstanceState);

        // A non-null bundle means the activity is being recreated, and the keys read below are the
        // ones onSaveInstanceState writes.
        if (savedInstanceState != null) { // restore savedInstanceState

            // get the saved page id back

            if (savedInstanceState.containsKey("pageID")) {
                setCurrentPageId(savedInstanceState.getString("pageID"));
            }

            // If current zizera application instance is destroyed, restart the application and finish this activity

            if (ZizeraApp.isDestroyed() || getCurrentPageId() == null) {
                // When the app instance is gone or no page id was saved, the app is restarted and
                // this activity ends through super.finish. That skips the finish override, whose
                // listener detach and web view teardown have nothing to undo at this point.
                ZizeraApp.restart();
                super.finish();
                return;
            }
            // initialize mandatory services and task if application is initialized with no session and wants to rendre
            // page
            ZizeraJobManager.initPendingJobs();
            ZizeraDownloadManager.getDownloadManager();
            AnalyticsManager.getInstance();

            if (savedInstanceState.containsKey("subState")) {
                setCurrentFragment(savedInstanceState.getString("subState"));
            }

            if (savedInstanceState.containsKey("parameters")) {
                try {
                    mParams = new JSONObject(savedInstanceState.getString("parameters"));
                } catch (JSONException e) {
                }
            }

            // restore all settings
            SettingsInitializer.restore(savedInstanceState);

            if (savedInstanceState.containsKey("native_activity")) {
                isNativeActivity = savedInstanceState.getBoolean("native_activity");
            }

            // The saved back stack is adopted only when the static history stack is null, as after
            // the process was recreated; an in-memory stack takes precedence. The Serializable
            // read is cast without a check to Stack<ZUrl>.
            if (savedInstanceState.containsKey("back_history")) {
                if (AppHistory.mHistoryStack == null) {
                    AppHistory.mHistoryStack = (Stack<ZUrl>) savedInstanceState.getSerializable("back_history");
                }
            }

            Logger.log("history " + AppHistory.mHistoryStack);

            // Parses the saved parameters again and applies any "orientation" value to the
            // application before the page is shown.
            if (savedInstanceState.containsKey("orientation")) {
                Logger.log("inside orientation saved instance >>");
                try {
                    // if external parameters set orientation
                    mParams = new JSONObject(savedInstanceState.getString("parameters"));

                    if (mParams.has("orientation")) {
                        String orientation = mParams.getString("orientation");

                        // The match ignores case, so "Landscape" also selects landscape. Portrait
                        // is passed as Configuration.ORIENTATION_PORTRAIT, and the other two as
                        // ActivityInfo constants; these are the values setOrientation below
                        // compares against.
                        if (orientation.equalsIgnoreCase("landscape")) {
                            ((ZizeraApplication) ZizeraApplication.getContext())
                                    .setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (orientation.equalsIgnoreCase("portrait")) {
                            ((ZizeraApplication) ZizeraApplication.getContext())
                                    .setOrientation(Configuration.ORIENTATION_PORTRAIT);
                        } else {
                            ((ZizeraApplication) ZizeraApplication.getContext())
                                    .setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                } catch (JSONException e) {
                }

            }

            // Marks the app as initialised because this restore path skips the splash flow that
            // would otherwise do it.
            AppManager.setAppInitialised();

            // Redirect to page through intent
        }
        // Fresh launches reach this block, since a restore either sets the page id or returns
        // early; the page id, sub-state and parameters then come from the intent extras.
        if (mCurrentPageId == null) {
            setCurrentFragment(getIntent().getStringExtra("subState"));
            setCurrentPageId(getIntent().getStringExtra("pageID"));

            if (getIntent().getStringExtra("parameters") != null) {

                try {
                    mParams = new JSONObject(getIntent().getStringExtra("parameters"));
                    // if external parameters set orientation
                    if (mParams.has("orientation")) {

                        String orientation = mParams.getString("orientation");

                        if (orientation.equalsIgnoreCase("landscape")) {
                            ((ZizeraApplication) ZizeraApplication.getContext())
                                    .setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (orientation.equalsIgnoreCase("portrait")) {
                            ((ZizeraApplication) ZizeraApplication.getContext())
                                    .setOrientation(Configuration.ORIENTATION_PORTRAIT);
                        } else {
                            ((ZizeraApplication) ZizeraApplication.getContext())
                                    .setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }

                    // Locale options are applied only when both "locale" (a JSON object) and
                    // "region" are present. For parameters
                    // {"locale":{...},"region":"r","theme":"t"}, the two locale keys are applied
                    // and removed, and only "theme" remains.
                    if (mParams.has("locale") && mParams.has("region")) {

                        JSONObject json = mParams.getJSONObject("locale");
                        String localeCode = UserPreferences.getLocaleCode(json, false);
                        Logger.log("Inside mParams in ZizeraActivity >>" + mParams);

                        // For a locale code already marked visited, the user preferences are also
                        // written through UserPreferences.set, whose callback posts an
                        // AppLocaleSetEvent with success or with the failure message for the error
                        // code.
                        if (UserPreferences.isVisited(localeCode) == true) {
                            Logger.log("Inside mParams in ZizeraActivity already visited >>" + mParams);
                            JSONObject props = new JSONObject();
                            try {
                                props.put("locale", mParams.get("locale").toString());
                                props.put("region", mParams.get("region").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserPreferences.set(props, new IServiceCallBack() {
                                @Override
                                public void setData(Object data) {
                                    Logger.log("Inside mParams in ZizeraActivity local set >>");
                                    AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    AppEventDispatcher.notify(
                                            new AppLocaleSetEvent(EventStatus.FAILURE, ZErrorMessages.getByCode(errorCode)));
                                }
                            }, true);
                        }

                        // Whether or not the locale was visited, the raw locale and region strings
                        // are written to the private "user_preferences" store, and the default
                        // ResourceLoader is switched to that locale's code.
                        ZizeraPreferences appPrefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);

                        appPrefs.put("locale",
                                mParams.get("locale").toString());
                        appPrefs.put("region",
                                mParams.get("region").toString());

                        ResourceLoader.setDefault(ResourceLoader.getInstance(UserPreferences.getLocaleCode(json, false)));

                        mParams.remove("locale");
                        mParams.remove("region");
                    }

                } catch (JSONException e) {

                }
            }

            Logger.log("Inside getIntent " + mCurrentPageId + "," + mCurrentFragment + "," + mParams);
        }

        // Full-screen window with the status bar hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers this instance as the application's current activity; other methods such as
        // setProgressVisibility and setOrientation act through ZizeraApplication.getActivity, not
        // through this.
        mContext = this;
        ZizeraApplication.setActivity(this);

        Logger.log("HISTORY_ onCreate ZizeraActivity:"
                + String.valueOf(ZizeraApplication.getActivity().getClass())
                + " , mCurrentPageId = " + mCurrentPageId);
        ((ZizeraApplication) getApplication()).addApplicationLifecycleCallbacks(this);
        ((ZizeraApplication) getApplication()).setActivityChangeCallbacks(this);
        // The state handler is set up before listeners are attached, so state pages can be looked
        // up just below.
        StateHandler.initAppStateHandler();
        zEvents.listenAll();// subscribe all events

        // flag right-to-left languages
        ResourceLoader loader = ResourceLoader.getInstance(UserPreferences.getLocaleCode(true));
        Logger.log("ResourceLoader::getLanguage" + loader.getLanguage());
        // Right-to-left is judged from the language of the loader for the user's saved locale
        // code.
        if (SystemUtils.isRTL(loader.getLanguage())) {
            isRTL = true;
        }


        Logger.log("stateMap >>" + (StateHandler.getInstance().getStateMap()) + mCurrentPageId);
        // check if the current page is a state_page
        if (!StateHandler.getInstance().getStateMap().isEmpty()) { // if it is a state page and page is started offline
            // When the app was entered on its state page with no network or in offline mode, an
            // offline toast is requested. Settings.isAppStateToastShown limits it to once, and
            // Settings.showNetworkToast must be on.
            String statePageId = StateHandler.getInstance().getPageId("entryApp");

            Logger.log("statePageId >>statePageId: " + statePageId + " mCurrentPageId: " + mCurrentPageId);
            // show a toast to inform user that app is in offline mode
            if (statePageId != null && statePageId.equals(mCurrentPageId)) {
                if (!NetworkManager.isNetworkAvailable() || AppManager.isOfflineMode()) {
                    if (Settings.showNetworkToast == true && Settings.isAppStateToastShown == false) {
                        AppEventDispatcher.notify(new ShowToastEvent(ResourceLoader.getString("dialogue.APP_OFFLINE_MESSAGE"), Toast.LENGTH_SHORT));
                        Settings.isAppStateToastShown = true;
                    }
                }
            }
        }

        // Settings.useCustomActionBar is static and each onCreate overwrites it: it is true only
        // for one theme value and false for any other theme, a missing theme or a JSON error.
        try {
            if (mParams != null && mParams.has("theme")) {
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
        } catch (JSONException e1) {
            Settings.useCustomActionBar = false;
        }
    }

    /**
     * this method is used to initialize the dynamic webview
     */
    public void setContentView() {
        setContentView(null);
    }

    /**
     * The given view is ignored. A new page view with a white background and an embedded web view
     * is built. This method does not assign mZWebView or mZPageView; only setWebView does that.
     */
    @Override
    public void setContentView(View view) {
        // load webview and set view

        pageView =  new ZizeraPageView(this);
        pageView.setBackgroundColor(getResources().getColor(android.R.color.white));
        pageView.addZizeraWebView(null);

        // Pages are loaded only once the page base path exists on disk; until then an
        // indeterminate progress view is shown and nothing is loaded.
        String path = FileManager.getPageBasePath();

        if (FileUtils.isExits(path)) {
            // The URL comes from the current page id, sub-state and parameters, after the locale
            // keys were removed in onCreate.
            String url = PageURL.get(getCurrentPageId(), getCurrentFragment(), getCurrentParams());
            Logger.log( "URL : " + url);
            pageView.loadUrl(url);
        } else {
            setProgressVisibility(true, ZProgressView.Mode.INDETERMINATE.name());
        }
        super.setContentView(pageView);
    }

    /**
     * Needs setContentView(View) to have run first, because pageView is only created there.
     */
    public void loadUrl(String pageUrl) {
        pageView.loadUrl(pageUrl);
    }

    @Override
    protected void onDestroy() {
        // Both event unsubscription and the progress dialog are handled here so neither outlives
        // the activity.
        Logger.log("HISTORY_ inside onDestroy AppHistory.getInstance() " + AppHistory.getInstance().size());
        if (AppHistory.getInstance().size() <= 0) {

        }
        zEvents.ignoreAll();

        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed first.
        if (getProgressView() != null && getProgressView().isShowing()) {
            getProgressView().dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // PAGE_PAUSE is posted before anything else changes, while the page can still react.
        Logger.log("HISTORY_ isZizeraApplicationInBackground onPause 1 " + this.isFinishing());
        ApplicationEvent appEvent = new ApplicationEvent(DeviceEvent.PAGE_PAUSE.toString(), new JSONObject());
        AppEventDispatcher.notify(appEvent);

        // The application is told about the pause only when the activity is not finishing.
        if (this.isFinishing()) {
        } else {
            if (this.getApplication() instanceof ZizeraApplication) {
                ((ZizeraApplication) this.getApplication()).onActivityPause(this);
            }
        }
        zEvents.applicationEventListener.pause();
        super.onPause();
        Logger.log("HISTORY_ isZizeraApplicationInBackground onPause 2");
        // Set after super.onPause, so back presses arriving from here until resume are ignored.
        isActivityInBackground = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this instance as the current activity, since another activity may have
        // taken that role while this one was paused.
        ZizeraApplication.setActivity(this);
        Logger.log("======ZizeraActivity onResume ::" + ZizeraApplication.getContext() + ";ZizeraApplication.getAppManifest():"
                + ZizeraApplication.getAppManifest() + ";AppManager.isAppInitialised():" + AppManager.isAppInitialised() + ";mCurrentPageId:"
                + mCurrentPageId);
        // listen to all events changes only in Zizera activity
        // for native activity please make sure you ignore events.
        zEvents.applicationEventListener.start();
        // Listening restarts on every resume, which pairs with the application listener pause done
        // in onPause.
        zEvents.listenAll();

        ApplicationEvent appEvent = new ApplicationEvent(DeviceEvent.PAGE_RESUME.toString(), new JSONObject());
        AppEventDispatcher.notify(appEvent);

        // The first resume after creation only sets hasStarted; each later resume reports to the
        // application and clears mZizeraApplicationOpened.
        if (hasStarted && getApplication() instanceof ZizeraApplication) {
            if (this.getApplication() instanceof ZizeraApplication) {
                ((ZizeraApplication) this.getApplication()).onActivityResume(this);
                mZizeraApplicationOpened = false;
            }
        } else {
            hasStarted = true;
        }

        Logger.log("CM_  set app reload as " + AppManager.canReload());
        // Reloads the web view if a reload was requested while the activity was away.
        refreshWebView();

        // Web pages keep the background flag set for 2000 ms after resume, so back presses in that
        // window are ignored; native activities clear it at once.
        if (isNativeActivity) {
            isActivityInBackground = false;
        } else {
            // The timer cancels itself after its single run so its thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isActivityInBackground = false;
                    timer.cancel();
                }
            }, 2000);

        }
    }

    public void refreshWebView() {
        ApplicationEvent appEvent = null;
        try {
            // Runs only when AppManager asks for a reload and a web view exists. The flag is reset
            // first so one request causes one reload, and "app.page.update" is posted before the
            // cache is cleared and the page reloaded without the cache. Any exception is
            // swallowed.
            if (AppManager.canReload() && getWebView() != null) {
                Logger.log("APP PAGE FORCE RENDER..." + getWebView().getUrl());

                AppManager.resetReload();
                appEvent = new ApplicationEvent("app.page.update", new JSONObject());
                AppEventDispatcher.notify(appEvent);

                /* Clear webview cache */
                mZWebView.clearCache(true);
                /* Refresh Webpage */
                mZWebView.reload(ZizeraWebView.RELOAD_IGNORE_CACHE);
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.log("Inside onSaveInstanceState for page " + mCurrentPageId + " , " + mCurrentFragment + " , " + mParams);

        // Writes the keys onCreate reads back: "pageID", "subState", "parameters",
        // "native_activity" and "back_history", plus whatever SettingsInitializer.save adds.
        outState.putString("pageID", mCurrentPageId);

        if (getWebView() != null) {
            // Web view history is saved only when it has entries.
            if (getWebView().containsHistory()) {
                getWebView().save(outState);
            }
            String url = getWebView().getUrl();

            // The sub-state is the text after the first '#': a URL ending in "#list" saves "list".
            if (url != null && url.contains("#")) {
                outState.putString("subState", StringUtils.fastSplit(url, '#')[1]);
            }
        }

        if (mParams != null) {
            outState.putString("parameters", mParams.toString());
        }
        SettingsInitializer.save(outState);
        outState.putBoolean("native_activity", isNativeActivity);
        // The static history stack is saved with each instance, so the last instance to save holds
        // the most recent copy.
        outState.putSerializable("back_history", AppHistory.mHistoryStack);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // Listeners are attached before super.onStart so events raised during start reach them.
        zEvents.listenAll();
        zEvents.applicationEventListener.start();

        // The web view's receiver is registered here and unregistered in onStop, so it is active
        // only while the activity is visible.
        if (getWebView() != null) {
            getWebView().registerReceiver();
        }
        // With no network at start, an OFFLINE event with "remove" false is posted at once.
        if (!NetworkManager.isNetworkAvailable()) {
            JSONObject extraData = new JSONObject();
            try {
                extraData.put("remove", false);
                ApplicationEvent appEvent = new ApplicationEvent(DeviceEvent.OFFLINE.toString(), extraData);
                AppEventDispatcher.notify(appEvent);
            } catch (JSONException e) {
            }
        }
        super.onStart();
        Logger.log("HISTORY_ inside onStart " + mCurrentPageId);
    }

    @Override
    protected void onStop() {
        // The application lifecycle callbacks are removed here; onCreate is where they are added.
        Logger.log("HISTORY_ Inside onStop()");
        ((ZizeraApplication) getApplication()).removeApplicationLifecycleCallbacks(this);
        if (getWebView() != null) {
            getWebView().unregisterReceiver();
        }

        Logger.log("HISTORY_ Inside onStop() end");
        super.onStop();
        Logger.log("HISTORY_ activity is stopped " + mCurrentPageId);
    }

    /**
     * Same component check as startActivity, so the flag also reflects intents started for a
     * result.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        checkIfZizeraApplicationSame(intent);
        super.startActivityForResult(intent, requestCode);
    }

    public JSONObject getCurrentParams() {
        return mParams;
    }

    public ZizeraWebView getWebView() {
        return mZWebView;
    }

    public void setWebView(ZizeraPageView view) {
        mZPageView = view;
        // The inner web view becomes the one getWebView returns, and the keyboard watcher is
        // attached to the page view.
        mZWebView = view.getZizeraWebView();
        handleSoftKeyBoard(view);
    }

    private void handleSoftKeyBoard(View rootview) {

        try {
            // Any failure while setting up the watcher is swallowed, and the activity then runs
            // without keyboard events.
            SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(rootview);

            // detect when the soft keyboard is opened and closed
            softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
                // Posts KEYBOARD_SHOWN with the height in pixels as a string; an 840 px keyboard
                // gives {"keyboardHeight":"840"}.
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    try {
                        JSONObject htObject = new JSONObject();
                        String value = keyboardHeightInPx + "";
                        htObject.put("keyboardHeight", value);
                        Logger.log("SOFTKEYBOARD onSoftKeyboardOpened::" + htObject.toString());
                        ApplicationEvent appEvent = new ApplicationEvent(DeviceEvent.KEYBOARD_SHOWN.toString(), htObject);
                        AppEventDispatcher.notify(appEvent);
                    } catch (Exception e) {
                        Logger.error("onSoftKeyboardOpened:Exception:" + e);
                    }
                }

                @Override
                public void onSoftKeyboardClosed() {
                    try {

                        JSONObject htObject = new JSONObject();
                        // Closing sends "0" as a string, the same form the open event uses.
                        String value = "0";
                        htObject.put("keyboardHeight", value);
                        Logger.log("SOFTKEYBOARD onSoftKeyboardClosed::" + htObject);
                        ApplicationEvent appEvent = new ApplicationEvent(DeviceEvent.KEYBOARD_CLOSED.toString(), htObject);
                        AppEventDispatcher.notify(appEvent);
                    } catch (Exception e) {
                        Logger.error("onSoftKeyboardClosed:Exception:" + e);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void setProgressVisibility(final boolean visible, final String mode) {

        // Runs on the UI thread of the current application activity, which can be another instance
        // than this; the progress view is created on the first call if needed.
        ZizeraApplication.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    getProgressView(mode).show();
                } else {
                    getProgressView(mode).dismiss();
                }
            }
        });
    }

    public ZProgressView getProgressView(final String mode) {
        ZizeraApplication.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called from setProgressVisibility, which is already on the UI thread, so
                // runOnUiThread runs this at once and the view exists when it is returned.
                if (mProgressView == null) {
                    mProgressView = new ZProgressView(ZizeraApplication.getActivity(), mode);
                }
            }
        });
        return mProgressView;
    }

    public void showActionBar(View view) {
        // getActionBar can be null, for example when the theme has no action bar, and then nothing
        // is shown.
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowTitleEnabled(false);
            ab.setCustomView(view);
            ab.setDisplayShowCustomEnabled(true);

            ab.show();
        }

    }

    /**
     * Adds the given view as a bar on top of the page and pushes the web view down below it.
     */
    public void showCustomActionBar(View view) {
        try {
            RelativeLayout l = new RelativeLayout(ZizeraApplication.getActivity());
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The bar height is the result of UIUtils.toPix for 75, and that same value becomes
            // the web view's top margin, so the bar does not cover the page.
            float scale = UIUtils.toPix(75,
                    ZizeraApplication.getContext());
            params.height = (int) scale;
            l.addView(view, params);


            if (mZPageView != null) {
                mZPageView.addView(l);
            }
            // The web view's layout params are cast to MarginLayoutParams; any failure here or
            // above is only logged.
            if (mZWebView != null) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mZWebView.getView()
                        .getLayoutParams();
                marginParams.topMargin = (int) scale;
                mZWebView.getView().setLayoutParams(marginParams);
            }

        } catch (Exception e) {
            Logger.log("showCustomActionBar Exception : " + e);
        }
    }

    public void hideActionBar() {
        // Any exception here is swallowed, so hiding is skipped quietly on failure.
        try {
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.hide();
            }
        } catch (Exception e) {

        }
    }

    public ZProgressView getProgressView() {
        return mProgressView;
    }

    public void launchPage(final String pageID, Object data, final boolean canChangeState) {
        Logger.log("HISTORY_ launching page " + pageID);
        // pageID must not be null. The bootstrap page is not pushed, so it never appears in back
        // history. The ZUrl gets the inverse of canChangeState, and the event type is CHANGE_STATE
        // when canChangeState is true and OPEN otherwise.
        if (!pageID.equals("bootstrap")) {
            AppHistory.getInstance().push(new ZUrl(!canChangeState, pageID));
        }

        PageLoadEvent pageLoadEvent = new PageLoadEvent(pageID, data, (canChangeState ?
                PageLoadEvent.EventType.CHANGE_STATE :
                PageLoadEvent.EventType.OPEN));

        AppEventDispatcher.notify(pageLoadEvent);
    }

    public void launchPage(final String pageId, final String pageState, JSONObject params, final boolean canChangeState) {
        Logger.log("HISTORY_ launching page " + pageId);
        // Same history and event rules as the overload above, with the page state and parameters
        // also recorded in the ZUrl and the event.
        if (!pageId.equals("bootstrap")) {
            AppHistory.getInstance().push(new ZUrl(!canChangeState, pageId, pageState, params));
        }

        PageLoadEvent pageLoadEvent = new PageLoadEvent(pageId, pageState, params, (canChangeState ?
                PageLoadEvent.EventType.CHANGE_STATE :
                PageLoadEvent.EventType.OPEN));

        AppEventDispatcher.notify(pageLoadEvent);
    }

    public void startActivity(String classToExecute) {
    }

    public void startActivityWithDelay(final String pageId, int miliSeconds) {
        // The Handler uses the calling thread's looper, so this needs a thread with a looper.
        // After the delay it does a state-changing launchPage with no data.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                launchPage(pageId, null, true);
            }
        }, miliSeconds);
    }

    public String getCurrentPageId() {
        return mCurrentPageId;
    }

    public void setCurrentPageId(String mCurrentPageId) {
        Logger.log("Inside setCurrentPageId = " + mCurrentPageId + " from " + this.mCurrentPageId);
        this.mCurrentPageId = mCurrentPageId;
    }

    public String getCurrentFragment() {
        return mCurrentFragment;
    }

    public void setCurrentFragment(String mCurrent) {
        Logger.log("Zizera setting current fragment as " + mCurrent);
        mCurrentFragment = mCurrent;
    }

    public boolean isInBackground() {
        return isActivityInBackground;
    }

    public boolean isActivityOpened() {
        return mZizeraApplicationOpened;
    }

    @Override
    public void onApplicationPause() {

    }

    @Override
    public void onApplicationResume() {

    }

    public void setParams(JSONObject params) {
        mParams = params;
    }

    @Override
    public void setOrientation(final int direction) {

        // Acts on the current application activity, not necessarily this one, and does nothing
        // once that activity is finishing.
        if (!ZizeraApplication.getActivity().isFinishing()) {
            ZizeraApplication.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Accepts the values onCreate passes: Configuration.ORIENTATION_PORTRAIT for
                    // portrait, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE for landscape, and any
                    // other value gives unspecified orientation.
                    if (direction == Configuration.ORIENTATION_PORTRAIT) {
                        Logger.log("direction PORTRAIT");
                        ZizeraApplication.getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (direction == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        Logger.log("direction LANDSCAPE");
                        ZizeraApplication.getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        Logger.log("direction auto");
                        ZizeraApplication.getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }

                }
            });
        }
    }


    public void openPlayStore() {
        // Opens the Play Store details page for this app's package through the startActivity
        // override.
        String pkgName = ZizeraApplication.getContext().getPackageName();
        final Intent i = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName));

        startActivity(i);
    }

    public void initSplash() {
        // If the restricted-device setting is on and this device is not allowed, nothing further
        // happens, so no page is launched.
        if (!Settings.allowRestrictedDevices || SystemUtils.checkForAllowedDevice()) {
            // The server chooser is shown only on a debug build's fresh install with the chooser
            // enabled; it calls initialize after a server is picked.
            if (Settings.canShowServerChooser && Settings.isFreshInstall() && ZizeraApplication.isDebugBuild()) {
                showServerOptions();
            } else {
                initialize();
            }
        }
    }

    private void initialize() {
        // Starts the settings load and the splash timer together. If settings take 800 ms, the
        // timer sets the flag at 500 ms and onPostExecute launches bootstrap at 800 ms; if they
        // take 200 ms, onPostExecute sets the flag and the timer launches at 500 ms.
        new AppInitializer().execute();
        new Handler().postDelayed(new Runnable() {
            /*
             * Showing splash screen with a timer. This will be useful when you
             * want to show case your app logo / company
             */

            @Override
            public void run() {
                // Both this runnable and onPostExecute run on the main thread when initialize is
                // called there, so their checks of the flag do not interleave.
                if (canLaunchBootstrap) {
                    launchPage("bootstrap", null, true);
                } else {
                    canLaunchBootstrap = true;
                }
            }
        }, SPLASH_TIME_OUT);
    }

    public void showServerOptions() {
        // The dialog lists Settings.SERVERS, and setup continues only after a choice is made.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Server");
        builder.setItems(Settings.SERVERS, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The chosen entry becomes the default server for this run and is stored in user
                // preferences before initialization starts.
                Settings.defaultServer = Settings.SERVERS[which].toString();
                // save setting
                UserPreferences.set(Settings.KEY_DEFAULT_SERVER, Settings.defaultServer);
                dialog.dismiss();
                Logger.log("Selected Server : " + Settings.defaultServer);
                initialize();
            }
        });

        // Not cancelable, so back or an outside tap cannot close the dialog without a choice.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Orientation labels sent in ORIENTATIONCHANGE events; toString returns the lowercase word,
     * not the constant name.
     */
    private static enum ORIENTATION {
        PORTRAIT("portrait"), LANDSCAPE("landscape");

        private String name;

        ORIENTATION(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    private class AppInitializer extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The settings load runs on a background thread; the result is always true and
            // onPostExecute does not read it.
            new SettingsInitializer().init();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // The other half of the handshake in initialize: if the splash timer already ran,
            // bootstrap launches now; otherwise the timer will launch it.
            if (canLaunchBootstrap) {
                launchPage("bootstrap", null, true);
            } else {
                canLaunchBootstrap = true;
            }

        }

    }


}
