/*
 * Serializable latitude/longitude pair that copies from and converts back to the Maps LatLng type,
 * and compares by exact coordinate values.
 */
package com.dalterio.onthego.entities;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class SimpleLatLng implements Serializable {
    public double latitude;
    public double longitude;

    public SimpleLatLng() {
    }
    public SimpleLatLng(LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
    }
    public SimpleLatLng(SimpleLatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
    }

    public SimpleLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Produces bracketed text such as [12.5,-3.25], using Java's default double formatting for
     * each value.
     */
    public String encodeToString() {
        return "[" + latitude + "," + longitude + "]";
    }

    /**
     * Compares both coordinates with exact ==; a null or non-SimpleLatLng argument throws inside
     * the try, and the fallback to Object identity then returns false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            SimpleLatLng latLng = (SimpleLatLng)obj;
            return (this.latitude == latLng.latitude && this.longitude == latLng.longitude);
        } catch (Exception ex) {
            return super.equals(obj);
        }
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
