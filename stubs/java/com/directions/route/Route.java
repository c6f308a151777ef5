// Stand-in for the directions library's Route (com.directions.route, version 1.1.0 API): one route,
// as computed by Routing (its points, length in metres, time in seconds, their texts and bounds), or
// built by the app from stored points with addPoints.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class Route {
    private final List<LatLng> points = new ArrayList<>();
    String name;
    int distanceValue, durationValue;
    String distanceText, durationText;
    String warning;
    LatLngBounds latLgnBounds;

    public Route() {
    }

    public void addPoints(List<LatLng> points) {
        this.points.addAll(points);
    }

    public String getName() {
        return name;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getDistanceValue() {
        return distanceValue;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public int getDurationValue() {
        return durationValue;
    }

    public String getDurationText() {
        return durationText;
    }

    public String getWarning() {
        return warning;
    }

    public LatLngBounds getLatLgnBounds() {
        return latLgnBounds;
    }
}
