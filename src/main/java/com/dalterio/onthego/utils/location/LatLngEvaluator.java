/*
 * Interpolates linearly between two map positions for property animations, handling latitude and
 * longitude independently; for example, fraction 0.5 from (0, 0) to (10, 20) gives (5, 10).
 */
package com.dalterio.onthego.utils.location;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

public class LatLngEvaluator implements TypeEvaluator<LatLng> {

    @Override
    public LatLng evaluate(float fraction, LatLng startDest, LatLng endDest) {
        return new LatLng(startDest.latitude + (endDest.latitude - startDest.latitude) * fraction,
                startDest.longitude + (endDest.longitude - startDest.longitude) * fraction);
    }
}
