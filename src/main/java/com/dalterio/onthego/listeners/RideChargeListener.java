/*
 * Reports a fetched RideCharge, a connection error, or a failure message.
 */
package com.dalterio.onthego.listeners;

import com.dalterio.onthego.entities.RideCharge;

public interface RideChargeListener {

    void onTaskDone(RideCharge rideCharge);

    void onConnectionError();

    void onTaskFailed(String errMsg);
}
