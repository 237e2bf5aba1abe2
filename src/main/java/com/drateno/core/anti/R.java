package com.drateno.core.anti;

public final class R {

    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f060005;
    }

    public static final class drawable {
        private drawable() {
        }


        public static int notify_panel_notification_icon_bg = 0x7f020008;


    }

    public static final class style {
        private style() {
        }


        public static int BaseGameTheme = 0x7f070000;
        public static int GameTheme = 0x7f070002;
        public static int GameTheme_Translucent = 0x7f070003;
    }

}
