// Stand-in for the directions library's AbstractRouting (com.directions.route, version 1.1.0 API).
// Like the library's AsyncTask, execute() calls onRoutingStart at once and hands the result (or the
// failure) to the listener later, on the main looper.
package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class AbstractRouting {

    public enum TravelMode {
        DRIVING
    }

    protected final RoutingListener listener;

    protected AbstractRouting(RoutingListener listener) {
        this.listener = listener;
    }

    /** The routes found; the shortest is reported to the listener by its index. */
    protected abstract ArrayList<Route> findRoutes() throws RouteException;

    public void execute() {
        if (listener != null) listener.onRoutingStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Route> routes;
                try {
                    routes = findRoutes();
                } catch (RouteException e) {
                    if (listener != null) listener.onRoutingFailure(e);
                    return;
                }
                int shortest = 0;
                for (int i = 1; i < routes.size(); i++) {
                    if (routes.get(i).getDistanceValue() < routes.get(shortest).getDistanceValue()) shortest = i;
                }
                if (listener != null) listener.onRoutingSuccess(routes, shortest);
            }
        });
    }
}
