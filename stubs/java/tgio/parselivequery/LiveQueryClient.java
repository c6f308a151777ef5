// Stand-in for ParseLiveQuery's LiveQueryClient (tgio.parselivequery): speaks Parse's LiveQuery
// protocol over an OkHttp WebSocket. On open it sends "connect" with the application id; subscribe
// and unsubscribe messages wait until the server answers "connected"; event messages are handed to
// the Subscription with their requestId.
package tgio.parselivequery;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class LiveQueryClient {
    private static final String TAG = "LiveQueryClient";

    private static String url;
    private static String applicationId;
    private static boolean debug;
    private static WebSocket socket;
    private static boolean connected;
    private static int lastRequestId;
    private static final Map<Integer, Subscription> subscriptions = new HashMap<>();
    private static final List<String> pending = new ArrayList<>();

    public static synchronized void init(String url, String applicationId, boolean debug) {
        LiveQueryClient.url = url;
        LiveQueryClient.applicationId = applicationId;
        LiveQueryClient.debug = debug;
    }

    public static synchronized void connect() {
        if (socket != null) return;
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                JSONObject message = new JSONObject();
                try {
                    message.put("op", "connect");
                    message.put("applicationId", applicationId);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                log("send " + message);
                webSocket.send(message.toString());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                log("received " + text);
                handleMessage(text);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                log("closed " + code + " " + reason);
                dropSocket(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.e(TAG, "LiveQuery connection failed", t);
                dropSocket(webSocket);
            }
        });
    }

    static synchronized int subscribe(Subscription subscription, JSONObject query) {
        int requestId = ++lastRequestId;
        subscriptions.put(requestId, subscription);
        JSONObject message = new JSONObject();
        try {
            message.put("op", "subscribe");
            message.put("requestId", requestId);
            message.put("query", query);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(message.toString());
        return requestId;
    }

    static synchronized void unsubscribe(int requestId) {
        if (subscriptions.remove(requestId) == null) return;
        JSONObject message = new JSONObject();
        try {
            message.put("op", "unsubscribe");
            message.put("requestId", requestId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(message.toString());
    }

    private static void send(String message) {
        if (connected) {
            log("send " + message);
            socket.send(message);
        } else {
            pending.add(message);
        }
    }

    private static void handleMessage(String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable LiveQuery message: " + text, e);
            return;
        }
        String op = message.optString("op");
        if ("connected".equals(op)) {
            synchronized (LiveQueryClient.class) {
                connected = true;
                for (String waiting : pending) send(waiting);
                pending.clear();
            }
        } else if ("error".equals(op)) {
            Log.e(TAG, "LiveQuery error: " + text);
        } else if (message.has("requestId")) {
            Subscription subscription;
            synchronized (LiveQueryClient.class) {
                subscription = subscriptions.get(message.optInt("requestId"));
            }
            if (subscription != null) subscription.dispatch(op, message);
        }
    }

    private static synchronized void dropSocket(WebSocket webSocket) {
        if (socket == webSocket) {
            socket = null;
            connected = false;
        }
    }

    private static void log(String message) {
        if (debug) Log.d(TAG, message);
    }
}
