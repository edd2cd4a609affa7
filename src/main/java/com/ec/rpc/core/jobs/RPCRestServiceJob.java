/*
 * Runs one REST call as a queued background job: onRun picks a GET, a file download, a POST or a
 * DELETE from the constructor arguments, stores the result in mHttpResponse and then calls
 * onSuccess or onError. Anything thrown while running goes through shouldReRunOnThrowable, which
 * turns the throwable into an error response and chooses between retrying and cancelling; a cancel
 * also ends in onError. If the callback asks for delivery on its caller's thread and the
 * constructing thread has a Looper, results are posted to a MessageHandler on that looper, which
 * reads mHttpResponse only when it handles the message. Otherwise the callback runs on the job's
 * worker thread.
 */
package com.ec.rpc.core.jobs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.exceptions.RPCErrorMessages;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.http.Network;
import com.ec.rpc.core.net.http.NetworkFactory;
import com.ec.rpc.util.FileUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.io.File;
import java.util.HashMap;

public class RPCRestServiceJob extends Job {

    /**
     * Returned by getRetryLimit, so it caps how many times the queue runs the job even when the
     * error code allows a retry.
     */
    private static final int MAX_RETRY_LIMIT = 3;
    Handler mHandler;
    String mUrl;
    RPCRestCallback mCallback;
    /**
     * The worker thread fills this and the handler reads it later; it stays null until a request
     * or an error sets it.
     */
    Network.HttpResponse mHttpResponse = null;
    /**
     * Constructors that take no method keep this default, so they always issue a GET.
     */
    private HTTP_METHOD method = HTTP_METHOD.GET;
    private HashMap<String, String> postParams;
    private HashMap<String, String> queryParams;
    private String locationName;
    public RPCRestServiceJob(String url, HTTP_METHOD method, RPCRestCallback callback) {
        // Params(1) gives the job priority 1 in the queue.
        super(new Params(1));
        this.mUrl = url;
        this.method = method;
        this.mCallback = callback;
        Logger.log("RPCRest_ looper " + Looper.myLooper());
        // With no Looper on the creating thread there is nothing to post to, so the callback is
        // called directly from the job thread instead.
        if (callback.onCallerThread() && Looper.myLooper() != null) {
            mHandler = new MessageHandler(Looper.myLooper());
        }
    }

    public RPCRestServiceJob(String url, HTTP_METHOD method, HashMap<String, String> postParams, RPCRestCallback callback) {
        super(new Params(1));
        this.mUrl = url;
        this.method = method;
        this.mCallback = callback;
        this.postParams = postParams;
        Logger.log("RPCRest_ looper " + Looper.myLooper());
        if (callback.onCallerThread() && Looper.myLooper() != null) {
            mHandler = new MessageHandler(Looper.myLooper());
        }
    }

    public RPCRestServiceJob(String url, RPCRestCallback callback) {
        super(new Params(1));
        this.mCallback = callback;
        this.mUrl = url;
        Logger.log("RPCRest_ looper " + Looper.myLooper());
        if (callback.onCallerThread() && Looper.myLooper() != null) {
            mHandler = new MessageHandler(Looper.myLooper());
        }
    }

    /**
     * Used for file downloads: locationName is the destination path and queryParams go on the GET
     * request.
     */
    public RPCRestServiceJob(String url, String locationName, HashMap<String, String> queryParams, RPCRestCallback callback) {
        super(new Params(1));
        mUrl = url;
        this.mCallback = callback;
        this.locationName = locationName;
        this.queryParams = queryParams;
        Logger.log("RPCRest_ looper " + Looper.myLooper());
        if (callback.onCallerThread() && Looper.myLooper() != null) {
            mHandler = new MessageHandler(Looper.myLooper());
        }
    }

    @Override
    public void onAdded() {
        Logger.log("RPCRest_ rest call to download added to queue = " + mUrl);
    }

    @Override
    public void onRun() throws Throwable {
        Logger.log("RPCRest_ Executing rest call from queue = " + mUrl);
        Logger.log("Download json to location::" + locationName);
        Network network = NetworkFactory.getNetwork();
        if (method == HTTP_METHOD.GET) {
            // With no destination this is a plain GET, and its body becomes the response.
            if (locationName == null) {
                mHttpResponse = network.getResponseFromUrl(mUrl, null, queryParams);
            } else if (locationName.startsWith("/")) {
                Logger.log("Download json to location::" + locationName);
                // Only absolute destinations are downloaded; any other locationName makes no
                // request in this branch.
                mHttpResponse = network.downloadFileToDestination(mUrl, locationName, null, queryParams);
                // When the callback wants a String, the saved file is read back, and its text
                // replaces the download response as the body passed to onSuccess.
                if (mHttpResponse.getResponse() != null && mCallback.getReturnType() == String.class) {
                    File f = new File(locationName);
                    mHttpResponse = new Network.HttpResponse(FileUtils.readFile(f.toString()));
                }
            }

        } else if (method == HTTP_METHOD.POST) {
            mHttpResponse = network.postToUrl(mUrl, null, postParams);
        } else if (method == HTTP_METHOD.DELETE) {
            mHttpResponse = network.deleteToUrl(mUrl, null, postParams);
        }

        // A response object with no body counts as a failure, as does having no response at all.
        if (mHttpResponse != null && mHttpResponse.getResponse() != null) {
            onSuccess();
        } else {
            onError();
        }
    }

    @Override
    protected void onCancel() {
        // Reports the error response that shouldReRunOnThrowable stored, or a generic one if none
        // was stored.
        onError();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Logger.error("Failed to load url " + mUrl, throwable);
        // Stored so that onError and the handler can report this code after a cancel.
        mHttpResponse = RPCError.getHttpResponseByException(throwable);
        // The error code alone decides between retry and cancel; retries are still bounded by
        // getRetryLimit.
        return RPCError.canRetry(mHttpResponse.getErrorCode()) ? RetryConstraint.RETRY : RetryConstraint.CANCEL;
    }

    @Override
    protected int getRetryLimit() {
        return MAX_RETRY_LIMIT;
    }

    /**
     * The handler path and the direct path both pass only getResponse() to the callback.
     */
    private void onSuccess() {
        if (mHandler != null) {
            // A what of 1 marks success for MessageHandler; the body is read from mHttpResponse
            // when the message is handled.
            mHandler.sendEmptyMessage(1);
        } else if (mCallback != null) {
            mCallback.onSuccess(mHttpResponse.getResponse());
        }

    }

    private void onError() {
        if (mHttpResponse == null) {
            // Makes sure an error code exists even when the request returned null or was never
            // made.
            mHttpResponse = RPCError.getHttpResponseByException(new RPCException());
        }
        if (mHandler != null) {
            // A what of 0 sends the message to the error branch of handleMessage.
            mHandler.sendEmptyMessage(0);
        } else {
            int errorCode = mHttpResponse.getErrorCode();
            String errorMessage = RPCErrorMessages.getByCode(errorCode);
            if (mCallback != null) {
                mCallback.onError(errorCode, errorMessage);
            }
            // Only error-range codes are logged, for example 404 or -1; codes from 0 to 399 notify
            // the callback silently. This logging happens only on the direct path.
            if (errorCode >= 400 || errorCode < 0) {
                Logger.error("Unable to load url : " + mUrl + " , reason ( errorCode:" + errorCode + " , errorMessage:" + errorMessage + ")");
            }
        }
    }

    public enum HTTP_METHOD {
        GET, POST, DELETE
    }

    /**
     * Runs on the looper captured at construction, so callbacks reach the thread that created the
     * job.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Logger.log("RPCRest_ Sending sucess");
                mCallback.onSuccess(mHttpResponse.getResponse());
            } else {
                int errorCode = mHttpResponse.getErrorCode();
                String errorMessage = RPCErrorMessages.getByCode(errorCode);
                if (mCallback != null) {
                    mCallback.onError(errorCode, errorMessage);
                }
                Logger.log("RPCRest_ Sending error  " + errorCode + " , " + errorMessage);
            }
        }

    }


}
