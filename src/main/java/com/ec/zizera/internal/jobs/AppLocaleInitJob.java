/*
 * Background job that picks the app locale and region at startup and stores them in
 * UserPreferences. It finishes by sending an AppLocaleSetEvent through AppEventDispatcher. It
 * looks up the device locale in the file-backed "locales" model, follows a non-empty fallback_id,
 * and then resolves default_region against the "regions" model. When no match is found, it falls
 * back to the "locale" entry of UserPreferences.default_preferences. When a throwable occurs,
 * shouldReRunOnThrowable stores the derived HTTP response in the response field, and onCancel
 * reads that field to build the failure event.
 */
package com.ec.zizera.internal.jobs;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.db.ModelHandler;
import com.ec.zizera.internal.db.ModelHandlerFactory;
import com.ec.zizera.internal.event.AppLocaleSetEvent;
import com.ec.zizera.internal.event.EventStatus;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.SystemUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLocaleInitJob extends Job
{
	private String mLocaleId;
	private String mRegionId;
	/**
	 * Set only in shouldReRunOnThrowable; onCancel depends on that having run first to get an
	 * error code.
	 */
	Network.HttpResponse response;

	public AppLocaleInitJob()
	{
		super(new Params(1));
	}

	@Override
	public void onAdded() {
	}

	/**
	 * Step 1 : Get the Device Locale (Example= en_US, fr_FR).
	 * Step 2 : Check the Locale in locales table
	 * Step 3 : If (fallback_id) exists then it replaces the current LocaleId
	 * Step 4 : If (default_region) exists then get the DefaultRegion from the regions table
	 * Step 5 : Set the new App Locale and Region to the Preference.
     */
	@Override
	public void onRun() throws Throwable
	{
		Locale locale = SystemUtils.getDeviceLocale();
		if(locale != null && locale.toString().length()>0){
			String deviceLocale=locale.toString();
			// With localeRestrictToDefault set, the device locale is ignored and the default
			// preference locale is looked up instead.
			if(Settings.localeRestrictToDefault)
				deviceLocale=UserPreferences.default_preferences.get("locale");
			// query locale for current locale id
			JSONObject where = new JSONObject();
			try {
				JSONObject condition = new JSONObject();
				condition.put("id",deviceLocale);
				where.put("where",condition);
			}catch (JSONException jex){}
			// The query object has the shape {"where":{"id":<locale>}}; only the first matching
			// row is used.
			JSONArray res = ModelHandlerFactory.getModelHandler(null,ModelHandler.TYPE.FILE).query("locales",where);
			if(res !=null && res.length()>0){
				JSONObject newLocale = res.getJSONObject(0);
				mLocaleId=newLocale.getString("id");
				// check for fallback id
				if(newLocale.has("fallback_id") && !newLocale.getString("fallback_id").equals(""))
					mLocaleId=newLocale.getString("fallback_id");

				// From the local id find the default region region.
				if(newLocale.has("default_region")){
					// query regions for default region id
					where = new JSONObject();
					try {
						JSONObject condition = new JSONObject();
						condition.put("id",newLocale.getString("default_region"));
						where.put("where",condition);
					}catch (JSONException jex){}
					res = ModelHandlerFactory.getModelHandler(null, ModelHandler.TYPE.FILE).query("regions",where);
					if(res != null && res.length()>0){
						mRegionId=res.getJSONObject(0).getString("id");
						JSONObject data = new JSONObject();
						// Locale and region are saved together, and the success or failure event
						// is sent from the callback rather than right after this call.
						data.put("app.localeId", mLocaleId.toString());
						data.put("app.regionId", mRegionId.toString());
						UserPreferences.set(data, new IServiceCallBack() {
							public void setData(Object proxy) {
								AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
							}
							public void onError(int erroCode, String errorMessage) {
								AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.FAILURE, ZErrorMessages.getByCode(erroCode)));
							}
						},true);
					}
					else{
						// The default_region value matched no region, so only the locale is saved,
						// the stored region is left as it was, and success is reported at once.
						String localeId = (mLocaleId!=null && mLocaleId.length()>0) ? mLocaleId : UserPreferences.default_preferences.get("locale");
						UserPreferences.set("app.localeId", localeId);
						AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
					}
				} else {
					String localeId = (mLocaleId!=null && mLocaleId.length()>0) ? mLocaleId : UserPreferences.default_preferences.get("locale");
					UserPreferences.set("app.localeId", localeId);
					AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
				}
			}else {
				String defaultLocaleRegion = UserPreferences.default_preferences.get("locale");
				JSONObject data = new JSONObject();
				data.put("app.localeId", defaultLocaleRegion);
				// The region is the part after the first underscore, so "en_US" gives "US"; a
				// default locale with no underscore throws here, and that throwable goes to
				// shouldReRunOnThrowable.
				data.put("app.regionId", defaultLocaleRegion.split("_")[1]);
				UserPreferences.set(data, new IServiceCallBack() {
					public void setData(Object proxy) {
						AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
					}
					public void onError(int erroCode, String errorMessage) {
						AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.FAILURE, ZErrorMessages.getByCode(erroCode)));
					}
				},true);
			}
		}else{
			// No usable device locale: only the default locale is saved and success is reported.
			String defaultLocaleRegion = UserPreferences.default_preferences.get("locale");
			UserPreferences.set("app.localeId", defaultLocaleRegion);
			AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
		}
	}

	@Override
	protected void onCancel()
	{
        AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.FAILURE, ZErrorMessages.getByCode(response.getErrorCode())));
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount)
	{
		Logger.error(throwable);
		throwable.printStackTrace();
		response = ZError.getHttpResponseByException(throwable);
		// Whether to retry depends only on the error code derived from the throwable; a CANCEL
		// here leads to onCancel and the FAILURE event.
		return ZError.canRetry(response.getErrorCode()) ? RetryConstraint.RETRY : RetryConstraint.CANCEL;
	}
}
