/*
 * Keeps one static, process-wide list of handlers and passes an action and payload to each in list
 * order on the caller's thread; a handler that throws is logged and dropped.
 */
package com.dalterio.onthego;

import java.util.ArrayList;
import java.util.List;

public class Broadcaster {

    public static final String BROADCAST_NEW_RIDE_REQUEST = "broadcast_new_ride_request";

    public interface BroadcastHandler {
        void onBroadcastReceived(String action, Object object);
    }

    private static List<BroadcastHandler> handlers = new ArrayList<>();

    public static void register(BroadcastHandler handler) {
        if(handler != null) {
            // Null handlers are ignored; adding the same handler twice makes it receive each
            // broadcast twice.
            handlers.add(handler);
        }
    }

    public static void unregister(BroadcastHandler handler) {
        if(handler != null) {
            handlers.remove(handler);
        }
    }

    public static void broadcast(String action, Object object) {
        List<BroadcastHandler> markForRemove = new ArrayList<>();
        for(BroadcastHandler handler : handlers) {
            if(handler != null) {
                try {
                    handler.onBroadcastReceived(action, object);
                } catch (Exception e){
                    e.printStackTrace();
                    markForRemove.add(handler);
                }
            }
        }
        // Removal waits until after the loop because changing the list mid-iteration would throw;
        // removeAll also drops every duplicate entry of a failed handler.
        handlers.removeAll(markForRemove);
    }
}
