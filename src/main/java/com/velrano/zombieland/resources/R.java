package com.velrano.zombieland.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int tp_notif_icon = 2131099848;
        public static final int zl_notif_icon_2 = 2131099851;

        private drawable() {
        }
    }

    public static final class raw {
        public static final int pn_sound = 2131558400;
        public static final int tp_notif_sound = 2131558401;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623964;
        public static final int gcm_defaultSenderId = 2131624011;
        public static final int google_api_key = 2131624013;
        public static final int google_app_id = 2131624014;

        private string() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131820544;

        private xml() {
        }
    }

}
