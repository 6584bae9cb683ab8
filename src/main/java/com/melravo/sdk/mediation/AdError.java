/*
 * Reasons passed to AdsListener when an ad fails to load or show.
 */
package com.melravo.sdk.mediation;

public enum AdError {
    NETWORK_ERROR,
    TIMEOUT,
    DISABLED,
    NO_FILL,
    UNKNOWN,
    INTERNAL_ERROR,
    SHOW_FAILED,
    INVALID_REQUEST,
    NOT_CONFIGURED
}
