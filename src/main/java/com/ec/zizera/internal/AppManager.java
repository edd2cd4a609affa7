/*
 * AppManager coordinates app startup and updates of the downloaded app package, using persisted
 * app state, a static manifest and the ChangeManager update state. init() registers the event
 * listeners, detects an installed-version change, and then either runs the installer, reports
 * bundled resources as ready, or queues a locale job. The locale listener either loads
 * translations and marks the app ready, or fetches the manifest. downloadManifest compares the old
 * and new manifest versions and, on an update, notifies listeners and waits for their answer
 * before queueing the zip. The asset listener unpacks the zip and calls resourceDownloaded, which
 * finishes startup or the update once no resources are pending.
 */
package com.ec.zizera.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.zizera.InitCallback;
import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.controller.AppInstaller;
import com.ec.zizera.internal.controller.SettingsInitializer;
import com.ec.zizera.internal.data.KeyValueMap;
import com.ec.zizera.internal.data.Manifest;
import com.ec.zizera.internal.data.Version;
import com.ec.zizera.internal.download.DownloadState;
import com.ec.zizera.internal.event.AppLoadEvent;
import com.ec.zizera.internal.event.AppLocaleSetEvent;
import com.ec.zizera.internal.event.AppUpdatesEvent;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.AssetDownloadEvent;
import com.ec.zizera.internal.event.ComponentDownloadEvent;
import com.ec.zizera.internal.event.EventStatus;
import com.ec.zizera.internal.event.NetworkErrorEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.io.ZipManager;
import com.ec.zizera.internal.jobs.AppLocaleInitJob;
import com.ec.zizera.internal.jobs.LoadTranslationJob;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.internal.version.ChangeManager;
import com.ec.zizera.support.PackageHelper;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.URLUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as the "app" component of ComponentManager. Its public static helpers read and write flags
 * in the "app_preferences" store, so their values survive process restarts.
 */
public class AppManager extends ComponentManager {
  /**
   * Kept only in memory, so it starts as false in each new process no matter what was persisted.
   */
  private static boolean isAppInitialised = false;
  /**
   * Shared by all instances. downloadAppPackage and resourceDownloaded read its version for
   * progress and completion events, so it must be set before a package download starts.
   */
  private static Manifest mManifest = null;
  /**
   * Only the callback constructor sets this; it stays null otherwise, and init checks for that
   * before calling onUpgrade.
   */
  private InitCallback mInitCallback;
  /**
   * Set by unPackComponent and cleared at the start of each downloadAppPackage. resourceDownloaded
   * reads it to hold back the COMPLETED event after a failed unzip.
   */
  private boolean mUnpackFailed = false;

  /**
   * Returns 0 when no state was ever written. 0 matches no State constant, so on a first run the
   * "not DOWNLOADING" checks pass.
   */
  public static int getAppState() {
    ZizeraPreferences preferences = new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
    return preferences.get("app_state", 0);
  }

  /**
   * The value is persisted. init and the locale listener read it on later launches, so a
   * DOWNLOADING written here still counts after a restart.
   */
  public static void setAppState(int state) {
    ZizeraPreferences preferences =
        new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
    preferences.put("app_state", state);
  }

  public static void setAppInitialised() {
    AppManager.isAppInitialised = true;
  }

  public static boolean isAppInitialised() {
    return isAppInitialised;
  }

  public static boolean isOfflineMode() {
    return false;
  }

  /**
   * True only while the persisted state is UPDATING_FROM_PLAYSTORE. init writes that state when
   * the installed version name differs from the stored one.
   */
  public static boolean showUpdatePlayStoreDialog() {
    return getAppState() == State.UPDATING_FROM_PLAYSTORE;
  }

  /**
   * Writes the installed version name under two keys: the app_preferences key that getAppVersion
   * reads, and APP_VERSION in user_preferences. After this, isAppUpdatedFromPlayStore returns
   * false until the installed version changes again.
   */
  public static void setAppVersion() {
    ZizeraPreferences preferences = new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
    String mCurrVersionName =
        PackageHelper.getApplicationVersionName(ZizeraApplication.getContext().getPackageName());

    preferences.put("application_version_name", mCurrVersionName);
    ZizeraPreferences userPref = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
    userPref.put("APP_VERSION", mCurrVersionName);

    Logger.log("AppManager Version : " + mCurrVersionName);
  }

  /**
   * Returns an empty string when no version was stored yet, and isAppUpdatedFromPlayStore treats
   * that as "not upgraded".
   */
  public static String getAppVersion() {
    ZizeraPreferences preferences = new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
    return preferences.get("application_version_name", "");
  }

  /**
   * Also sets the reload flag, so any forced re-render implies a reload. resetForceRerender clears
   * only the re-render flag.
   */
  public static void setForceRerender() {
    Logger.log("CM_  set force renderer as true");
    ZizeraPreferences preferences = new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
    preferences.put("re-render-pages", true);
    setReload();
  }

  public static void resetForceRerender() {
    Logger.log("CM_  set force renderer as false");
    ZizeraPreferences preferences = new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
    preferences.put("re-render-pages", false);
  }

  /**
   * Defaults to false when the flag was never written.
   */
  public static boolean isForceReRender() {
    ZizeraPreferences preferences = new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
    return preferences.get("re-render-pages", false);
  }

  public static void setReload() {
    Logger.log("CM_  set app reload as true");
    ZizeraPreferences preferences = new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
    preferences.put("reload-pages", true);
  }

  public static void resetReload() {
    Logger.log("CM_  set app reload as true");
    ZizeraPreferences preferences = new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
    preferences.put("reload-pages", false);
  }

  /**
   * Defaults to false when the flag was never written.
   */
  public static boolean canReload() {
    ZizeraPreferences preferences = new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
    return preferences.get("reload-pages", false);
  }

  public static Manifest getManifest() {
    return mManifest;
  }

  /**
   * Only the first non-null manifest, set while ZizeraApplication still has none, becomes the
   * application manifest and seeds the API base URLs from its distributions. Later calls replace
   * only the static field here. Passing null clears the static field but leaves the application
   * manifest in place.
   */
  public static void setManifest(@Nullable Manifest mManifest) {
    if (mManifest != null && ZizeraApplication.getAppManifest() == null) {
      ZizeraApplication.setAppManifest(mManifest);
      if (mManifest.getDistributions() != null) {
        SettingsInitializer.setApiBaseUrls(mManifest.getDistributions());
      }
    }
    AppManager.mManifest = mManifest;
    if (mManifest != null) {
      Logger.log("CM_ Zizera setting app manifest js version "
          + mManifest.getMinJsVersion() + ","
          + mManifest.getMinDataVersion() + ","
          + AppManager.mManifest.getMinViewerVersion());
    } else {
      Logger.log("CM_ manifest is set as null");
    }
  }

  /**
   * The listeners are registered first so that events dispatched synchronously by the branches
   * below are caught. appState is read before any UPDATING_FROM_PLAYSTORE write, so the branch
   * test below sees the state from the previous run.
   */
  @Override
  public void init() {

    Logger.log("inisde init()");

    initialiseListeners();

    int appState = getAppState();

    // onUpgrade gets the old name before setAppVersion overwrites it. Without that order, both
    // arguments would be the new name.
    if (isAppUpdatedFromPlayStore()) {
      setAppState(AppManager.State.UPDATING_FROM_PLAYSTORE);

      String oldVersion = getAppVersion();
      String newVersion =
          PackageHelper.getApplicationVersionName(ZizeraApplication.getContext().getPackageName());

      if (this.mInitCallback != null) {
        this.mInitCallback.onUpgrade(oldVersion, newVersion);
      }
      AppManager.setAppVersion();
      HitsCounter.reset("app.launch");
    }

    Logger.log("APPINIT_ app State.." + appState + " isFreshInstall=>"
        + Settings.isFreshInstall());
    // The three paths are: a fresh install runs the installer plus a locale job; a valid manifest
    // and pages with no download in progress reuse what is on disk and report resources as
    // complete; anything else retries the locale setup.
    if (Settings.isFreshInstall()) {

      setAppVersion();
      Logger.log("Inside fresh install:");
      new AppInstaller(this.mContext).start();
      ZizeraJobManager.getDefaultJobManager().addJobInBackground(new AppLocaleInitJob());

    } else if (validateResources() && appState != State.DOWNLOADING) {
      // appLocaleSetEventListener reads this flag to choose between loading translations and
      // fetching the manifest.
      Settings.launchWithPreBundled = true;
      // componentDownloadEvent handles this event, marks the app READY_TO_USE and sends the
      // load-complete progress.
      AppEventDispatcher.notify(
          new ComponentDownloadEvent(ComponentDownloadEvent.Type.RESOURCE,
              DownloadState.COMPLETED));
    } else {
      Logger.log("APPINIT_ app was initialised earlier but due to failure in locale it will retry");
      ZizeraJobManager.getDefaultJobManager().addJobInBackground(new AppLocaleInitJob());
    }
  }

  /**
   * The update type chosen here decides, until compareAppVersions changes it, which zip name the
   * download and unpack steps use.
   */
  public AppManager(Context context, ChangeManager.UpdateType updateType) {
    mContext = context;
    setComponentType("app");
    setUpdateType(updateType);
  }

  public AppManager(Context context) {
    this(context, ChangeManager.UpdateType.NONE);
  }

  public AppManager(Context context, InitCallback callback) {
    this(context, ChangeManager.UpdateType.NONE);
    mInitCallback = callback;
  }

  /**
   * The isListening checks on the first three listeners keep a repeated init from registering them
   * twice.
   */
  public void initialiseListeners() {
    Logger.log("Inside initialiseListeners");
    if (!AppEventDispatcher.isListening(componentDownloadEvent)) {
      AppEventDispatcher.listen(componentDownloadEvent);
    }
    if (!AppEventDispatcher.isListening(assetDownloadEvent)) {
      AppEventDispatcher.listen(assetDownloadEvent);
    }
    if (!AppEventDispatcher.isListening(appLocaleSetEventListener)) {
      AppEventDispatcher.listen(appLocaleSetEventListener);
    }
    AppEventDispatcher.listen(networkErrorEventBackgroundEventListener);
  }

  /**
   * Removes the pages, widgets and resources directories, clears the static manifest and sets the
   * fresh-install flag, so the next init takes the installer path.
   */
  private void deleteOldFiles() {
    String path = FileManager.getPageBasePath();
    if (FileUtils.isExits(path)) {
      FileUtils.deleteDir(new File(path));
    }
    path = Settings.getWidgetsLocalBasePath();
    if (FileUtils.isExits(path)) {
      FileUtils.deleteDir(new File(path));
    }
    path = FileManager.getResourcesLocalBasePath();
    if (FileUtils.isExits(path)) {
      FileUtils.deleteDir(new File(path));
    }
    AppManager.setManifest(null);
    Settings.isFreshInstall = true;
    Logger.log("240 deleteOldFiles");
  }

  /**
   * Unregisters all four listeners. componentDownloadEvent may already have removed itself after
   * its first completed resource.
   */
  public void destroy() {
    Logger.log("APPINIT_ calling destroy");

    AppEventDispatcher.ignore(assetDownloadEvent);
    AppEventDispatcher.ignore(componentDownloadEvent);
    AppEventDispatcher.ignore(networkErrorEventBackgroundEventListener);
    AppEventDispatcher.ignore(appLocaleSetEventListener);
  }

  @Override
  public boolean isUpToDate(String id) {
    return false;
  }

  @Override
  public KeyValueMap<?, ?> getItem(String id) {
    return null;
  }

  @Override
  public void download(String id) {
    super.download(id);
  }

  /**
   * Always forces a network fetch, with the model type's enum name as the id.
   */
  @Override
  public void checkUpdates(ChangeManager.ModelType componentType) {

    Logger.log("CM_ checkUpdates componentType:" + componentType);

    downloadManifest(componentType.name(), true);
  }

  /**
   * temp.manifest.json exists only after downloadManifest has seen a version bump. Its manifest is
   * made current and the package is downloaded. Without that file the manifest is fetched first.
   */
  public void checkDownloadPackage(boolean isForceDownload) {

    Logger.log("CM_ checkDownloadPackage:" + isForceDownload);

    String tempPath = FileManager.getAppManifestBasePath() + "temp.manifest.json";
    Manifest mManifest = null;
    if (FileUtils.isExits(tempPath)) {

      mManifest = loadAndGetManifest("temp.app");
      AppManager.setManifest(mManifest);
      Logger.log("CM_ checkDownloadPackage: download" + mManifest.getVersion());
      download(componentType, isForceDownload);

    } else {
      Logger.log("CM_ checkDownloadPackage: downloadManifest" + isForceDownload);
      downloadManifest(ChangeManager.ModelType.APPLICATIONS.name(), isForceDownload);
    }
  }

  /**
   * Falls back to "1.0.0" when the installed manifest can't be loaded or has a failure while being
   * read.
   */
  private String getCurrentVersion() {
    String version = "1.0.0";
    try {
      Manifest oldManifest = loadAndGetManifest("app");
      version = oldManifest.getVersion();
    } catch (Exception e) {

    }
    return version;
  }

  /**
   * A manifest already in memory or on disk is reused unless the download is forced. Otherwise it
   * is fetched with an If-None-Match header, so the server can answer NOT_MODIFIED.
   */
  @Override
  public void downloadManifest(String id, final boolean isForceDownload) {
    Logger.log("CM_ isManifestDownloaded:" + isManifestDownloaded(id));
    Logger.log("CM_ isForceDownload:" + isForceDownload);
    Logger.log("CM_ updateManifest:" + updateManifest(Settings.APP_ID));

    if (isManifestDownloaded(id) && !isForceDownload) {
      // Assigns the static field and then passes it through setManifest, so the application
      // manifest is set on first use.
      mManifest = loadAndGetManifest("app");
      AppManager.setManifest(mManifest);

      download(componentType, isForceDownload);
    } else {
      Logger.showBreakupLoadingTime("downloadManifest Start:");

      ZizeraRestManager.getRestManager().get(Settings.getAppManifestURL(),
          getAppManifestHeader(), new ZRestCallback<String>() {
            @Override
            public void onSuccess(String response) {
              // Responses are ignored while the package is downloading, so a late manifest reply
              // can't restart the download flow.
              if (ChangeManager.getInstance().getState()
                  != ChangeManager.UPDATE_STATE.APP_IS_DOWNLOADING) {
                Logger.showBreakupLoadingTime("downloadManifest onSuccess:");
                // This may change the update type through setUpdateType before the update checks
                // below run.
                compareAppVersions(response);
                Manifest newManifest = null;

                Logger.log("CM_ isMajorUpdate:" + isMajorUpdate());
                Logger.log("CM_ isMinorUpdate:" + isMinorUpdate());
                Logger.log("CM_ isPatchUpdate:" + isPatchUpdate());

                // On a version bump the response goes to temp.manifest.json, which leaves the
                // installed manifest.json untouched until the update is applied. With no bump it
                // overwrites manifest.json directly.
                if (isMinorUpdate() || isPatchUpdate() || isMajorUpdate()) {
                  Logger.log("CM_ writeFile temp manifest:");
                  FileUtils.writeFile(response, FileManager.getAppManifestBasePath(),
                      "temp.manifest.json");

                  newManifest = loadAndGetManifest("temp.app");

                  AppManager.setManifest(newManifest);
                } else {
                  Logger.log("CM_ writeFile manifest:");
                  FileUtils.writeFile(response, FileManager.getAppManifestBasePath(),
                      "manifest.json");

                  AppManager.setManifest(loadAndGetManifest("app"));
                }
                if (isMinorUpdate() || isPatchUpdate() || isMajorUpdate()) {

                  // newManifest was loaded under the same condition above. Its missing version
                  // falls back to "1.0.0".
                  String newVersion =
                      (newManifest.getVersion() != null ? newManifest.getVersion()
                          : "1.0.0");

                  Logger.log("CM_ newVersion :" + newVersion);

                  AppUpdatesEvent.UpdateType type = null;

                  // Major wins over minor, and minor over patch.
                  if (isMajorUpdate()) {
                    type = AppUpdatesEvent.UpdateType.MAJOR;
                  } else if (isMinorUpdate()) {
                    type = AppUpdatesEvent.UpdateType.MINOR;
                  } else if (isPatchUpdate()) {
                    type = AppUpdatesEvent.UpdateType.PATCH;
                  }

                  Logger.log("CM_ type :" + type);

                  // In START_APPLY_UPDATE the package download starts at once. Otherwise listeners
                  // are told about the update, and the callback either starts the download
                  // (setData) or marks the update as cancelled by the user (onError).
                  if (ChangeManager.getInstance().getState()
                      == ChangeManager.UPDATE_STATE.START_APPLY_UPDATE) {
                    checkDownloadPackage(true);
                  } else {
                    AppUpdatesEvent cmEvent = new AppUpdatesEvent("app.updates",
                        getCurrentVersion(), newVersion, type);

                    cmEvent.setCallBack(new DefaultServiceCallback() {
                      @Override
                      public void setData(@NonNull Object data) {
                        Logger.log("CM_ setCallBack setData :" + data);
                        checkDownloadPackage(true);
                      }

                      @Override
                      public void onError(int code, String errorMessage) {
                        Logger.log("CM_ setCallBack onError :" + code + ";"
                            + errorMessage);

                        if (isAppUpdating()) {
                          ChangeManager.getInstance()
                              .setState(ChangeManager.UPDATE_STATE.CANCELLED_BY_USER);
                        }
                      }
                    });

                    // This is set before any event is dispatched, because the REST onError below
                    // checks for NOTIFIED_APP_UPDATE to decide whether to send failure events.
                    ChangeManager.getInstance()
                        .setState(ChangeManager.UPDATE_STATE.NOTIFIED_APP_UPDATE);

                    // A JSON copy of the update details for generic ApplicationEvent listeners.
                    // Any exception is swallowed, so cmEvent below is still sent.
                    try {
                      JSONObject updates = new JSONObject();
                      updates.put("version", getCurrentVersion());
                      updates.put("newVersion", newVersion);
                      updates.put("updateType", type);
                      AppEventDispatcher.notify(
                          new ApplicationEvent("app.updates", updates));

                    } catch (Exception ex) {

                    }
                    AppEventDispatcher.notify(cmEvent);
                  }
                } else {
                  Logger.log("CM_ download pack :");
                  // With no version bump, the package is still requested. downloadAppPackage skips
                  // the network when pages exist and the download isn't forced.
                  download(componentType, isForceDownload);
                }
              }
            }

            @Override
            public void onError(int code, String error) {
              Logger.log(
                  "Error in downloading app manifest :" + code + "," + error + ";"
                      + "isAppUpdating():" + isAppUpdating());

              // NOT_MODIFIED answers the If-None-Match header. A running update moves to
              // READY_TO_RUN, and an app.error with that code and an empty message is sent in both
              // cases.
              if (code == ERRORCODE.NOT_MODIFIED.getCode()) {
                Logger.log("Error isAppUpdating() :" + isAppUpdating() + ","
                    + error);

                if (isAppUpdating()) {
                  ChangeManager.getInstance()
                      .setState(ChangeManager.UPDATE_STATE.READY_TO_RUN);
                }

                AppEventDispatcher.notify(new ApplicationErrorEvent("app.error",
                    ERRORCODE.NOT_MODIFIED.getCode(), ""));
              } else {
                // For any other error during an update, the state becomes ERROR. Failure events go
                // out only if the user had already been told about the update, and the code is
                // replaced by NO_NETWORK when offline.
                if (isAppUpdating()) {
                  boolean wasNotified = ChangeManager.getInstance().getState()
                      == ChangeManager.UPDATE_STATE.NOTIFIED_APP_UPDATE;
                  ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);

                  if (wasNotified) {
                    AppEventDispatcher.notify(
                        new ApplicationEvent("app.update.failed", code));
                    AppUpdatesEvent event = new AppUpdatesEvent("app.update.failed");
                    event.setErrorCode(
                        NetworkManager.isNetworkAvailable() ? code
                            : ERRORCODE.NO_NETWORK.getCode());
                    AppEventDispatcher.notify(event);
                  }
                } else {
                  // Example: code 500 with an empty error and the network up gives the
                  // unknown-error text with 500. The same call while offline gives the no-internet
                  // text with NO_NETWORK.
                  String message =
                      (error != null && !(error.equalsIgnoreCase("")) ? error
                          : ResourceLoader.getString(
                          "dialogue.ZIZERA_UNKNOWN_ERROR"));

                  int errorCode = code;
                  if (!NetworkManager.isNetworkAvailable()) {
                    message = ResourceLoader.getString("dialogue.NO_INTERNET");
                    errorCode = ERRORCODE.NO_NETWORK.getCode();
                  }
                  AppEventDispatcher.notify(
                      new ApplicationErrorEvent("app.error", errorCode, message));

                }
              }
            }

            @Override
            public Class<?> getReturnType() {
              return String.class;
            }
          });
    }
  }

  @Override
  public void downloadManifest(String id) {
    super.downloadManifest(id);
  }

  @Override
  public void downloadAll() {

  }

  /**
   * The package is counted as pending before downloadAppPackage runs, because that method may call
   * resourceDownloaded at once when pages already exist.
   */
  @Override
  public void download(String id, boolean isForceDownload) {
    Logger.log("Inside download resourse..");

    Logger.log("CM_ isMajorUpdate():" + isMajorUpdate());
    Logger.log("CM_ isNoneUpdate():" + isNoneUpdate());
    Logger.log("CM_ mUpdateType():" + mUpdateType);

    enqueueResourceToCounter(APP_COMPONENT_TYPE.APP_PACKAGE);

    downloadAppPackage(isForceDownload);

    if (!isMajorUpdate() && isMinorUpdate()) {
    }
  }

  @Override
  public boolean isDownloaded(String id) {
    return false;
  }

  /**
   * The zip name must match the one downloadAppPackage saved: delta-app.zip for minor or patch
   * updates, app.zip otherwise. A missing zip counts as a failed unpack.
   */
  @Override
  public void unPackComponent(String id) {
    Logger.log("Start Unpacking Resources.... " + id);

    ZipManager zip = new ZipManager();
    if (id.equals(APP_COMPONENT_TYPE.APP_PACKAGE)) {
      String zipPath = "";
      if (isMinorUpdate() || isPatchUpdate()) {
        zipPath = Settings.getAppResourceZipPath() + "delta-app.zip";
      } else {
        zipPath = Settings.getAppResourceZipPath() + "app.zip";
      }

      boolean unZipSucess = false;
      if (FileUtils.isExits(zipPath)) {
        unZipSucess = zip.unZipNDelete(zipPath, Settings.getAppResourceZipPath());
      }
      // The asset listener calls resourceDownloaded right after this, and that method reads the
      // flag.
      mUnpackFailed = !unZipSucess;
      if (!unZipSucess) {
        ERRORCODE errorCode = ERRORCODE.NO_RESPONSE;
        String message = ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR");
        if (!NetworkManager.isNetworkAvailable()) {
          errorCode = ERRORCODE.NO_NETWORK;
        }

        // Outside an update, the failure goes out as app.error. During an update, the state
        // becomes ERROR, which also stops resourceDownloaded from applying the update.
        if (!isAppUpdating()) {
          AppEventDispatcher.notify(
              new ApplicationErrorEvent("app.error", errorCode.getCode(),
                  message));
        } else {
          ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);

          AppUpdatesEvent cmevent = new AppUpdatesEvent("app.update.failed");
          cmevent.setErrorCode(errorCode.getCode());
          AppEventDispatcher.notify(cmevent);
        }
      }
    }
  }

  @Override
  public void updateRegistry(String id, boolean isRendered) {

  }

  /**
   * The id is not used. The result is true when the application manifest is in memory or the
   * manifest file exists.
   */
  @Override
  public boolean isManifestDownloaded(String id) {
    return ZizeraApplication.getAppManifest() != null || FileUtils
        .isExits(FileManager.getAppManifestFilePath());
  }

  @Override
  public boolean validateResource(String id) {
    return false;
  }

  /**
   * The result is true only when a manifest exists and the pages path is a directory with at least
   * one entry. Any exception, such as a null listing, leaves it false.
   */
  @Override
  public boolean validateResources() {
    boolean isValidResources = false;

    try {
      if (!isManifestDownloaded(ChangeManager.ModelType.APPLICATIONS.name())) {
        isValidResources = false;
      } else {
        // Resources are valid when the pages directory exists and is not empty
        String pagesFilePath = FileManager.getPageBasePath();
        try {
          if (FileUtils.isExits(pagesFilePath)) {
            File directory = new File(pagesFilePath);
            if (directory.isDirectory()) {
              File[] contents = directory.listFiles();
              if (contents.length > 0) {
                isValidResources = true;
              }
            }
          } else {
            isValidResources = false;
          }
        } catch (Exception e) {
      /* No Views  available */
        }
      }
    } catch (Exception e) {
    }
    return isValidResources;
  }

  /**
   * The header is added only when the manifest file exists and the application manifest is loaded.
   * Otherwise the empty map asks for a full response. A missing "version" key also leaves the map
   * empty.
   */
  private HashMap<String, String> getAppManifestHeader() {
    HashMap<String, String> header = new HashMap<String, String>();
    if (FileUtils.isExits(FileManager.getAppManifestFilePath())
        && ZizeraApplication.getAppManifest() != null) {
      try {
        header.put("If-None-Match",
            ZizeraApplication.getAppManifest().getmJson().getString("version"));
      } catch (JSONException e) {

        e.printStackTrace();
      }

    }

    return header;
  }

  /**
   * The old manifest comes from disk when the file exists, and a response that fails to parse
   * leaves the new one empty. When either version is null, no comparison runs and the update type
   * stays as it was.
   */
  private void compareAppVersions(String response) {
    Manifest oManifest = new Manifest();
    Manifest nManifest = new Manifest();

    if (FileUtils.isExits(FileManager.getAppManifestFilePath())) {
      oManifest.load(FileManager.getAppManifestFilePath());
    }

    try {
      nManifest.load(new JSONObject(response));
    } catch (JSONException e) {

    }

    if (oManifest.getVersion() != null && nManifest.getVersion() != null) {
      checkAppPackageVersion(oManifest, nManifest);
    }
  }

  /**
   * The first of major, minor and patch whose comparison returns 1 sets the update type. If none
   * returns 1, the type is not changed.
   */
  private void checkAppPackageVersion(Manifest oM, Manifest nM) {

    Version oldV = new Version(oM.getVersion());
    Version newV = new Version(nM.getVersion());

    if (newV.compareMajor(oldV) == 1) {
      setUpdateType(ChangeManager.UpdateType.MAJOR);
    } else if (newV.compareMinor(oldV) == 1) {
      setUpdateType(ChangeManager.UpdateType.MINOR);
    } else if (newV.comparePatch(oldV) == 1) {
      setUpdateType(ChangeManager.UpdateType.PATCH);
    }

    Logger.log("CM_ App Package Version :" + oldV + " > " + newV);
  }

  /**
   * Prefers the system core's "min-version" entry and falls back to the minimum JS version when
   * that entry is absent or reading it throws.
   */
  private String getAppPackageVersion(Manifest manifest) {
    try {
      if (manifest.getSystemCore() != null && manifest.getSystemCore().has("min-version")) {
        return manifest.getSystemCore().getString("min-version");
      }
    } catch (Exception e) {

    }

    return manifest.getMinJsVersion();
  }

  /**
   * An id with no counter, or whose counter drops to 0 or below, is removed. Only when the map is
   * then empty does completion run. Example: APP_PACKAGE counted once goes from 1 to 0, is
   * removed, the map empties, and the app finishes loading or applies the update.
   */
  @Override
  public void resourceDownloaded(String id) {
    Logger.log("Resource downloaded - " + id);

    AtomicInteger counter = enqueuedResourceCounter.get(id);
    if (counter == null
        || (counter != null && counter.decrementAndGet() <= 0)) {
      if (enqueuedResourceCounter.containsKey(id)) {
        enqueuedResourceCounter.remove(id);
      }

      Logger.log("enqueuedResourceCounter => " + enqueuedResourceCounter);

      if (enqueuedResourceCounter.size() <= 0) {

        // The COMPLETED event is skipped after a failed unzip, so componentDownloadEvent doesn't
        // mark the app ready on broken content.
        if (!isAppUpdating()) {
          if (!mUnpackFailed) {
            AppEventDispatcher.notify(
                new ComponentDownloadEvent(ComponentDownloadEvent.Type.RESOURCE,
                    DownloadState.COMPLETED));
          }
        } else {

          // An update that ended in ERROR or was cancelled by the user is not applied. Otherwise
          // the folder is renamed, translations are reloaded, re-render and reload are flagged,
          // and the state becomes READY_TO_RUN before the completion events.
          if (!(ChangeManager.getInstance().getState()
              == ChangeManager.UPDATE_STATE.ERROR
              || ChangeManager.getInstance().getState()
              == ChangeManager.UPDATE_STATE.CANCELLED_BY_USER)) {
            Logger.log("CM_ enqueuedResourceCounter isAppUpdating READY_TO_RUN=> "
                + enqueuedResourceCounter);

            renameFolder("app");

            Logger.showBreakupLoadingTime("LoadTranslationJob start");

            ZizeraJobManager.getDefaultJobManager()
                .addJobInBackground(new LoadTranslationJob(UserPreferences.getLocale(),
                    UserPreferences.getRegion(), new IServiceCallBack() {
                  @Override
                  public void setData(@NonNull Object data) {
                    Logger.log("CM_ LoadTranslationJob setData=> " + data);
                    Logger.showBreakupLoadingTime("LoadTranslationJob end");
                  }

                  @Override
                  public void onError(int code, String errorMessage) {
                    Logger.log("CM_ LoadTranslationJob onError=> " + code
                        + ";errorMessage::" + errorMessage);
                  }
                }, false));
            setForceRerender();
            ChangeManager.getInstance()
                .setState(ChangeManager.UPDATE_STATE.READY_TO_RUN);
            AppEventDispatcher.notify(
                new ApplicationEvent("app.update.completed", mManifest.getVersion()));
            AppEventDispatcher.notify(
                new AppUpdatesEvent("app.update.completed", mManifest.getVersion()));
          }
        }
      }
    }
  }

  /**
   * Pages on disk and no forced download count as an immediate download, with no request made.
   * Setting APP_IS_DOWNLOADING during an update makes downloadManifest ignore further manifest
   * responses.
   */
  private void downloadAppPackage(boolean isForceDownload) {
    mUnpackFailed = false;
    Logger.log("APPINIT_ Zizera App Res path : "
        + FileUtils.isExits(Settings.getAppResourceZipPath()));

    if (FileUtils.isExits(FileManager.getPageBasePath()) && !isForceDownload) {
      resourceDownloaded(APP_COMPONENT_TYPE.APP_PACKAGE);
    } else {
      if (!isAppUpdating()) {
        AppEventDispatcher.notify(
            new AppLoadEvent(AppLoadEvent.Status.STARTED, 10));
      } else {
        ChangeManager.getInstance()
            .setState(ChangeManager.UPDATE_STATE.APP_IS_DOWNLOADING);
      }

      String URL = "";
      String RESOURCE_URL_PATTERN = "";
      try {

        // The manifest's resource_url_pattern is filled from the default values plus its version
        // and id. A JSON error leaves the pattern empty, and the library URL is used instead.
        if (getManifest() != null && getManifest().getmJson().has("resource_url_pattern")) {
          HashMap<String, String> params = Settings.getDefaultUrlPatternValues();
          params.put("version", getManifest().getmJson().getString("version"));
          params.put("appid", getManifest().getmJson().getString("id"));
          RESOURCE_URL_PATTERN = URLUtils.getUrlByPattern(
              getManifest().getmJson().getString("resource_url_pattern"), params);
        }
      } catch (JSONException jsonEx) {
      }

      Logger.log("APPINIT_ downloadAppPackage Url: " + URL + ";;RESOURCE_URL_PATTERN:"
          + RESOURCE_URL_PATTERN);

      if (URL == null && RESOURCE_URL_PATTERN.isEmpty()) {
        if (isAppUpdating()) {
          ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);
        }
      } else {
        Logger.log("APPINIT_ url to download App package :" + URL);

        // unPackComponent must look for the same name, or the download is treated as a failed
        // unpack.
        String bundleFileName = "app.zip";
        if (isMajorUpdate()) {
          bundleFileName = "app.zip";
        } else if (isMinorUpdate() || isPatchUpdate()) {
          bundleFileName = "delta-app.zip";
        }

        AppEventDispatcher.notify(
            new ApplicationEvent("app.update.progress", mManifest.getVersion()));
        AppEventDispatcher.notify(
            new AppUpdatesEvent("app.update.progress", mManifest.getVersion()));
        Logger.showBreakupLoadingTime("downloadpackage addToQueue:");

        // The pattern URL wins over the library URL. Replacing "app.zip" then requests the delta
        // bundle for minor and patch updates. Example: a pattern ending in /app.zip during a minor
        // update becomes /delta-app.zip.
        if (!RESOURCE_URL_PATTERN.isEmpty()) {
          URL = RESOURCE_URL_PATTERN;
        } else {
          URL = Settings.getZizeraLibUrl(URL, getManifest().getMinJsVersion()) + "app.zip";
        }

        URL = URL.replace("app.zip", bundleFileName);

        // The file is saved under the same zip path that unPackComponent reads. The attached event
        // carries the APP_PACKAGE id, which the asset listener matches on.
        ZizeraDownloadManager.Request request =
            new ZizeraDownloadManager.Request(URL,
                Settings.getAppResourceZipPath() + bundleFileName);
        AssetDownloadEvent assetDownloadEvent =
            new AssetDownloadEvent(APP_COMPONENT_TYPE.APP_PACKAGE);
        assetDownloadEvent.setAssetType(AssetDownloadEvent.Type.ZIP);
        request.setEventToDispatch(assetDownloadEvent);

        // A forced download bypasses any cached copy.
        request.setCanUseCache(!isForceDownload);
        ZizeraDownloadManager.getDownloadManager().addToQueue(request);
      }
    }
  }

  /**
   * Reacts to the locale job's result and decides whether startup can use the content on disk or
   * must download the app package.
   */
  BackgroundEventListener<AppLocaleSetEvent> appLocaleSetEventListener =
      new BackgroundEventListener<AppLocaleSetEvent>(AppLocaleSetEvent.class) {

        @Override
        public void process(AppLocaleSetEvent event) {
          Logger.log("Get downloadManifest(\"application\");ting event listener for app locale set "
              + event.getEventStatus());
          // With a manifest, bundled content and no persisted download, the app is marked
          // READY_TO_USE once a locale id exists. Progress reaches 85, and 100 after translations
          // load. An empty locale id does nothing.
          if (event.getEventStatus() == EventStatus.SUCCESS) {
            if (ZizeraApplication.getAppManifest() != null
                && Settings.launchWithPreBundled
                && getAppState() != State.DOWNLOADING) {
              if (!"".equals(UserPreferences.getLocaleId())) {
                Logger.showBreakupLoadingTime(
                    "READY_TO_USE UserPreferences.getLocaleId()"
                        + UserPreferences.getLocaleId());
                Logger.log("APP STATE : READY_TO_USE");

                setAppState(State.READY_TO_USE);

                Logger.showBreakupLoadingTime("AppLocaleSetEvent LoadTranslationJob start");

                ZizeraJobManager.getDefaultJobManager()
                    .addJobInBackground(
                        new LoadTranslationJob(UserPreferences.getLocale(),
                            UserPreferences.getRegion(),
                            new IServiceCallBack() {
                              @Override
                              public void setData(@NonNull Object data) {
                                Logger.showBreakupLoadingTime(
                                    "LoadTranslationJob End setData");
                                Logger.log("AppLocaleSetEvent AppLocaleSetEvent :: setData:data:" + data);
                                AppEventDispatcher
                                    .notify(new AppLoadEvent(AppLoadEvent.Status.COMPLETED, 100));
                              }

                              @Override
                              public void onError(int code, String errorMessage) {
                                Logger.showBreakupLoadingTime(
                                    "AppLocaleSetEvent LoadTranslationJob onError");
                                Logger.log("AppLocaleSetEvent :: onError:code:" + code + ";errorMessage:"
                                    + errorMessage);
                                String message = ResourceLoader
                                    .getString("dialogue.ZIZERA_UNKNOWN_ERROR");
                                int errorCode =
                                    ERRORCODE.UNKNOWN_ERROR.getCode();

                                if (!NetworkManager.isNetworkAvailable()) {
                                  message = ResourceLoader
                                      .getString("dialogue.NO_INTERNET");
                                  errorCode =
                                      ERRORCODE.NO_NETWORK.getCode();
                                }
                                AppEventDispatcher.notify(
                                    new ApplicationErrorEvent("app.error",
                                        errorCode, message));
                              }
                            }, false));

                AppEventDispatcher
                    .notify(new AppLoadEvent(AppLoadEvent.Status.STARTED, 85));
              }
            } else {
              // DOWNLOADING is persisted, so the next init skips the bundled-content path until a
              // completed resource sets READY_TO_USE.
              Logger.log("APP STATE : DOWNLOADING App manifest");
              // App State will be downloading and will download
              // app.zip
              setAppState(State.DOWNLOADING);
              AppEventDispatcher.notify(
                  new AppLoadEvent(AppLoadEvent.Status.STARTED, 10));
              downloadManifest("application");
            }
          } else {
            // A failed locale setup is reported as an unknown error, or as NO_NETWORK with the
            // no-internet text when offline.
            String message = ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR");
            int errorCode = ERRORCODE.UNKNOWN_ERROR.getCode();
            if (!NetworkManager.isNetworkAvailable()) {
              message = ResourceLoader.getString("dialogue.NO_INTERNET");
              errorCode = ERRORCODE.NO_NETWORK.getCode();
            }
            AppEventDispatcher.notify(
                new ApplicationErrorEvent("app.error", errorCode,
                    message));
          }
        }
      };

  HashMap<String, Version> mThemesUpdateList = null;

  /**
   * A completed RESOURCE marks the app ready and sends progress 25 then 100. The listener then
   * unregisters itself, so later completions don't repeat this; initialiseListeners adds it again
   * on the next init.
   */
  BackgroundEventListener<ComponentDownloadEvent> componentDownloadEvent =
      new BackgroundEventListener<ComponentDownloadEvent>(
          ComponentDownloadEvent.class) {
        @Override
        public void process(ComponentDownloadEvent event) {
          Logger.log("CM_"
              + " coming inside AppManager " + event.getStatus() + "  , "
              + event.getType());
          if (event.getType() == ComponentDownloadEvent.Type.RESOURCE
              && event.getStatus() == DownloadState.COMPLETED) {
            setAppState(State.READY_TO_USE);
            AppEventDispatcher
                .notify(new AppLoadEvent(AppLoadEvent.Status.STARTED, 25));
            AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.COMPLETED, 100));
            AppEventDispatcher.ignore(this);

          }
        }
      };

  /**
   * During an update, a network error resets the persisted state to READY_TO_USE and marks the
   * update as ERROR. Otherwise it becomes app.error, with the event's own message unless offline.
   */
  BackgroundEventListener<NetworkErrorEvent> networkErrorEventBackgroundEventListener =
      new BackgroundEventListener<NetworkErrorEvent>(
          NetworkErrorEvent.class) {

        @Override
        public void process(NetworkErrorEvent event) {
          if (isAppUpdating()) {
            Logger.log("APP STATE > : READY_TO_USE on netwok error");
            AppManager.setAppState(State.READY_TO_USE);
            ChangeManager.getInstance()
                .setState(ChangeManager.UPDATE_STATE.ERROR);
          } else {
            String message = event.getErrorMessage();
            int errorCode = ERRORCODE.UNKNOWN_ERROR.getCode();
            if (!NetworkManager.isNetworkAvailable()) {
              message = ResourceLoader.getString("dialogue.NO_INTERNET");
              errorCode = ERRORCODE.NO_NETWORK.getCode();
            }
            AppEventDispatcher.notify(
                new ApplicationErrorEvent("app.error", errorCode,
                    message));
          }
        }
      };

  /**
   * Only APP_PACKAGE downloads are handled. unPackComponent runs before resourceDownloaded so that
   * mUnpackFailed is set when completion is checked.
   */
  BackgroundEventListener<AssetDownloadEvent> assetDownloadEvent =
      new BackgroundEventListener<AssetDownloadEvent>(AssetDownloadEvent.class) {
        @Override
        public void process(AssetDownloadEvent event) {
          Logger.log("Downloaded asset : " + event.getDownloadID());
          if (event.getDownloadID().equals(APP_COMPONENT_TYPE.APP_PACKAGE)) {
            if (event.getStatus() == DownloadState.COMPLETED) {
              Logger.showBreakupLoadingTime("downloadpackage download COMPLETED:");
              unPackComponent(event.getDownloadID());
              resourceDownloaded(event.getDownloadID());
            } else if (event.getStatus() == DownloadState.FAILED) {
              Logger.log("Failed to download app repository reason:" + event.getMessage());

              // The error text falls back to the unknown-error string when the event message is
              // null or empty, and offline overrides both the text and the code.
              if (!isAppUpdating()) {
                String message = (event.getMessage() != null && !(event.getMessage().equalsIgnoreCase(""))
                    ? event.getMessage() : ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR"));

                int errorCode = event.getErrorCode();
                if (!NetworkManager.isNetworkAvailable()) {
                  message = ResourceLoader.getString("dialogue.NO_INTERNET");
                  errorCode = ERRORCODE.NO_NETWORK.getCode();
                }

                AppEventDispatcher
                    .notify(new ApplicationErrorEvent("app.error", errorCode,
                        message));
              } else {
                // The update is marked ERROR before the failure events, so a later
                // resourceDownloaded won't apply it.
                ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);
                AppEventDispatcher.notify(
                    new ApplicationEvent("app.update.failed", event.getErrorCode()));
                AppUpdatesEvent cmevent = new AppUpdatesEvent("app.update.failed");
                cmevent.setErrorCode(
                    NetworkManager.isNetworkAvailable() ? event.getErrorCode()
                        : ERRORCODE.NO_NETWORK.getCode());

                AppEventDispatcher.notify(cmevent);
              }
            }
          }
        }
      };

  /**
   * The result is true only when a version was stored before and it differs, ignoring case, from
   * the installed name. Example: stored "1.0" and installed "1.1" give true, while an empty stored
   * value on a fresh install gives false.
   */
  public boolean isAppUpdatedFromPlayStore() {

    String mCurrVersionName =
        PackageHelper.getApplicationVersionName(ZizeraApplication.getContext().getPackageName());
    String mOldVersionName = AppManager.getAppVersion();

    Logger.log("HitsCounter::mCurrVersionName:" + mCurrVersionName);
    Logger.log("HitsCounter::mOldVersionName:" + mOldVersionName);

    boolean isAppUpdatedPlaystore =
        mOldVersionName != null && !(mOldVersionName.equalsIgnoreCase(""))
            && !mCurrVersionName.equalsIgnoreCase(mOldVersionName);
    return isAppUpdatedPlaystore;
  }

  /**
   * APP_PACKAGE is the download id, the pending-counter key and the id that unPackComponent
   * checks.
   */
  interface APP_COMPONENT_TYPE {
    String APP_PACKAGE = "appPackage";
    String ZLIB = "zlib";
    String ZDATA = "zdata";
  }

  /**
   * The values persisted under "app_state". The unset default of 0 matches none of them.
   */
  public interface State {
    int INITIALISING_LOCALE = 1;
    int RESTART = -100;
    int DOWNLOADING = 2;
    int READY_TO_USE = 10;
    int OFFLINE = 5;
    int INITIALISING_TRANSLATION = 4;
    int UPDATING_FROM_PLAYSTORE = 6;
    int RECOVERING = 7;
  }
}
