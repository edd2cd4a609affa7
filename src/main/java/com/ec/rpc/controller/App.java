/*
 * Static helpers keep app flags in app_preferences, where asking for a re-render also asks for a
 * reload, and keep the manifest in a static field. An update runs downloadManifest, which compares
 * versions and saves the manifest, then download, which queues the bundle under the APP_PACKAGE
 * counter. The asset listener unpacks the zip and calls resourceDownloaded, which starts either
 * the page check or, on a first download, the page downloads. Failures end in failed, which marks
 * the update as errored or sends an app error event. Both listeners must be registered, through
 * init or initialiseListeners, before a download, and destroy removes them.
 */
package com.ec.rpc.controller;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ec.rpc.ComponentManager;
import com.ec.rpc.RPCPreferences;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.io.FileManager;
import com.ec.rpc.core.io.ZipManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.NetworkManager;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.RPCRestManager;
import com.ec.rpc.data.KeyValueMap;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.data.Version;
import com.ec.rpc.download.DownloadState;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.AssetDownloadEvent;
import com.ec.rpc.event.NetworkErrorEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.page.PageManager;
import com.ec.rpc.support.PackageHelper;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.URLUtils;
import com.ec.rpc.version.ChangeManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The application component: app state and update flags kept in the "app_preferences"
 * preferences, the current app manifest, and the application step of a ChangeManager update
 * (fetch the app manifest, fetch and unpack its resource bundle, then hand on to the page check).
 */
public class App extends ComponentManager {
  /**
   * Held in memory only, so it is false again after a process restart, unlike the state kept in
   * preferences.
   */
  private static boolean isAppInitialised = false;
  private static Manifest mManifest = null;

  /**
   * Returns one of the State values; 0, which matches none of them, means no state has been stored
   * yet.
   */
  public static int getAppState() {
    RPCPreferences preferences = new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
    return preferences.get("app_state", 0);
  }

  public static void setAppState(int state) {
    RPCPreferences preferences =
        new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
    preferences.put("app_state", state);
  }

  public static void setAppInitialised() {
    App.isAppInitialised = true;
  }

  public static boolean isAppInitialised() {
    return isAppInitialised;
  }

  public static boolean isOfflineMode() {
    boolean isOfflineMode = false;

    return isOfflineMode;
  }

  public static boolean showUpdatePlayStoreDialog() {
    return getAppState() == State.UPDATING_FROM_PLAYSTORE;
  }

  /**
   * Stores the installed package's version name twice: in app_preferences for getAppVersion and in
   * user_preferences under APP_VERSION.
   */
  public static void setAppVersion() {
    RPCPreferences preferences = new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
    String mCurrVersionName =
        PackageHelper.getApplicationVersionName(Application.getContext().getPackageName());

    preferences.put("application_version_name", mCurrVersionName);
    RPCPreferences userPref = new RPCPreferences("user_preferences", Context.MODE_PRIVATE);
    userPref.put("APP_VERSION", mCurrVersionName);

    Logger.log("App Version : " + mCurrVersionName);
  }

  public static String getAppVersion() {
    RPCPreferences preferences = new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
    return preferences.get("application_version_name", "");
  }

  /**
   * Forcing a re-render also sets the reload flag, so pages are rendered again and reloaded.
   */
  public static void setForceRerender() {
    Logger.log("CM_  set force renderer as true");
    RPCPreferences preferences = new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
    preferences.put("re-render-pages", true);
    setReload();
  }

  /**
   * Clears only the re-render flag; the reload flag set along with it stays until resetReload.
   */
  public static void resetForceRerender() {
    Logger.log("CM_  set force renderer as false");
    RPCPreferences preferences = new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
    preferences.put("re-render-pages", false);
  }

  public static boolean isForceReRender() {
    RPCPreferences preferences = new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
    return preferences.get("re-render-pages", false);
  }

  public static void setReload() {
    Logger.log("CM_  set app reload as true");
    RPCPreferences preferences = new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
    preferences.put("reload-pages", true);
  }

  public static void resetReload() {
    Logger.log("CM_  set app reload as true");
    RPCPreferences preferences = new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
    preferences.put("reload-pages", false);
  }

  public static boolean canReload() {
    RPCPreferences preferences = new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
    return preferences.get("reload-pages", false);
  }

  public static Manifest getManifest() {
    return mManifest;
  }

  /**
   * The first non-null manifest, while Application has none, is handed to Application and sets the
   * API base URLs; later ones replace only the static field. Null clears the field but leaves
   * Application's copy.
   */
  public static void setManifest(@Nullable Manifest mManifest) {
    if (mManifest != null && Application.getAppManifest() == null) {
      Application.setAppManifest(mManifest);
      if (mManifest.getDistributions() != null) {
        SettingsInitializer.setApiBaseUrls(mManifest.getDistributions());
      }
    }
    App.mManifest = mManifest;
    if (mManifest != null) {
      Logger.log("CM_ Zizera setting app manifest js version "
          + mManifest.getMinJsVersion() + ","
          + mManifest.getMinDataVersion() + ","
          + App.mManifest.getMinViewerVersion());
    } else {
      Logger.log("CM_ manifest is set as null");
    }
  }

  /** Nothing to start here: the activities run the first install and the locale set-up. */
  @Override
  public void init() {
    initialiseListeners();
  }

  /**
   * The update type starts as given and may be raised by compareAppVersions when a newer manifest
   * arrives.
   */
  public App(Context context, ChangeManager.UpdateType updateType) {
    mContext = context;
    setComponentType(ComponentType.APP);
    setUpdateType(updateType);
  }

  public App(Context context) {
    this(context, ChangeManager.UpdateType.NONE);
  }

  public void initialiseListeners() {
    Logger.log("Inside initialiseListeners");
    // The isListening checks stop a second call from registering the same listener twice.
    if (!AppEventDispatcher.isListening(assetDownloadEvent)) {
      AppEventDispatcher.listen(assetDownloadEvent);
    }
    if (!AppEventDispatcher.isListening(networkErrorEventListener)) {
      AppEventDispatcher.listen(networkErrorEventListener);
    }
  }

  public void destroy() {
    Logger.log("APPINIT_ calling destroy");
    AppEventDispatcher.ignore(assetDownloadEvent);
    AppEventDispatcher.ignore(networkErrorEventListener);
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
  public void downloadAll() {
  }

  /**
   * Fetches the app manifest. While an update runs, a newer manifest is kept as
   * temp.manifest.json until the page step has finished (ChangeManager renames it then).
   */
  @Override
  public void downloadManifest(String id, final boolean isForceDownload) {
    Logger.log("CM_ downloadManifest:" + id + " force:" + isForceDownload);
    // A manifest already present is reused without a request unless forced or an update is
    // running; the bundle step then runs with force off.
    if (isManifestDownloaded(id) && !isForceDownload && !isAppUpdating()) {
      App.setManifest(loadAndGetManifest(ComponentType.APP));
      download(componentType, false);
      return;
    }
    RPCRestManager.getRestManager().get(Settings.getAppManifestURL(), new RPCRestCallback<String>() {
      @Override
      public void onSuccess(String response) {
        // Compares before either write below, so the stored manifest it reads has not yet been
        // replaced.
        compareAppVersions(response);
        // During an update the new manifest goes to the NEW-prefixed file, leaving the current one
        // in place; otherwise it overwrites manifest.json.
        if (isAppUpdating() && !isNoneUpdate()) {
          FileUtils.writeFile(response, Settings.getAppManifestBasePath(), NEW + "manifest.json");
          App.setManifest(loadAndGetManifest(NEW + ComponentType.APP));
        } else {
          FileUtils.writeFile(response, Settings.getAppManifestBasePath(), "manifest.json");
          App.setManifest(loadAndGetManifest(ComponentType.APP));
        }
        download(componentType, isForceDownload);
      }

      @Override
      public void onError(int code, String error) {
        Logger.log("Error in downloading app manifest :" + code + "," + error);
        // Not modified means nothing newer: an update is marked ready to run and no bundle is
        // fetched; outside an update nothing happens.
        if (code == ERRORCODE.NOT_MODIFIED.getCode()) {
          if (isAppUpdating()) {
            ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.READY_TO_RUN);
          }
        } else {
          // Without a network, the HTTP code is replaced by NO_NETWORK so listeners can tell the
          // two apart.
          failed(NetworkManager.isNetworkAvailable() ? code : ERRORCODE.NO_NETWORK.getCode());
        }
      }

      @Override
      public Class<?> getReturnType() {
        return String.class;
      }
    });
  }

  /** Downloads the app's resource bundle (the manifest's resource_url), or finishes at once without one. */
  @Override
  public void download(String id, boolean isForceDownload) {
    Manifest manifest = getManifest();
    String url = manifest != null ? manifest.getResourceUrl() : null;
    Logger.log("CM_ download app bundle:" + url);
    // The counter is raised before either branch, so for a missing URL the immediate
    // resourceDownloaded lowers it again and the flow goes on as if a bundle had arrived.
    enqueueResourceToCounter(APP_PACKAGE);
    if (url == null || url.length() == 0) {
      resourceDownloaded(APP_PACKAGE);
      return;
    }
    // The zip is saved under the resources path by the URL's file name, the same path
    // unPackComponent builds, so the two must stay in step.
    RPCDownloadManager.Request request = new RPCDownloadManager.Request(url,
        Settings.getResourcesLocalBasePath() + URLUtils.getFileNameFromUrl(url));
    // The APP_PACKAGE id on the event is how the asset listener picks this download out of all
    // others.
    AssetDownloadEvent event = new AssetDownloadEvent(APP_PACKAGE);
    event.setAssetType(AssetDownloadEvent.Type.ZIP);
    request.setEventToDispatch(event);
    RPCDownloadManager.getDownloadManager().addToQueue(request);
  }

  @Override
  public boolean isDownloaded(String id) {
    return false;
  }

  @Override
  public boolean isManifestDownloaded(String id) {
    // True when Application already holds a manifest or the manifest file exists, whatever the id.
    return Application.getAppManifest() != null || FileUtils.isExits(Settings.getAppManifestFilePath());
  }

  @Override
  public void updateRegistry(String id, boolean isRendered) {
  }

  @Override
  public void unPackComponent(String id) {
    // Does nothing without a manifest, a resource URL, or a zip at the path download saved to.
    String url = getManifest() != null ? getManifest().getResourceUrl() : null;
    if (url != null) {
      String zipPath = Settings.getResourcesLocalBasePath() + URLUtils.getFileNameFromUrl(url);
      if (FileUtils.isExits(zipPath)) {
        // The bundle holds folders of the repository: templates, locale, resources
        new ZipManager().unZipNDelete(zipPath, FileManager.getExternalRepositoryPath() + "/");
      }
    }
  }

  /** The bundle is in: an update goes on to the page check, a first download to the pages. */
  @Override
  public void resourceDownloaded(String id) {
    // A missing counter counts as finished; otherwise the flow goes on only when this counter
    // reaches zero and no other id is still counting.
    AtomicInteger counter = enqueuedResourceCounter.get(id);
    if (counter == null || counter.decrementAndGet() <= 0) {
      enqueuedResourceCounter.remove(id);
      // The pages are marked for re-render and reload, the state becomes APP_IS_UPDATED, and the
      // completion event is sent before the page check starts.
      if (enqueuedResourceCounter.isEmpty() && isAppUpdating()) {
        setForceRerender();
        ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.APP_IS_UPDATED);
        AppEventDispatcher.notify(new ApplicationEvent("app.update.completed",
            getManifest() != null ? getManifest().getVersion() : null));
        ChangeManager.getInstance().checkUpdates(ChangeManager.ModelType.PAGES);
      } else if (enqueuedResourceCounter.isEmpty() && getAppState() == State.DOWNLOADING) {
        // The app's first download goes on to its pages
        PageManager pages = new PageManager(mContext);
        // The manifest's page list gives the pages of the first download.
        pages.addItems(getManifest().getPages());
        pages.downloadAll();
      }
    }
  }

  /**
   * An update failure sets the ERROR state and sends app.update.failed, any other failure sends
   * app.error, and both carry the error code.
   */
  private void failed(int errorCode) {
    if (isAppUpdating()) {
      ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);
      AppEventDispatcher.notify(new ApplicationEvent("app.update.failed", errorCode));
    } else {
      AppEventDispatcher.notify(new ApplicationEvent("app.error", errorCode));
    }
  }

  /**
   * Checks major, then minor, then patch; the first comparison returning 1 picks the update type,
   * and if none does, or either version is missing, the type stays.
   */
  private void compareAppVersions(String response) {
    Manifest oManifest = new Manifest();
    Manifest nManifest = new Manifest();
    if (FileUtils.isExits(Settings.getAppManifestFilePath())) {
      oManifest.load(Settings.getAppManifestFilePath());
    }
    try {
      // A response that does not parse is only logged, so the caller still writes it and goes on.
      nManifest.load(new JSONObject(response));
    } catch (Exception e) {
      Logger.error(e);
    }
    if (oManifest.getVersion() != null && nManifest.getVersion() != null) {
      Version oldV = new Version(oManifest.getVersion());
      Version newV = new Version(nManifest.getVersion());
      if (newV.compareMajor(oldV) == 1) {
        setUpdateType(ChangeManager.UpdateType.MAJOR);
      } else if (newV.compareMinor(oldV) == 1) {
        setUpdateType(ChangeManager.UpdateType.MINOR);
      } else if (newV.comparePatch(oldV) == 1) {
        setUpdateType(ChangeManager.UpdateType.PATCH);
      }
      Logger.log("CM_ App Package Version :" + oldV + " > " + newV);
    }
  }

  /**
   * A network error during an update only sets the ERROR state; unlike failed, it sends no event.
   */
  BackgroundEventListener<NetworkErrorEvent> networkErrorEventListener =
      new BackgroundEventListener<NetworkErrorEvent>(NetworkErrorEvent.class) {
        @Override
        public void process(NetworkErrorEvent event) {
          if (isAppUpdating()) {
            ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);
          }
        }
      };

  /**
   * Only the app bundle's event is handled; unpacking comes before resourceDownloaded so the next
   * step finds the unpacked files.
   */
  BackgroundEventListener<AssetDownloadEvent> assetDownloadEvent =
      new BackgroundEventListener<AssetDownloadEvent>(AssetDownloadEvent.class) {
        @Override
        public void process(AssetDownloadEvent event) {
          if (APP_PACKAGE.equals(event.getDownloadID())) {
            if (event.getStatus() == DownloadState.COMPLETED) {
              unPackComponent(event.getDownloadID());
              resourceDownloaded(event.getDownloadID());
            } else if (event.getStatus() == DownloadState.FAILED) {
              Logger.log("Failed to download app bundle:" + event.getMessage());
              failed(NetworkManager.isNetworkAvailable() ? event.getErrorCode() : ERRORCODE.NO_NETWORK.getCode());
            }
          }
        }
      };

  static final String APP_PACKAGE = "appPackage";

  /**
   * App states stored under app_state; the numbers are persisted, so changing one changes how
   * stored states read back.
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
