/*
 * Operations of a map owner: receiving the GoogleMap, drawing or clearing a route between two
 * locations, recentering, padding, and handling marker and info-window clicks.
 */
package com.dalterio.onthego.interfaces;

import android.graphics.Rect;

import com.directions.route.Route;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dalterio.onthego.entities.SimpleLocation;

public interface MapHandler {

    void onMapReady(GoogleMap googleMap);

    void drawRouteOnMap(SimpleLocation pickup, SimpleLocation destination, Route r, boolean showPoints);

    void onClearMapRequested();

    void onClearMapRouteRequested();

    void recenterMap();

    void setMapPadding(Rect r);

    boolean onMarkerClick(Marker marker);

    void onInfoWindowClick(Marker marker);
}
