package com.melravo.sdk.mediation;

/**
 * The ad networks Pam mediates. The short id names a network in the config, in stored consent keys
 * and in calls from Unity.
 */
public enum AdNetworkType {
    APPLOVIN("al"),
    HYPRMX("hx"),
    IRONSOURCE("is"),
    UNITY("un"),
    VUNGLE("vu");

    private final String shortId;

    AdNetworkType(String shortId) {
        this.shortId = shortId;
    }

    public String getShortId() {
        return shortId;
    }

    /**
     * Returns null for a short id that names no network.
     */
    public static AdNetworkType fromShortId(String shortId) {
        for (AdNetworkType type : values()) {
            if (type.shortId.equals(shortId)) {
                return type;
            }
        }
        return null;
    }
}
