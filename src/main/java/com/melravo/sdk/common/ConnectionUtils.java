/*
 * Disconnects a URL connection when it is an HttpURLConnection. Null and other connection types
 * are left alone, and any error is logged instead of thrown.
 */
package com.melravo.sdk.common;

import java.net.HttpURLConnection;
import java.net.URLConnection;

public class ConnectionUtils {
    public static void disconnectQuietly(URLConnection connection) {
        try {
            if (null != connection) {
                if (connection instanceof HttpURLConnection) {
                    final HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    httpConnection.disconnect();
                }
            }
        } catch (Throwable e) {
            Logger.error("error closing", e);
        }
    }

}
