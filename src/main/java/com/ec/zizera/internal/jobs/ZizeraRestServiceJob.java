/*
 * Runs one HTTP request as a priority-1 job on the job queue and reports the outcome to a
 * ZRestCallback. Each constructor sets up a request shape: GET with headers, GET to a bare url,
 * GET downloaded to a file path with query parameters, or POST/DELETE with body parameters and
 * optional retry. onRun performs the request and picks success or error. Thrown failures go
 * through shouldReRunOnThrowable and getRetryLimit, and a job that gives up ends in onCancel.
 * Results reach the callback directly on the consumer thread, or through MessageHandler on the
 * creating thread's looper.
 */
package com.ec.zizera.internal.jobs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.util.FileUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.io.File;
import java.util.HashMap;

public class ZizeraRestServiceJob extends Job {
    String mUrl;
    ZRestCallback mCallback;

    public static enum HTTP_METHOD{
        GET,
        POST,
        DELETE
    };
    private HashMap<String, String> headers;
    private HashMap<String, String> queryParams;
    private static final int MAX_RETRY_LIMIT = 3;
    /**
     * When true, a failed response is thrown as a ZException so the queue may retry it; when false
     * it is reported at once.
     */
    boolean canRetry = false;
    private HashMap<String, String> postParams;
    private HTTP_METHOD method = HTTP_METHOD.GET;

    /**
     * Last response or synthesized error: onRun and shouldReRunOnThrowable write it, and
     * onSuccess, onError and MessageHandler read it.
     */
    Network.HttpResponse mHttpResponse = null;
    // Delivers results on the caller's looper when the callback asks for it
    Handler mHandler;

    /**
     * Set only by the query-parameter constructor; when present, a GET downloads to this path
     * instead of returning the body.
     */
    private String locationName;

    /**
     * Params(1) gives the job priority 1. A handler is created only if the callback wants
     * caller-thread delivery and the constructing thread has a looper; otherwise results arrive on
     * the consumer thread.
     */
    public ZizeraRestServiceJob(String url, HashMap<String, String> headers, ZRestCallback callback) {
        super(new Params(1));

        this.mUrl = url;
        this.headers = headers;
        mCallback = callback;
        Logger.log("ZRest : looper " + Looper.myLooper());
        if (callback.onCallerThread()) {
            if (Looper.myLooper() != null) {

                mHandler = new MessageHandler(Looper.myLooper());
            }
        }
    }

    /**
     * The body for POST or DELETE goes in params; a GET built here sends no headers or query
     * parameters.
     */
    public ZizeraRestServiceJob(String url, HTTP_METHOD method, HashMap<String, String> params,
            ZRestCallback callback) {
        super(new Params(1));
        this.mUrl = url;
        this.method = method;
        mCallback = callback;
        this.postParams = params;

        Logger.log("ZRest : looper " + Looper.myLooper());
        if (callback.onCallerThread()) {
            if (Looper.myLooper() != null) {

                mHandler = new MessageHandler(Looper.myLooper());
            }
        }
    }

    /**
     * Same as the previous constructor, except retry sets canRetry.
     */
    public ZizeraRestServiceJob(String url, HTTP_METHOD method, HashMap<String, String> params,
            boolean retry, ZRestCallback callback) {
        super(new Params(1));
        this.mUrl = url;
        this.method = method;
        mCallback = callback;
        this.postParams = params;
        this.canRetry = retry;

        Logger.log("ZRest : looper " + Looper.myLooper());
        if (callback.onCallerThread()) {
            if (Looper.myLooper() != null) {
                mHandler = new MessageHandler(Looper.myLooper());
            }
        }
    }

    public ZizeraRestServiceJob(String url, ZRestCallback callback) {
        super(new Params(1));
        mCallback = callback;
        mUrl = url;
        Logger.log("ZRest : looper " + Looper.myLooper());
        if (callback.onCallerThread()) {
            if (Looper.myLooper() != null) {
                mHandler = new MessageHandler(Looper.myLooper());
            }
        }
    }

    /**
     * A GET that sends queryParams and, when locationName is set, saves the result to that file.
     */
    public ZizeraRestServiceJob(String url, String locationName, HashMap<String, String> queryParams,
            ZRestCallback callback) {
        super(new Params(1));
        this.mUrl = url;
        this.mCallback = callback;
        this.locationName = locationName;
        this.queryParams = queryParams;

        Logger.log("ZRest : looper " + Looper.myLooper());
        if (callback.onCallerThread()) {
            if (Looper.myLooper() != null) {
                mHandler = new MessageHandler(Looper.myLooper());
            }
        }
    }

    @Override
    public void onAdded() {
        Logger.log("ZRest : rest call to download added to queue = " + mUrl);
    }

    @Override
    public void onRun() throws Throwable {
        Logger.log("ZRest : Executing rest call from queue = " + mUrl);
        Logger.log("Download json to location::" + locationName);
        Network network = NetworkFactory.getNetwork();
        if (method == HTTP_METHOD.GET) {
            if (locationName == null) {
                mHttpResponse = network.getResponseFromUrl(mUrl, headers, queryParams);
            } else {

                // Only an absolute path is downloaded; any other locationName leaves mHttpResponse
                // null, so the job ends in the error path.
                if (locationName.startsWith("/")) {
                    Logger.log("Download json to location::" + locationName);
                    mHttpResponse = network.downloadFileToDestination(mUrl, locationName, null, queryParams);
                    // When the callback expects a String, the saved file is read back and its text
                    // replaces the download response, so onSuccess passes the file contents.
                    if (mHttpResponse.getResponse() != null
                            && mCallback.getReturnType() == String.class) {
                        File f = new File(locationName);
                        mHttpResponse = new Network.HttpResponse(FileUtils.readFile(f.toString()));
                    }
                }
            }
        } else if (method == HTTP_METHOD.POST) {
            // POST and DELETE pass null for headers, so only postParams go with the request.
            mHttpResponse = network.postToUrl(mUrl, null, postParams);
        }else if (method == HTTP_METHOD.DELETE) {
            mHttpResponse = network.deleteToUrl(mUrl, null, postParams);
        }

        if (mHttpResponse != null
                && mHttpResponse.getResponse() != null) {
            onSuccess();
        } else {
            // Throwing hands the failure to the queue, which calls shouldReRunOnThrowable; without
            // canRetry the error is reported here and the run ends normally.
            if (canRetry) {
                Logger.log("Exception : coming here for exception " + mHttpResponse.getErrorCode());
                throw new ZException(mHttpResponse.getErrorCode());
            } else {
                onError();
            }
        }
    }

    @Override
    protected void onCancel() {
        onError();
    }

    /**
     * Turns the throwable into an HttpResponse and keeps it, so a later onError after cancellation
     * reports this code; ZError.canRetry decides between another run and cancel.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Logger.error("Failed to load url " + mUrl, throwable);
        mHttpResponse = ZError.getHttpResponseByException(throwable);
        return ZError.canRetry(mHttpResponse.getErrorCode()) ? RetryConstraint.RETRY
                : RetryConstraint.CANCEL;

    }

    /**
     * The job runs at most three times; after that the queue cancels it and onCancel reports the
     * last stored error.
     */
    @Override
    protected int getRetryLimit() {
        return MAX_RETRY_LIMIT;
    }

    /**
     * Posts what=1 when a handler exists, else calls the callback on the consumer thread.
     */
    private void onSuccess() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
        } else {
            if (mCallback != null) {
                mCallback.onSuccess(mHttpResponse.getResponse());
            }
        }
    }

    /**
     * A null response, as when nothing was ever received, is replaced with one built from a bare
     * ZException so an error code exists. Only the direct path logs codes of 400 and above or
     * below zero.
     */
    private void onError() {
        if (mHttpResponse == null) {
            mHttpResponse = ZError.getHttpResponseByException(new ZException());
        }

        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        } else {
            int errorCode = mHttpResponse.getErrorCode();
            String errorMessage = ZErrorMessages.getByCode(errorCode);
            if (mCallback != null) {
                mCallback.onError(errorCode, errorMessage);
            }
            if (errorCode >= 400 || errorCode < 0) {
                Logger.error("Unable to load url : " + mUrl
                        + " , reason ( errorCode:" + errorCode
                        + " , errorMessage:" + errorMessage + ")");
            }
        }

    }

    /**
     * Runs on the looper captured in the constructor and reads mHttpResponse when the message is
     * handled, not when it was posted.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // sendEmptyMessage sets msg.what: 1 for success, 0 for error
            if (msg.what == 1) {
                Logger.log("ZRest : Sending sucess");
                // On this path, as on direct delivery, only getResponse() is passed.
                mCallback.onSuccess(mHttpResponse.getResponse());
            } else {
                int errorCode = mHttpResponse.getErrorCode();
                String errorMessage = ZErrorMessages.getByCode(errorCode);
                Logger.log("ZRest : Sending error  " + errorCode + " , " + errorMessage);

                if (mCallback != null) {
                    mCallback.onError(errorCode, errorMessage);
                }

            }
        }

    }

}
