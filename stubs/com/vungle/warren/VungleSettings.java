/*
 * Stand-in for the Vungle SDK (not served here): a network that fills every request. Each answer
 * comes later on the main thread, never inside the call that asked.
 */
package com.vungle.warren;

public class VungleSettings {
    public static class Builder {
        public VungleSettings build() {
            return new VungleSettings();
        }
    }
}
