/*
 * Loads the app's display settings from a SharedPreferences into static fields when an instance is
 * constructed, then serves them through static getters, so readers need no instance. The
 * constructor reads every key with a default and routes each value through a setter. The color
 * setters turn hex strings into color ints, and setLogoAction normalises the logo target. The
 * setters are instance methods writing static state, so each new instance overwrites what every
 * getter reports. Until one instance has been built, the String getters return null and the color
 * getters return 0.
 */
package com.ec.rpc.preference;

import android.content.SharedPreferences;
import android.graphics.Color;

public class PreferenceValue {

    /**
     * Holds the "content_with_toolbar" setting. Like every field here it is static, so one value
     * is shared by the whole process.
     */
    static String toolbar;

	static String gravity; // Gravity bottom or Top
	/**
	 * Color ints as produced by Color.parseColor; each stays 0 until its setter runs.
	 */
	static int toolbar_color_start;
	static int toolbar_color_end;
	static int content_color_start;
	static int content_color_end;
	static String bookmark; // Bookmark on or off
    static String bookmark_icon; // Xposition for Bookmark
    static String share_icon;    // Xposition for Share
    static String navigation_icon; // Xposition for navigation
    static String content_icon;     // Xposition for content
    static String pagenumber_pos;   // Xposition for Page Number
	static String navigate_logo; // home and first page

	public static String getContentWithToolbar() {
	    return toolbar;
    }
    public static String getContentPos(){
        return content_icon;
    }
    public static String getNavigationPos(){
        return navigation_icon;
    }
    public static String getSharePos(){
        return share_icon;
    }
    public static String getBookmarkPos(){
        return bookmark_icon;
    }
    public static String getPageNumberPos(){
        return pagenumber_pos;
    }
    public static String getLogoAction() {
        return navigate_logo;
    }
	public static String getGravity() {
		return gravity;
	}

	public static int getToolbarStartColor() {
		return toolbar_color_start;
	}
    public static int getToolbarEndColor() {
        return toolbar_color_end;
    }

    public static int getContentStartColor() {
        return content_color_start;
    }
    public static int getContentEndColor() {
        return content_color_end;
    }

    public static String getBookmark() {
		return bookmark;
	}
    /**
     * Public, while the other position setters are private, so page-number position can also be
     * changed after construction.
     */
    public void setPageNumberPos(String angle) {
        pagenumber_pos = angle;
    }
    private void setBookmarkPos(String bookmark_icon) {
        PreferenceValue.bookmark_icon = bookmark_icon;
    }
    private void setNavigationPos(String navigation_icon) {
        PreferenceValue.navigation_icon = navigation_icon;
    }
    private void setContentPos(String content_icon) {
        PreferenceValue.content_icon = content_icon;
    }
    private void setSharePos(String share_icon) {
        PreferenceValue.share_icon = share_icon;
    }
    /**
     * Color.parseColor accepts "#RRGGBB" or "#AARRGGBB", so "#FFFFFF" becomes opaque white. An
     * unparseable string throws IllegalArgumentException and the field keeps its previous value.
     */
    public static void setToolbarStartColor(String tool_color) {
        toolbar_color_start = Color.parseColor(tool_color);
    }
    public static void setToolbarEndColor(String tool_color) {
        toolbar_color_end = Color.parseColor(tool_color);
    }


	public void setContentStartColor(String content_color) {
        content_color_start = Color.parseColor(content_color);
	}
    public void setContentEndColor(String content_color) {
        content_color_end = Color.parseColor(content_color);
    }



	public void setGravity(String pos) {
		gravity = pos;
	}


	public void setBookmark(String status) {
		bookmark = status;
	}

	public void setLogoAction(String status) {
		if (status.toLowerCase().toString().contains("http")) {
			navigate_logo = status;
		} else {
			navigate_logo = "first_page";
		}
	}
    public void setContentWithToolbar(String status) {
        toolbar = status;
    }

	/**
	 * Reads every preference first and applies them afterwards, so a bad value stops only the
	 * setters that come after it.
	 */
	public PreferenceValue(SharedPreferences prefs) {


		// Start and end toolbar colors both come from the "toolbar_color" key, so after
		// construction they hold the same color.
		String pref_toolbar_color_startcolor = prefs.getString(
				"toolbar_color", "#FFFFFF");
        String pref_toolbar_color_endcolor = prefs.getString(
                "toolbar_color", "#FFFFFF");

        // The default here has eight hex digits, so its leading pair is an alpha value rather than
        // part of the RGB.
        String pref_content_start_color = prefs
                .getString("content_color", "#AA323335");
        String pref_content_end_color = prefs
                .getString("content_color", "#AA323335");
		String pref_gravity = prefs.getString("top_bar_position", "top");
		String pref_bookmark = prefs.getString("bookmark", "disable");
		String logo_action = prefs.getString("logo_navigated_to",
				"Default list prefs");
        String content_with_toolbar = prefs.getString("content_with_toolbar",
                "enabled");
        String bookmark_icon = prefs.getString("bookmark_alignment",
                "center");

        String navigation_icon = prefs.getString("navigation_alignment",
                "center");

        String content_icon = prefs.getString("content_alignment",
                "center");

        String share_icon = prefs.getString("share_alignment",
                "center");

        String pagenumber_pos = prefs.getString("page_number",
                "left");
		// The four color setters run first. If one of them throws on a malformed string, gravity,
		// bookmark, logo and position settings are not applied.
		setToolbarStartColor(pref_toolbar_color_startcolor);
        setToolbarEndColor(pref_toolbar_color_endcolor);
		setContentStartColor(pref_content_start_color);
        setContentEndColor(pref_content_end_color);
		setGravity(pref_gravity);
		setBookmark(pref_bookmark);
		setLogoAction(logo_action);
        setContentWithToolbar(content_with_toolbar);
        setBookmarkPos(bookmark_icon);
        setNavigationPos(navigation_icon);
        setContentPos(content_icon);
        setSharePos(share_icon);
        setPageNumberPos(pagenumber_pos);


	}

}
