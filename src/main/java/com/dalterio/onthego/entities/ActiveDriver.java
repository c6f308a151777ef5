/*
 * Firebase-mapped record of a driver's position that keeps the last two coordinates so a heading
 * can be computed. @Exclude keeps the derived getters out of the stored data, and
 * @IgnoreExtraProperties lets records with unknown fields still map.
 */
package com.dalterio.onthego.entities;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.dalterio.onthego.Helper;

@IgnoreExtraProperties
public class ActiveDriver {

    public String id;
    public double position_lat, position_long, previousPosition_lat, previousPosition_long;
    public String location;
    public String name;
    public int cab_type;

    @Exclude
    public LatLng getPosition(){
        return new LatLng(position_lat, position_long);
    }

    public void setPosition(LatLng position){
        // The current point moves into the previous fields before it is overwritten.
        previousPosition_lat = position_lat;
        previousPosition_long = position_long;
        position_lat = position.latitude;
        position_long = position.longitude;
    }

    @Exclude
    public float getRotation(){
        return Helper.getLocation(previousPosition_lat, previousPosition_long).bearingTo(Helper.getLocation(position_lat, position_long));
    }

    @Exclude
    public LatLng getPreviousPosition(){
        return new LatLng(previousPosition_lat, previousPosition_long);
    }

}
