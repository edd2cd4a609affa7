package com.ec.rpc.bitmap.util;

/** The image caches' background task (the platform AsyncTask under the name the caches use). */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
