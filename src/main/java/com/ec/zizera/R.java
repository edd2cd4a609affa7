package com.ec.zizera;

public final class R {

    public static final class id {
        public static final int action_cancel = 2131492890;
        public static final int action_confirm = 2131492889;
        public static final int action_retry = 2131492891;
        public static final int activity_main = 2131492877;
        public static final int button_view = 2131492888;
        public static final int description = 2131492886;
        public static final int divider = 2131492885;
        public static final int feedback_res = 2131492887;
        public static final int feedback_root = 2131492882;
        public static final int fix = 2131492873;
        public static final int left = 2131492874;
        public static final int middle = 2131492875;
        public static final int none = 2131492866;
        public static final int progress = 2131492892;
        public static final int progressBarTwo = 2131492896;
        public static final int right = 2131492876;
        public static final int text_view = 2131492883;
        public static final int title = 2131492884;
        public static final int txt_prepare = 2131492893;
        public static final int loader = 2131492894;
    }

    public static final class drawable {
        public static final int appicon = 2130837506;
        public static final int customdialog_button = 2130837527;
        public static final int loader = 2130837531;
    }

    public static final class string {
        public static final int DEVICE_BLOCK_MESSAGE = 2131099665;
        public static final int DEVICE_BLOCK_TITLE = 2131099666;
        public static final int app_PROCESS_MESSAGE = 2131099668;
        public static final int app_name = 2131099669;
        public static final int dialogue_APP_MAJOR_UPDATE_ALERT_TITLE = 2131099687;
        public static final int dialogue_APP_MAJOR_UPDATE_NOTIFICATION_TEXT = 2131099688;
        public static final int dialogue_APP_OFFLINE_MESSAGE = 2131099689;
        public static final int dialogue_APP_UPGRADE_NOTIFICATION_TEXT = 2131099690;
        public static final int dialogue_DEFAULT_DIALOGUE_TITLE = 2131099693;
        public static final int dialogue_NO_INTERNET = 2131099694;
        public static final int dialogue_PLY_STORE_UPDATE_MSG_TITLE = 2131099695;
        public static final int dialogue_ZIZERA_UNKNOWN_ERROR = 2131099696;
        public static final int error = 2131099709;
        public static final int no_network = 2131099721;
        public static final int online = 2131099722;
    }

    public static final class style {
        public static final int AppTheme = 2131165185;
        public static final int Theme_CustomDialog = 2131165186;
        public static final int Theme_CustomDialog_AlertButton = 2131165187;
        public static final int Theme_CustomDialog_Button = 2131165188;
        public static final int Theme_CustomDialog_TextAppearance = 2131165189;
        public static final int Theme_CustomDialog_TextView = 2131165190;
        public static final int Theme_CustomProgress = 2131165191;
        public static final int customDialogWidth = 2131165192;
        public static final int divider = 2131165193;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
        public static final int circular_default_border_width = 2131230722;
        public static final int circular_progressbar_size = 2131230723;
        public static final int horizontal_progressbar_height = 2131230724;
        public static final int horizontal_progressbar_width = 2131230725;
        public static final int progressbar_bottom_padding = 2131230726;
    }

    public static final class layout {
        public static final int activity_main = 2130968576;
        public static final int custom_dialogue = 2130968579;
        public static final int horizontal_progressbar = 2130968580;
        public static final int indeterminate_progress_layout = 2130968581;
        public static final int progress_wheel = 2130968583;
    }

    public static final class raw {
        public static final int zizera_error_codes = 2131034112;
    }

    public static final class styleable {
        public static final int[] CircularProgressView = {com.ec.zizera.R.attr.borderWidth, com.ec.zizera.R.attr.colorSequence, com.ec.zizera.R.attr.sweepAnimationDurationMillis, com.ec.zizera.R.attr.angleAnimationDurationMillis, com.ec.zizera.R.attr.minSweepAngle};
        public static final int CircularProgressView_angleAnimationDurationMillis = 3;
        public static final int CircularProgressView_borderWidth = 0;
        public static final int CircularProgressView_colorSequence = 1;
        public static final int CircularProgressView_minSweepAngle = 4;
        public static final int CircularProgressView_sweepAnimationDurationMillis = 2;
        public static final int[] ProgressWheel = {com.ec.zizera.R.attr.text, com.ec.zizera.R.attr.textColor, com.ec.zizera.R.attr.textSize, com.ec.zizera.R.attr.barColor, com.ec.zizera.R.attr.rimColor, com.ec.zizera.R.attr.rimWidth, com.ec.zizera.R.attr.spinSpeed, com.ec.zizera.R.attr.delayMillis, com.ec.zizera.R.attr.circleColor, com.ec.zizera.R.attr.radius, com.ec.zizera.R.attr.barWidth, com.ec.zizera.R.attr.barLength, com.ec.zizera.R.attr.contourColor, com.ec.zizera.R.attr.contourSize};
        public static final int ProgressWheel_barColor = 3;
        public static final int ProgressWheel_barLength = 11;
        public static final int ProgressWheel_barWidth = 10;
        public static final int ProgressWheel_circleColor = 8;
        public static final int ProgressWheel_contourColor = 12;
        public static final int ProgressWheel_contourSize = 13;
        public static final int ProgressWheel_delayMillis = 7;
        public static final int ProgressWheel_radius = 9;
        public static final int ProgressWheel_rimColor = 4;
        public static final int ProgressWheel_rimWidth = 5;
        public static final int ProgressWheel_spinSpeed = 6;
        public static final int ProgressWheel_text = 0;
        public static final int ProgressWheel_textColor = 1;
        public static final int ProgressWheel_textSize = 2;
        public static final int[] ZizeraLayoutLP = {16842931, com.ec.zizera.R.attr.layout_position};
        public static final int ZizeraLayoutLP_android_layout_gravity = 0;
        public static final int ZizeraLayoutLP_layout_position = 1;
    }

    public static final class integer {
        public static final int circular_default_angleAnimationDurationMillis = 2131427328;
        public static final int circular_default_miniSweepAngle = 2131427329;
        public static final int circular_default_sweepAnimationDuration = 2131427330;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903041;
    }

    public static final class array {
        public static final int circular_default_color_sequence = 2131361792;
    }

    public static final class attr {
        public static final int angleAnimationDurationMillis = 2130771971;
        public static final int barColor = 2130771979;
        public static final int barLength = 2130771987;
        public static final int barWidth = 2130771986;
        public static final int borderWidth = 2130771968;
        public static final int circleColor = 2130771984;
        public static final int colorSequence = 2130771969;
        public static final int contourColor = 2130771988;
        public static final int contourSize = 2130771989;
        public static final int delayMillis = 2130771983;
        public static final int layout_position = 2130771993;
        public static final int minSweepAngle = 2130771972;
        public static final int radius = 2130771985;
        public static final int rimColor = 2130771980;
        public static final int rimWidth = 2130771981;
        public static final int spinSpeed = 2130771982;
        public static final int sweepAnimationDurationMillis = 2130771970;
        public static final int text = 2130771976;
        public static final int textColor = 2130771977;
        public static final int textSize = 2130771978;
    }

    public static final class color {
        public static final int black = 2131296264;
        public static final int circular_black = 2131296265;
        public static final int circular_blue = 2131296266;
        public static final int circular_green = 2131296267;
        public static final int circular_red = 2131296268;
        public static final int circular_yellow = 2131296269;
        public static final int colorAccent = 2131296270;
        public static final int colorPrimary = 2131296271;
        public static final int colorPrimaryDark = 2131296272;
        public static final int custom_dialogue_endColor = 2131296273;
        public static final int gray = 2131296274;
        public static final int gray_color = 2131296275;
    }
}
