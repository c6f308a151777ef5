/*
 * Live record for a driver's cab, with one static current instance shared across the app.
 * createFromDriver builds that instance from a Driver only when none exists, and updateFromDriver
 * refreshes it or creates it. Both leave the cab unavailable and stamp device details from Helper.
 * setLocation then shifts the positions so the rotation getters can compute a heading from the
 * previous point to the current one.
 */
package com.dalterio.onthego.entities;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;
import com.dalterio.onthego.Helper;

public class Cab {
    public String driverName, driverObjId,firebaseId;
    public String driverDPUrl;
    public SimpleLatLng currentPosition;
    public SimpleLatLng previousPosition;
    public boolean isAvailable;
    /**
     * Fixed as "android" and final.
     */
    public final String driverPlatform = "android";
    public String areaCity;
    public int cabType;
    public boolean isEco = false;
    public boolean requestRemoval = false;
    public String cancelledRideRequestId;
    public RideRequest rideRequest;
    public long updatedMillis;
    public String deviceId;
    public String deviceModel;
    public String deviceOS;

    @Exclude
    private static Cab currentCab = null;
    public Cab() {
        firebaseId = null;
    }

    public static Cab getCurrentCab(){
        return currentCab;
    }

    @Exclude
    public static void createFromDriver(String firebaseId, Driver driver){
        // A second call leaves the existing cab untouched, even for a different driver;
        // updateFromDriver is the call that overwrites it.
        if(currentCab == null){
            currentCab = new Cab();
            currentCab.isAvailable = false;
            currentCab.firebaseId = firebaseId;
            currentCab.driverName = driver.getFullName();
            currentCab.driverObjId = driver.getObjectId();
            currentCab.driverDPUrl = driver.getDPUrl();
            currentCab.cabType = driver.getCabType();
            currentCab.isEco = driver.isCabEco();
            currentCab.deviceModel = Helper.getDeviceName();
            currentCab.deviceId = Helper.getDeviceID();
            currentCab.deviceOS = Helper.getOSVersion();
        }
    }

    @Exclude
    public static void updateFromDriver(String firebaseId, Driver driver){
        if(currentCab != null){
            // Every update resets availability to false, so any earlier true value is lost.
            currentCab.isAvailable = false;
            currentCab.firebaseId = firebaseId;
            currentCab.driverName = driver.getFullName();
            currentCab.driverObjId = driver.getObjectId();
            currentCab.driverDPUrl = driver.getDPUrl();
            currentCab.cabType = driver.getCabType();
            currentCab.isEco = driver.isCabEco();
            currentCab.deviceModel = Helper.getDeviceName();
            currentCab.deviceId = Helper.getDeviceID();
            currentCab.deviceOS = Helper.getOSVersion();
        }else{
            createFromDriver(firebaseId, driver);
        }
    }

    public void setLocation(LatLng position){
        // Copies the old point rather than keeping the same object. On the first call both points
        // equal the new position, so the heading is measured between identical points.
        if(this.currentPosition != null){
            this.previousPosition = new SimpleLatLng(this.currentPosition);
        }else{
            this.previousPosition = new SimpleLatLng(position);
        }
        this.currentPosition = new SimpleLatLng(position);
    }

    public String getFirebaseId(){
        return firebaseId;
    }

    @Exclude
    public LatLng getPosition(){
        return new LatLng(currentPosition.latitude, currentPosition.longitude);
    }

    @Exclude
    public float getRotation(){
        // Returns 0 when no previous point is set, which is the case before any setLocation call.
        if(previousPosition != null){
            return Helper.getLocation(previousPosition.latitude, previousPosition.longitude).bearingTo(Helper.getLocation(currentPosition.latitude, currentPosition.longitude));
        }else{
            return 0f;
        }
    }

    @Exclude
    public float getRotation(LatLng position){
        return Helper.getLocation(position.latitude, position.longitude).bearingTo(Helper.getLocation(currentPosition.latitude, currentPosition.longitude));
    }

    public SimpleLatLng getCurrentPosition(){
        return currentPosition;
    }

    public SimpleLatLng getPreviousPosition(){
        return previousPosition;
    }

}
