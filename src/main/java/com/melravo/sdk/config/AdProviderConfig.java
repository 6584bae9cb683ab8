package com.melravo.sdk.config;

import android.content.Context;

import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;

/**
 * What a provider is built from: one network's entry for one ad unit in the config.
 */
public class AdProviderConfig {
    public final Context context;
    public final AdType adType;
    public final AppMediationSettings settings;
    /**
     * The network's id of the app (AppLovin's SDK key, HyprMX's distributor id, IronSource's app
     * key, Unity's game id, Vungle's app id).
     */
    public final String networkId;
    public final String placementId;

    public AdProviderConfig(Context context, AdType adType, AppMediationSettings settings, String networkId, String placementId) {
        this.context = context;
        this.adType = adType;
        this.settings = settings;
        this.networkId = networkId;
        this.placementId = placementId;
    }
}
