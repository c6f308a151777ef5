/*
 * Exposes the fare settings of a Parse "FareStructure" row as typed getters, along with per-app
 * minimum versions, store links and maintenance flags. One shared current instance is kept in a
 * static field, which stays null until setCurrentFareStructure is called. Missing numeric columns
 * read as 0, missing flags as false and missing text as null.
 */
package com.dalterio.onthego.entities;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("FareStructure")
public class FareStructure extends ParseObject {

    private static FareStructure fareStructure;

    public static FareStructure getCurrentFareStructure() {
        return fareStructure;
    }

    public static void setCurrentFareStructure(FareStructure fare) {
        FareStructure.fareStructure = fare;
    }

    public double getBookingFee() {
        return getDouble("booking_fee");
    }


    public double getChargePerMinute() {
        return getDouble("time_per_minute");
    }


    public double getBaseFare() {
        return getDouble("base_fare");
    }

    public double getChargePerMile() {
        return getDouble("distance_mile");
    }

    public String getCountry() {
        return getString("country");
    }


    public double getLocalTripFlatCharges() {
        return getDouble("flat_rate");
    }

    public String getMinAppDriver() {
        return getString("min_app_driver_android");
    }

    public String getMinAppRider() {
        return getString("min_app_rider_android");
    }

    public String getAppLinkDriver() {
        return getString("app_link_driver_android");
    }

    public String getAppLinkRider() {
        return getString("app_link_rider_android");
    }


    public boolean getIsRiderAppMaintenance() {
        return getBoolean("is_maintenance_rider_android");
    }


    public boolean getIsDriverAppMaintenance() {
        return getBoolean("is_maintenance_driver_android");
    }

    public int getMaxFreeDriverWaitingSeconds() {
        return getInt("max_free_driver_waiting_seconds");
    }


    /**
     * Returns a fixed 3 and does not read any column of the stored row.
     */
    public double getRideCancellationChargeAfterFreeTime() {
        return 3;
    }
}
