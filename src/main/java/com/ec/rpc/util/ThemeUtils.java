/*
 * Stores a chosen theme in a static field and finishes the given activity;
 * onActivityCreateSetTheme's switch has only a default case and returns at once.
 */
package com.ec.rpc.util;

import android.app.Activity;

public class ThemeUtils {

    public enum THEME { THEME_DEFAULT, THEME_WHITE, THEME_BLUE }

    private static THEME mTheme = THEME.THEME_DEFAULT;

    public static void changeToTheme(Activity activity, THEME theme)
    {
        mTheme = theme;
   activity.finish();
    }

    public static void onActivityCreateSetTheme(Activity activity)
    {
        switch (mTheme) {
            default:
                return;
        }
    }
}
