/*
 * Checks a remote version endpoint for newer versions of a fixed set of data models, queues a
 * download for each stale one and tracks completion through a shared counter and a state field.
 * checkDataUpdates gates on the manifest file, the app state and the current state, then
 * compareDataVersion queries the server, records stale models in mDataItems and broadcasts a
 * DataChangeResponseEvent. The updateResponseEvent listener turns that event into download jobs,
 * and onUpdateEvent lowers the counter as each download reports, returning the state to
 * READY_TO_RUN or ERROR at zero. saveDataVersion merges server entries into the local version
 * file, and registerDefaultModels registers versioned URLs for models already stored on disk.
 */
package com.ec.rpc.version;

import com.ec.rpc.UserPreferences;
import com.ec.rpc.controller.App;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.io.FileManager;
import com.ec.rpc.core.jobs.DownloadNotifications;
import com.ec.rpc.core.jobs.DownloadTranslationsJob;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.RPCRestManager;
import com.ec.rpc.event.DataChangeResponseEvent;
import com.ec.rpc.event.EventStatus;
import com.ec.rpc.event.OnDataUpdateEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.ui.provider.QueryParse;
import com.ec.rpc.ui.provider.RemoteObjectProvider;
import com.ec.rpc.ui.provider.UpdateCallback;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.JSONFileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUpdateManager {
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static DataUpdateManager mDataUpdateManager;
    public final static String VERSION = "version";
    public final static String DATAVERSION_MODEL = "versions";
    /**
     * Models sent in the version query and the only ones the response listener downloads; as a
     * HashSet its iteration order, and so the order in the query array, is not fixed.
     */
    public static Set<String> MODELS_TO_UPDATE = new HashSet<String>() {{
        add("region_settings");
        add("categories");
        add("notifications");
    }};

    /**
     * Reacts to the DataChangeResponseEvent that compareDataVersion broadcasts, turning each
     * changed item into a download job.
     */
    BackgroundEventListener<DataChangeResponseEvent> updateResponseEvent = new
            BackgroundEventListener<DataChangeResponseEvent>(DataChangeResponseEvent
            .class) {

        public void process(DataChangeResponseEvent event) {

            if (event.getStatus() == EventStatus.SUCCESS) {

                Logger.log("DUM_ event.getChangedItems()" + event.getChangedItems());
                // An empty map means nothing was stale, so the manager goes straight back to
                // READY_TO_RUN.
                if (!event.getChangedItems().isEmpty()) {

                    // While DOWNLOADING, checkDataUpdates starts no new check, because it runs
                    // only from READY_TO_RUN or ERROR; the state changes again only when the
                    // counter reaches zero.
                    setState(UPDATE_STATE.DOWNLOADING);
                    for (ModelUpdate modelId :
                            event.getChangedItems().keySet()) {
                        if (MODELS_TO_UPDATE.contains(modelId.getModel())) {
                            // Categories are refreshed through a translations job for the current
                            // locale and region; the version string from the map is not passed to
                            // it.
                            if (modelId.getModel().equalsIgnoreCase("categories")) {
                                RPCJobManager.getDefaultJobManager().addJob
                                        (new DownloadTranslationsJob
                                                (UserPreferences.getLocale(),
                                                        UserPreferences
                                                                .getRegion(), null, true));
                            } else if (modelId.getModel().equals("notifications")) {
                                // Notifications are fetched per locale and region, taken from the
                                // ModelUpdate key built in compareDataVersion, together with the
                                // new version.
                                RPCJobManager.getDefaultJobManager().addJobInBackground(new
                                        DownloadNotifications(modelId.getRegion(), modelId.getLocale(), new UpdateCallback(), event.getChangedItems().get
                                        (modelId)));
                            } else {
                                // region_settings and any other listed model go through a
                                // RemoteObjectProvider with no scope.
                                remoteProviderDownload(modelId.getModel(), event
                                        .getChangedItems().get(modelId), null);
                            }
                        } else {

                            // A model that starts no download returns its count here, so it cannot
                            // keep the counter above zero.
                            if  (dataDownloadCounter.decrementAndGet() <= 0) {
                                Logger.log("DUM_ ----No updates for native data model----");
                                setState(UPDATE_STATE.READY_TO_RUN);
                            }

                        }
                    }
                    // Cleared once every job is queued so the next check starts empty; the counter
                    // is not reset here but is lowered as OnDataUpdateEvent arrivals are handled
                    // in onUpdateEvent.
                    getDataItems().clear();
                } else {
                    Logger.log("DUM_ ----No updates for data model----");
                    setState(UPDATE_STATE.READY_TO_RUN);
                }

            } else if (event.getStatus() == EventStatus.FAILURE) {
                Logger.log("DUM_ Something went wrong");
                // On failure the map and counter are left as they are; a later check will not
                // double-count them, because addDataItems skips keys it already holds.
                setState(UPDATE_STATE.ERROR);
            }

        }
    };

    /**
     * Each success or failure takes one from the counter, and only the event that brings it to
     * zero sets the final state. Example: three items queued, failure then success then success
     * ends in READY_TO_RUN, because the earlier failure is only logged.
     */
    BackgroundEventListener<OnDataUpdateEvent> onUpdateEvent = new
            BackgroundEventListener<OnDataUpdateEvent>(OnDataUpdateEvent
            .class) {

        public void process(OnDataUpdateEvent event) {
            if (event.getStatus() == EventStatus.SUCCESS) {

                if (dataDownloadCounter.decrementAndGet() <= 0) {
                    setState(UPDATE_STATE.READY_TO_RUN);
                    Logger.log("DUM_ ========== ALL DATA MODELS UPDATED ===============");
                }
            } else if (event.getStatus() == EventStatus.FAILURE) {
                Logger.log("DUM_ data model " + event.getDataModel() + " not updated");

                if (dataDownloadCounter.decrementAndGet() <= 0) {
                    setState(UPDATE_STATE.ERROR);
                    Logger.log("DUM_ ========== ALL DATA MODELS UPDATED WITH ERROR ===============");
                }
            }

        }
    };
    public String mDataModelId;
    /**
     * Number of pending downloads: raised once per new key in addDataItems and lowered once per
     * completion or skipped model; the checks use <= 0, so a count that drops below zero still
     * ends the run.
     */
    protected AtomicInteger dataDownloadCounter = new AtomicInteger(0);
    /**
     * Keys are compared with ModelUpdate.equals and hashCode, so one model, locale and region pair
     * occupies a single entry.
     */
    private HashMap<ModelUpdate, String > mDataItems = new HashMap<>();
    /**
     * Within this class only READY_TO_RUN, CHECKING_UPDATES, DOWNLOADING and ERROR are assigned.
     */
    private UPDATE_STATE state = UPDATE_STATE.READY_TO_RUN;

    /**
     * Registers both listeners with the dispatcher, skipping any that are already registered, so
     * the events raised by compareDataVersion and by the downloads reach this instance.
     */
    public DataUpdateManager() {
        if (!AppEventDispatcher.isListening(updateResponseEvent))
            AppEventDispatcher.listen(updateResponseEvent);
        if (!AppEventDispatcher.isListening(onUpdateEvent))
            AppEventDispatcher.listen(onUpdateEvent);
        Logger.log("DUM_ state:" + state);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static DataUpdateManager getInstance() {
        if (mDataUpdateManager == null) {
            mDataUpdateManager = new DataUpdateManager();
        }
        return mDataUpdateManager;
    }

    /**
     * For a repeated key the first version is kept and the counter is not raised again, keeping
     * exactly one count per pending download.
     */
    public void addDataItems(ModelUpdate dataItem, String version) {
        if (!mDataItems.containsKey(dataItem)) {
            mDataItems.put(dataItem, version);
            dataDownloadCounter.incrementAndGet();
        }
    }

    /**
     * Returns the live map rather than a copy; the response listener clears it through this
     * getter.
     */
    public HashMap< ModelUpdate, String> getDataItems() {
        return mDataItems;
    }

    /**
     * This method will check the remote api for data changes
     *
     * @param mModelId
     */
    public void checkDataUpdates(String mModelId) {

        mDataModelId = mModelId;

        Logger.log("DUM_ state of data manager : " + getState() + " , " + App.getAppState());
        // The check runs only when the manifest file exists and the app state equals 10, and then
        // only when no check or download is already in progress.
        if (FileUtils.isExits(Settings.getAppManifestFilePath()) && App.getAppState() == 10) {
            if (getState() == UPDATE_STATE.READY_TO_RUN || getState() == UPDATE_STATE.ERROR) {
                setState(UPDATE_STATE.CHECKING_UPDATES);
                compareDataVersion();
            }
        }
    }

    private void compareDataVersion() {
        // Builds the query {"where":{"model":[...]}} from MODELS_TO_UPDATE.
        JSONArray models = new JSONArray();
        for (Object model :
                MODELS_TO_UPDATE.toArray()) {
            models.put(model);
        }
        JSONObject query = new JSONObject();
        try {
            JSONObject modelJson = new JSONObject();
            modelJson.put("model", models);
            query.put("where", modelJson);
        } catch (JSONException e) {
        }

        String url = Settings.getDataNonCacheAPIURL(DATAVERSION_MODEL, new QueryParse(query));

        Logger.log("DUM_ url = " + url);

        JSONFileUtils jsonFileUtils = new JSONFileUtils(Settings.getAppDataFilePath());
        // With a local version file present, each returned entry is compared against the cached
        // data; without one, the full version list is fetched and saved as the baseline.
        if (jsonFileUtils.exist()) {
            RPCRestManager.getRestManager().get(url, new RPCRestCallback<String>() {
                public void onSuccess(String response) {

                    try {
                        JSONArray modelsToCheck = new JSONArray(response);
                        for (int i = 0; i < modelsToCheck.length(); i++) {

                            JSONObject modelToCheck = modelsToCheck.getJSONObject(i);
                            // Every entry needs "version" and "model"; if either is missing, the
                            // JSONException ends the loop for all later entries, but the event
                            // below is still sent.
                            String version = modelToCheck.getString(VERSION);

                             String model = modelToCheck.getString("model");
                            DataVersion dataVersion = new DataVersion(model, version);
                             String url = null;
                            ModelUpdate modelUpdate = null;

                            // The URL chosen here is the one whose cached version
                            // DataVersion.isOld compares against.
                            if (model.equals("categories")) {
                                url = Settings.getCategoriesURL(UserPreferences.getLocaleCode(false));
                                modelUpdate = new ModelUpdate(model);
                            } else if (model.equals("region_settings")) {
                                url = Settings.getDataAPIURL(model);
                                modelUpdate = new ModelUpdate(model);
                            } else if (model.equals("notifications")) {
                                // Only the first locale the user has visited is used. Example:
                                // locales ["en","fr"] with only "fr" visited gives the query
                                // {"where":{"locales":"fr"}} and the key (notifications, fr,
                                // region); with no visited locale, url stays null and the entry is
                                // skipped.
                                JSONArray locales =  modelToCheck.getJSONArray("locales");
                                String region =  modelToCheck.getString("region");
                                for (int j = 0; j < locales.length(); j++) {
                                    String locale = locales.getString(j);
                                    if (UserPreferences.isVisited(locale)) {
                                        JSONObject localeJson = new JSONObject();
                                        localeJson.put("locales", locale);
                                        JSONObject where = new JSONObject();
                                        where.put("where", localeJson);
                                        url = Settings.getDataAPIURL(model, region , new QueryParse(where));
                                        modelUpdate = new ModelUpdate(model, locale, region);
                                        break;
                                    }

                                }
                                if (url == null)
                                    continue;
                            } else {
                                // Models other than these three are ignored.
                                continue;
                            }

                            try {
                                if (dataVersion.isOld(url)) {
                                    Logger.log("DUM_ is old " + model);

                                    addDataItems(modelUpdate, version);
                                } else {
                                    Logger.log("DUM_ is fresh " + model);
                                }
                            } catch (RPCException e) {
                                Logger.error(e);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error(e);
                    }

                    // The response is merged into the version file only when the map is non-empty,
                    // which also counts items left over from an earlier failed run.
                    if (getDataItems().size() > 0) {
                        saveDataVersion(response);
                    }

                    // Sent even after a parse error, carrying whatever items were collected before
                    // it.
                    AppEventDispatcher.notify(new DataChangeResponseEvent(getDataItems(), EventStatus.SUCCESS));
                }

                @Override
                public void onError(int errorCode, String response) {
                    AppEventDispatcher.notify(new DataChangeResponseEvent(getDataItems(), EventStatus.FAILURE));
                }

                @Override
                public Class<?> getReturnType() {
                    return String.class;
                }
            });
        } else {
            // The baseline request reuses the url variable, this time without the where query.
            url = Settings.getDataNonCacheAPIURL(DATAVERSION_MODEL);

            // The response replaces the version file wholesale; the SUCCESS event carries the
            // current map, so the listener goes to READY_TO_RUN unless items were left from an
            // earlier run.
            RPCRestManager.getRestManager().get(url, new RPCRestCallback<String>() {
                public void onSuccess(String response) {
                    FileUtils.writeFile(response,
                            Settings.getDataBasePath(), "version.json");

                    AppEventDispatcher.notify(new DataChangeResponseEvent(getDataItems(), EventStatus.SUCCESS));
                }

                @Override
                public void onError(int errorCode, String response) {
                    AppEventDispatcher.notify(new DataChangeResponseEvent(getDataItems(), EventStatus.FAILURE));
                }

                @Override
                public Class<?> getReturnType() {
                    return String.class;
                }
            });
        }
    }

    /**
     * Registers a versioned URL for each model that has an entry in the data folder and in the
     * version file.
     */
    public void registerDefaultModels() {
        Logger.log("DUM_ inside registering default models");
        JSONFileUtils file = new JSONFileUtils(Settings.getAppDataFilePath());
        Logger.log("DUM_ registering default models");
        List<String> defaultModels = null;
        File dataFolder = new File(Settings.getDataBasePath());
        if (dataFolder.exists()) {
            // File names in the data folder are treated as model names; "categories" is excluded.
            String[] fileNames = dataFolder.list(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return !filename.equals("categories");
                }
            });
            defaultModels = Arrays.asList(fileNames);
        }

        // Proceeds only when the version file exists and at least one model name was found.
        if (file.exist() && defaultModels != null && defaultModels.size() > 0) {
            try {
                String model;
                JSONArray data = file.query(null);
                Logger.log("DUM_ data from version " + data);
                for (int i = 0; i < data.length(); i++) {
                    // The try is per entry, so one bad entry is logged and skipped without
                    // stopping the others.
                    try {

                    model = data.getJSONObject(i).getString("model");
                    if (defaultModels.contains(model)) {
                        String url;

                        // Locales are requested sorted by name; every other model uses its plain
                        // URL.
                        if (model.equals("locales")) {
                            JSONObject sortBy = new JSONObject();
                            sortBy.put("sort_by", "name");
                            url = Settings.getDataAPIURL(model, new QueryParse(sortBy));
                        } else {
                            url = Settings.getDataAPIURL(model);
                        }

                        String version = data.getJSONObject(i).getString(VERSION);
                        DataVersion dataVersion = new DataVersion(model, version);
                        // The same versioned URL is registered with DataVersion and also saved to
                        // the model's config path.
                        String urlWithVersion = dataVersion.getUrlWithVersion(url);
                        Logger.log("DUM_ REgister default model " + urlWithVersion);
                        dataVersion.register(urlWithVersion);

                        DataVersion.saveFileInfo(FileManager.getModelConfigPath(model), urlWithVersion);
                    }
                    } catch (JSONException | RPCException e) {
                        Logger.error(e);
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * No transition is checked: any state may replace any other.
     */
    public void setState(UPDATE_STATE state) {
        if (state == UPDATE_STATE.ERROR)
            Logger.log("DUM_ state of data update manager set to error");
        this.state = state;
    }

    public UPDATE_STATE getState() {
        return this.state;
    }

    /**
     * Creates a new provider for each download; completion is reported through a new
     * UpdateCallback.
     */
    private void remoteProviderDownload(String modelId, String version,
                                        String scope) {

        RemoteObjectProvider mROP = null;

        mROP = new RemoteObjectProvider(modelId, scope);
        mROP.update(modelId, version, new UpdateCallback());
    }

    public enum UPDATE_STATE {
        READY_TO_RUN,
        CHECKING_UPDATES,
        DOWNLOADING,
        UPDATING,
        ERROR,
        CANCELLED_BY_USER
    }

    /**
     * Merges the version entries from the response into the saved version file,
     * replacing entries with the same id and appending new ones.
     * @param responseToSave
     */

    public synchronized void saveDataVersion(String responseToSave) {
        Logger.log("DUM_ saving data version response " + responseToSave);
        if (responseToSave != null) {
            try {
                // The saved file is parsed twice: saveArray is only read for id lookups while
                // modifiedSavedArray is changed, and because new entries are appended past the
                // original length, the indexes found in saveArray still match. Example: saved
                // [{id:a},{id:b}] and response [{id:b,v2},{id:c}] give [{id:a},{id:b,v2},{id:c}].
                JSONArray dataresponseArray = new JSONArray(responseToSave);
                try {
                    String savedDataversion = FileUtils.readFile(Settings.getAppDataFilePath());
                    JSONArray saveArray = new JSONArray(savedDataversion);
                    JSONArray modifiedSavedArray = new JSONArray(savedDataversion);

                    boolean isNewEntry = true;
                    /* Loop for checking */
                    for (int i = 0; i < dataresponseArray.length(); i++) {
                        JSONObject dataresponse = dataresponseArray.getJSONObject(i);
                        // A response entry without "id" throws JSONException, which aborts the
                        // whole merge, so nothing is written.
                        String id = dataresponse.getString("id");
                        isNewEntry = true;
                        for (int j = 0; j < saveArray.length(); j++) {
                            String savedId = saveArray.getJSONObject(j)
                                    .getString("id");
                            if (id.equals(savedId)) {
                                isNewEntry = false;
                                Logger.log("DUM_ modify json at " + j + " , " + dataresponse);
                                // Replaces the saved entry in place at the same index.
                                modifiedSavedArray.put(j, dataresponse);
                                break;
                            }
                        }
                        if (isNewEntry) {

                            modifiedSavedArray.put(dataresponse);
                        }
                    }

                    Logger.log("DUM_ saving data to " + modifiedSavedArray);

                    FileUtils.writeFile(modifiedSavedArray.toString(), Settings.getDataBasePath(), "version.json");


                } catch (RPCFileCorruptedException e) {
                    Logger.error("DUM_ error while saving the response");
                }
            } catch (JSONException e) {
                Logger.error("DUM_ error while saving the response " + e);
            }
        }
    }

    /**
     * Key for one pending download; locale and region default to "", so keys built with one
     * argument can be compared and hashed without nulls.
     */
    public static class ModelUpdate {


        String model;
        String locale = "";
        String region = "";

        public ModelUpdate(String model) {
            this.model = model;
        }

        public ModelUpdate(String model, String locale) {
            this.locale = locale;
            this.model = model;
        }
        public ModelUpdate(String model, String locale, String region) {
            this.locale = locale;
            this.model = model;
            this.region = region;
        }

        public String getLocale() {
            return locale;
        }

        public String getModel() {
            return model;
        }

        public String getRegion() {
            return region;
        }

        @Override
        public boolean equals(Object o) {
            // Two keys are equal when model, locale and region all match.
            ModelUpdate modelUpdate = (ModelUpdate)o;
            return (modelUpdate.getModel().equals(model) && modelUpdate.getLocale().equals(locale) && modelUpdate.getRegion().equals(region));
        }

        @Override
        public int hashCode() {
            // Sums the three field hashes, so keys that are equal under equals always hash alike.
            return this.model.hashCode() + this.locale.hashCode() + this.region.hashCode();
        }
    }
}
