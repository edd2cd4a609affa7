/*
 * Background job that loads translation text for one locale into a Locale object and reports
 * completion to a callback. The constructor resolves the locale and region codes from the given
 * JSON objects. When not updating, onRun reads the translations file for the locale code and feeds
 * its text to Locale.load. It then signals the callback with true, while cancellation signals
 * false.
 */
package com.ec.zizera.internal.jobs;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.internal.Locale;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.version.DataVersion;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.FileUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import org.json.JSONObject;

public class LoadTranslationJob extends Job {
    final int MAX_RETRY_LIMIT = 5;

    IServiceCallBack callBack;
    JSONObject mLocale = null;
    JSONObject mRegion = null;

    String mUrl;
    boolean update;
    String localeCode;
    String regionCode;
    DataVersion dataVersion;
    String translationResponse;

    protected LoadTranslationJob(Params params) {
        super(params);
    }

    public LoadTranslationJob(JSONObject localeCode, JSONObject regionCode, IServiceCallBack callBack, boolean update) {
        // Priority 1, with no network or persistence requirement set on the Params.
        super(new Params(1));
        mLocale = localeCode;
        mRegion = regionCode;
        // A null JSON input leaves the matching code null rather than calling UserPreferences.
        this.localeCode = (mLocale != null ? UserPreferences.getLocaleCode(mLocale, true) : null);
        this.regionCode = (mRegion != null ? UserPreferences.getRegionCode(mRegion) : null);
        this.update = update;
        this.callBack = callBack;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Logger.showBreakupLoadingTime("LoadTranslationJob onRun Start...");

        // Outside of updates, load the translations from the local file if it exists
        if (!update) {
            // Any failure resolving or reading the file is swallowed, leaving translationResponse
            // unset so the load step below is skipped.
            try {
                String filepath = Settings.getResourcesTranslationsJSFilePath(localeCode);
                Logger.log("filepath:::" + filepath);
                if (FileUtils.isExits(filepath)) {
                    translationResponse = FileUtils.readJSFile(filepath);
                }
            } catch (Exception e) {
            }
        }

        // Only a non-empty response is loaded. When update is set, this class never fills
        // translationResponse, so the load runs only if the field was assigned before the run.
        if (translationResponse != null && translationResponse.length() > 0) {
            Logger.log("Downloading translation for module Start:: " + translationResponse.length() + " with localCode :" + localeCode);
            Locale locale = new Locale(localeCode, dataVersion);
            locale.load(translationResponse);
            Logger.log("Downloading translation for module load finish:: " + translationResponse.length() + " with localCode :" + localeCode);

        }
        // The callback gets true whether or not translations were loaded, so true means onRun
        // finished without throwing, not that data exists.
        if (callBack != null) {
            callBack.setData(true);
            Logger.showBreakupLoadingTime("LoadTranslationJob End...");
        }
    }

    @Override
    protected void onCancel() {
        // Reports false on cancellation so the caller learns the job did not complete.
        if (callBack != null) {
            callBack.setData(false);
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return super.shouldReRunOnThrowable(throwable, runCount, maxRunCount);
    }

    @Override
    protected int getRetryLimit() {
        return super.getRetryLimit();
    }

    @Override
    public boolean isCancelled() {
        return super.isCancelled();
    }
}
