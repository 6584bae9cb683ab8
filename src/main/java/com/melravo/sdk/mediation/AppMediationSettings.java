/*
 * Fixed values that Pam.createProvider builds for each provider. The two waits are read from the
 * config and default to 30 seconds when the config lacks them. Test mode is true only when
 * setProviderTestDevices has named the provider's network.
 */
package com.melravo.sdk.mediation;

/**
 * The settings one network's provider gets from the config.
 */
public class AppMediationSettings {
    private final int loadAdTimeoutSeconds;
    private final int vungleMaxSecondsToWaitForInit;
    private final boolean inTestMode;

    public AppMediationSettings(int loadAdTimeoutSeconds, int vungleMaxSecondsToWaitForInit, boolean inTestMode) {
        this.loadAdTimeoutSeconds = loadAdTimeoutSeconds;
        this.vungleMaxSecondsToWaitForInit = vungleMaxSecondsToWaitForInit;
        this.inTestMode = inTestMode;
    }

    public int getLoadAdTimeoutSeconds() {
        return loadAdTimeoutSeconds;
    }

    public boolean isInTestMode() {
        return inTestMode;
    }

    public int getVungleMaxSecondsToWaitForInit() {
        return vungleMaxSecondsToWaitForInit;
    }
}
