/*
 * Requests driving routes, with alternatives, between two points through the directions library
 * and relays its callbacks to the app's own RoutingListener. init stores the key that each later
 * findRoute call puts into its request, so a call made before init sends an empty key. The
 * SimpleLatLng overload converts both points and delegates to the LatLng overload.
 */
package com.dalterio.onthego.utils;

import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.google.android.gms.maps.model.LatLng;
import com.dalterio.onthego.entities.SimpleLatLng;

import java.util.ArrayList;

public class RoutingHelper {

    private static String API_KEY = "";

    public static void init(String apiKey) {
        API_KEY = apiKey;
    }

    public static void findRoute(SimpleLatLng source, SimpleLatLng destination, RoutingListener listener) {
        findRoute(source.toLatLng(), destination.toLatLng(), listener);
    }

    /**
     * Each call builds and executes a new Routing request, and the four library callbacks map one
     * to one onto RoutingListener methods.
     */
    public static void findRoute(LatLng sourcePosition, LatLng destinationPosition, RoutingListener routingListener) {
        Routing routing = new Routing.Builder()
                .travelMode(AbstractRouting.TravelMode.DRIVING)
                .key(API_KEY)
                .alternativeRoutes(true)
                .withListener(new com.directions.route.RoutingListener() {
                    @Override
                    public void onRoutingStart() {
                        routingListener.onSearchStarted();
                    }

                    @Override
                    public void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex) {
                        // The library's shortest-route index is dropped, so listeners get only the
                        // list of routes.
                        routingListener.onSearchCompleted(routes);
                    }

                    @Override
                    public void onRoutingFailure(RouteException e) {
                        routingListener.onSearchFailed(e);
                    }

                    @Override
                    public void onRoutingCancelled() {
                        routingListener.onSearchCancelled();
                    }
                })
                .waypoints(sourcePosition, destinationPosition)
                .build();
        routing.execute();
    }


    public interface RoutingListener {
        void onSearchStarted();
        void onSearchCompleted(ArrayList<Route> route);
        void onSearchFailed(Exception e);
        void onSearchCancelled();
    }
}
