package com.dalterio.onthego.utils;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Asks the backend for a masked number that connects the rider and the driver of a ride. Used only
 * when Config.usePhoneMasking is on.
 */
public class PhoneMaskingHelper {

    private static final String FUNCTION_MAP_NUMBER = "MapPhoneNumber";

    /**
     * On success the masked number is passed to onTaskDone.
     */
    public static void mapNumberInBackground(String rideId, String driverContact, String riderContact, final TaskListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("rideId", rideId);
        params.put("driverContact", driverContact);
        params.put("riderContact", riderContact);
        ParseCloud.callFunctionInBackground(FUNCTION_MAP_NUMBER, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e == null && o != null) {
                    listener.onTaskDone(o.toString());
                } else if (e != null && e.getCode() == ParseException.CONNECTION_FAILED) {
                    listener.onConnectionError();
                } else {
                    listener.onTaskFailed(e != null ? e.getMessage() : "No number received");
                }
            }
        });
    }
}
