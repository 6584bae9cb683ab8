package com.melravo.sdk.mediation;

/**
 * The states of one ad unit. An ad unit is IDLE until a load starts and again once its ad has
 * ended or its load has failed.
 */
public enum AdState {
    IDLE,
    LOADING,
    LOADED,
    SHOWING
}
