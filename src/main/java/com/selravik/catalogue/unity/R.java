package com.selravik.catalogue.unity;

public final class R {
    public final static class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
    }

    public final static class style {
        public static final int UnityThemeSelector = 2131165184;
    }

    public final static class string {
        public static final int app_name = 2131099669;
    }
}
