package com.melravo.sdk.providers.common;

import android.content.Context;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.EventsSender;

import java.util.Arrays;

/**
 * Sends one provider's events (load call "LC", loaded "OL", failed "OF", show call "SC", opened "OO",
 * impression "OI", clicked "OIC", closed "OC", reward "ORC", failed to show "OFS") to the mediation
 * server, each with the network, ad type, app id, placement and SDK version of that provider.
 */
public class AdEventTracker {
    private final String[] providerInfo;

    public AdEventTracker(Context context, AdNetworkType network, AdType adType, String appId, String placement, String sdkVersion) {
        providerInfo = new String[]{
                "nw", network.getShortId(),
                "at", adType.getShortId(),
                "aid", appId,
                "pl", placement,
                "nsv", sdkVersion};
    }

    /**
     * extras are key-value pairs, e.g. "re", "NO_FILL".
     */
    public void trackEvent(String code, String... extras) {
        String[] keyValuePairs = Arrays.copyOf(providerInfo, providerInfo.length + extras.length);
        System.arraycopy(extras, 0, keyValuePairs, providerInfo.length, extras.length);
        EventsSender.getInstance().send(new EventsSender.Event(code, keyValuePairs));
    }
}
