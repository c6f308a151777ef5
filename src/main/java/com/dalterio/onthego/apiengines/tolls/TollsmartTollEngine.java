/*
 * Requests a toll estimate from a remote HTTP toll service and passes the result to a
 * TollCallListener. getTollEstimation builds a JSON body from the two endpoints, the API key and
 * the route points. It posts that body asynchronously to the sandbox or live URL chosen by Config,
 * then parses the first result. When Config.traceTollLog is set, it also saves a TollLog record on
 * Parse before reporting. Results and failures arrive only through the listener, never as a return
 * value.
 */
package com.dalterio.onthego.apiengines.tolls;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.parse.ParseObject;
import com.dalterio.onthego.Config;
import com.dalterio.onthego.entities.SimpleLatLng;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class TollsmartTollEngine extends TollEngine {

    private String key;
    private static final String toll_api_url_tollsmart_sandbox = "https://tollsmartsandbox-env.elasticbeanstalk.com/TollsAPI/tolls";
    private static final String toll_api_url_tollsmart_live = "https://appapi-env.elasticbeanstalk.com/TollsAPI/tolls";

    /**
     * Config.enableSandboxTollAPI switches every request to the sandbox endpoint.
     */
    private static String getAPIUrl(){
        return Config.enableSandboxTollAPI ? toll_api_url_tollsmart_sandbox : toll_api_url_tollsmart_live;
    }

    public TollsmartTollEngine(String key) {
        this.key = key;
    }

    @Override
    public void getTollEstimation(Context context, final String email, SimpleLatLng origin, SimpleLatLng destination, List<SimpleLatLng> toRoutePoints, final TollUtils.TollCallListener listener) {

        AsyncHttpClient client = new AsyncHttpClient();
        // All three limits are 30000 ms, which is 30 seconds each for connecting and for the
        // response.
        client.setTimeout(30000);
        client.setConnectTimeout(30000);
        client.setResponseTimeout(30000);

        try {

            final JSONObject jsonParams = new JSONObject();
            // Points are sent as "lat,lng" text; for example, latitude 40.5 and longitude -74.25
            // give "40.5,-74.25".
            jsonParams.put("origin", origin.latitude + "," + origin.longitude);
            jsonParams.put("destination", destination.latitude + "," + destination.longitude);
            jsonParams.put("map_provider", "google");
            jsonParams.put("key", key);

            JSONArray supplied_route_json = new JSONArray();
            // Each route point becomes an object with numeric latitude and longitude, kept in the
            // list's order.
            for (SimpleLatLng aLatLng : toRoutePoints) {
                JSONObject newJsonObj = new JSONObject();
                newJsonObj.put("latitude", aLatLng.latitude);
                newJsonObj.put("longitude", aLatLng.longitude);
                supplied_route_json.put(newJsonObj);
            }
            jsonParams.put("supplied_route", supplied_route_json);

            StringEntity stringEntity = new StringEntity(jsonParams.toString());

            client.post(context, getAPIUrl(), stringEntity, "application/json",
                    new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                // The body must be a JSON array, and only its first element's
                                // total_cash_value_USA is read. An empty array, a non-array body
                                // or a missing field goes to onTaskFailed with the exception
                                // message.
                                JSONArray array = new JSONArray(responseString);
                                JSONObject object = array.getJSONObject(0);
                                double toll = object.getDouble("total_cash_value_USA");

                                if(Config.traceTollLog){
                                    // the API key is left out of the stored trace
                                    JSONObject loggedParams = new JSONObject(jsonParams.toString());
                                    loggedParams.remove("key");
                                    ParseObject tollLog = ParseObject.create("TollLog");
                                    tollLog.put("platform", "android");
                                    tollLog.put("appType", "rider");
                                    tollLog.put("jsonParams", loggedParams.toString());
                                    tollLog.put("email", email);
                                    tollLog.put("result", toll);
                                    tollLog.saveInBackground();
                                }
                                listener.onTollReceived(toll);
                            } catch (Exception e1) {
                                listener.onTaskFailed(e1.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // A null throwable yields the fixed message "Unknown Error".
                            if (throwable != null) {
                                listener.onTaskFailed(throwable.getMessage());
                            } else {
                                listener.onTaskFailed("Unknown Error");
                            }
                        }
                    });

        }catch(Exception e){
            e.printStackTrace();
            // This reports errors raised while building the JSON body or starting the request.
            if(listener != null){
                listener.onTaskFailed(e.getMessage());
            }
        }
    }
}
