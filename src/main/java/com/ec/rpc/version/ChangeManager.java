/*
 * Asks a server change API whether the application, its pages or its widgets have newer versions,
 * classifies each change as major, minor or patch, and hands the result to App, PageManager or
 * WidgetManager to download. checkUpdates builds an obj= query from the local manifest or database
 * rows and issues a REST GET; the callback turns the JSON reply into an id-to-Version map and
 * publishes a ChangeResponseEvent. responseEvent compares versions and publishes an
 * UpdateComponentEvent, which componentUpdateDownloadEvent turns into downloads or state changes.
 * One state field, read at construction from the "cm_state" preference, decides whether a new
 * application check may start, and the static manager fields are shared by both listeners and
 * setState.
 */
package com.ec.rpc.version;

import com.ec.rpc.RPCPreferences;
import com.ec.rpc.app.Application;
import com.ec.rpc.app.Database;
import com.ec.rpc.component.BaseModel;
import com.ec.rpc.component.PageModel;
import com.ec.rpc.component.WidgetModel;
import com.ec.rpc.controller.App;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.RPCRestManager;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.data.Version;
import com.ec.rpc.event.ChangeResponseEvent;
import com.ec.rpc.event.EventStatus;
import com.ec.rpc.event.UpdateComponentEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.page.PageManager;
import com.ec.rpc.widget.WidgetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeManager {

    /**
     * Query fragments: the first object parameter is prefixed with OBJ and each later one with
     * AND_OBJ, so id "home" with version "1.2.0" becomes "obj=id:home,version:1.2.0".
     */
    private static final String OBJ = "obj=";
    private static final String AND_OBJ = "&obj=";
    private static final String CHANGE_API_OBJECT_PARAM_FORMAT = "id:%s,version:%s";

    /**
     * Created by checkUpdates for APPLICATIONS and destroyed and nulled by setState on
     * READY_TO_RUN or ERROR, so it exists only during an application check.
     */
    private static App mAppMgr;
    /**
     * Replaced on every PAGES update event; the widgets no-update path notifies whichever instance
     * was stored last.
     */
    private static PageManager mPageManager;
    private static WidgetManager mWidgetManager;
    private static ChangeManager instance;

    /**
     * Application checks start only from READY_TO_RUN or ERROR, while page and widget checks run
     * from any state.
     */
    private UPDATE_STATE state = UPDATE_STATE.READY_TO_RUN;

    public enum ModelType {APPLICATIONS, PAGES, WIDGETS}

    /**
     * The constructor restores the state by indexing values() with a stored ordinal, so inserting
     * or reordering constants changes what a stored number maps to.
     */
    public enum UPDATE_STATE {
        READY_TO_RUN,
        CHECKING_APP_UPDATE, APP_IS_DOWNLOADING, APP_IS_UPDATED,
        CHECKING_PAGE_UPDATE, PAGE_IS_DOWNLOADING, PAGE_IS_DOWNLOADED, PAGE_IS_UPDATED,
        CHECKING_WIDGET_UPDATE, WIDGET_IS_DOWNLOADING, WIDGET_IS_DOWNLOADED, WIDGET_IS_UPDATED,
        ERROR, CANCELLED_BY_USER
    }

    /**
     * MAJOR, MINOR and PATCH come from version comparisons; NONE marks items that have no local
     * record or no stored version.
     */
    public enum UpdateType {
        MAJOR, MINOR, PATCH, NONE
    }

    private ChangeManager() {
        // Registered at construction and again by checkUpdates, because the listener drops its own
        // registration after each response.
        AppEventDispatcher.listen(responseEvent);
        // Created with the "app_preferences" store before the static get reads "cm_state".
        new RPCPreferences("app_preferences", 0);
        int ordinal = RPCPreferences.get("cm_state", UPDATE_STATE.READY_TO_RUN.ordinal()).intValue();
        Logger.log("CM_ ordinal:" + ordinal);
        // The default argument is READY_TO_RUN's ordinal; a stored number outside 0 to
        // values().length - 1 makes this index throw.
        state = UPDATE_STATE.values()[ordinal];
        Logger.log("CM_ state:" + state);
    }

    /**
     * Synchronized lazy singleton; both listeners reach the shared state through this call rather
     * than through a stored reference.
     */
    public static synchronized ChangeManager getInstance() {
        if (instance == null) {
            instance = new ChangeManager();
        }
        return instance;
    }

    /**
     * Registered once by checkUpdates(APPLICATIONS) and consumes UpdateComponentEvents for all
     * three models.
     */
    BackgroundEventListener<UpdateComponentEvent> componentUpdateDownloadEvent = new BackgroundEventListener<UpdateComponentEvent>(UpdateComponentEvent.class) {
        @Override
        public void process(UpdateComponentEvent event) {
            Logger.log("CM_ UpdateComponentEvent getUpdateType:" + event.getUpdateType());
            Logger.log("CM_ UpdateComponentEvent getUpdateItems:" + event.getUpdateItems());
            Logger.log("CM_ UpdateComponentEvent getModelName:" + event.getModelName());
            Logger.log("CM_ UpdateComponentEvent getUserOption:" + event.getUserOption());
            // A switch on a null enum throws NullPointerException, so events without a model are
            // dropped here.
            if (event.getModelName() == null) {
                return;
            }
            // The no-update path runs only when there are no items and the user did not opt in; a
            // user opt-in reaches the APPLICATIONS download below even with an empty item list.
            if ((event.getUpdateItems() == null || event.getUpdateItems().isEmpty()) && !event.getUserOption()) {
                Logger.log("CM_ No updates found for " + event.getModelName());
                switch (event.getModelName()) {
                    case APPLICATIONS:
                        Logger.log("CM_ setting state to ready to run 2");
                        ChangeManager.getInstance().setState(UPDATE_STATE.READY_TO_RUN);
                        Logger.log("CM_ ========== NO UPDATES FOR APPCONFIG ==================");
                        break;
                    case PAGES:
                        // With nothing left to fetch during an application update, the page phase
                        // is closed: unused page data is removed, pages are re-rendered if forced,
                        // and the state moves through PAGE_IS_DOWNLOADED to PAGE_IS_UPDATED.
                        if (mAppMgr != null && mAppMgr.isAppUpdating()) {
                            ChangeManager.getInstance().setState(UPDATE_STATE.PAGE_IS_DOWNLOADED);
                            PageManager pageManager = new PageManager();
                            pageManager.removeUnusedPagesData();
                            if (App.isForceReRender()) {
                                Logger.log("CM_  -----------------FORCE RENDER ALL PAGES--------------------------");
                                pageManager.reRenderAllPages();
                            }
                            App.resetForceRerender();
                            ChangeManager.getInstance().setState(UPDATE_STATE.PAGE_IS_UPDATED);
                        }
                        Logger.log("CM_ ========== NO UPDATES FOR PAGES ==================");
                        // Runs before READY_TO_RUN is set, because that call destroys and nulls
                        // mAppMgr.
                        if (mAppMgr != null && mAppMgr.updateManifest(Settings.APP_ID)) {
                            mAppMgr.renameFolder("app");
                        }
                        Logger.log("CM_ setting state to ready to run 3");
                        ChangeManager.getInstance().setState(UPDATE_STATE.READY_TO_RUN);
                        break;
                    case WIDGETS:
                        // Widgets with nothing to fetch still count as downloaded, and the last
                        // page manager is told so.
                        ChangeManager.getInstance().setState(UPDATE_STATE.WIDGET_IS_DOWNLOADED);
                        if (mPageManager != null) {
                            mPageManager.notifyDownloaded();
                        }
                        break;
                }
                return;
            }
            switch (event.getModelName()) {
                case APPLICATIONS: {
                    new RPCPreferences("app_preferences", 0);
                    Logger.log("CM_ UpdateComponentEvent showDlg:" + Settings.SHOW_UPDATE + "," + event.getUserOption());
                    // Relies on mAppMgr having been created by checkUpdates(APPLICATIONS).
                    mAppMgr.addUpdateItems(event.getUpdateItems());
                    // Branch order: a user opt-in downloads the component directly; a major update
                    // downloads the manifest only when SHOW_UPDATE is on; a minor one always does;
                    // a major update with SHOW_UPDATE off or a null type ends as
                    // CANCELLED_BY_USER; a patch leaves the state as it is.
                    if (event.getUserOption()) {
                        ChangeManager.getInstance().setState(UPDATE_STATE.APP_IS_DOWNLOADING);
                        mAppMgr.setUpdateType(UpdateType.MAJOR);
                        mAppMgr.download(mAppMgr.componentType, false);
                    } else if (Settings.SHOW_UPDATE && event.getUpdateType() == UpdateType.MAJOR) {
                        ChangeManager.getInstance().setState(UPDATE_STATE.APP_IS_DOWNLOADING);
                        mAppMgr.setUpdateType(UpdateType.MAJOR);
                        mAppMgr.downloadManifest("application");
                    } else if (event.getUpdateType() == UpdateType.MINOR) {
                        ChangeManager.getInstance().setState(UPDATE_STATE.APP_IS_DOWNLOADING);
                        mAppMgr.setUpdateType(UpdateType.MINOR);
                        mAppMgr.downloadManifest("application");
                    } else if (!(event.getUpdateType() == UpdateType.PATCH || event.getUserOption())) {
                        ChangeManager.getInstance().setState(UPDATE_STATE.CANCELLED_BY_USER);
                    }
                }
                break;
                case PAGES:
                    Logger.log("CM_ updatePages():");
                    // A fresh PageManager is built per event and takes the event's update type,
                    // which notifyPagesUpdate always sets to MAJOR.
                    mPageManager = new PageManager(Application.getContext(), event.getUpdateType());
                    mPageManager.addUpdateItems(event.getUpdateItems());
                    mPageManager.updatePages();
                    break;
                case WIDGETS:
                    // A fresh WidgetManager is built per event and is stored so later events see
                    // the latest one.
                    mWidgetManager = new WidgetManager(Application.getContext());
                    mWidgetManager.addUpdateItems(event.getUpdateItems());
                    mWidgetManager.updateWidgets();
                    break;
            }
        }
    };

    public synchronized void checkUpdates(ModelType model) {
        Logger.log("CM_ App state : " + App.getAppState());
        Logger.log("CM_ ChangeManager state : " + state + " , model : " + model);
        // Nothing happens unless App.getAppState() returns 10.
        if (App.getAppState() == 10) {
            // Only an application check is held back while another update is in progress; a page
            // or widget check always proceeds.
            if (state == UPDATE_STATE.READY_TO_RUN || state == UPDATE_STATE.ERROR || model != ModelType.APPLICATIONS) {
                if (model == ModelType.APPLICATIONS) {
                    if (mAppMgr == null) {
                        mAppMgr = new App(Application.getContext());
                    }
                    // Checking first keeps the listener from being registered twice and handling
                    // each event twice.
                    if (!AppEventDispatcher.isListening(componentUpdateDownloadEvent)) {
                        Logger.log("inside downloading manifest" + AppEventDispatcher.isListening(componentUpdateDownloadEvent));
                        AppEventDispatcher.listen(componentUpdateDownloadEvent);
                    }
                    mAppMgr.initialiseListeners();
                    setState(UPDATE_STATE.CHECKING_APP_UPDATE);
                } else if (model == ModelType.PAGES) {
                    setState(UPDATE_STATE.CHECKING_PAGE_UPDATE);
                } else if (model == ModelType.WIDGETS) {
                    setState(UPDATE_STATE.CHECKING_WIDGET_UPDATE);
                }
                Logger.log("CM_inside checkUpdates model :" + model);
                Logger.log("CM_ is lisetenig to responseEvent" + responseEvent);
                Logger.log("CM_ is lisetenig to b4" + AppEventDispatcher.isListening(responseEvent));
                // responseEvent unregisters itself after each response, so it must be registered
                // again before each request.
                if (!AppEventDispatcher.isListening(responseEvent)) {
                    AppEventDispatcher.listen(responseEvent);
                }
                Logger.log("CM_ Change manager has started...");
                getChangesFromServer(model, getChangesApiParams(model));
            }
        }
    }

    /**
     * Example for two stored pages home 1.0.0 and news 2.1.0:
     * "obj=id:home,version:1.0.0&obj=id:news,version:2.1.0". With no rows or a null list the
     * result stays null.
     */
    private String getChangesApiParams(ModelType model) {
        String params = null;
        String val;
        List<BaseModel> dbList;
        switch (model) {
            case APPLICATIONS:
                Manifest manifest = new Manifest();
                // The application query holds exactly one object, built from the id and version in
                // the manifest file on disk.
                manifest.load(Settings.getAppManifestFilePath());
                val = String.format(CHANGE_API_OBJECT_PARAM_FORMAT, manifest.getId(), manifest.getVersion());
                params = OBJ + val;
                break;
            case PAGES:
                dbList = Database.getRPCDbHandler().getList(PageModel.class);
                if (dbList != null) {
                    for (BaseModel pageModel : dbList) {
                        val = String.format(CHANGE_API_OBJECT_PARAM_FORMAT, pageModel.getId(), pageModel.getVersion());
                        params = (params == null ? OBJ + val : params + AND_OBJ + val);
                    }
                }
                break;
            case WIDGETS:
                dbList = Database.getRPCDbHandler().getList(WidgetModel.class);
                if (dbList != null) {
                    for (BaseModel widgetModel : dbList) {
                        Logger.log("CM_ adding widget " + widgetModel.getId() + " for change manager..");
                        // A widget without a stored version is sent with version -1.
                        val = String.format(CHANGE_API_OBJECT_PARAM_FORMAT, widgetModel.getId(), widgetModel.getVersion() == null ? "-1" : widgetModel.getVersion());
                        params = (params == null ? OBJ + val : params + AND_OBJ + val);
                    }
                }
                break;
        }
        Logger.log("CM_getChangesApiParams_params 2:" + params);
        return params;
    }

    /**
     * READY_TO_RUN first copies App's manifest into the application manifest; READY_TO_RUN and
     * ERROR both tear down mAppMgr; CANCELLED_BY_USER and ERROR clear App's manifest; the field is
     * assigned last.
     */
    public void setState(UPDATE_STATE state) {
        if (state == UPDATE_STATE.ERROR || state == UPDATE_STATE.READY_TO_RUN) {
            Logger.log("CM_ state of change manager set to " + state);
            if (state == UPDATE_STATE.READY_TO_RUN && App.getManifest() != null) {
                Application.setAppManifest(App.getManifest());
            }
            if (mAppMgr != null) {
                mAppMgr.destroy();
                mAppMgr = null;
            }
        }
        if (state == UPDATE_STATE.CANCELLED_BY_USER || state == UPDATE_STATE.ERROR) {
            App.setManifest(null);
        }
        this.state = state;
    }

    public UPDATE_STATE getState() {
        Logger.log("CM_ STATE : " + state);
        return state;
    }

    /**
     * Turns a ChangeResponseEvent into an UpdateComponentEvent, or into the ERROR state when the
     * request failed.
     */
    BackgroundEventListener<ChangeResponseEvent> responseEvent = new BackgroundEventListener<ChangeResponseEvent>(ChangeResponseEvent.class) {

        @Override
        public void process(ChangeResponseEvent event) {
            if (event.getStatus() == EventStatus.SUCCESS) {
                HashMap<String, Version> mChangeList = event.getChangeList();
                Logger.log("CM_BackgroundAssetDownloadListener:" + event.getModel() + " , " + event.getStatus());
                Logger.log("CM_BackgroundAssetDownloadListener mChangeList:" + mChangeList);
                // Uses App.getManifest() when it is set. Manifest pages that have no database row are
                // added as 1.0.0, so they are fetched even though the server did not list them.
                if (event.getModel() == ModelType.PAGES) {
                    Logger.log("CM_Inside page update model");
                    // Without an App manifest the list is empty and no pages are added.
                    ArrayList<String> pages = App.getManifest() != null ? App.getManifest().getPages() : new ArrayList<String>();
                    for (String page : pages) {
                        if (!Database.getRPCDbHandler().isExist(new PageModel(page))) {
                            Logger.log("CM_ Page " + page + " is not present in db so adding it in change list");
                            event.getChangeList().put(page, new Version("1.0.0"));
                        }
                    }
                } else if (event.getModel() == ModelType.WIDGETS) {
                    Logger.log("CM_Inside widget update model");
                }
                // An empty change list yields an empty item map, which sends
                // componentUpdateDownloadEvent down its no-update path.
                if (event.getChangeList().isEmpty()) {
                    HashMap<String, UpdateType> updateItems = new HashMap<String, UpdateType>();
                    AppEventDispatcher.notify(new UpdateComponentEvent(event.getModel(), null, null, updateItems));
                } else {
                    switch (event.getModel()) {
                        case APPLICATIONS:
                            notifyAppUpdate(event.getModel(), mChangeList);
                            break;
                        case PAGES:
                            notifyPagesUpdate(event.getModel(), mChangeList);
                            break;
                        case WIDGETS:
                            notifyWidgetsUpdate(event.getModel(), mChangeList);
                            break;
                    }
                }
                // Unregistered after every response; checkUpdates registers it again before the
                // next request.
                unRegisterChangeResponseEvent();
            } else {
                Logger.log("Failed to connect to server:");
                unRegisterChangeResponseEvent();
                // A failure moves to ERROR, which also destroys mAppMgr and clears App's manifest.
                ChangeManager.getInstance().setState(UPDATE_STATE.ERROR);
            }
        }
    };

    /**
     * The model name is lowercased for the API, for example "pages" for PAGES. The callback only
     * publishes an event, and the results are handled in responseEvent.
     */
    private void getChangesFromServer(final ModelType model, String params) {
        Logger.log("CM_ getChangesFromServer 3:" + Settings.getChangeApi(model.name().toLowerCase(), params));
        RPCRestManager.getRestManager().get(Settings.getChangeApi(model.name().toLowerCase(), params), new RPCRestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    Logger.log("CM_ is lisetenig to " + AppEventDispatcher.isListening(responseEvent) + ", " + responseEvent);
                    AppEventDispatcher.notify(new ChangeResponseEvent(model, getChangeVersionList(response), EventStatus.SUCCESS));
                } else {
                    // A null body is treated as a successful reply with no changes.
                    AppEventDispatcher.notify(new ChangeResponseEvent(model, new HashMap(), EventStatus.SUCCESS));
                }
            }

            @Override
            public void onError(int code, String error) {
                Logger.log("CM_ getChangesFromServer onError code 5:" + code);
                // 304 Not Modified also counts as success with no changes; any other error code
                // publishes FAILURE with a null list.
                if (code == ERRORCODE.RPC_HTTP_NOT_MODIFIED_304.getCode()) {
                    AppEventDispatcher.notify(new ChangeResponseEvent(model, new HashMap(), EventStatus.SUCCESS));
                } else {
                    AppEventDispatcher.notify(new ChangeResponseEvent(model, null, EventStatus.FAILURE));
                }
            }

            @Override
            public Class<?> getReturnType() {
                return String.class;
            }
        });
    }

    /**
     * Expects a JSON array of objects with "id" and "version"; [{"id":"home","version":"1.1.0"}]
     * gives {home=1.1.0}. A repeated id keeps its last version, and on a parse error the entries
     * read so far are returned.
     */
    private HashMap getChangeVersionList(String resJson) {
        HashMap<String, Version> changeList = new HashMap<String, Version>();
        try {
            JSONArray jr = new JSONArray(resJson);
            for (int i = 0; i < jr.length(); i++) {
                JSONObject object = jr.getJSONObject(i);
                String verStr = object.getString("version");
                Version ver = new Version(verStr);
                String id = object.getString("id");
                changeList.put(id, ver);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        Logger.log("CM_getChangeVersionList_changeList 6:" + changeList);
        return changeList;
    }

    private void unRegisterChangeResponseEvent() {
        AppEventDispatcher.ignore(responseEvent);
    }

    /**
     * For a widget with a stored version, major, minor and patch are compared in that order and
     * the first comparison returning 1 decides; if none does, the widget is left out. A widget
     * missing from the database or lacking a version gets NONE.
     */
    public void notifyWidgetsUpdate(ModelType model, HashMap<String, Version> mChangeList) {
        Logger.log("CM_ notifyWidgetsUpdate:");
        HashMap<String, UpdateType> updateItems = new HashMap<>();
        for (String widget : mChangeList.keySet()) {
            BaseModel widgetModel = Database.getRPCDbHandler().getObject(new WidgetModel(widget));
            if (widgetModel != null) {
                if (widgetModel.getVersion() == null) {
                    updateItems.put(widget, UpdateType.NONE);
                }
                else {
                    Version oldV = new Version(widgetModel.getVersion());
                    Version newV = mChangeList.get(widget);
                    if (newV.compareMajor(oldV) == 1) {
                        updateItems.put(widget, UpdateType.MAJOR);
                    } else if (newV.compareMinor(oldV) == 1) {
                        updateItems.put(widget, UpdateType.MINOR);
                    } else if (newV.comparePatch(oldV) == 1) {
                        updateItems.put(widget, UpdateType.PATCH);
                    }
                }
            } else {
                updateItems.put(widget, UpdateType.NONE);
            }
        }
        Logger.log("CM_ notifyWidgetsUpdate items:" + updateItems);
        // No overall type is sent for widgets; only the per-widget map is.
        AppEventDispatcher.notify(new UpdateComponentEvent(model, null, null, updateItems));
    }

    /**
     * The type stays null when no comparison returns 1, and the empty map then leads to the
     * no-update path.
     */
    private void notifyAppUpdate(ModelType model, HashMap<String, Version> mChangeList) {
        Manifest manifest = Application.getAppManifest();
        Version oldV = new Version(manifest.getVersion());
        // The server's version is looked up by the id of the current application manifest.
        Version newV = mChangeList.get(manifest.getId());
        UpdateType type = null;
        HashMap<String, UpdateType> updateItems = new HashMap<String, UpdateType>();
        if (newV.compareMajor(oldV) == 1) {
            type = UpdateType.MAJOR;
            updateItems.put(manifest.getId(), type);
        } else if (newV.compareMinor(oldV) == 1) {
            type = UpdateType.MINOR;
            updateItems.put(manifest.getId(), type);
        } else if (newV.comparePatch(oldV) == 1) {
            type = UpdateType.PATCH;
            updateItems.put(manifest.getId(), type);
        } else {
            updateItems = new HashMap<String, UpdateType>();  //No Updates
        }
        AppEventDispatcher.notify(new UpdateComponentEvent(model, manifest.getId(), type, updateItems));
    }

    /**
     * Pages are classified like widgets: a stored page is compared major, then minor, then patch,
     * and is omitted if nothing returns 1.
     */
    private void notifyPagesUpdate(ModelType model, HashMap<String, Version> mChangeList) {
        Logger.log("CM_ notifyPagesUpdate:");
        HashMap<String, UpdateType> updateItems = new HashMap<String, UpdateType>();
        for (String page : mChangeList.keySet()) {
            BaseModel pageModel = Database.getRPCDbHandler().getObject(new PageModel(page));
            if (pageModel != null) {
                String pageId = pageModel.getId();
                Manifest mManifest = new Manifest();
                mManifest.load(Settings.getPageManifestFilePath(pageId));
                if (mChangeList.containsKey(pageId)) {
                    Version oldV = new Version(pageModel.getVersion());
                    Version newV = mChangeList.get(pageId);
                    if (newV.compareMajor(oldV) == 1) {
                        updateItems.put(pageId, UpdateType.MAJOR);
                    } else if (newV.compareMinor(oldV) == 1) {
                        updateItems.put(pageId, UpdateType.MINOR);
                    } else if (newV.comparePatch(oldV) == 1) {
                        Logger.log("CM_ Page Patch update of " + pageId);
                        updateItems.put(pageId, UpdateType.PATCH);
                    }
                }
            } else {
                // Pages with no database row, including those responseEvent added as 1.0.0, are
                // sent as NONE.
                updateItems.put(page, UpdateType.NONE);
            }
        }
        Logger.log("CM_ notifyPagesUpdate b4 notify:");
        // The overall type is always MAJOR for pages, whatever the individual items are.
        AppEventDispatcher.notify(new UpdateComponentEvent(model, null, UpdateType.MAJOR, updateItems));
    }
}
