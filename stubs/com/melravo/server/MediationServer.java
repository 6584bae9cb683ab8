/*
 * Stand-in for the mediation server (ConsentPreferences.getBaseUrl), on the JDK's HTTP server, on a
 * loopback port. GET /config?appKey=K answers K's config from a JSON data file (stubs/mediation-config.json:
 * each app key's "config" and the "maxAgeSeconds" it may be cached for), with an ETag, and 304 when
 * If-None-Match matches it. POST /events takes one event as JSON, prints it as one line and keeps it.
 */
package com.melravo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediationServer {
    private final HttpServer server;
    private final JSONObject apps;
    /**
     * Each config request as "appKey status", e.g. "example 304".
     */
    public final List<String> configRequests = new CopyOnWriteArrayList<>();
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();

    /**
     * Starts serving the data file on a free loopback port (or the one given).
     */
    public MediationServer(File dataFile, int port) throws Exception {
        apps = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", this::config);
        server.createContext("/events", this::event);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void config(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String appKey = query != null && query.startsWith("appKey=") ? query.substring("appKey=".length()) : "";
        JSONObject app = apps.optJSONObject(appKey);
        if (app == null) {
            answer(exchange, appKey, 404, "");
            return;
        }
        String body = String.valueOf(app.optJSONObject("config"));
        String etag = "\"" + Integer.toHexString(body.hashCode()) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Cache-Control", "max-age=" + app.optInt("maxAgeSeconds", 3600));
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            answer(exchange, appKey, 304, null);
        } else {
            answer(exchange, appKey, 200, body);
        }
    }

    private void answer(HttpExchange exchange, String appKey, int status, String body) throws IOException {
        configRequests.add(appKey + " " + status);
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void event(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject event = new JSONObject(body);
            System.out.println("mediation server got event: " + event);
            events.add(event);
            exchange.sendResponseHeaders(204, -1);
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * For a run by hand: MediationServer [dataFile] [port].
     */
    public static void main(String[] args) throws Exception {
        MediationServer server = new MediationServer(new File(args.length > 0 ? args[0] : "stubs/mediation-config.json"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("mediation server on " + server.getUrl());
    }
}
