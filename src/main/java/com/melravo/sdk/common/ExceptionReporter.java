/*
 * A process-wide singleton that records handled exceptions, breadcrumb messages and key/value
 * context. If Crashlytics is reachable at construction, exceptions, logs and values go to it.
 * Otherwise they go to Logger, and log messages are kept in a small in-memory queue. Every
 * reported exception is also sent through EventsSender with its key, thread, message, stack, the
 * custom values and the queued logs, and the queue is emptied afterwards.
 */
package com.melravo.sdk.common;

import com.crashlytics.android.Crashlytics;
import com.melravo.sdk.mediation.EventsSender;
import com.melravo.sdk.mediation.Pam;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ExceptionReporter {
    private static ExceptionReporter instance;

    private Map<String, String> customValues;
    private ConcurrentLinkedQueue<String> recentLogs;

    /**
     * Fixed at construction: it is true only if Crashlytics.getInstance() did not throw.
     */
    private boolean crashlyticsEnabled;

    private ExceptionReporter() {
        this.customValues = new ConcurrentHashMap<>();
        this.recentLogs = new ConcurrentLinkedQueue<>();
        try {
            Crashlytics.getInstance();
            crashlyticsEnabled = true;
        } catch (Throwable t) {
            crashlyticsEnabled = false;
        }
    }

    /**
     * Used only on the non-Crashlytics path, to build the text written to the warning log.
     */
    private String buildReport(Throwable e) {
        StringBuilder sb = new StringBuilder();
        sb.append(new ExceptionFormatter().format(Thread.currentThread().getName(), e));

        if (!customValues.isEmpty()) {
            sb.append("\n");
            sb.append(CollectionUtils.join(customValues));
        }

        if (!recentLogs.isEmpty()) {
            sb.append("\nLogs:");
            sb.append(StringUtils.join(recentLogs.toArray(new String[0]), "\n"));
        }
        return sb.toString();
    }

    public static class ExceptionFormatter {
        String format(String threadName, Throwable ex) {
            // Only one level of cause is unwrapped, so when a direct cause exists the reported
            // frame and message come from it.
            if (ex.getCause() != null) {
                ex = ex.getCause();
            }
            String threadNameFormatted = (threadName == null) ? "" : ("[" + threadName + "]");
            String where = "N/A";
            String className = "N/A";
            int lineNumber = -1;
            String exceptionName = ex.getMessage();
            String stackTraceStr = "";
            StackTraceElement[] stackTraceElements = ex.getStackTrace();
            if (stackTraceElements != null && stackTraceElements.length > 0) {
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                stackTraceStr = errors.toString();

                final StackTraceElement stackTraceElement = findAppStackTraceElement(ex);
                if (stackTraceElement != null) {
                    className = stackTraceElement.getClassName();
                    where = stackTraceElement.getMethodName();
                    lineNumber = stackTraceElement.getLineNumber();
                }
            }
            // Produces for example "Foo::bar#42 boom [main]" followed by the full stack trace.
            // With no stack frames, the class and method stay N/A and the line number is -1.
            return String.format(Locale.ENGLISH, "%s::%s#%d %s %s\n%s", className, where, lineNumber, exceptionName, threadNameFormatted, stackTraceStr);
        }
    }

    private static StackTraceElement findAppStackTraceElement(Throwable ex) {
        try {
            StackTraceElement[] stackTraceElements = ex.getStackTrace();
            if ((stackTraceElements == null) || (stackTraceElements.length == 0)) {
                return null;
            }
            StackTraceElement stackTraceElement;
            // Picks the first frame whose class name starts with the package of Pam. If none
            // matches, the top frame is used, and any error yields a frame named unknown.
            final String ourPackageName = Pam.class.getPackage().getName();
            for (int i = 0; i < stackTraceElements.length; i++) {
                stackTraceElement = stackTraceElements[i];
                if (stackTraceElement.getClassName().startsWith(ourPackageName)) {
                    return stackTraceElement;
                }
            }
            return stackTraceElements[0];
        } catch (Throwable t) {
            return new StackTraceElement("unknown", "unknown", "unknown", 0);
        }
    }

    public static synchronized ExceptionReporter getInstance() {
        if (instance == null) {
            instance = new ExceptionReporter();
        }
        return instance;
    }

    public void reportException(HandledExceptionKeys key, Throwable e) {
        reportException(key, null, e);
    }

    public void reportException(HandledExceptionKeys key, String msg, Throwable e) {
        // A null message falls back to the exception's own message, so e must not be null.
        if (msg == null) {
            msg = e.getMessage();
        }
        if (crashlyticsEnabled) {
            Crashlytics.getInstance().core.logException(e);
        } else {
            Logger.warn("EXCEPTION: " + msg + ": " + buildReport(e));
        }
        String keyName;
        if (key != null) {
            keyName = key.name();
        } else {
            // Without a key, the exception class name identifies the event.
            keyName = e.getClass().getName();
        }
        EventsSender.getInstance().send(new EventsSender.Event("E",
                "exk", keyName,
                "ext", Thread.currentThread().getName(),
                "exmsg", msg,
                "exst", Arrays.toString(e.getStackTrace()),
                "exv", CollectionUtils.join(customValues),
                "exl", CollectionUtils.join(recentLogs)
        ));
        // Emptied after each report, so the next report carries only the logs written since this
        // one.
        recentLogs.clear();
    }

    public void log(String msg) {
        if (msg == null) {
            msg = "null";
        }

        if (crashlyticsEnabled) {
            Crashlytics.getInstance().core.log(msg);
        } else {
            Logger.warn("LOG: " + msg);
            // The queue is trimmed before each add, so it holds at most 26 entries: at 26, one
            // entry is dropped and then one is added.
            if (recentLogs.size() > 25) {
                recentLogs.poll();
            }
            recentLogs.add(SimpleDateFormat.getDateTimeInstance().format(new Date()) + " LOG: " + msg);
        }
    }

    public void setCustomValue(String key, String value) {
        if (crashlyticsEnabled) {
            Crashlytics.getInstance().core.setString(key, value);

        } else {
            Logger.warn("TRACE: " + key + " = " + value);
        }

        // ConcurrentHashMap rejects null values, so null is stored as the text "null". Crashlytics
        // above still receives the original value.
        if (value == null) {
            value = "null";
        }
        customValues.put(key, value);
    }

}
