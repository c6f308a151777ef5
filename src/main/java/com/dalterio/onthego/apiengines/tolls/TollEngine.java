/*
 * Abstract contract for toll estimation: given start, end and route points, an implementation
 * reports a toll amount or a failure through the listener.
 */
package com.dalterio.onthego.apiengines.tolls;

import android.content.Context;

import com.dalterio.onthego.entities.SimpleLatLng;

import java.util.List;

public abstract class TollEngine {
    public abstract void getTollEstimation(Context context, final String email, SimpleLatLng origin, SimpleLatLng destination, List<SimpleLatLng> toRoutePoints, final TollUtils.TollCallListener listener);
}
