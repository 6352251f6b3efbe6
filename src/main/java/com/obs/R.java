package com.obs;

public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent = 0x7f050031;
        public static final int colorPrimary = 0x7f050032;
        public static final int colorPrimaryDark = 0x7f050033;

        private color() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0e001d;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme = 0x7f0f0008;

        private style() {}
    }
}
