/*
 * Holds one ride as a plain serializable record with public fields, and Firebase mapping ignores
 * unknown keys. The record is filled in one of two ways. The three-argument constructor copies a
 * RideRequest and the matched Driver into a newly booked ride. createFromParseObject rebuilds the
 * record from a stored Parse ride row and its rider and driver pointers. In memory the status is a
 * RideStatus value, and in storage it is a small integer. getStatusFromInt and getRideStatusInt
 * convert between the two, and the getRideStatusString overloads turn either form into localized
 * text.
 */
package com.dalterio.onthego.entities;

import android.content.Context;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.Gson;
import com.parse.ParseObject;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@IgnoreExtraProperties
public class Ride implements Serializable {
    public final static String CLASS_NAME = "Ride";
    /**
     * Set only by createFromParseObject; rides built by the request constructor are identified by
     * ride_firebase_id instead.
     */
    public String parse_object_id;
    public String rider_name;
    public int ride_type;
    public int cab_type;
    /**
     * rider_platform is copied as-is from the request, where it defaults to "android".
     */
    public String rider_obj_id, rider_platform, rider_dp_url, rider_contact;
    public List<SimpleLatLng> route;
    public SimpleLocation pickup, drop;
    public String driver_name, driver_obj_id, driver_dp_url, driver_contact, braintreeMerchantId;
    public String pickup_code, pickup_title, drop_title, drop_code;
    /**
     * Flat coordinate copies. createFromParseObject fills only the drop pair, and only when
     * drop_location exists, so the pickup pair stays 0 there. driver_lat and driver_long hold the
     * driver's position when the ride was created.
     */
    public double pickup_lat, pickup_long, drop_lat, drop_long, driver_lat, driver_long;
    public RideStatus status;
    /**
     * Every timestamp here is epoch milliseconds from Date.getTime. A timestamp the building path
     * never sets stays 0.
     */
    public long ride_start_date_time, ride_end_date_time, driver_waiting_pickup_since, driver_waiting_time, ride_creation_date_time;
    public boolean isCabEco, isTwoWayRide;
    public double rating_overall_rider;
    public double rating_overall_driver;
    public String driver_car_model;
    public String cab_dp;
    public double rider_rating;
    public String transactionId;
    public RideCharge ride_charge;
    public String paymentMethodToken;
    public double paidAmount = 0d;
    public String rideOTP;
    public double driver_rating;
    public String payment_method, payment_method_txt;
    public String ride_firebase_id;
    /**
     * Points read in list order by getRidePath. Neither builder fills this list.
     */
    public List<SimpleLatLng> riderLocations;

    public String masked_number;

    public Ride() {

    }

    /**
     * Builds a fresh booking from a rider's request and the chosen driver. It copies the rider,
     * place, route, charge and payment fields from the request and the identity, contact and
     * position fields from the driver, then stamps status, creation time and a one-time code.
     */
    public Ride(String firebaseRideID, RideRequest request, Driver nearestDriver) {
        this.ride_firebase_id = firebaseRideID;
        this.rider_name = request.rider_name;
        this.ride_type = request.ride_type;
        this.cab_type = request.cab_type;
        this.rider_obj_id = request.rider_obj_id;
        this.rider_platform = request.rider_platform;
        this.rider_dp_url = request.rider_dp_url;
        this.rider_contact = request.rider_contact;
        this.route = request.route;
        this.pickup = request.pickup;
        this.drop = request.drop;
        this.driver_name = nearestDriver.getName();
        this.driver_obj_id = nearestDriver.getObjectId();
        // driver_dp_url is left null unless the driver has a dp file.
        if (nearestDriver.getDp() != null) {
            this.driver_dp_url = nearestDriver.getDPUrl();
        }
        this.driver_contact = nearestDriver.getContact();
        this.braintreeMerchantId = nearestDriver.getBraintreeMerchantId();
        this.pickup_code = request.pickup_code;
        this.pickup_title = request.pickup_title;
        this.drop_title = request.drop_title;
        this.drop_code = request.drop_code;
        this.pickup_lat = request.pickup_lat;
        this.pickup_long = request.pickup_long;
        this.drop_lat = request.drop_lat;
        this.drop_long = request.drop_long;
        // The driver's last location must be set, because its coordinates are read directly here
        // and a null location would throw.
        this.driver_lat = nearestDriver.getLastLocation().getLatitude();
        this.driver_long = nearestDriver.getLastLocation().getLongitude();
        // Every new ride starts at RIDE_BOOKED, which is stored as code 0.
        this.status = RideStatus.RIDE_BOOKED;

        this.ride_creation_date_time = new Date().getTime();
        this.driver_car_model = nearestDriver.getCarModel();
        this.cab_dp = request.cab_dp;
        this.rider_rating = request.rider_rating;
        this.transactionId = request.transactionId;

        this.driver_rating = nearestDriver.getTotalRating();

        // A new code from Helper.getRandomResetCode is drawn for each ride constructed.
        this.rideOTP = Helper.getRandomResetCode();
        this.paymentMethodToken = request.paymentMethodToken;
        // The reference is assigned, not duplicated, so this ride and the request share the same
        // RideCharge object and changes to one show in the other.
        this.ride_charge = request.rideCharge;
        this.isCabEco = request.needEco;
        this.isTwoWayRide = request.isTwoWayRide;
    }

    /**
     * Maps stored integer codes to statuses. The codes are not enum ordinals: RIDE_CANCELED is
     * ordinal 5 but code 10. Code 0, 9, negative numbers and any other unlisted value all give
     * RIDE_BOOKED. For every enum value, getRideStatusInt followed by this method returns the same
     * status.
     */
    public static RideStatus getStatusFromInt(int state) {
        switch (state) {
            case 1:
                return RideStatus.DRIVER_ARRIVED_TO_PICKUP;
            case 2:
                return RideStatus.RIDE_STARTED;
            case 3:
                return RideStatus.RIDE_ON_HALT;
            case 4:
                return RideStatus.ARRIVED_TO_DESTINATION;
            case 5:
                return RideStatus.PAYMENT_COMPLETED;
            case 6:
                return RideStatus.RIDE_COMPLETED;
            case 7:
                return RideStatus.RIDE_ON_RETURN_HALT;
            case 8:
                return RideStatus.RIDE_RETURNING;
            case 10:
                return RideStatus.RIDE_CANCELED;
            default:
                return RideStatus.RIDE_BOOKED;
        }
    }

    /**
     * Both the rider and driver pointers are cast and dereferenced, so they must be present.
     * Fields this method does not read, such as route, ride_type, pickup coordinates and rideOTP,
     * keep their Java defaults.
     */
    public static Ride createFromParseObject(ParseObject rideObject) {
        Ride parsedRideObject = new Ride();
        parsedRideObject.parse_object_id = rideObject.getObjectId();
        Rider rider = (Rider) rideObject.getParseObject("rider");
        Driver driver = (Driver) rideObject.getParseObject("driver");
        parsedRideObject.rider_obj_id = rider.getObjectId();
        if (rider.getDp() != null) {
            parsedRideObject.rider_dp_url = rider.getDPUrl();
        }
        parsedRideObject.rider_name = rider.getName();
        parsedRideObject.rider_contact = rider.getContact();
        parsedRideObject.isCabEco = rideObject.getBoolean("isCabEco");
        parsedRideObject.isTwoWayRide = rideObject.getBoolean("isTwoWayRide");
        parsedRideObject.cab_type = rideObject.getInt("cab_type");
        parsedRideObject.driver_obj_id = driver.getObjectId();
        parsedRideObject.driver_name = driver.getName();
        if (driver.getDp() != null) {
            parsedRideObject.driver_dp_url = driver.getDPUrl();
        }
        parsedRideObject.driver_contact = driver.getContact();
        parsedRideObject.status = getStatusFromInt(rideObject.getInt("status"));
        parsedRideObject.pickup_title = rideObject.getString("pickup_title");
        parsedRideObject.drop_title = rideObject.getString("drop_title");
        // If drop_location is missing, drop_lat and drop_long stay at 0.
        if (rideObject.getParseGeoPoint("drop_location") != null) {
            parsedRideObject.drop_lat = rideObject.getParseGeoPoint("drop_location").getLatitude();
            parsedRideObject.drop_long = rideObject.getParseGeoPoint("drop_location").getLongitude();
        }
        parsedRideObject.rating_overall_rider = rideObject.getDouble("rating_overall_rider");
        parsedRideObject.rating_overall_driver = rideObject.getDouble("rating_overall_driver");
        // pickup, drop and payment_detail are stored as JSON strings. A parse failure is swallowed
        // and leaves the field null.
        try {
            parsedRideObject.pickup = new Gson().fromJson(rideObject.getString("pickup"), SimpleLocation.class);
        } catch (Exception ignored) {

        }
        try {
            parsedRideObject.drop = new Gson().fromJson(rideObject.getString("drop"), SimpleLocation.class);
        } catch (Exception ignored) {

        }
        // If payment_detail is absent, Gson returns null and the setTip call throws; the catch
        // absorbs it, so ride_charge stays null. Otherwise setTip moves totalAmount from the
        // stored tip to the tipAmount column: a total of 20 with a stored tip of 2 and a column
        // value of 5 becomes 23.
        try {
            parsedRideObject.ride_charge = new Gson().fromJson(rideObject.getString("payment_detail"), RideCharge.class);
            parsedRideObject.ride_charge.setTip(rideObject.getDouble("tipAmount"));
        } catch (Exception ignored) {

        }
        // When a date column is missing, getDate returns null and getTime throws. The exception is
        // logged, and the timestamp stays 0.
        try {
            parsedRideObject.ride_start_date_time = rideObject.getDate("started").getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            parsedRideObject.ride_end_date_time = rideObject.getDate("ended").getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            parsedRideObject.ride_creation_date_time = rideObject.getDate("created").getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsedRideObject;
    }

    /**
     * Gives localized text for a stored status code. Code 0 and any code not listed here get the
     * booked text.
     */
    public static String getRideStatusString(Context context, int state) {
        switch (state) {
            case 1:
                return context.getString(R.string.status_waiting_for_rider);
            case 2:
                return context.getString(R.string.status_ride_started);
            case 3:
                return context.getString(R.string.status_ride_on_halt);
            case 4:
                return context.getString(R.string.status_arrived_to_destination);
            case 5:
                return context.getString(R.string.status_payment_completed);
            case 6:
                return context.getString(R.string.status_ride_completed);
            case 10:
                return context.getString(R.string.status_ride_canceled);
            default:
                return context.getString(R.string.status_ride_booked);
        }
    }

    /**
     * Encodes each rider location, in order, with encodeToString. If riderLocations is null, the
     * result is an empty list rather than null.
     */
    public List<String> getRidePath() {
        List<String> paths = new ArrayList<>();
        if (riderLocations != null) {
            for (SimpleLatLng loc : riderLocations) {
                paths.add(loc.encodeToString());
            }
        }
        return paths;
    }

    /**
     * Same text as the static overload, chosen from the enum value instead of a stored code.
     */
    public String getRideStatusString(Context context) {
        switch (status) {
            case DRIVER_ARRIVED_TO_PICKUP:
                return context.getString(R.string.status_waiting_for_rider);
            case RIDE_STARTED:
                return context.getString(R.string.status_ride_started);
            case RIDE_ON_HALT:
                return context.getString(R.string.status_ride_on_halt);
            case ARRIVED_TO_DESTINATION:
                return context.getString(R.string.status_arrived_to_destination);
            case PAYMENT_COMPLETED:
                return context.getString(R.string.status_payment_completed);
            case RIDE_COMPLETED:
                return context.getString(R.string.status_ride_completed);
            case RIDE_CANCELED:
                return context.getString(R.string.status_ride_canceled);
        }
        // RIDE_BOOKED and any other status
        return context.getString(R.string.status_ride_booked);
    }

    /**
     * Inverse of getStatusFromInt. Persist this value rather than the enum ordinal, because the
     * ordinals do not match the stored codes.
     */
    public int getRideStatusInt() {
        switch (status) {
            case DRIVER_ARRIVED_TO_PICKUP:
                return 1;
            case RIDE_STARTED:
                return 2;
            case RIDE_ON_HALT:
                return 3;
            case ARRIVED_TO_DESTINATION:
                return 4;
            case PAYMENT_COMPLETED:
                return 5;
            case RIDE_COMPLETED:
                return 6;
            case RIDE_ON_RETURN_HALT:
                return 7;

            case RIDE_RETURNING:
                return 8;
            case RIDE_CANCELED:
                return 10;
        }
        // RIDE_BOOKED
        return 0;
    }

    /**
     * The order of these constants is not the storage order; stored codes come only from
     * getRideStatusInt.
     */
    public enum RideStatus {
        RIDE_BOOKED,
        DRIVER_ARRIVED_TO_PICKUP,
        RIDE_STARTED,
        RIDE_ON_HALT,
        ARRIVED_TO_DESTINATION,
        RIDE_CANCELED,
        RIDE_ON_RETURN_HALT,
        RIDE_RETURNING,
        PAYMENT_COMPLETED,
        RIDE_COMPLETED
    }
}
