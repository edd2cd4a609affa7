/*
 * Loads and serves translation strings for one locale code through two separate stores. The first
 * is a per-locale Dictionary that fills lazily from the translations JS file: getText calls
 * getCategoryObject, which calls getTranslationsFromJS(path). The second is the main field, which
 * every load overload resets and then rebuilds from the same JS file, from per-module saved JSON
 * arrays, or from a server download that processModuleWise also writes back to disk.
 * getTranslations and getTranslationsAsJSON read those saved module files directly and touch
 * neither store. Callback-based paths hand main to the caller as JSON text.
 */
package com.ec.zizera.internal;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.controller.Dictionary;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.internal.version.DataVersion;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.FileUtils;

import de.greenrobot.common.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Locale {

    public static final String LOCALE_SUPPORT = "locale_support";

    public static final String LOCALE_CODE = "id";

    /**
     * This is the default region locale code.
     */
    public static final String DEFAULT_REGION = "default_region";

    /**
     * The locale code.
     */
    private String mLocaleCode;

    /**
     * Maps a category id to an object of key/value strings. Each load overload replaces it with a
     * new object first, so it must exist before processModuleWise or the download callbacks read
     * or write it.
     */
    JSONObject main;

    /**
     * Optional version source for the blocking download path; when it is null, each download
     * builds a new DataVersion for "categories".
     */
    private DataVersion dv;


    /**
     * Takes the code from UserPreferences.getLocaleCode(true) and leaves dv null.
     */
    public Locale() {
        mLocaleCode = UserPreferences.getLocaleCode(true);

    }

    /**
     * This is the constructor of the Locale.
     *
     * @param id The id of the Locale.
     */
    public Locale(String id) {

        mLocaleCode = id;

    }

    public Locale(String id, DataVersion dv) {

        mLocaleCode = id;
        this.dv = dv;

    }

    /**
     * This method is used to get the translation for a key
     *
     * @param translationCat_Key example locale_support.app_banner_title
     * @return String
     */
    public String getText(String translationCat_Key) {


        // Example: "locale_support.app_banner_title" splits into category "locale_support" and key
        // "app_banner_title".
        String locale_category = null, locale_key = null, resultValue = null;
        if (translationCat_Key.contains(".")) {
            String[] separated = StringUtils.fastSplit(translationCat_Key, '.');
            locale_category = separated[0];
            if (separated.length >= 0) {
                locale_key = separated[1];
            }
        }
        // Null is the result for a key without a dot, a missing category or key, or any exception,
        // so callers must handle null.
        if (!(translationCat_Key.contains(".")) || locale_category == null || locale_key == null) {
            return resultValue;
        }

        try {

            Dictionary dicObj = null;
            JSONObject category = null;
            dicObj = Dictionary.getInstance(mLocaleCode);
            // This may first fill the shared Dictionary from disk on a cache miss.
            category = getCategoryObject(locale_category);
            if (category != null && category.has(locale_key)) {
                resultValue = category.getString(locale_key);
            }
            Logger.log("LOCALE getText: resultValue:" + resultValue + ";" + mLocaleCode + ";locale_category:" + locale_category + ";translationCat_Key::" + translationCat_Key);
        } catch (Exception e) {
            Logger.error(e);
        }
        return resultValue;
    }


    /**
     * Returns the category object from the per-locale Dictionary, parsing the whole translations
     * JS file into it on the first miss. Returns null only when the file yields no categories.
     * Returns an empty object when the file loaded but lacks the category, or when an exception
     * was caught.
     */
    public JSONObject getCategoryObject(String categoryID) {

        JSONObject categoryResult = new JSONObject();
        try {
            Dictionary dicObj = null;
            dicObj = Dictionary.getInstance(mLocaleCode);
            // On a miss, the whole parsed file goes to addAllCategory, so later lookups for other
            // categories in the same file need no new read.
            if (!dicObj.hasCategory(categoryID)) {
                String path = Settings.getResourcesTranslationsJSFilePath(mLocaleCode);
                JSONObject translation = getTranslationsFromJS(path);
                if (translation != null && translation.length() > 0) {
                    dicObj.addAllCategory(translation);
                } else {
                    return null;
                }
            }
            // Checked again because the file may still not contain this category after loading.
            if (dicObj.hasCategory(categoryID))
                categoryResult = dicObj.getCategory(categoryID);

            Logger.log("LOCALE getText: categoryResult:" + categoryResult + ";" + mLocaleCode + ";categoryID:" + categoryID);

        } catch (Exception e) {
            Logger.error(e);
        }
        return categoryResult;
    }

    /**
     * Parses the text as one JSON object and keeps its object-valued entries in main. main is
     * reset first, so a parse failure leaves it empty.
     */
    @WorkerThread
    public void load(String allCategoryObjects) throws JSONException, ZException {
        main = new JSONObject();
        try {
            JSONObject sub = new JSONObject(allCategoryObjects);
            main = getTranslationsFromJS(sub);
        } catch (Exception ex) {
        }
    }

    /**
     * Keeps only top-level entries whose value is a JSON object. Each other entry is logged and
     * dropped on its own, so one bad entry does not lose the rest. Example:
     * {"a":{"x":"1"},"b":"s"} gives {"a":{"x":"1"}}. An empty or unreadable file gives an empty
     * object, never null.
     */
    public JSONObject getTranslationsFromJS(String filePath) {
        JSONObject translationKeyValues = new JSONObject();
        JSONObject fileObj = new JSONObject();
        try {
            Logger.log("getTranslationsFromJS:: " + mLocaleCode + ";filePath:" + filePath);
            String results = FileUtils.readJSFile(filePath);
            if (results != null && results.length() > 0) {
                fileObj = new JSONObject(results);
                Iterator<String> keys = fileObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Logger.log("getTranslationsFromJS:: " + mLocaleCode + ";key:" + key);
                    try {
                        JSONObject value = fileObj.getJSONObject(key);
                        translationKeyValues.put(key, value);
                    } catch (Exception e) {
                        Logger.error("getTranslationsFromJS Exception:" + e);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return translationKeyValues;
    }

    /**
     * Applies the same object-only filter as the path overload, but to an object that is already
     * parsed.
     */
    public JSONObject getTranslationsFromJS(JSONObject allCategoryObject) {
        JSONObject translationKeyValues = new JSONObject();
        try {
            Logger.log("getTranslationsFromJS:: " + mLocaleCode);
            Iterator<String> keys = allCategoryObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Logger.log("getTranslationsFromJS:: " + mLocaleCode + ";key:" + key);
                try {
                    JSONObject value = allCategoryObject.getJSONObject(key);
                    translationKeyValues.put(key, value);
                } catch (Exception e) {
                    Logger.error("getTranslationsFromJS Exception:" + e);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return translationKeyValues;
    }

    /**
     * Builds main from the translations JS file, treating each modules entry as either a whole
     * category or a "category.key" pick. Example: modules ["menu","home.title"] with file
     * {"menu":{…},"home":{"title":"Home","sub":"x"}} gives {"menu":{…},"home":{"title":"Home"}}.
     */
    @MainThread
    public void load(final JSONArray modules, final IServiceCallBack callBack) {
        main = new JSONObject();
        try {
            String path = Settings.getResourcesTranslationsJSFilePath(mLocaleCode);
            JSONObject translation = getTranslationsFromJS(path);
            if (translation != null && translation.length() > 0) {
                for (int i = 0; i < modules.length(); i++) {
                    // An exact category id match wins, even when the entry also contains a dot.
                    if (translation.has(modules.getString(i))) {
                        String id = modules.getString(i);
                        JSONObject categoryObj = translation.getJSONObject(id);
                        main.put(id, categoryObj);
                    } else if (modules.getString(i).contains(".")) {
                        String translationKeyWithCategory = modules.getString(i);
                        String categoryKey = null, translationKey = null;

                        if (translationKeyWithCategory.contains(".")) {
                            String[] separated = StringUtils.fastSplit(translationKeyWithCategory, '.');
                            categoryKey = separated[0];
                            if (separated.length >= 0) {
                                translationKey = separated[1];
                            }
                        }
                        // Entries whose category or key is absent from the file are skipped
                        // without any error.
                        if (categoryKey != null && translation.has(categoryKey)) {
                            JSONObject categoryObj = translation.getJSONObject(categoryKey);
                            JSONObject transObj = new JSONObject();
                            // Once main holds the category, a dotted entry adds its key to it. A
                            // whole category copied earlier holds the key already.
                            if (!main.has(categoryKey)) {
                                if (translationKey != null && categoryObj.has(translationKey)) {
                                    transObj.put(translationKey, categoryObj.getString(translationKey));
                                    main.put(categoryKey, transObj);
                                }
                            } else if (translationKey != null && categoryObj.has(translationKey)) {
                                main.getJSONObject(categoryKey).put(translationKey, categoryObj.getString(translationKey));
                            }
                        }
                    }
                }
            }

            // setData fires only when something was selected; if nothing matched, neither setData
            // nor onError is called.
            if (main != null && main.length() > 0) {
                if (callBack != null) {
                    callBack.setData(main.toString());
                }
            }

        } catch (JSONException e) {
            // JSON failures are mapped through ZError to an error code and its message. Any other
            // exception reports the default code with an empty message.
            final int code = ZError.getHttpResponseByException(e).getErrorCode();
            String mesage = ZErrorMessages.getByCode(code);
            if (callBack != null) {
                callBack.onError(code, mesage);
            }
        } catch (Exception ex) {
            if (callBack != null) {
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
            }
        }
    }

    /**
     * Splits a server array of {category, key, value} items into one object per requested module,
     * matching category case-insensitively. Each module's object goes into main, and its matching
     * raw items go to <module>.json under the language module base path. The response is parsed
     * again for every module. A module with no matches still gets an empty object and a "[]" file.
     * An exception ends the loop, and modules already handled stay in main and on disk.
     */
    private void processModuleWise(String response, JSONArray moduleObj, String langCode) {
        try {
            for (int i = 0; i < moduleObj.length(); i++) {
                String mod = moduleObj.getString(i);
                JSONObject sub = new JSONObject();
                JSONArray saveArray = new JSONArray();
                JSONArray array = new JSONArray(response);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject item = array.getJSONObject(j);
                    if (item.getString("category").equalsIgnoreCase(mod)) {
                        // Items without key or value are neither used nor saved.
                        if (item.has("key") && item.has("value")) {
                            sub.put(item.getString("key"), item.getString("value"));
                            saveArray.put(item);
                        }
                    }
                }
                main.put(mod, sub);
                // Saves the same array-of-items form that processJsonArray and getTranslations
                // parse.
                FileUtils.writeFile(saveArray.toString(), Settings.getLanguageModuleBasePath(langCode), mod + ".json");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches translations for all listed modules in one request, to the translation URL with a
     * DataVersion version attached. With a callback, the URL and the fetch resolve asynchronously
     * and results arrive through setData or onError. Without one, the call blocks and fills main,
     * turning any failure into a ZException with the mapped error code.
     */
    private void download(final JSONArray module, final IServiceCallBack callBack) throws ZException {
        Logger.log("getTranslationFromServer_langCode::" + mLocaleCode);
        Logger.log("getTranslationFromServer_module::" + module);
        Logger.log("Trying to download translation for module:" + Settings.getTranslationURL(mLocaleCode, module));
        Network network = null;
        String response = null;
        final Network.HttpResponse httpResponse;


        if (callBack != null) {
            DataVersion dataVersion = new DataVersion("categories");

            dataVersion.getUrlWithVersion(Settings.getTranslationURL(mLocaleCode, module), new IServiceCallBack() {
                @Override
                public void setData(@NonNull Object url) {
                    ZizeraRestManager.getRestManager().get((String) url, new ZRestCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            processModuleWise(response, module, mLocaleCode);
                            callBack.setData(main.toString());
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // A failed fetch still reports success when main already holds
                            // entries, so earlier data is delivered rather than the error.
                            if (main.length() > 0) {
                                callBack.setData(main.toString());
                            } else {
                                callBack.onError(errorCode, errorMessage);
                            }
                        }

                        @Override
                        public Class<?> getReturnType() {
                            return String.class;
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (main.length() > 0) {
                        callBack.setData(main.toString());
                    } else {
                        callBack.onError(errorCode, errorMessage);
                    }
                }
            });
        } else {
            network = NetworkFactory.getNetwork();
            try {
                DataVersion dataVersion;
                // A DataVersion given to the constructor is preferred over a new "categories" one.
                if (dv == null) {
                    dataVersion = new DataVersion("categories");
                } else {
                    dataVersion = dv;
                }
                String url = dataVersion.getUrlWithVersion(Settings.getTranslationURL(mLocaleCode, module), true);
                httpResponse = network.getResponseFromUrl(url, null, null);
                // A null body becomes a ZException with the HTTP error code, which the catch below
                // wraps again through ZError.
                if (httpResponse.getResponse() == null) {
                    throw new ZException(httpResponse.getErrorCode());
                }
                response = httpResponse.getResponse().toString();
                processModuleWise(response, module, mLocaleCode);
            } catch (Exception e) {
                Network.HttpResponse res = ZError.getHttpResponseByException(e);
                throw new ZException(res.getErrorCode());
            }
        }
    }

    /**
     * Turns a saved array of {key, value} items into one flat object. Unlike the other readers, it
     * does not check for key and value: a missing one throws JSONException, which ends the loop
     * and returns the pairs read so far. Text that does not parse as an array gives an empty
     * object.
     */
    private JSONObject processJsonArray(String data) {

        JSONObject sub = new JSONObject();

        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                sub.put(item.getString("key"), item.getString("value"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sub;

    }

    /**
     * Fills main for each module from its saved file, and gathers every other module into one
     * blocking download that adds those modules to main and rewrites their files. A download
     * failure propagates as ZException after the locally read modules are already in main.
     */
    @WorkerThread
    public void load(ArrayList<String> modules, boolean update) throws JSONException, ZException {
        main = new JSONObject();
        JSONArray moduleToDownlaod = new JSONArray();
        for (String module : modules) {
            File localeFile = new File(Settings.getLanguageConfigPath(module, mLocaleCode));

            // update=true sends every module to the download list, even one already saved on disk.
            if (!update && localeFile.exists()) {
                JSONObject sub = processJsonArray(FileUtils.readFile(localeFile.getAbsolutePath()));
                main.put(module, sub);
            } else {
                moduleToDownlaod.put(module);
            }
        }

        if (moduleToDownlaod.length() > 0) {
            download(moduleToDownlaod, null);
        }
    }

    /**
     * Same flow as the ArrayList overload, with module ids read from a JSONArray.
     */
    @WorkerThread
    public void load(JSONArray modules, boolean update) throws JSONException, ZException {
        main = new JSONObject();
        JSONArray moduleToDownlaod = new JSONArray();
        for (int i = 0; i < modules.length(); i++) {
            String module = modules.getString(i);

            File localeFile = new File(Settings.getLanguageConfigPath(module, mLocaleCode));

            if (!update && localeFile.exists()) {
                JSONObject sub = processJsonArray(FileUtils.readFile(localeFile.getAbsolutePath()));
                main.put(module, sub);
            } else {
                moduleToDownlaod.put(module);
            }
        }

        if (moduleToDownlaod.length() > 0) {
            download(moduleToDownlaod, null);
        }
    }


    /**
     * Merges each category's single-entry map into one result keyed by category; it reads the
     * saved files, not main or the Dictionary.
     */
    @MainThread
    public HashMap<String, HashMap<String, String>> getTranslations(ArrayList<String> categories) {
        HashMap<String, HashMap<String, String>> translationKeys = new HashMap<>();
        for (String cat : categories) {
            translationKeys.putAll(getTranslations(cat));
        }
        return translationKeys;
    }

    /**
     * Returns {id: {key: value}} from the saved array file. A null read or ZFileCorruptedException
     * gives an empty outer map. Malformed JSON still maps id to the pairs read before the error.
     */
    @MainThread
    public HashMap<String, HashMap<String, String>> getTranslations(String id) {

        HashMap<String, HashMap<String, String>> translationId = new HashMap<>();
        HashMap<String, String> translationKeyValues = new HashMap<>();
        String path = Settings.getLanguageConfigPath(id, mLocaleCode);
        Logger.log("addContent path: " + path);
        try {
            String jFile = FileUtils.readFile(path);
            if (jFile != null) {
                try {
                    JSONArray array = new JSONArray(jFile);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        if (item.has("key") && item.has("value")) {
                            translationKeyValues.put(item.getString("key"), item.getString("value"));
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
                translationId.put(id, translationKeyValues);
            }
        } catch (ZFileCorruptedException e) {
            Logger.error(e);
        }
        return translationId;
    }


    /**
     * Returns {category: {key: value}}. A category whose file reads as null maps to an empty
     * object, where getTranslations leaves that category out.
     */
    @MainThread
    public JSONObject getTranslationsAsJSON(ArrayList<String> categories) {
        JSONObject translationKeys = new JSONObject();
        for (String cat : categories) {
            try {
                translationKeys.put(cat, getTranslationsAsJSON(cat));
            } catch (JSONException e) {
            }
        }
        return translationKeys;
    }

    /**
     * Reads the same saved file as getTranslations(String) but returns only the flat key/value
     * object; every failure gives an empty or partial object.
     */
    @MainThread
    public JSONObject getTranslationsAsJSON(String category) {
        JSONObject translationKeyValues = new JSONObject();
        String path = Settings.getLanguageConfigPath(category, mLocaleCode);
        Logger.log("addContent path: " + path);
        try {
            String jFile = FileUtils.readFile(path);
            if (jFile != null) {
                try {
                    JSONArray array = new JSONArray(jFile);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        if (item.has("key") && item.has("value")) {
                            translationKeyValues.put(item.getString("key"), item.getString("value"));
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        } catch (ZFileCorruptedException e) {
            Logger.error(e);
        }
        return translationKeyValues;
    }
}
