/*
 * Talks to the Parse Server REST API over plain HttpURLConnection, using the server URL, app id
 * and master key of the first app in stubs/server/config.json. call is the single transport: it
 * sends an optional JSON body and returns the parsed answer when the status is below 400. Any
 * other status makes it throw IllegalStateException carrying the response text. create, update,
 * find, deleteAll, row and gatewayPays only build paths and bodies on top of call. Sending the
 * master key means these requests are not limited by class or object permissions.
 */
package com.dalterio.onthego;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** What a test does on the stand-in backend itself (master key), as an admin of the service would. */
public final class Backend {

    /**
     * Loaded once and cached for the whole test JVM, so edits to the file during a run are not
     * seen.
     */
    private static JSONObject settings;

    private static JSONObject settings() throws Exception {
        // The path is relative, so tests have to run with the module root as working directory.
        if (settings == null)
            settings = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/config.json")),
                    StandardCharsets.UTF_8)).getJSONArray("apps").getJSONObject(0);
        return settings;
    }

    public static JSONObject call(String method, String path, JSONObject body) throws Exception {
        // settings() is called once per header, but it reads the file only on its first call.
        HttpURLConnection connection = (HttpURLConnection) new URL(settings().getString("serverURL") + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", settings().getString("appId"));
        connection.setRequestProperty("X-Parse-Master-Key", settings().getString("masterKey"));
        connection.setRequestProperty("Content-Type", "application/json");
        // Only requests that carry a body switch to output; the GET and DELETE calls pass null.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on an error status, so the text of a 4xx or
        // 5xx answer must come from getErrorStream.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) throw new IllegalStateException(method + " " + path + ": " + text);
            // Every successful answer is parsed as a JSON object; find takes its array from the
            // results key.
            return new JSONObject(text);
        }
    }

    public static String create(String className, JSONObject fields) throws Exception {
        // The id the server gave the new row.
        return call("POST", "/classes/" + className, fields).getString("objectId");
    }

    public static void update(String className, String id, JSONObject fields) throws Exception {
        call("PUT", "/classes/" + className + "/" + id, fields);
    }

    public static JSONArray find(String className, JSONObject where) throws Exception {
        // Sorted newest first, so index 0 of the results is the latest match; the where object is
        // URL-encoded as the query constraint.
        return call("GET", "/classes/" + className + "?order=-createdAt&where="
                + URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
    }

    /** Switches the payment-gateway stand-in between paying and declining (master-key-only setting). */
    public static void gatewayPays(boolean pays) throws Exception {
        // Turning it on sets gatewayPays to true and marks it master-key-only; turning it off
        // sends a Delete op, which removes the parameter instead of setting it to false.
        call("PUT", "/config", pays
                ? new JSONObject("{\"params\":{\"gatewayPays\":true},\"masterKeyOnly\":{\"gatewayPays\":true}}")
                : new JSONObject("{\"params\":{\"gatewayPays\":{\"__op\":\"Delete\"}}}"));
    }

    /** The newest row of the class whose key has the value (for waiting on it: no checked exception). */
    public static JSONObject row(String className, String key, String value) {
        try {
            // With no matching row, getJSONObject(0) throws, and that surfaces as an
            // AssertionError.
            return find(className, new JSONObject().put(key, value)).getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void deleteAll(String className, JSONObject where) throws Exception {
        // One DELETE per row found, so only the rows that find returns are removed.
        JSONArray rows = find(className, where);
        for (int i = 0; i < rows.length(); i++)
            call("DELETE", "/classes/" + className + "/" + rows.getJSONObject(i).getString("objectId"), null);
    }
}
