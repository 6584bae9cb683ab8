/*
 * Stand-in for Google Play services' AdvertisingIdClient (a device service, not served here): the
 * device's advertising id is a random UUID made once per process.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(DEVICE_ID);
    }
}
