/*
 * Background job that fetches notifications for one region through RemoteObjectService and
 * schedules those matching the locale. It uses a full find when version is null and an update from
 * that version otherwise. Each returned object whose "locales" array contains localeCode is handed
 * to NotificationManager. The raw response text is then passed to the callback. On failure,
 * shouldReRunOnThrowable keeps the derived HTTP response in error, and onCancel uses it to choose
 * between reporting true and reporting an error.
 */
package com.ec.zizera.internal.jobs;

import android.support.annotation.NonNull;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.notification.NotificationManager;
import com.ec.zizera.notification.parsing.ZizeraNotification;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.ui.services.RemoteObjectService;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadNotifications extends Job {
	String regionCode;
	String localeCode;
    /**
     * Filled only by shouldReRunOnThrowable; onCancel needs it set before it runs.
     */
    Network.HttpResponse error;
    private IServiceCallBack callBack;
	String version;
    public DownloadNotifications(@NonNull String regionCode, @NonNull String localeCode, @NonNull IServiceCallBack callBack, String version) {
        super(new Params(1));
		this.localeCode = localeCode;
		this.regionCode = regionCode;
        this.callBack = callBack;
		this.version = version;
    }

    @Override
    public void onAdded() {
        Logger.log("DownloadNotifications::onAdded");
    }

    @Override
    public void onRun() throws Throwable {
		Logger.log("Notification :: DownloadNotifications::regionCode:"+regionCode+":localeCode:"+localeCode);
		// The remote collection is "notifications", scoped by regionCode.
		RemoteObjectService remoteObjectProvider = new RemoteObjectService("notifications",regionCode);
		JSONObject where = null;
		try {
			where = new JSONObject();
			JSONObject condition = new JSONObject();
			// Server-side filter {"where":{"locales":<localeCode>}}.
			condition.put("locales", localeCode);
			where.put("where", condition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String response = null;
		// With no version, all matching notifications are fetched; with a version, the update call
		// is made with that version.
		if(version==null) {
			response = remoteObjectProvider.findSync(where,null, false);
		} else{
			response = remoteObjectProvider.updateSync(where,null,version);
		}
		if(response==null)
			throw new ZException(ERRORCODE.DEFAULT_ERROR.getCode());
		Logger.log("Notification :: 1:::localeCode:"+localeCode+";response:"+response);
		JSONArray responseArray = new JSONArray(response);
		if(responseArray!=null) {
			// Locale matching here ignores case and surrounding spaces; a matching notification is
			// scheduled. The callback gets the whole unfiltered response.
			for (int i = 0; i < responseArray.length(); i++) {
				JSONObject notification = responseArray.getJSONObject(i);
				Logger.log("Notification :: 2::responseArray:"+responseArray.length()+"i:"+i+"::localeCode:"+localeCode+";notification OBJ:"+notification);
				if(notification.has("locales")) {
					JSONArray locales = notification.getJSONArray("locales");
					boolean setNotify=false;
					for(int j=0;j<locales.length();j++) {
						// A list entry " EN_us " matches localeCode "en_US" after trimming, and
						// the first match ends the inner loop.
						if(localeCode.equalsIgnoreCase(locales.get(j).toString().trim())){
							setNotify=true;
							break;
						}
					}
					if(setNotify){
						Logger.log("Notification :: 3::responseArray:"+responseArray.length()+"i:"+i+"::localeCode:"+localeCode+";notification OBJ:"+notification);
						NotificationManager.getInstance().addNotification(new ZizeraNotification(notification, localeCode));
					}
				}
			}
		}
        callBack.setData(response);
    }

    @Override
    protected void onCancel() {
        if(callBack!=null ){
        	// A NO_RESPONSE failure is reported to the callback as success with true; any other
        	// code goes to onError with its message.
        	if(error.getErrorCode() == ERRORCODE.NO_RESPONSE.getCode()){
				callBack.setData(true);
			}else{
        		callBack.onError(error.getErrorCode(), ZErrorMessages.getByCode(error.getErrorCode()));
			}
		}
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Logger.error(throwable);
        throwable.printStackTrace();
        error = ZError.getHttpResponseByException(throwable);
        // The retry choice depends only on the error code derived from the throwable.
        return ZError.canRetry(error.getErrorCode()) ? RetryConstraint.RETRY : RetryConstraint.CANCEL;
    }
}
