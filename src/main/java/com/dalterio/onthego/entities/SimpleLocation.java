/*
 * Serializable location record holding a title, coordinates, address, locality, city code and a
 * list of integer type codes. It can be turned into JSON with Gson. Two records count as equal
 * when their addresses match ignoring case, so the other fields play no part in equality.
 */
package com.dalterio.onthego.entities;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleLocation implements Serializable {
    String title;
    SimpleLatLng latLng;
    String address;
    String locality;
    String cityCode;
    List<Integer> locationTypes;

    public SimpleLocation() {
    }

    /**
     * Starts with an empty, mutable type list, so getLocationTypes does not return null for
     * records built this way.
     */
    public SimpleLocation(String title, SimpleLatLng latLng, String address, String locality, String cityCode) {
        this(title, latLng, address, locality, cityCode, new ArrayList<>());
    }

    /**
     * Keeps the caller's list object itself, so later changes made through that reference show up
     * here.
     */
    public SimpleLocation(String title, SimpleLatLng latLng, String address, String locality, String cityCode, List<Integer> locationTypes) {
        this.title = title;
        this.latLng = latLng;
        this.address = address;
        this.locality = locality;
        this.cityCode = cityCode;
        this.locationTypes = locationTypes;
    }

    public List<Integer> getLocationTypes() {
        return locationTypes;
    }

    public void setLocationTypes(ArrayList<Integer> locationTypes) {
        this.locationTypes = locationTypes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SimpleLatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(SimpleLatLng latLng) {
        this.latLng = latLng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * Gson serializes the fields by reflection, including the nested SimpleLatLng as an object
     * with latitude and longitude.
     */
    public String convertToString() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    /**
     * A null argument, another type or a null address here throws inside the try, and the catch
     * falls back to identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            SimpleLocation location = (SimpleLocation)obj;
            return this.address.equalsIgnoreCase(location.address);
        } catch (Exception ex) {
            return super.equals(obj);
        }
    }
}
