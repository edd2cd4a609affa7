// Stand-in for Crosswalk (org.xwalk.core, runtime not rebuilt): the runtime here is the platform web view,
// which needs no loading, so initAsync reports started and then completed on the main thread.
package org.xwalk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class XWalkInitializer {

    public interface XWalkInitListener {
        void onXWalkInitStarted();

        void onXWalkInitCancelled();

        void onXWalkInitFailed();

        void onXWalkInitCompleted();
    }

    private final XWalkInitListener listener;
    private final Activity activity;

    public XWalkInitializer(XWalkInitListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public boolean initAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onXWalkInitStarted();
                if (activity.isFinishing()) {
                    listener.onXWalkInitCancelled();
                } else {
                    listener.onXWalkInitCompleted();
                }
            }
        });
        return true;
    }
}
