/*
 * Stand-in for the HyprMX SDK (not served here): a network that fills every request. Each answer
 * comes later on the main thread, never inside the call that asked.
 */
package com.hyprmx.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.placement.Placement;

import java.util.HashMap;
import java.util.Map;

public class HyprMX implements HyprMXIf {
    public static final HyprMX INSTANCE = new HyprMX();

    private final Map<String, Placement> placements = new HashMap<>();
    private String userId;
    private ConsentStatus consentStatus;

    public void initialize(Context context, String distributorId, String userId, ConsentStatus consentStatus,
                           final HyprMXInitializationListener listener) {
        this.userId = userId;
        this.consentStatus = consentStatus;
        new Handler(Looper.getMainLooper()).post(listener::initializationComplete);
    }

    public synchronized Placement getPlacement(String name) {
        Placement placement = placements.get(name);
        if (placement == null) {
            placement = new Placement(name);
            placements.put(name, placement);
        }
        return placement;
    }

    /**
     * The user id that initialize was given.
     */
    public String getUserId() {
        return userId;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }
}
