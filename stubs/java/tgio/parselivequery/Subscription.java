// Stand-in for ParseLiveQuery's Subscription (tgio.parselivequery): one subscribed query; its event
// listeners ("create", "update", "enter", "leave", "delete") are called on the main looper.
package tgio.parselivequery;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tgio.parselivequery.interfaces.OnListener;

public class Subscription {
    private final int requestId;
    private final Map<String, List<OnListener>> listeners = new HashMap<>();

    Subscription(JSONObject query) {
        requestId = LiveQueryClient.subscribe(this, query);
    }

    public synchronized void on(String op, OnListener listener) {
        List<OnListener> forOp = listeners.get(op);
        if (forOp == null) listeners.put(op, forOp = new ArrayList<>());
        forOp.add(listener);
    }

    public void unsubscribe() {
        LiveQueryClient.unsubscribe(requestId);
    }

    synchronized void dispatch(String op, final JSONObject message) {
        List<OnListener> forOp = listeners.get(op);
        if (forOp == null) return;
        for (final OnListener listener : new ArrayList<>(forOp)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.on(message);
                }
            });
        }
    }
}
