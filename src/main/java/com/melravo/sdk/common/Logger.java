/*
 * A static wrapper over android.util.Log that uses one shared tag. Each line is prefixed with the
 * thread name and the calling class and method, found by walking a stack trace captured through a
 * reflected getStackTrace. Warnings and errors are always written, while API and callback lines
 * pass through logInternal and appear only while enabled is true.
 */
package com.melravo.sdk.common;

import android.util.Log;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;

public class Logger {
    private static String tag = "PamSDK";
    /**
     * Starts from ServerOverride.isLoggingEnabled() and can be changed through setEnabled. It
     * gates only logInternal.
     */
    private static boolean enabled = ServerOverride.isLoggingEnabled();
    private static boolean traceEnabled = ServerOverride.isLoggingEnabled();

    private static Method getStackTraceMethod;
    static {
        try {
            getStackTraceMethod = Throwable.class.getDeclaredMethod("getStackTrace");
            getStackTraceMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initialize() {

    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;

    }

    private static String getLogPrefix() {
        return "[" + Thread.currentThread().getName() + "] " + getCallerName() + " ";
    }

    public static void logCallback(String action, String... extras) {
        logInternal("CALLBACK", action, extras);
    }

    public static void warn(String msg) {
        warn(msg, null);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logApi(String action, String... extras) {
        logInternal("API", action, extras);
    }


    public static void warn(String msg, @Nullable Throwable t) {
        Log.w(tag, getLogPrefix() + msg, t);
    }

    private static void logInternal(String type, String operation, String... extras) {
        if (!enabled) {
            return;
        }
        StringBuilder sb = new StringBuilder(type);
        sb.append(": ");
        sb.append(operation);
        if (extras != null && extras.length > 0) {
            sb.append(":");
            // Extras are read as key/value pairs, so ("id", "7", "ok", "true") appends ": id=7
            // ok=true". With no extras, "()" is appended instead.
            for (int i = 0; i < extras.length; i += 2) {
                sb.append(" ");
                sb.append(extras[i]);
                sb.append("=");
                sb.append(extras[i + 1]);
            }
        } else {
            sb.append("()");
        }
        Log.d(tag, getLogPrefix() + sb);
    }


    private static final String loggerClassName = Logger.class.getName();

    public static String getCallerName() {
        try {
            final StackTraceElement[] stackTrace = (StackTraceElement[]) getStackTraceMethod.invoke(new Throwable());
            final int callerSize = stackTrace.length;
            // Frames 0 to 2 are getCallerName, getLogPrefix and the Logger method that built the
            // prefix, so the search starts at 3 and skips any further Logger frames. For
            // warn(msg), frame 3 is warn(String), so the caller at frame 4 is returned as
            // "SimpleName->method".
            for (int i = 3; i < callerSize; i++) {
                StackTraceElement stackTraceElement = stackTrace[i];
                final String className = stackTraceElement.getClassName();
                if (!className.equals(loggerClassName)) {
                    String simpleCallerClassName = className.substring(className.lastIndexOf('.') + 1);
                    return simpleCallerClassName + "->" + stackTraceElement.getMethodName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No caller is named when no non-Logger frame is found or when reflection fails.
        return "";
    }

    public static void setTag(String customTag) {
        tag = customTag;
    }

    public static void error(String msg) {
        error(msg, null);
    }

    public static void error(String msg, @Nullable Throwable t) {
        Log.e(tag, getLogPrefix() + msg, t);
    }
}
