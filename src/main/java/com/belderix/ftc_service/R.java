package com.belderix.ftc_service;

/**
 * Wrapper class for the resources and IDs defined in the project.
 */
public final class R {
    private R() {}

    /**
     * The IDs defined in the project.
     */
    public static final class id {
        private id() {}

        public static final int action_settings = 2131230764;
    }

    /**
     * The layouts defined in the project.
     */
    public static final class layout {
        private layout() {}

        public static final int ftc = 2131361935;
    }

    /**
     * The menus defined in the project.
     */
    public static final class menu {
        private menu() {}

        public static final int ftc_ = 2131427339;
    }

    /**
     * The dimensions defined in the project.
     */
    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131099724;
        public static final int activity_vertical_margin = 2131099725;
    }

    /**
     * The drawables defined in the project.
     */
    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 2131165702;
    }

    /**
     * The strings defined in the project.
     */
    public static final class string {
        private string() {}

        public static final int action_settings = 2131558462;
        public static final int app_name = 2131558554;
        public static final int hello_world = 2131558877;
        public static final int title_activity_ftc_ = 2131559371;
    }

    /**
     * The styles defined in the project.
     */
    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131623943;
        public static final int AppTheme = 2131623944;
    }

}
