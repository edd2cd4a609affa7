package com.ec.rpc.bitmap.util;

/**
 * The bitmap helpers' background task. It is the platform's AsyncTask under this package's name:
 * doInBackground runs on a worker thread, onPostExecute on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
