/*
 * Entry points that resolve an address for coordinates, a postal code or a Place, and report it
 * through AddressAsyncTask.AddressCallback. The coordinate path tries Helper.addressFromPlace
 * first and starts a network AddressAsyncTask only when that gives no address or one without a
 * postal code. The Place overload extracts the coordinates and follows the same path.
 * getCityAddress separately pulls the city out of a geocoding JSON response.
 */
package com.dalterio.onthego.utils.location;

import android.app.Activity;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.libraries.places.api.model.Place;
import com.dalterio.onthego.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressHelper {

    /**
     * Get address from geo latitude, longitude
     * @param lat the geographic latitude
     * @param lng the geographic longitude
     * @param callback callback AddressCallback
     */
    public static void getAddress(Activity activity, double lat, double lng, AddressAsyncTask.AddressCallback callback) {
        Address address = Helper.addressFromPlace(activity, lat, lng);
        // When the local lookup suffices, the callback runs synchronously on the calling thread
        // before getAddress returns; otherwise it runs later from onPostExecute.
        if (address != null && address.getPostalCode() != null)
            callback.onAddressReceived(address);
        else {
            AddressAsyncTask addressHelperAsyncTask = new AddressAsyncTask(activity, lat, lng, callback);
            // From Honeycomb on, the thread-pool executor lets several lookups run in parallel
            // instead of queueing on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                addressHelperAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                addressHelperAsyncTask.execute();
        }
    }

    /**
     * Get address from postal code
     * @param postalCode the postal code
     * @param callback callback AddressCallback
     */
    public static void getAddress(Activity activity, String postalCode, AddressAsyncTask.AddressCallback callback) {
        AddressAsyncTask addressHelperAsyncTask = new AddressAsyncTask(activity, postalCode, callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            addressHelperAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            addressHelperAsyncTask.execute();
    }

    public static void getAddress(Activity activity, Place place, AddressAsyncTask.AddressCallback callback) {
        getAddress(activity, place.getLatLng().latitude, place.getLatLng().longitude, callback);
    }

    /**
     * Returns the long_name of the first component of the first result whose types contain exactly
     * locality, matched case-sensitively. Returns null when there is no such component or the JSON
     * is malformed.
     */
    protected static String getCityAddress(JSONObject json) {
        if (json.has("results"))
        {
            try {
                JSONArray resultsArray = json.getJSONArray("results");
                if (resultsArray.length() > 0) {
                    JSONArray addressComponents =  resultsArray.getJSONObject(0).getJSONArray("address_components");
                    for (int i = 0 ; i < addressComponents.length(); i++)
                    {
                        JSONObject component = addressComponents.getJSONObject(i);
                        JSONArray types = component.getJSONArray("types");
                        for(int j = 0; j < types.length(); j++)
                        {
                            if("locality".equals(types.getString(j)))
                            {
                                return component.getString("long_name" );
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
