/*
 * Static facade that holds one toll engine and forwards estimate requests to it; init must run
 * first, because the engine field stays null until then.
 */
package com.dalterio.onthego.apiengines.tolls;

import android.content.Context;

import com.dalterio.onthego.entities.SimpleLatLng;

import java.util.List;

public class TollUtils {

    private static TollEngine engine;

    public static void init(String tsKey){
        engine = new TollsmartTollEngine(tsKey);
    }

    public static void getTollEstimation(Context context, final String email, SimpleLatLng origin, SimpleLatLng destination, List<SimpleLatLng> toRoutePoints, final TollCallListener listener) {
        engine.getTollEstimation(context, email, origin, destination, toRoutePoints, listener);
    }

    /**
     * Callbacks a toll engine uses to report a toll value, a failure message or a connection
     * problem.
     */
    public interface TollCallListener {
        void onTollReceived(double tollValue);

        void onTaskFailed(String message);

        void onConnectionError();
    }
}
