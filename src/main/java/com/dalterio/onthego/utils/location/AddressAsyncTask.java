/*
 * Looks up an address through the Google Geocoding web service on a background thread and delivers
 * it as an android.location.Address. The task is built either from coordinates or from a postal
 * code. doInBackground calls getLocationInfo to fetch the JSON, takes the first result, and copies
 * its formatted address and selected components into the Address. onPostExecute then hands that
 * Address to the callback, or reports failure when none was built.
 */
package com.dalterio.onthego.utils.location;

import android.app.Activity;
import android.location.Address;
import android.os.AsyncTask;
import android.util.Log;

import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAsyncTask extends AsyncTask<String, String, Address> {
    public interface AddressCallback {
        void onAddressReceived(Address address);
        void onQueryFailed(String status);
    }

    /**
     * Zero in both fields marks a postal-code task; in that case the coordinates are overwritten
     * from the geocoded result.
     */
    double latitude = 0;
    double longitude = 0;
    String postalCode;
    AddressCallback addressCallback;
    Activity activity;

    public AddressAsyncTask (Activity activity, double latitude, double longitude, AddressCallback addressCallback) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressCallback = addressCallback;
    }
    public AddressAsyncTask (Activity activity, String postalCode, AddressCallback addressCallback) {
        this.activity = activity;
        this.postalCode = postalCode;
        this.addressCallback = addressCallback;
    }

    @Override
    protected Address doInBackground(String... args) {
        // getLocationInfo never returns null, so after a network or parse failure json is an empty
        // object, getJSONArray throws below, and address stays null.
        JSONObject json = getLocationInfo(latitude, longitude, postalCode);
        Log.d("ROTG", "-- address return : [" + json + "] --");

        Address address = null;
        try {
            // Any missing key or an empty results array ends parsing. Before the Address is
            // created this gives null; after that point a partly filled Address is returned.
            JSONArray results = json.getJSONArray("results");
            JSONObject best = results.getJSONObject(0);
            String formattedAddress = best.getString("formatted_address");
            address = new Address(Locale.ENGLISH);
            // The stored coordinates are the requested ones, not the geocoded ones; a postal-code
            // lookup takes the geocoded location.
            if (latitude == 0 && longitude == 0) {
                JSONObject location = best.getJSONObject("geometry").getJSONObject("location");
                latitude = location.getDouble("lat");
                longitude = location.getDouble("lng");
            }
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAddressLine(0, formattedAddress);
            JSONArray jsonResults = best.getJSONArray("address_components");

            // Each component fills at most one field, chosen by the first type in this chain that
            // it carries; for example, a component typed locality and political sets only the
            // locality.
            for (int i = 0; i < jsonResults.length(); i++) {
                JSONObject jsonResult = jsonResults.getJSONObject(i);
                JSONArray types = jsonResult.getJSONArray("types");
                if (types.length() > 0) {
                    if (arrayHasString(types, "locality")) {
                        address.setLocality(jsonResult.getString("long_name"));
                    } else if (arrayHasString(types, "sublocality")) {
                        address.setSubLocality(jsonResult.getString("long_name"));
                    } else if (arrayHasString(types, "premise")) {
                        address.setPremises(jsonResult.getString("long_name"));
                    } else if (arrayHasString(types, "postal_code")) {
                        address.setPostalCode(jsonResult.getString("long_name"));
                    } else if (arrayHasString(types, "country")) {
                        address.setCountryName(jsonResult.getString("long_name"));
                        address.setCountryCode(jsonResult.getString("short_name"));
                    } else if (arrayHasString(types, "administrative_area_level_1")) {
                        address.setAdminArea(jsonResult.getString("short_name"));
                    } else if (arrayHasString(types, "administrative_area_level_2")) {
                        address.setSubAdminArea(jsonResult.getString("long_name"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Case-insensitive membership test; unreadable entries are skipped, and a null or empty array
     * gives false.
     */
    private boolean arrayHasString(JSONArray array, String needle) {
        if (array != null && array.length() > 0) {
            for (int i=0; i<array.length(); i++) {
                try {
                    if (array.getString(i).equalsIgnoreCase(needle))
                        return true;
                } catch (JSONException e) { }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Address result) {
        // With a null callback the result is dropped silently.
        if (addressCallback != null) {
            if (result != null)
                addressCallback.onAddressReceived(result);
            else
                addressCallback.onQueryFailed("No address available");
        }
    }

    /**
     * Builds the query: latlng is added unless both coordinates are zero, address is added when
     * the postal code passes Helper.isValid, and the key comes from string resources. If both are
     * set, the request carries both parameters.
     */
    public JSONObject getLocationInfo(double lat, double lng, String postalCode) {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            String url = "https://maps.googleapis.com/maps/api/geocode/json";
            url = url + "?sensor=true";
            if (lat != 0 || lng != 0) {
                url = url + "&latlng=" + lat + "," + lng;
            }
            if (Helper.isValid(postalCode)) {
                url = url + "&address=" + URLEncoder.encode(postalCode, "UTF-8");
            }
            url = url + "&language=en";
            url = url + "&key=" + activity.getString(R.string.google_maps_route_key);

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            Reader stream = new InputStreamReader(connection.getInputStream(), "UTF-8");
            int b;
            // Reads the whole body; on an IOException the text gathered so far is kept and parsed
            // below.
            while ((b = stream.read()) != -1) {
                // Each char is appended as decoded from the UTF-8 response.
                stringBuilder.append((char) b);
            }
            stream.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Falls back to an empty object when the body is empty or is not valid JSON.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
