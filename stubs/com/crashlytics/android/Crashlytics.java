/*
 * Stand-in for Crashlytics (not served here): no crash-reporting kit is set up in this build, so
 * getInstance() throws, as the real library does before its kit is started.
 */
package com.crashlytics.android;

public class Crashlytics {
    public final Core core = new Core();

    public static class Core {
        public void logException(Throwable throwable) {
        }

        public void log(String msg) {
        }

        public void setString(String key, String value) {
        }
    }

    public static Crashlytics getInstance() {
        throw new IllegalStateException("Crashlytics must be initialized first");
    }
}
