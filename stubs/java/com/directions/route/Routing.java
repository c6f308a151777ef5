// Stand-in for the directions library's Routing and Routing.Builder (com.directions.route, version
// 1.1.0 API). Its directions server can't be had, so the route is computed here: points along the
// great circle through the waypoints, the length by the haversine formula, the time at a set driving
// speed. With alternative routes asked for (and no intermediate waypoints) a second, longer route
// goes through a point set off to the side of the midpoint.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Routing extends AbstractRouting {

    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final double SPEED_M_PER_S = 40 / 3.6;
    private static final int POINTS_PER_LEG = 32;
    /** How far the alternative's via point lies from the midpoint, as a share of the direct length. */
    private static final double DETOUR_SHARE = 0.15;

    private final List<LatLng> waypoints;
    private final boolean alternativeRoutes;
    private final String key;

    private Routing(Builder builder) {
        super(builder.listener);
        waypoints = builder.waypoints;
        alternativeRoutes = builder.alternativeRoutes;
        key = builder.key;
    }

    @Override
    protected ArrayList<Route> findRoutes() throws RouteException {
        if (key == null || key.isEmpty()) {
            // What the directions server answers to a request without a key.
            throw new RouteException("REQUEST_DENIED: the request has no API key");
        }
        ArrayList<Route> routes = new ArrayList<>();
        Route direct = makeRoute("Direct route", waypoints);
        routes.add(direct);
        if (alternativeRoutes && waypoints.size() == 2 && direct.getDistanceValue() > 0) {
            LatLng from = waypoints.get(0), to = waypoints.get(1);
            LatLng middle = direct.getPoints().get(direct.getPoints().size() / 2);
            LatLng via = offset(middle, bearing(from, to) + 90, DETOUR_SHARE * direct.getDistanceValue());
            routes.add(makeRoute("Alternative route", Arrays.asList(from, via, to)));
        }
        return routes;
    }

    private static Route makeRoute(String name, List<LatLng> stops) {
        List<LatLng> points = new ArrayList<>();
        points.add(stops.get(0));
        for (int i = 1; i < stops.size(); i++) {
            interpolate(stops.get(i - 1), stops.get(i), points);
        }
        double metres = 0;
        LatLngBounds.Builder bounds = LatLngBounds.builder().include(points.get(0));
        for (int i = 1; i < points.size(); i++) {
            metres += haversine(points.get(i - 1), points.get(i));
            bounds.include(points.get(i));
        }
        Route route = new Route();
        route.addPoints(points);
        route.name = name;
        route.distanceValue = (int) Math.round(metres);
        route.distanceText = distanceText(route.distanceValue);
        route.durationValue = (int) Math.round(metres / SPEED_M_PER_S);
        route.durationText = durationText(route.durationValue);
        route.warning = "";
        route.latLgnBounds = bounds.build();
        return route;
    }

    /** Adds the points after a along the great circle to b, b included. */
    private static void interpolate(LatLng a, LatLng b, List<LatLng> points) {
        double[] p = vector(a), q = vector(b);
        double angle = Math.acos(Math.max(-1, Math.min(1, p[0] * q[0] + p[1] * q[1] + p[2] * q[2])));
        if (angle < 1e-9) {
            points.add(b);
            return;
        }
        for (int i = 1; i < POINTS_PER_LEG; i++) {
            double t = (double) i / POINTS_PER_LEG;
            double wa = Math.sin((1 - t) * angle) / Math.sin(angle), wb = Math.sin(t * angle) / Math.sin(angle);
            double x = wa * p[0] + wb * q[0], y = wa * p[1] + wb * q[1], z = wa * p[2] + wb * q[2];
            points.add(new LatLng(Math.toDegrees(Math.atan2(z, Math.hypot(x, y))), Math.toDegrees(Math.atan2(y, x))));
        }
        points.add(b);
    }

    private static double[] vector(LatLng point) {
        double lat = Math.toRadians(point.latitude), lng = Math.toRadians(point.longitude);
        return new double[]{Math.cos(lat) * Math.cos(lng), Math.cos(lat) * Math.sin(lng), Math.sin(lat)};
    }

    private static double haversine(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Initial bearing from a to b, in degrees. */
    private static double bearing(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        return Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
    }

    /** The point the given distance away from start along the given bearing. */
    private static LatLng offset(LatLng start, double bearingDegrees, double metres) {
        double d = metres / EARTH_RADIUS_M, brg = Math.toRadians(bearingDegrees);
        double lat1 = Math.toRadians(start.latitude), lng1 = Math.toRadians(start.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(brg));
        double lng2 = lng1 + Math.atan2(Math.sin(brg) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }

    /** In the directions server's style: "850 m", "12.3 km", "123 km". */
    private static String distanceText(int metres) {
        if (metres < 1000) return metres + " m";
        if (metres < 100000) return String.format(Locale.US, "%.1f km", metres / 1000.0);
        return Math.round(metres / 1000.0) + " km";
    }

    /** In the directions server's style: "1 min", "15 mins", "1 hour 5 mins". */
    private static String durationText(int seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long hours = minutes / 60;
        minutes %= 60;
        String text = minutes == 1 ? "1 min" : minutes + " mins";
        if (hours == 0) return text;
        return (hours == 1 ? "1 hour" : hours + " hours") + (minutes == 0 ? "" : " " + text);
    }

    public static class Builder {
        private boolean alternativeRoutes;
        private List<LatLng> waypoints = new ArrayList<>();
        private String key;
        private RoutingListener listener;

        /** Driving is the only mode the app asks for, and the one the set speed is for. */
        public Builder travelMode(TravelMode travelMode) {
            return this;
        }

        public Builder alternativeRoutes(boolean alternativeRoutes) {
            this.alternativeRoutes = alternativeRoutes;
            return this;
        }

        public Builder waypoints(LatLng... points) {
            waypoints = new ArrayList<>(Arrays.asList(points));
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Routing build() {
            if (waypoints.size() < 2) {
                throw new IllegalArgumentException("Must supply at least two waypoints to route between.");
            }
            return new Routing(this);
        }
    }
}
