package com.melravo.sdk.common;

/**
 * Points the SDK at another mediation server, read from Java system properties: pam.serverUrl (set
 * means enabled) and pam.logging ("true" turns the debug log on from the start).
 */
public class ServerOverride {
    public static boolean isEnabled() {
        return getServerUrl() != null;
    }

    public static String getServerUrl() {
        return System.getProperty("pam.serverUrl");
    }

    public static boolean isLoggingEnabled() {
        return Boolean.getBoolean("pam.logging");
    }
}
