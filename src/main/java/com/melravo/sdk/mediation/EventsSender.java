/*
 * Queues each event on one daemon thread that posts it as JSON to baseUrl + "/events". The event's
 * type and key/value pairs are sent together with fields read from Pam's static state at post
 * time: app key, user id, callback data and custom properties. Any failure is logged and ends that
 * event only; the thread then goes on to the next one.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.BuildInfo;
import com.melravo.sdk.common.AdvertisingIdProvider;
import com.melravo.sdk.common.ConnectionUtils;
import com.melravo.sdk.common.Logger;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts events to the mediation server's /events, one at a time and in order, off the main thread.
 * An event sent before Pam.init, or one whose post fails, is logged and dropped.
 */
public class EventsSender {
    /**
     * One shared instance owns the one executor, so events from everywhere go through a single
     * queue.
     */
    private static final EventsSender instance = new EventsSender();

    public static class Event {
        final String type;
        final String[] keyValuePairs;

        public Event(String type, String... keyValuePairs) {
            this.type = type;
            this.keyValuePairs = keyValuePairs;
        }
    }

    /**
     * A single worker thread posts events one at a time in the order they were sent. Making it a
     * daemon lets the process exit while events are still queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PamEvents");
        thread.setDaemon(true);
        return thread;
    });

    public static EventsSender getInstance() {
        return instance;
    }

    /**
     * Returns at once. The event's fields are read only when the worker reaches it.
     */
    public void send(final Event event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        });
    }

    private void post(Event event) {
        HttpURLConnection connection = null;
        try {
            // The check happens at post time, so an event queued just before Pam.init but posted
            // after baseUrl was set still goes out.
            if (Pam.baseUrl == null) {
                Logger.warn("Pam is not initialized, event dropped: " + event.type);
                return;
            }
            JSONObject json = new JSONObject();
            json.put("type", event.type);
            json.put("appKey", Pam.appKey);
            json.put("sdkVersion", BuildInfo.getBuildNumber());
            json.put("advertisingId", AdvertisingIdProvider.awaitAdvertisingId());
            json.put("userId", Pam.externalUserId);
            json.put("serverCallbackData", Pam.serverCallbackData);
            // JSONObject copies the map's entries as they are now. A property set after send but
            // before the post is therefore included.
            json.put("customProperties", new JSONObject(Pam.customProperties));
            // The varargs are read in pairs as key, then value. ("nw", "al", "x") puts nw=al and
            // drops the unpaired "x". Because pairs are put after the common fields, a pair can
            // replace a field such as "type".
            for (int i = 0; i + 1 < event.keyValuePairs.length; i += 2) {
                json.put(event.keyValuePairs[i], event.keyValuePairs[i + 1]);
            }
            connection = (HttpURLConnection) new URL(Pam.baseUrl + "/events").openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits for the answer. A status of 300 or more
            // is logged and is not retried.
            int code = connection.getResponseCode();
            if (code >= 300) {
                Logger.warn("event " + event.type + " refused: " + code);
            }
        } catch (Throwable e) {
            // Catching Throwable keeps the worker thread alive, so one failing post doesn't stop
            // later events.
            Logger.warn("event " + event.type + " dropped", e);
        } finally {
            ConnectionUtils.disconnectQuietly(connection);
        }
    }
}
