/*
 * Full-screen ad kinds. Pam's ad unit keys start with the short id, as in "rv:".
 */
package com.melravo.sdk.mediation;

public enum AdType {
    INTERSTITIAL("i"),
    REWARDED_VIDEO("rv");

    private final String shortId;

    AdType(String shortId) {
        this.shortId = shortId;
    }

    public String getShortId() {
        return shortId;
    }
}
