/*
 * Defines the string names of the signals for app errors, page refresh and the update flow (check,
 * progress, apply, cancel, failed and completed). It also holds two static flags whose values are
 * shared across the whole process.
 */
package com.selravik.catalogue.android.Settings;

public class Constants {
    // Signals
    public static final String APP_ERROR = "app.error";
    public static final String APP_PAGE_REFRESH = "app.page.refresh";

    public static final String APP_UPDATE_APPLY = "app.update.apply";
    public static final String APP_UPDATE_CANCEL = "app.update.cancel";

    public static final String APP_UPDATES = "app.updates";
    public static final String APP_UPDATE_FAILED = "app.update.failed";
    public static final String APP_UPDATE_PROGRESS = "app.update.progress";
    public static final String APP_UPDATE_COMPLETED = "app.update.completed";
    public static final String APP_UPDATE_CHECK = "app.update.check";

    /**
     * Plain mutable statics: every reader and writer in the process sees the same value, and
     * nothing in this class resets them.
     */
    public static boolean isCMStarted = false;
    public static boolean isCMDialogShown = false;
}
