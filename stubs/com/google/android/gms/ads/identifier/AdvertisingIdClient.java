package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play's advertising id service (not rebuilt): it hands out a random id.
 */
public class AdvertisingIdClient {

    /**
     * Random per call; Play services' id stays stable.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(UUID.randomUUID().toString());
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
