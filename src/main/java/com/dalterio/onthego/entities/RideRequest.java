/*
 * Carries a rider's ride request as a serializable record mapped by Firebase. The Ride constructor
 * later copies its rider, place, route, charge and payment fields. The full constructor flattens
 * the pickup and drop SimpleLocations into titles, city codes and coordinates, and records the
 * rider's name, contact, picture URL and rating at that moment. The no-argument constructor leaves
 * every field at its default so the record can be deserialized.
 */
package com.dalterio.onthego.entities;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.List;

@IgnoreExtraProperties
public class RideRequest implements Serializable {
    /**
     * rider_platform defaults to "android", and neither constructor changes it.
     */
    public String rider_name, rider_obj_id, rider_platform = "android", rider_dp_url, rider_contact;
    public String objectId;
    public int ride_type;
    public int cab_type;
    public List<SimpleLatLng> route;
    public List<Integer> genders;
    public SimpleLocation pickup, drop;
    public String pickup_code, pickup_title, drop_title, drop_code;
    public double pickup_lat, pickup_long, drop_lat, drop_long;
    public double rider_rating;
    public RideCharge rideCharge;
    public String ride_firebase_id;
    public String paymentMethodToken;
    public String transactionId;
    /**
     * Neither constructor sets isSandBoxRequest, status or the driver fields, so they keep their
     * defaults until assigned.
     */
    public boolean isSandBoxRequest = false;
    public Status status;
    public String driver_name;
    public String driver_obj_id;
    public String driver_dp_url;
    public String cab_dp;
    public boolean needEco = false;
    public boolean isTwoWayRide = false;

    public RideRequest() {

    }

    /**
     * pickup and drop must be non-null and have coordinates, because both are dereferenced.
     * rider_rating comes from Rider.getTotalRating, which is 5 for a rider with no ratings. The
     * isTwoWayDrip argument fills isTwoWayRide.
     */
    public RideRequest(final Rider rider, final SimpleLocation pickup, final SimpleLocation drop, final int ride_type, final int cabType,
                       final List<SimpleLatLng> route, final List<Integer> genders, final RideCharge rideCharge, final String transactionId, final String paymentMethodToken,
                       final boolean needEco, final boolean isTwoWayDrip) {
        this.rider_name = rider.getName();
        this.rider_obj_id = rider.getObjectId();
        this.rider_dp_url = rider.getDPUrl();
        this.rider_contact = rider.getContact();
        this.ride_type = ride_type;
        this.cab_type = cabType;
        this.route = route;
        this.genders = genders;
        this.pickup = pickup;
        this.drop = drop;
        this.pickup_title = pickup.getAddress();
        this.pickup_code = pickup.getCityCode();
        this.drop_title = drop.getAddress();
        this.drop_code = drop.getCityCode();
        this.pickup_lat = pickup.getLatLng().latitude;
        this.pickup_long = pickup.getLatLng().longitude;
        this.drop_lat = drop.getLatLng().latitude;
        this.drop_long = drop.getLatLng().longitude;
        this.rider_rating = rider.getTotalRating();
        this.rideCharge = rideCharge;
        this.paymentMethodToken = paymentMethodToken;
        this.transactionId = transactionId;
        this.needEco = needEco;
        this.isTwoWayRide = isTwoWayDrip;
    }

    public enum Status {
        IN_PROGRESS,
        ACCEPTED,
        REJECTED
    }
}
