package com.selravik.catalogue.android;

/**
 * Wrapper class for all Resources created in your project.
 */
public final class R {

    public static final class raw {
        public static final int zizera_error_codes = 0x7F050000;

    }

    public static final class array {
        public static final int circular_default_color_sequence = 0x7F0A0000;
    }

    public static final class attr {

        /* Attributes for CircularProgressView */

        public static final int borderWidth = 0x7F010000;
        public static final int colorSequence = 0x7F010001;
        public static final int sweepAnimationDurationMillis = 0x7F010002;
        public static final int angleAnimationDurationMillis = 0x7F010003;
        public static final int minSweepAngle = 0x7F010004;

        /* Attributes for LoadingImageView */

        public static final int imageAspectRatioAdjust = 0x7F010005;
        public static final int imageAspectRatio = 0x7F010006;
        public static final int circleCrop = 0x7F010007;

        /* Attributes for ProgressWheel */

        public static final int text = 0x7F010008;
        public static final int textColor = 0x7F010009;
        public static final int textSize = 0x7F01000A;
        public static final int barLength = 0x7F010013;
        public static final int rimColor = 0x7F01000C;
        public static final int rimWidth = 0x7F01000D;
        public static final int spinSpeed = 0x7F01000E;
        public static final int delayMillis = 0x7F01000F;
        public static final int circleColor = 0x7F010010;
        public static final int radius = 0x7F010011;
        public static final int barColor = 0x7F01000B;
        public static final int barWidth = 0x7F010012;
        public static final int contourColor = 0x7F010014;
        public static final int contourSize = 0x7F010015;

        /* Attributes for SignInButton */

        public static final int buttonSize = 0x7F010016;
        public static final int colorScheme = 0x7F010017;
        public static final int scopeUris = 0x7F010018;

        /* Attributes for ZizeraLayoutLP */

        public static final int layout_position = 0x7F010019;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7F080000;
        public static final int activity_vertical_margin = 0x7F080001;
        public static final int circular_default_border_width = 0x7F080002;
        public static final int circular_progressbar_size = 0x7F080003;
        public static final int horizontal_progressbar_height = 0x7F080004;
        public static final int horizontal_progressbar_width = 0x7F080005;
        public static final int progressbar_bottom_padding = 0x7F080006;
    }

    public static final class string {
        public static final int DEVICE_BLOCK_MESSAGE = 0x7F060011;
        public static final int DEVICE_BLOCK_TITLE = 0x7F060012;
        public static final int activity_observer_warn_api_too_low = 0x7F060013;
        public static final int app_PROCESS_MESSAGE = 0x7F060014;
        public static final int app_name = 0x7F060015;
        public static final int button_CANCEL = 0x7F060016;
        public static final int button_OK = 0x7F060017;
        public static final int button_YES = 0x7F060018;
        public static final int common_google_play_services_enable_button = 0x7F060000;
        public static final int common_google_play_services_enable_text = 0x7F060001;
        public static final int common_google_play_services_enable_title = 0x7F060002;
        public static final int common_google_play_services_install_button = 0x7F060003;
        public static final int common_google_play_services_install_text = 0x7F060004;
        public static final int common_google_play_services_install_title = 0x7F060005;
        public static final int common_google_play_services_notification_ticker = 0x7F060006;
        public static final int common_google_play_services_unknown_issue = 0x7F060007;
        public static final int common_google_play_services_unsupported_text = 0x7F060008;
        public static final int common_google_play_services_update_button = 0x7F060009;
        public static final int common_google_play_services_update_text = 0x7F06000A;
        public static final int common_google_play_services_update_title = 0x7F06000B;
        public static final int common_google_play_services_updating_text = 0x7F06000C;
        public static final int common_google_play_services_wear_update_text = 0x7F06000D;
        public static final int common_open_on_phone = 0x7F06000E;
        public static final int common_signin_button_text = 0x7F06000F;
        public static final int common_signin_button_text_long = 0x7F060010;
        public static final int config_account_name = 0x7F060019;
        public static final int config_dispatch_validators = 0x7F06001A;
        public static final int config_environment_name = 0x7F06001B;
        public static final int config_event_listeners = 0x7F06001C;
        public static final int config_https_enabled = 0x7F06001D;
        public static final int config_override_dispatch_url = 0x7F06001E;
        public static final int config_override_publish_settings_url = 0x7F06001F;
        public static final int config_override_publish_url = 0x7F060020;
        public static final int config_override_s2s_legacy_url = 0x7F060021;
        public static final int config_profile_name = 0x7F060022;
        public static final int config_publish_settings = 0x7F060023;
        public static final int config_remote_command_enabled = 0x7F060024;
        public static final int config_remote_commands = 0x7F060025;
        public static final int default_web_client_id = 0x7F060026;
        public static final int dialogue_APP_MAJOR_UPDATE_ALERT_TITLE = 0x7F060027;
        public static final int dialogue_APP_MAJOR_UPDATE_NOTIFICATION_TEXT = 0x7F060028;
        public static final int dialogue_APP_OFFLINE_MESSAGE = 0x7F060029;
        public static final int dialogue_APP_UPGRADE_NOTIFICATION_TEXT = 0x7F06002A;
        public static final int dialogue_APP_VIEWER_UPDATE_ALERT_TITLE = 0x7F06002B;
        public static final int dialogue_APP_VIEWER_UPDATE_NOTIFICATION_TEXT = 0x7F06002C;
        public static final int dialogue_DEFAULT_DIALOGUE_TITLE = 0x7F06002D;
        public static final int dialogue_NO_INTERNET = 0x7F06002E;
        public static final int dialogue_PLY_STORE_UPDATE_MSG_TITLE = 0x7F06002F;
        public static final int dialogue_ZIZERA_UNKNOWN_ERROR = 0x7F060030;
        public static final int disabled = 0x7F060031;
        public static final int dispatch_queue_debug_format_suppressed_by = 0x7F060032;
        public static final int dispatch_queue_debug_queued_batch = 0x7F060033;
        public static final int dispatch_queue_debug_queued_battery_low = 0x7F060034;
        public static final int dispatch_queue_debug_queued_by_request = 0x7F060035;
        public static final int dispatch_queue_debug_queued_dispatcher_not_ready = 0x7F060036;
        public static final int dispatch_queue_debug_queued_no_network = 0x7F060037;
        public static final int dispatch_queue_debug_queued_no_wifi = 0x7F060038;
        public static final int dispatch_router_join_trace = 0x7F060039;
        public static final int dispatch_router_leave_trace = 0x7F06003A;
        public static final int dispatch_router_update_trace = 0x7F06003B;
        public static final int enabled = 0x7F06003C;
        public static final int error = 0x7F06003D;
        public static final int fcm_fallback_notification_channel_label = 0x7F06003E;
        public static final int firebase_database_url = 0x7F06003F;
        public static final int gcm_defaultSenderId = 0x7F060040;
        public static final int google_api_key = 0x7F060041;
        public static final int google_app_id = 0x7F060042;
        public static final int google_crash_reporting_api_key = 0x7F060043;
        public static final int google_storage_bucket = 0x7F060044;
        public static final int loader_style = 0x7F060045;
        public static final int logger_dispatch_send = 0x7F060046;
        public static final int logger_error_caught_exception = 0x7F060047;
        public static final int logger_rcvd_publish_settings = 0x7F060048;
        public static final int no_network = 0x7F060049;
        public static final int online = 0x7F06004A;
        public static final int profile_retriever_debug_profile_match = 0x7F06004B;
        public static final int profile_retriever_error_bad_profile = 0x7F06004C;
        public static final int profile_retriever_error_http = 0x7F06004D;
        public static final int project_id = 0x7F06004E;
        public static final int publish_settings_retriever_disabled = 0x7F06004F;
        public static final int publish_settings_retriever_fetching = 0x7F060050;
        public static final int publish_settings_retriever_malformed_json = 0x7F060051;
        public static final int publish_settings_retriever_no_change = 0x7F060052;
        public static final int publish_settings_retriever_no_mps = 0x7F060053;
        public static final int tagbridge_detected_command = 0x7F060054;
        public static final int tagbridge_no_command_found = 0x7F060055;
        public static final int tealium_error_init = 0x7F060056;
        public static final int tealium_init_with = 0x7F060057;
        public static final int vdata_dispatcher_sending = 0x7F060058;
        public static final int visitor_profile_retriever_fetching = 0x7F060059;
        public static final int webview_dispatcher_error_creating_webview = 0x7F06005A;
        public static final int webview_dispatcher_error_loading_url = 0x7F06005B;
        public static final int webview_dispatcher_error_remote_command_not_allowed = 0x7F06005C;
        public static final int webview_dispatcher_rcvd_error = 0x7F06005D;
        public static final int webview_dispatcher_rcvd_http_error = 0x7F06005E;
        public static final int webview_dispatcher_rcvd_ssl_error = 0x7F06005F;
        public static final int webview_dispatcher_warn_override_url_loading = 0x7F060060;
    }

    public static final class styleable {

        /*
            CircularProgressView attribute declare
         */

        /**
         * <p>This symbol is the offset where the {@link R.attr#borderWidth}
         *  attribute's value can be found in the {@link #CircularProgressView} array.
         *
         */
        public static final int CircularProgressView_borderWidth = 0;

        /**
         * <p>This symbol is the offset where the {@link R.attr#colorSequence}
         *  attribute's value can be found in the {@link #CircularProgressView} array.
         *
         */
        public static final int CircularProgressView_colorSequence = 1;

        /**
         * <p>This symbol is the offset where the {@link R.attr#sweepAnimationDurationMillis}
         *  attribute's value can be found in the {@link #CircularProgressView} array.
         *
         */
        public static final int CircularProgressView_sweepAnimationDurationMillis = 2;

        /**
         * <p>This symbol is the offset where the {@link R.attr#angleAnimationDurationMillis}
         *  attribute's value can be found in the {@link #CircularProgressView} array.
         *
         */
        public static final int CircularProgressView_angleAnimationDurationMillis = 3;

        /**
         * <p>This symbol is the offset where the {@link R.attr#minSweepAngle}
         *  attribute's value can be found in the {@link #CircularProgressView} array.
         *
         */
        public static final int CircularProgressView_minSweepAngle = 4;

        /**
         * Attributes that can be used with a CircularProgressView.
         */
        public static final int[] CircularProgressView = {
                R.attr.borderWidth,
                R.attr.colorSequence,
                R.attr.sweepAnimationDurationMillis,
                R.attr.angleAnimationDurationMillis,
                R.attr.minSweepAngle,
        };

        /*
            LoadingImageView attribute declare
        */

        /**
         * <p>This symbol is the offset where the {@link R.attr#imageAspectRatioAdjust}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#imageAspectRatio}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
         * <p>This symbol is the offset where the {@link R.attr#circleCrop}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_circleCrop = 2;
        /**
         * Attributes that can be used with a LoadingImageView.
         *
         * @see #LoadingImageView_imageAspectRatioAdjust
         * @see #LoadingImageView_imageAspectRatio
         * @see #LoadingImageView_circleCrop
         */
        public static final int[] LoadingImageView = {
                R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop
        };

        /*
            ProgressWheel attribute declare
        */

        /**
         * <p>This symbol is the offset where the {@link R.attr#text}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_text = 0;

        /**
         * <p>This symbol is the offset where the {@link R.attr#textColor}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_textColor = 1;

        /**
         * <p>This symbol is the offset where the {@link R.attr#textSize}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_textSize = 2;

        /**
         * <p>This symbol is the offset where the {@link R.attr#barLength}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_barLength = 11;

        /** <p>This symbol is the offset where the {@link R.attr#barColor}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_barColor = 3;

        /** <p>This symbol is the offset where the {@link R.attr#barWidth}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_barWidth = 10;

        /** <p>This symbol is the offset where the {@link R.attr#rimColor}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_rimColor = 4;

        /** <p>This symbol is the offset where the {@link R.attr#rimWidth}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_rimWidth = 5;

        /**
         * <p>This symbol is the offset where the {@link R.attr#spinSpeed}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_spinSpeed = 6;

        /**
         * <p>This symbol is the offset where the {@link R.attr#delayMillis}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_delayMillis = 7;

        /**
         * <p>This symbol is the offset where the {@link R.attr#circleColor}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_circleColor = 8;

        /** <p>This symbol is the offset where the {@link R.attr#radius}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_radius = 9;
        /** <p>This symbol is the offset where the {@link R.attr#contourColor}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_contourColor = 12;
        /** <p>This symbol is the offset where the {@link R.attr#contourSize}
         *  attribute's value can be found in the {@link #ProgressWheel} array.
         *
         */
        public static final int ProgressWheel_contourSize = 13;
        /**
         * Attributes that can be used with a ProgressWheel.
         *
         * @see #ProgressWheel_text
         * @see #ProgressWheel_textColor
         * @see #ProgressWheel_textSize
         * @see #ProgressWheel_barColor
         * @see #ProgressWheel_rimColor
         * @see #ProgressWheel_rimWidth
         * @see #ProgressWheel_spinSpeed
         * @see #ProgressWheel_delayMillis
         * @see #ProgressWheel_circleColor
         * @see #ProgressWheel_radius
         * @see #ProgressWheel_barWidth
         * @see #ProgressWheel_barLength
         * @see #ProgressWheel_contourColor
         * @see #ProgressWheel_contourSize
         */
        public static final int[] ProgressWheel = {
                R.attr.text,
                R.attr.textColor,
                R.attr.textSize,
                R.attr.barColor,
                R.attr.rimColor,
                R.attr.rimWidth,
                R.attr.spinSpeed,
                R.attr.delayMillis,
                R.attr.circleColor,
                R.attr.radius,
                R.attr.barWidth,
                R.attr.barLength,
                R.attr.contourColor,
                R.attr.contourSize
        };

        /*
            ZizeraLayoutLP attribute declare
        */

        /**
         * <p>This symbol is the offset where the {@link R.attr#layout_position}
         * attribute's value can be found in the {@link #ZizeraLayoutLP} array.
         */
        public static final int ZizeraLayoutLP_layout_position = 1;

        /**
         * Attributes that can be used with a ZizeraLayoutLP.
         *
         * @see #ZizeraLayoutLP_android_layout_gravity
         * @see #ZizeraLayoutLP_layout_position
         */
        public static final int[] ZizeraLayoutLP = {
                android.R.attr.layout_gravity, R.attr.layout_position
        };
        /**
         * This symbol is the offset where the
         * {@link android.R.attr#layout_gravity android:layout_gravity}
         * attribute's value can be found in the {@link #ZizeraLayoutLP} array.
         */
        public static final int ZizeraLayoutLP_android_layout_gravity = 0;

        /*
            SignInButton attribute declare
        */

        /**
         * <p>This symbol is the offset where the {@link R.attr#buttonSize}
         *  attribute's value can be found in the {@link #SignInButton} array.
         *
         */
        public static final int SignInButton_buttonSize = 0;

        /**
         * <p>This symbol is the offset where the {@link R.attr#colorScheme}
         *  attribute's value can be found in the {@link #SignInButton} array.
         *
         */
        public static final int SignInButton_colorScheme = 1;

        /**
         * <p>This symbol is the offset where the {@link R.attr#scopeUris}
         *  attribute's value can be found in the {@link #SignInButton} array.
         *
         */
        public static final int SignInButton_scopeUris = 2;


        /**
         * Attributes that can be used with a SignInButton.
         *
         * @see #SignInButton_buttonSize
         * @see #SignInButton_colorScheme
         * @see #SignInButton_scopeUris
         */
        public static final int[] SignInButton = {
                R.attr.buttonSize,
                R.attr.colorScheme,
                R.attr.scopeUris
        };

    }


    public static final class mipmap {
        public static final int appicon = 0x7F030000;
        public static final int ic_launcher = 0x7F030001;
    }

    public static final class layout {
        public static final int activity_main = 0x7F040000;
        public static final int activity_notification_demo = 0x7F040001;
        public static final int activity_piyr = 0x7F040002;
        public static final int custom_dialogue = 0x7F040003;
        public static final int horizontal_progressbar = 0x7F040004;
        public static final int indeterminate_progress_layout = 0x7F040005;
        public static final int page = 0x7F040006;
        public static final int progress_wheel = 0x7F040007;
        public static final int splash = 0x7F040008;
    }


    public static final class integer {
        public static final int circular_default_sweepAnimationDuration = 0x7F0B0002;

        public static final int circular_default_angleAnimationDurationMillis = 0x7F0B0000;
        public static final int circular_default_miniSweepAngle = 0x7F0B0001;


        public static final int google_play_services_version = 0x7F0B0003;
    }

    public static final class id {
        public static final int action_cancel = 0x7F0C001A;
        public static final int action_confirm = 0x7F0C0019;
        public static final int action_retry = 0x7F0C001B;
        public static final int activity_main = 0x7F0C000D;
        public static final int adjust_height = 0x7F0C0000;
        public static final int adjust_width = 0x7F0C0001;
        public static final int auto = 0x7F0C0006;
        public static final int button_notification = 0x7F0C000F;
        public static final int button_view = 0x7F0C0018;
        public static final int copyright_crop = 0x7F0C0023;
        public static final int dark = 0x7F0C0007;
        public static final int description = 0x7F0C0016;
        public static final int divider = 0x7F0C0015;
        public static final int edt_notification_topic = 0x7F0C000E;
        public static final int feedback_res = 0x7F0C0017;
        public static final int feedback_root = 0x7F0C0012;
        public static final int fix = 0x7F0C0009;
        public static final int icon_only = 0x7F0C0003;
        public static final int ikea_crop = 0x7F0C0022;
        public static final int left = 0x7F0C000A;
        public static final int light = 0x7F0C0008;
        public static final int loader = 0x7F0C001E;
        public static final int marker_progress = 0x7F0C0011;
        public static final int middle = 0x7F0C000B;
        public static final int none = 0x7F0C0002;
        public static final int page = 0x7F0C001F;
        public static final int progress = 0x7F0C001C;
        public static final int progressBarTwo = 0x7F0C0020;
        public static final int right = 0x7F0C000C;
        public static final int splashLayout = 0x7F0C0021;
        public static final int standard = 0x7F0C0004;
        public static final int text_view = 0x7F0C0013;
        public static final int title = 0x7F0C0014;
        public static final int unity_linear = 0x7F0C0010;
        public static final int txt_prepare = 0x7F0C001D;
        public static final int wide = 0x7F0C0005;
    }

    public static final class style {
        public static final int AppTheme = 0x7F070001;
        public static final int Theme_CustomDialog = 0x7F070002;
        public static final int Theme_CustomDialog_AlertButton = 0x7F070003;
        public static final int Theme_CustomDialog_Button = 0x7F070004;
        public static final int Theme_CustomDialog_TextAppearance = 0x7F070005;
        public static final int Theme_CustomDialog_TextView = 0x7F070006;
        public static final int Theme_CustomProgress = 0x7F070007;
        /**
         * Theme
         */
        public static final int UnityThemeSelector = 0x7F070000;


        /**
         * custom alertBox
         */
        public static final int customDialogWidth = 0x7F070008;
        public static final int divider = 0x7F070009;
    }

    public static final class color {
        public static final int black = 0x7F090008;
        public static final int circular_black = 0x7F090009;
        public static final int circular_blue = 0x7F09000A;
        public static final int circular_green = 0x7F09000B;
        public static final int circular_red = 0x7F09000C;
        public static final int circular_yellow = 0x7F09000D;
        public static final int colorAccent = 0x7F09000E;
        public static final int colorPrimary = 0x7F09000F;
        public static final int colorPrimaryDark = 0x7F090010;
        public static final int common_google_signin_btn_text_dark = 0x7F090016;
        public static final int common_google_signin_btn_text_dark_default = 0x7F090000;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7F090001;
        public static final int common_google_signin_btn_text_dark_focused = 0x7F090002;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7F090003;
        public static final int common_google_signin_btn_text_light = 0x7F090017;
        public static final int common_google_signin_btn_text_light_default = 0x7F090004;
        public static final int common_google_signin_btn_text_light_disabled = 0x7F090005;
        public static final int common_google_signin_btn_text_light_focused = 0x7F090006;
        public static final int common_google_signin_btn_text_light_pressed = 0x7F090007;
        public static final int common_google_signin_btn_tint = 0x7F090018;
        public static final int custom_dialogue_endColor = 0x7F090011;
        public static final int gray = 0x7F090012;
        public static final int gray_color = 0x7F090013;
        public static final int progressBG = 0x7F090014;
        public static final int transparent = 0x7F090015;
    }

    public static final class drawable {
        public static final int app_banner = 0x7F020000;
        public static final int app_icon = 0x7F020001;
        public static final int appicon = 0x7F020002;
        public static final int common_full_open_on_phone = 0x7F020003;
        public static final int common_google_signin_btn_icon_dark = 0x7F020004;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7F020005;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7F020006;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7F020007;
        public static final int common_google_signin_btn_icon_disabled = 0x7F020008;
        public static final int common_google_signin_btn_icon_light = 0x7F020009;
        public static final int common_google_signin_btn_icon_light_focused = 0x7F02000A;
        public static final int common_google_signin_btn_icon_light_normal = 0x7F02000B;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7F02000C;
        public static final int common_google_signin_btn_text_dark = 0x7F02000D;
        public static final int common_google_signin_btn_text_dark_focused = 0x7F02000E;
        public static final int common_google_signin_btn_text_dark_normal = 0x7F02000F;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7F020010;
        public static final int common_google_signin_btn_text_disabled = 0x7F020011;
        public static final int common_google_signin_btn_text_light = 0x7F020012;
        public static final int common_google_signin_btn_text_light_focused = 0x7F020013;
        public static final int common_google_signin_btn_text_light_normal = 0x7F020014;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7F020015;
        public static final int copyright_crop = 0x7F020016;
        public static final int customdialog_button = 0x7F020017;
        public static final int googleg_disabled_color_18 = 0x7F020018;
        public static final int googleg_standard_color_18 = 0x7F020019;
        public static final int ikea_crop = 0x7F02001A;
        public static final int loader = 0x7F02001B;
    }

}
