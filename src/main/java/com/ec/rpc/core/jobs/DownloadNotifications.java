/*
 * Fetches the notifications for one region and locale through RemoteObjectProvider, registers each
 * one in NotificationManager, and then passes the raw response to callBack. A null version runs a
 * full findSync; a non-null version calls updateSync with it. A null response or a parse failure
 * throws. shouldReRunOnThrowable then maps the throwable to an HttpResponse stored in error and
 * retries when RPCError.canRetry allows; otherwise onCancel reports from that stored error.
 */
package com.ec.rpc.core.jobs;

import android.support.annotation.NonNull;

import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.exceptions.RPCErrorMessages;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.http.Network;
import com.ec.rpc.notification.NotificationManager;
import com.ec.rpc.notification.parsing.RPCNotification;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.ui.provider.RemoteObjectProvider;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadNotifications extends Job {


    String localeCode, regionCode;

    /**
     * Assigned in shouldReRunOnThrowable and read by onCancel to choose between success and error.
     */
    Network.HttpResponse error;

    private ProviderCallBack callBack;
    String version ;

    public DownloadNotifications(@NonNull String regionCode, @NonNull String localeCode, @NonNull ProviderCallBack callBack,String version) {
        super(new Params(1));
        this.localeCode = localeCode ;
        this.regionCode = regionCode ;
        this.callBack = callBack ;
        this.version = version ;
    }


    @Override
    public void onAdded() {
        Logger.log("DownloadNotifications::onAdded");
    }

    @Override
    public void onRun() throws Throwable {

        Logger.log("DownloadNotifications::regionCode:"+regionCode);
        Logger.log("DownloadNotifications::localeCode:"+localeCode);
        RemoteObjectProvider remoteObjectProvider = new RemoteObjectProvider("notifications", regionCode);

        JSONObject whereClause = null;

        // A JSONException is only printed, so the request goes ahead with an empty or partly built
        // whereClause instead of failing the job.
        try {
            whereClause = new JSONObject();
            JSONObject inRegionCode = new JSONObject();
            inRegionCode.put("locales", localeCode);
            whereClause.put("where", inRegionCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = null;

        if(version == null) {
            response = remoteObjectProvider.findSync(whereClause, null, false);
        }
        else {
            response = remoteObjectProvider.updateSync(whereClause, null, version);
        }
        Logger.log("notification response"+response);

        // Throwing here passes a DEFAULT_ERROR code to shouldReRunOnThrowable, which decides
        // between retry and cancel.
        if (response == null) {
            throw new RPCException(ERRORCODE.DEFAULT_ERROR.getCode());
        } else {
            // The response must parse as a JSON array, or the constructor throws and the job takes
            // the same retry path. Every element is registered before callBack sees the response;
            // for example, a three-element array adds three notifications.
            JSONArray notifications = new JSONArray(response);
            if(notifications != null)

            for(int i=0;i<notifications.length();i++) {
                JSONObject notification = notifications.getJSONObject(i);
                NotificationManager.getInstance().addNotification(new RPCNotification(notification, localeCode));
            }
            callBack.setData(response, null);
        }
    }

    @Override
    protected void onCancel() {
        if (this.callBack != null) {
            // NO_RESPONSE is treated as success with data true, so a missing answer is not
            // reported as an error. Any other code goes to onError with its message from
            // RPCErrorMessages.
            if (error.getErrorCode() == ERRORCODE.NO_RESPONSE.getCode()) {
                this.callBack.setData(true, null);

            } else {
                this.callBack.onError(error.getErrorCode(), RPCErrorMessages.getByCode(error.getErrorCode()));
            }
        }

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Logger.error(throwable);
        throwable.printStackTrace();
        error = RPCError.getHttpResponseByException(throwable);
        return RPCError.canRetry(error.getErrorCode())? RetryConstraint.RETRY:RetryConstraint.CANCEL;
    }
}
