package com.tealium.installreferrer;

public final class R {
    public final static class attr {
        public static final int barLength = 2130771987;
    }

    public final static class string {
        public static final int activity_observer_warn_api_too_low = 2131099667;
        public static final int app_name = 2131099669;
        public static final int config_account_name = 2131099673;
        public static final int config_dispatch_validators = 2131099674;
        public static final int config_environment_name = 2131099675;
        public static final int config_event_listeners = 2131099676;
        public static final int config_https_enabled = 2131099677;
        public static final int config_override_dispatch_url = 2131099678;
        public static final int config_override_publish_settings_url = 2131099679;
        public static final int config_override_publish_url = 2131099680;
        public static final int config_override_s2s_legacy_url = 2131099681;
        public static final int config_profile_name = 2131099682;
        public static final int config_publish_settings = 2131099683;
        public static final int config_remote_command_enabled = 2131099684;
        public static final int config_remote_commands = 2131099685;
        public static final int disabled = 2131099697;
        public static final int dispatch_queue_debug_format_suppressed_by = 2131099698;
        public static final int dispatch_queue_debug_queued_batch = 2131099699;
        public static final int dispatch_queue_debug_queued_battery_low = 2131099700;
        public static final int dispatch_queue_debug_queued_by_request = 2131099701;
        public static final int dispatch_queue_debug_queued_dispatcher_not_ready = 2131099702;
        public static final int dispatch_queue_debug_queued_no_network = 2131099703;
        public static final int dispatch_queue_debug_queued_no_wifi = 2131099704;
        public static final int dispatch_router_join_trace = 2131099705;
        public static final int dispatch_router_leave_trace = 2131099706;
        public static final int dispatch_router_update_trace = 2131099707;
        public static final int enabled = 2131099708;
        public static final int logger_dispatch_send = 2131099718;
        public static final int logger_error_caught_exception = 2131099719;
        public static final int logger_rcvd_publish_settings = 2131099720;
        public static final int profile_retriever_debug_profile_match = 2131099723;
        public static final int profile_retriever_error_bad_profile = 2131099724;
        public static final int profile_retriever_error_http = 2131099725;
        public static final int publish_settings_retriever_disabled = 2131099727;
        public static final int publish_settings_retriever_fetching = 2131099728;
        public static final int publish_settings_retriever_malformed_json = 2131099729;
        public static final int publish_settings_retriever_no_change = 2131099730;
        public static final int publish_settings_retriever_no_mps = 2131099731;
        public static final int tagbridge_detected_command = 2131099732;
        public static final int tagbridge_no_command_found = 2131099733;
        public static final int tealium_error_init = 2131099734;
        public static final int tealium_init_with = 2131099735;
        public static final int vdata_dispatcher_sending = 2131099736;
        public static final int visitor_profile_retriever_fetching = 2131099737;
        public static final int webview_dispatcher_error_creating_webview = 2131099738;
        public static final int webview_dispatcher_error_loading_url = 2131099739;
        public static final int webview_dispatcher_error_remote_command_not_allowed = 2131099740;
        public static final int webview_dispatcher_rcvd_error = 2131099741;
        public static final int webview_dispatcher_rcvd_http_error = 2131099742;
        public static final int webview_dispatcher_rcvd_ssl_error = 2131099743;
        public static final int webview_dispatcher_warn_override_url_loading = 2131099744;
    }

    public final static class id {
        public static final int middle = 2131492875;
        public static final int none = 2131492866;
        public static final int title = 2131492884;
    }
}
