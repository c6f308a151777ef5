/*
 * Holds a simple in-memory driver with cab details and two map positions, plus a static list of
 * sample drivers that init() fills and getAll() returns directly. getRotation turns the move from
 * the previous position to the current one into a bearing for drawing the cab.
 */
package com.dalterio.onthego.entities;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DriverOld {
    String name;
    String cabModel;
    String cabNumber;
    LatLng location;
    LatLng previous_location;

    public String getName() {
        return name;
    }

    public String getCabModel() {
        return cabModel;
    }

    public String getCabNumber() {
        return cabNumber;
    }

    public LatLng getLocation() {
        return location;
    }

    /**
     * Gives the bearing in degrees east of true north from the previous position to the current
     * one, via Location.bearingTo. Both positions must be non-null.
     */
    public float getRotation() {
        return getLocation(previous_location.latitude, previous_location.longitude).
                bearingTo(getLocation(location.latitude, location.longitude));
    }

    public static Location getLocation(double latitude, double longitude) {
        // Builds a bare Location with an empty provider name, which is enough to use Location's
        // geometry methods on plain coordinates.
        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }

    public DriverOld(String name, String cabModel, String cabNumber, LatLng location, LatLng previous_location) {
        this.name = name;
        this.cabModel = cabModel;
        this.cabNumber = cabNumber;
        this.location = location;
        this.previous_location = previous_location;
    }

    //dummy data
    private static List<DriverOld> dummyDrivers = new ArrayList<>();

    public static List<DriverOld> getAll() {
        return dummyDrivers;
    }

    /**
     * Each call appends the five samples again, so calling it twice duplicates every driver in
     * getAll().
     */
    public static void init() {

        dummyDrivers.add(new DriverOld("Raymond", "Tata Indica",
                "GJ02UN0757", new LatLng(53.5564, 9.92819), new LatLng(53.556228, 9.928289)));

        dummyDrivers.add(new DriverOld("Marcus Lind", "Suzuki Swift",
                "MP09SP2204", new LatLng(53.556004, 9.927957), new LatLng(53.5561, 9.928157)));

        dummyDrivers.add(new DriverOld("Greta", "Audi A3",
                "PB09-765", new LatLng(53.5588291, 9.9280986), new LatLng(53.558793, 9.928826)));

        dummyDrivers.add(new DriverOld("Tobias", "Tata Nano",
                "NY03-BYS", new LatLng(53.558613, 9.924432), new LatLng(53.5586502, 9.9232114)));

        dummyDrivers.add(new DriverOld("Karl Brenner", "Honda City",
                "WB0998987", new LatLng(53.555369, 9.926095), new LatLng(53.5554703, 9.9247332)));

    }
}
