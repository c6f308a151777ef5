/*
 * Parse-backed cab category with pricing, capacity, offer and image fields, plus a static cache of
 * the enabled types for one country. fetchAllAvailableCabTypes fills the cache in the background,
 * and getForCode and getAllAvailableCabTypes read it. Both therefore see nothing until the first
 * successful fetch. The other getters each read one stored column.
 */
package com.dalterio.onthego.entities;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

@ParseClassName("CabType")
public class CabType extends ParseObject {

    private static List<CabType> allAvailableCabTypes = new ArrayList<>();

    public static void fetchAllAvailableCabTypes(String countryCode){
        ParseQuery<CabType> cabTypeParseQuery = ParseQuery.getQuery(CabType.class);
        cabTypeParseQuery.whereEqualTo("country_code", countryCode);
        cabTypeParseQuery.whereEqualTo("enabled", true);
        // Sorting by the order column gives the cached list that display order.
        cabTypeParseQuery.orderByAscending("order");
        cabTypeParseQuery.findInBackground(new FindCallback<CabType>() {
            @Override
            public void done(List<CabType> cabTypes, ParseException e) {
                // On error the previous cache is kept; on success it is fully replaced, never
                // merged.
                if(e == null){
                    allAvailableCabTypes.clear();
                    allAvailableCabTypes.addAll(cabTypes);
                }
            }
        });
    }

    public static CabType getForCode(int code){
        // Linear search that returns the first match, or null if the code is absent or the cache
        // is still empty.
        for(CabType aCabType : allAvailableCabTypes){
            if(aCabType.getCode() == code){
                return aCabType;
            }
        }
        return null;
    }

    public static List<CabType> getAllAvailableCabTypes() {
        // Returns a fresh list on each call, so callers can change it without touching the cache;
        // the CabType objects themselves are shared.
        return new ArrayList<>(allAvailableCabTypes);
    }

    public String getTitle(){
        return getString("title");
    }

    public int getCode(){
        return getInt("code");
    }

    public double getBaseFare(){
        return getDouble("base_fare");
    }

    public double getChargePerMile(){
        return getDouble("distance_mile");
    }

    public double getBookingFee(){
        return getDouble("booking_fee");
    }

    public double getChargePerMinute(){
        return getDouble("time_per_minute");
    }

    public double getDriverMarginPercent(){
        try{
            // Defaults to 85 when the column is missing or unreadable.
            return containsKey("driver_margin") ? getDouble("driver_margin") : 85;
        }catch (Exception e){
            return 85;
        }
    }

    public  double getServiceChargePercentage(){
        // For example, a margin of 85 gives a service charge of 15, and a stored 80 gives 20.
        return 100 - getDriverMarginPercent();
    }

    public double getMinimumCharge(){
        return getDouble("minimum_charge");
    }

    public String getCountryCode(){
        return getString("country_code");
    }

    public int getCapacity(){
        return getInt("capacity");
    }

    public boolean hasOffer(){
        return getBoolean("has_offer");
    }

    public String getOfferTitle(){
        return getString("offer_title");
    }

    public String getOfferDetail(){
        return getString("offer_detail");
    }

    public double getEcoDiscount(){
        return getDouble("ecoDiscount");
    }

    public String getCabImageUrl(boolean eco){
        if(eco){
            return getCabImageEcoUrl();
        }else{
            return getCabImageUrl();
        }
    }

    public String getCabImageUrl(){
        // Prefers the uploaded carPic file, then the pic text field, and finally an empty string.
        ParseFile parseFile = getParseFile("carPic");
        if(parseFile != null){
            return parseFile.getUrl();
        }else{
            if(getString("pic") != null){
                return getString("pic");
            }
            return "";
        }
    }

    public String getCabImageEcoUrl(){
        ParseFile parseFile = getParseFile("carPicEco");
        // Without an eco image it falls back to the regular image chain.
        if(parseFile != null){
            return parseFile.getUrl();
        }else{
            return getCabImageUrl();
        }
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
