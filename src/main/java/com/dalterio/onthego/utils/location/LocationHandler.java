/*
 * Callbacks for a first location fix and for later location updates.
 */
package com.dalterio.onthego.utils.location;

import com.google.android.gms.maps.model.LatLng;

public interface LocationHandler {
    void onLocationReceived(LatLng location);
    void onLocationUpdated(LatLng location);
}
