/*
 * Holds the client app's global options as mutable static fields and derives its server URLs from
 * the selected dataServer. At class load the static block builds base_path and the config paths
 * from getDataServerDomain, and api_base_path from getApiServerDomain. Both pass their host
 * through onServer, which lets the manifest's catalogue_server meta-data replace it. After
 * dataServer changes, reset must be called to rebuild those paths and copy them into Settings. The
 * enums and their view fields record the last navigation source for statistics, and
 * getStatsHandler lazily creates the shared statistics handler.
 */
package com.ec.rpc.configuration;

import com.ec.rpc.app.Application;
import com.ec.rpc.controller.statistics.StatisticsHandlerV2;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.util.Utils;

/**
 * Options for the Client App.
 */
public class ClientSettings {
    /**
     * Type of hotspotView, whose initial value is NONE; the per-constant comments name the kind of
     * hotspot tapped.
     */
    public static enum hotspotType {
        /*
         *  P/I/Y/R
         */
        PIYR_HOTSPOT_TAP,
        /*
         *  Scan
         */
        SCAN_HOTSPOT_TAP,
        /*
         *  Product
         */
        PRODUCT_HOTSPOT_TAP,
        /*
         *  Product List
         */
        PRODUCT_LIST_TAP,
        /*
         *  Internal
         */
        INTERNAL_PUBLICATION_PAGE_TAP,
        /*
         *  Gallery
         */
        INTERNAL_GALLERY_TAP,
        /*
         *  HTML
         */
        HTML_TAP,
        /*
         *  Email
         */
        EMAIL_TAP,
        /*
         *  Video
         */
        VIDEO_TAP,
        /*
         *  Large Gallery
         */
        GALLERY_TAP,
        /*
         *  Favourites
         */
        FAVOURITES_TAP,
        /*
         *  Bookmarks
         */
        BOOKMARKS_TAP,
        /*
         *  StoreLocator
         */
        STORELOCATOR_TAP,
        /*
         *  Search
         */
        SEARCH_TAP,
        /*
         *  Content
         */
        CONTENTS_TAP,
        /*
         *  Three sixty
         */
        THREE_SIXTY_TAP,
        /**
         * None
         */
        NONE
    }


    /**
     * Type of pageViewBy, which starts at NONE; the constants name how a page was reached, such as
     * by scrolling, table of contents, search, scrubbing or going back.
     */
    public static enum pageViewType {
        VIEW_BY_SCROLL,
        VIEW_BY_TOC,
        VIEW_BY_SEARCH,
        VIEW_BY_SCRUB,
        VIEW_BY_BOOKMARK,
        VIEW_BY_OTHER_BOOKMARK,
        VIEW_BY_INTERNAL_LINK,
        VIEW_BY_BACK,
        VIEW_BY_LOGO,
        VIEW_BY_INTERNAL_PUBLICATION_PAGE_TAP,
        VIEW_BY_DASHBOARD,
        NONE
    }

    /**
     * Type of bookmarkViewBy, which starts at NONE.
     */
    public static enum bookmarkViewType {
        VIEW_BY_FAV,
        VIEW_BY_BOOKMARK,
        NONE
    }


    /**
     * Type of extendedView, which starts at NONE.
     */
    public static enum extendedViewType {
        IMAGE_GALLERY,
        INTERACTIVE_ANIMATION,
        ANIMATION,
        MIX_AND_MATCH,
        VIDEO,
        HTML_FEED,
        NONE
    }


    /**
     * Type of bannerView, which starts at NONE.
     */
    public static enum bannerType {
        BANNER,
        DASHBOARD, BURGER, GLOBAL, NONE
    }

    /**
     * Selects which link getIKEAShoppingListUrls returns; DEFAULT_URL, the initial value of
     * splURL, falls to that method's default branch and yields an empty string.
     */
    public static enum SHOPPINGLIST {
        FORGOT_URL,SIGNUP_URL,LOGIN_URL,EXPORT_URL,LOG_OUT,IKEA,DEFAULT_URL
    }

    /*
       Hotspot view by (for Catalogue Stats)
     */
    public static hotspotType hotspotView = hotspotType.NONE;
    /*
      Product view by (for Catalogue Stats)
    */
    public static pageViewType pageViewBy = pageViewType.NONE;
    /*
     Bookmarks view by (for Catalogue Stats)
   */
    public static bookmarkViewType bookmarkViewBy = bookmarkViewType.NONE;
    /*
     Extended view by (for Catalogue Stats)
   */
    public static extendedViewType extendedView = extendedViewType.NONE;
    /*
    *Figure Banner/Dashboard/Accessories panel loaded/Country channel clicked (for Catalogue Stats)
    */
    public static bannerType bannerView = bannerType.NONE;

    /*
     * Which dataserver to use (LIVE, GEN, REVIEW, DEV)
     */
    public static Settings.DATASERVER dataServer = Settings.DATASERVER.LIVE;

    public static boolean isPreliveBuild = false;
    public static boolean isBetaTestBuild = false;
    public static boolean canShowServerOptions = false;

    public static boolean isScanTestBuild = false;
    public static String scanTestBuildPWd="SCAN_TEST_PASSWORD";
    /**
     * Still null while the field initialisers above run; the static block sets it, and each reset
     * sets it again. Every derived path reads it, so it must be assigned before them.
     */
    public static String base_path = null;
    public static String galleryConfig = "";
    public static String apiConfigPath = "";
    public static String htmlConfigPath = "";
    public static String marketConfigPath = "";
    public static String api_base_path = null;
    /**
     * Copied from base_path while that is still null, so it only holds a URL once the static block
     * or reset reassigns it.
     */
    public static String non_cache_url = base_path;
    public static String db_name = "hana_db.sqlitee";
    public static String app_path = "com.selravik.catalogue.android";

    /*
     * Derive server paths from the selected dataserver
     */
    static {
        base_path = getDataServerDomain();
        apiConfigPath = base_path + "services/config/apps_2015/andriod/APP_CONFIG_ID";
        htmlConfigPath = base_path + "services/htmlcomponent_v2/download/apps";
        marketConfigPath = base_path + "eccatalogues/marketdefault/?viewer=andriod";

        // The static block leaves Settings untouched; only reset copies dataServer, base_path and
        // api_base_path into it.
        api_base_path = getApiServerDomain();
        non_cache_url = base_path;
    }

    public static String HELP_SOURCE_PATH_TAB = "file:///android_asset/help/help-tab.html";
    public static String HELP_SOURCE_PATH_PHONE = "file:///android_asset/help/help-phone.html";

    public static String SETTINGS_IMAGE_HIGH = "large.jpg";
    public static String SETTINGS_IMAGE_GALLERY = "small.jpg";
    public static String SETTINGS_IMAGE_THUMB = "small.jpg";
    public static int defaultLanguageId = 3;
    public static String defaultLanguageCode = "sv";
    public static String catalogue_related_models = "Client,Cell,CellSource,CatalogueGrid,Grid,Theme,Addons,CellSource,Statistics,StatisticsOmniture,AddonImageSize";

    public static String internalStorageAppPath = "";
    public static String internalStorageFilesPath = "";
    public static String externalStorageFilesPath = "";

    public static int max_image_cache = 2;

    public static String productMobileExtension = "?image=normal";
    public static String productTabExtension = "?image=large";

    public static int client_id = 2;

    public static String EC_CatalogueGalleryPrefix = "-ANDROID";

    public static int max_search_results = 150;
    public static String[] download_extra_files = new String[]{"data/searchWords.sqlitee"};

    public static String packageName = "";

    public static String viewer_name = "Android-[OS]-[APP]";

    /**
     * Statistics handler instance
     */
    public static StatisticsHandlerV2 statsHandler = null;


    public static int flag = 0;
    public static int flag_tracking = 0;

    public static int hotspotproduct_information = 7;

    public static String appseason = "2015";

    public static String ecRestSeasonParam = "av=14.30&fy=2015";
    public static boolean isTreatAsSingle = false;
    /*
    COMMON STATIC Values used for Deletion of old Download data
     */
    public static int deleteStore = 1;
    /**
     * Day counts for the deletion named above: 1 for dashboard data, and 7 for country-channel and
     * hotspot data.
     */
    public static int dashBordDeleteDay = 1;
    public static int countryChannelDeleteDay = 7;
    public static int HotspotDeleteDay = 7;
    public static int currentFiscalYear = 2015;

    /**
     * Gets the StatsHandler Instance
     *
     * @return <code>StatisticsHandlerV2</code> object
     */
    public static StatisticsHandlerV2 getStatsHandler() {
        // Created on the first call, after which the same instance is returned. Because the field
        // is public, code that reassigns statsHandler changes what later calls get.
        if (statsHandler == null) {
            statsHandler = new StatisticsHandlerV2();
        }
        return statsHandler;
    }

    /**
     * Languages laid out right to left, given as ISO 639-1 codes.
     */
    public static String[] rtlLanguageCode = new String[]{"ar", "he"};


    // Markets to skip in catalogue download
    public static String skipMarkets = "";


    /**
     * Thirty-six lower-case two-letter country codes in ISO 3166-1 alpha-2 form.
     */
    public static String[] CntryCode = {"au", "at", "be", "bg", "ca", "cn", "cy", "cz", "dk", "fi", "fr", "de", "gr",
            "hk", "hu", "ie", "jp", "kw", "my", "nl", "no", "pl", "pt", "ru", "ro", "sg", "sk", "es", "se", "ch", "tw",
            "th", "tr", "ae", "gb", "us"};


    /**
     * Built once at class load, after the static block has set base_path, and rebuilt by reset.
     * The [CATALOGUE_ID] and [CELLSOURCE_IDS] tokens are left for callers to fill.
     */
    public static String shareLink = base_path + "/eccatalogues/download/[CATALOGUE_ID]/?cellsource_id=[CELLSOURCE_IDS]";


    public static int defulatMarketID = 2;
    public static int defulatLanguageID = 3;


    /**
     * Whether the application was force-stopped.
     */
    public static boolean isForceStopped = true;


    //============PROMOTION IMAGES==========//
    public static String promoImageURL = "[FILE_PATH]/[MARKET_CODE]/[LANGUAGE_CODE]/[IMAGE_NAME]";


    //----------------------FB SHARE--------------------

    public static String facebookAppId = "FACEBOOK_APP_ID";


    public static String galleryConfigSettings = null;


    /**
     * Configures from Remote Parameters
     * By default Set as True
     */

    public static boolean isRPCConfig = true;

    /**
     * The currently chosen shopping-list link, starting at DEFAULT_URL.
     */
    public static SHOPPINGLIST splURL = SHOPPINGLIST.DEFAULT_URL;
    public static String SHOPPINGLIST_PREFERENCE = "shopping_list_preference";
    public static String IKEA_USERNAME = "ikea_user";
    public static String IKEA_MARKETID = "ikea_market_id";
    public static String IKEA_COOKIE = "ikea_user_cookie";


    /**
     * Maps dataServer to its 1.1 data host, with LIVE's URL used for any other value, and then
     * applies onServer. A null dataServer makes the switch throw NullPointerException.
     */
    public static String getDataServerDomain() {
        String thisDataServer = "";
        switch (dataServer) {
            case LIVE:
                thisDataServer = "http://catalogue.example/1.1/";
                break;
            case GEN:
                thisDataServer = "http://gen.example/1.1/";
                break;
            case REVIEW:
                thisDataServer = "http://review.example/1.1/";
                break;
            case DEV:
                thisDataServer = "http://test.example/1.1/";
                break;
            default:
                thisDataServer = "http://catalogue.example/1.1/";
                break;
        }
        return onServer(thisDataServer);
    }

    /**
     * The server the manifest's meta-data "catalogue_server" names (e.g. http://127.0.0.1:8765/) stands in for
     * the named host of a server URL; without it the named host serves.
     */
    private static String onServer(String url) {
        String server = Utils.getMetaValue(Application.getContext(), "catalogue_server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+/", server);
    }

    /**
     * forgotLink, creatreUser and gotoIkeaMobileLink are returned as written, while the login,
     * logout and cart-item links go through onServer. The {market_code} and {irw_language} tokens
     * stay for callers to fill.
     */
    public static String forgotLink = "https://secure.example/{market_code}/{irw_language}/login/reset/";
    public static String shoppingLoginLink = "https://catalogue.example/ikea/cart/services/{market_code}/{irw_language}/login";
    public static String shoppingLogoutLink = "https://catalogue.example/ikea/cart/services/{market_code}/{irw_language}/logout";
    public static String createShoppingLink = "https://catalogue.example/ikea/api/v1/cart_item";
    public static String creatreUser = "https://secure.example/{market_code}/{irw_language}/login/create/";
    public static String gotoIkeaMobileLink = "https://secure.example/{market_code}/{irw_language}/login";

    /**
     * Same mapping as getDataServerDomain, but to the 1.2 ecrest API hosts, and also passed
     * through onServer.
     */
    public static String getApiServerDomain() {
        String thisDataServer = "";

        switch (dataServer) {
            case LIVE:
                thisDataServer = "http://catalogue.example/1.2/ecrest/";
                break;
            case GEN:
                thisDataServer = "http://gen.example/1.2/ecrest/";
                break;
            case REVIEW:
                thisDataServer = "http://review.example/1.2/ecrest/";
                break;
            case DEV:
                thisDataServer = "http://test.example/1.2/ecrest/";
                break;
            default:
                thisDataServer = "http://catalogue.example/1.2/ecrest/";
                break;
        }

        return onServer(thisDataServer);
    }


    /**
     * Reads the public link fields at call time, so reassigning them changes later results. The
     * parameter shadows the splURL field, so the field itself is never consulted here. DEFAULT_URL
     * gives an empty string, and a null argument makes the switch throw NullPointerException.
     */
    public static String getIKEAShoppingListUrls(SHOPPINGLIST splURL) {
        String spURL = "";
        switch (splURL) {
            case FORGOT_URL:
                spURL = forgotLink;
                break;
            case SIGNUP_URL:
                spURL = creatreUser;
                break;
            case LOGIN_URL:
                spURL = onServer(shoppingLoginLink);
                break;
            case EXPORT_URL:
                spURL = onServer(createShoppingLink);
                break;
            case LOG_OUT:
                spURL = onServer(shoppingLogoutLink);
                break;
            case IKEA:
                spURL = gotoIkeaMobileLink;
                break;

            default:
                spURL = "";
        }

        return spURL;

    }

    /**
     * LIVE returns base_path as last set, which already carries any onServer override. The other
     * cases return fixed asset hosts that onServer never rewrites, and the default branch returns
     * a fixed 1.1 URL.
     */
    public static String getAssetServerDomain() {
        String thisDataServer = "";

        switch (dataServer) {
            case LIVE:
                thisDataServer = ClientSettings.base_path;
                break;
            case GEN:
                thisDataServer = "http://assets-eu.example/";
                break;
            case REVIEW:
                thisDataServer = "http://assets-test-eu.example/";
                break;
            case DEV:
                thisDataServer = "http://assets-dev.example/";
                break;
            default:
                thisDataServer = "http://catalogue.example/1.1/";
                break;
        }

        return thisDataServer;
    }

    /**
     * Call after changing dataServer. It recomputes base_path first because every later path is
     * built from it, then the API path, and publishes dataServer, sBasePath and apiBasePath to
     * Settings. galleryConfig and galleryConfigSettings are left unchanged.
     */
    public static void reset() {
        //Main domain setup
        ClientSettings.base_path = getDataServerDomain();
        Settings.dataServer = ClientSettings.dataServer;
        Settings.sBasePath = ClientSettings.base_path;
        apiConfigPath = ClientSettings.base_path + "services/config/apps_2015/andriod/APP_CONFIG_ID";
        marketConfigPath = ClientSettings.base_path + "eccatalogues/marketdefault/?viewer=andriod";
        htmlConfigPath = ClientSettings.base_path + "services/htmlcomponent_v2/download/apps";
        shareLink = ClientSettings.base_path + "/eccatalogues/download/[CATALOGUE_ID]/?cellsource_id=[CELLSOURCE_IDS]";

        //Api domain setup
        ClientSettings.api_base_path = getApiServerDomain();
        Settings.apiBasePath = ClientSettings.api_base_path;
        ClientSettings.non_cache_url = ClientSettings.base_path;
    }


}
