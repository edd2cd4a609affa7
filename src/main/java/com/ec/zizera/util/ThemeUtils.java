/*
 * Stores the chosen theme in one static field shared by all activities. changeToTheme records it
 * and finishes the given activity, and onActivityCreateSetTheme switches on the stored value.
 */
package com.ec.zizera.util;

import android.app.Activity;

/**
 * Theme selection helpers.
 */
public class ThemeUtils {

	public static enum THEME {
		THEME_DEFAULT, 
		THEME_WHITE,
		THEME_BLUE
	};
	
	private static THEME mTheme = THEME.THEME_DEFAULT;
	public static void changeToTheme(Activity activity, THEME aTheme) {
		mTheme = aTheme;
		activity.finish();
	}

	public static void onActivityCreateSetTheme(Activity activity) {
		switch (mTheme) {
		case THEME_BLUE:
		case THEME_WHITE:
		case THEME_DEFAULT:
        default:
            break;
		}
	}
}
