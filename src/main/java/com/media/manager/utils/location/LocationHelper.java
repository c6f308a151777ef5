/*
 * Gets one location fix, or a stream of them, from whichever of the GPS and network providers are
 * enabled. getLocation registers a listener for each enabled provider and starts a timer. In
 * one-shot mode the first fix cancels the timer and removes both listeners. If no fix arrives in
 * time, the timer task removes the listeners and reports the newest last-known location, or null.
 * In continuous mode the listeners stay registered until stopUpdates. All paths share the fields
 * set by the latest getLocation call, so a new call replaces the callback and mode of the previous
 * one.
 */
package com.media.manager.utils.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {

    Timer timer1;
    LocationManager lm;
    boolean gps_enabled = false;
    boolean network_enabled = false;
    boolean should_keep_updating = false;
    CallBack locationResult;

    @SuppressLint("MissingPermission")
    public boolean getLocation(Context context, CallBack result) {
        // Defaults to waiting 10 seconds for a fresh fix, in one-shot mode.
        return getLocation(context, 10000, result);
    }

    @SuppressLint("MissingPermission")
    public boolean getLocation(Context context, long time_interval, CallBack result) {
        return getLocation(context, time_interval, false, result);
    }

    @SuppressLint("MissingPermission")
    public boolean getLocation(Context context, long time_interval, boolean should_get_regular_update, CallBack result) {
        // Returns false without registering anything when neither provider is enabled; the
        // callback is then never called.
        should_keep_updating = should_get_regular_update;
        locationResult = result;
        if (lm == null)
            lm = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

        //exceptions will be thrown if provider is not permitted.

        try {
            // isProviderEnabled may throw. A failure leaves the flag at its previous value, which
            // is false on a new instance.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        //don't start listeners if no provider is enabled
        if (!gps_enabled && !network_enabled)
            return false;


        // A minimum time and distance of 0 ask for every update the provider produces.
        if (gps_enabled)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    locationListenerGps);
        if (network_enabled)
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,

                    locationListenerNetwork);
        // A cancelled Timer cannot schedule again, so any earlier timer is cancelled and replaced.
        // This also stops an older pending fallback from firing.
        if (timer1 != null)
            timer1.cancel();
        timer1 = new Timer();
        timer1.schedule(new GetLastLocation(), time_interval);
        return true;
    }

    /**
     * In one-shot mode the first fix from either provider cancels the fallback timer and removes
     * both listeners, so the callback runs once. In continuous mode nothing is removed and every
     * fix is passed on.
     */
    LocationListener locationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!should_keep_updating)
                timer1.cancel();
            locationResult.onLocationReceived(location);
            if (!should_keep_updating) {
                lm.removeUpdates(this);
                lm.removeUpdates(locationListenerNetwork);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Mirrors the GPS listener, with the roles of the two providers swapped.
     */
    LocationListener locationListenerNetwork = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!should_keep_updating)
                timer1.cancel();
            locationResult.onLocationReceived(location);
            if (!should_keep_updating) {
                lm.removeUpdates(this);
                lm.removeUpdates(locationListenerGps);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Cancels the fallback timer and removes both listeners. If getLocation was never called, it
     * leaves the location manager untouched.
     */
    public void stopUpdates() {
        if (timer1 != null)
            timer1.cancel();
        if (lm == null)
            return;
        lm.removeUpdates(locationListenerNetwork);
        lm.removeUpdates(locationListenerGps);
    }

    /**
     * Fallback that runs after time_interval on the Timer's own thread, so the callback may be
     * called off the main thread. It reports the newer of the two last-known fixes by getTime (GPS
     * at time 500 beats network at 400), otherwise whichever fix exists, otherwise null.
     */
    class GetLastLocation extends TimerTask {
        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            // In continuous mode the listeners remain registered, so this last-known report
            // arrives in addition to the live updates.
            if (!should_keep_updating) {
                lm.removeUpdates(locationListenerGps);
                lm.removeUpdates(locationListenerNetwork);
            }

            Location net_loc = null, gps_loc = null;
            if (gps_enabled)
                gps_loc = lm
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (network_enabled)
                net_loc = lm
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            //if there are both values use the latest one
            if (gps_loc != null && net_loc != null) {
                if (gps_loc.getTime() > net_loc.getTime())
                    locationResult.onLocationReceived(gps_loc);
                else
                    locationResult.onLocationReceived(net_loc);
                return;
            }

            if (gps_loc != null) {
                locationResult.onLocationReceived(gps_loc);
                return;
            }
            if (net_loc != null) {
                locationResult.onLocationReceived(net_loc);
                return;
            }
            locationResult.onLocationReceived(null);
        }
    }

    /**
     * Receives each reported location; l is null when the fallback finds no last-known fix.
     */
    public interface CallBack {
        void onLocationReceived(Location l);
    }
}
