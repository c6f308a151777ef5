/*
 * Searches the Firebase cabs node for a driver for one RideRequest, offering it to cabs one at a
 * time, nearest first. run reads every cab whose isAvailable is true. It keeps those with a
 * position and the requested cab type, plus eco-friendly ones only when needEco is set, and sorts
 * them by distance to pickup. executeRideRequest re-reads each cab, claims its empty rideRequest
 * field in a transaction, then watches it until a refusal moves to the next cab or a driver_obj_id
 * reports acceptance. The listener gets onNoRideFound when no cab qualifies and onNoCabAvailable
 * when the list runs out.
 */
package com.dalterio.onthego.rider;

import android.location.Location;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.dalterio.onthego.entities.Cab;
import com.dalterio.onthego.entities.RideRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FindRideTask implements Runnable {

    RideRequest request;
    /**
     * Cleared and refilled on each read of the cabs node.
     */
    List<Cab> availableCabs = new ArrayList<>();

    private DatabaseReference mCabsReference;

    /**
     * Only stores its inputs. Nothing is queried until run is called.
     */
    public FindRideTask(RideRequest rideRequest, DatabaseReference cabsReference, RideSearchListener searchListener){
        request = rideRequest;
        mCabsReference = cabsReference;
        this.searchListener = searchListener;
    }

    /**
     * Outcomes reported back to the caller, which in FindRideFragment dismisses the dialog.
     */
    public interface RideSearchListener {
        public void onRideRequestedAccepted(RideRequest request);
        public void onNoRideFound();
        public void onNoCabAvailable();
    }

    private RideSearchListener searchListener;

    private void getAllAvailableDrivers(final RideRequest request){
        // The isAvailable filter is applied in the query, and the result is read once.
        mCabsReference.orderByChild("isAvailable").equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                availableCabs.clear();
                for(DataSnapshot childSnapShot:dataSnapshot.getChildren()) {
                    try {
                        String key = childSnapShot.getKey();
                        // A child that fails to map, or maps to null, throws here. The catch makes
                        // it skip only that cab.
                        Cab cab = childSnapShot.getValue(Cab.class);
                        cab.firebaseId = key;
                        if(availableCabs.contains(key) || cab.currentPosition==null || cab.cabType != request.cab_type || (request.needEco && !cab.isEco)){
                            // omit if already exists, is not equal to the cab type or requested, is not eco-friendly if requested
                        }
                        else {
                            availableCabs.add(cab);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // An empty list reports onNoRideFound, which is separate from running out of cabs
                // later.
                if(availableCabs.isEmpty()){
                    searchListener.onNoRideFound();
                }
                else{
                    Comparator<Cab> comparator = new Comparator<Cab>() {
                        @Override
                        public int compare(Cab cab1, Cab cab2) {
                            // distanceBetween writes the distance in metres to slot 0, and
                            // bearings to the other slots. Example: a cab 400 m from pickup sorts
                            // before one 2 km away.
                            float[] cab1Results = new float[3];
                            Location.distanceBetween(request.pickup_lat, request.pickup_long, cab1.currentPosition.latitude, cab1.currentPosition.longitude, cab1Results);
                            Float cab1Distance = cab1Results[0];
                            float[] cab2Results = new float[3];
                            Location.distanceBetween(request.pickup_lat, request.pickup_long, cab2.currentPosition.latitude, cab2.currentPosition.longitude, cab2Results);
                            return cab1Distance.compareTo(Float.valueOf(cab2Results[0]));
                        }
                    };
                    Collections.sort(availableCabs, comparator);

                    executeRideRequest(request, availableCabs, 0);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                searchListener.onNoRideFound();
            }
        });
    }

    private void executeRideRequest(final RideRequest request, final List<Cab> availableCabs, final int index){
        // Reached after refusals, aborted transactions, deleted cabs or read errors. Example: two
        // cabs that both abort lead to index 2 and onNoCabAvailable.
        if(index >=  availableCabs.size()){
            searchListener.onNoCabAvailable();
        }
        else {
            final DatabaseReference cabReference = mCabsReference.child(availableCabs.get(index).firebaseId);
            cabReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The sorted list may be stale, so the cab is read again and must still be
                    // available and free before it is offered.
                    cabReference.removeEventListener(this);
                    Cab cab = dataSnapshot.getValue(Cab.class);
                    if (cab != null && cab.isAvailable && cab.rideRequest==null) {
                        cab.firebaseId = dataSnapshot.getKey();
                        final String cabId = dataSnapshot.getKey();
                        request.status = RideRequest.Status.IN_PROGRESS;
                        // Clears the refusal marker before the offer, so a value left from an
                        // earlier offer by this rider is not read as refusing this one.
                        mCabsReference.child(cabId).child("cancelledRideRequestId").setValue("");
                        final ValueEventListener valueEventListener = new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getKey().equals(cabId)) {
                                    Cab cab = dataSnapshot.getValue(Cab.class);
                                    if (cab != null) {
                                        cab.firebaseId = dataSnapshot.getKey();
                                        RideRequest updatedRequst = cab.rideRequest;
                                        // A cab refuses by writing the rider's object id to
                                        // cancelledRideRequestId. The watcher is then removed and
                                        // the next index tried.
                                        if(cab.cancelledRideRequestId!=null && cab.cancelledRideRequestId.equals(request.rider_obj_id)){
                                            mCabsReference.child(cabId).removeEventListener(this);
                                            executeRideRequest(request, availableCabs, index+1);
                                        }
                                        else if (updatedRequst!=null && updatedRequst.driver_obj_id!= null) {
                                            FindRideTask.this.request = updatedRequst;
                                            mCabsReference.child(cabId).removeEventListener(this);
                                            searchListener.onRideRequestedAccepted(FindRideTask.this.request);
                                        }
                                    } else {
                                        // The cab record disappeared, so the search moves on.
                                        executeRideRequest(request, availableCabs, index+1);
                                        mCabsReference.child(cabId).removeEventListener(this);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                executeRideRequest(request, availableCabs, index+1);
                            }
                        };
                        // The request is written only if the cab still has none, as one atomic step:
                        // another rider may have offered it theirs since the read above. Then the
                        // next cab is tried.
                        mCabsReference.child(cabId).child("rideRequest").runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData currentData) {
                                // Aborts when another request already occupies the field. The
                                // onComplete callback then tries the next cab.
                                if (currentData.getValue() != null) {
                                    return Transaction.abort();
                                }
                                currentData.setValue(request);
                                return Transaction.success(currentData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                                // The cab is watched only after the write commits, so refusals and
                                // acceptances always follow a request it holds.
                                if (committed) {
                                    mCabsReference.child(cabId).addValueEventListener(valueEventListener);
                                } else {
                                    executeRideRequest(request, availableCabs, index+1);
                                }
                            }
                        });

                    } else {
                        executeRideRequest(request, availableCabs, index+1);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    executeRideRequest(request, availableCabs, index+1);
                }
            });
        }
    }

    @Override
    public void run() {
        getAllAvailableDrivers(request);
    }

    private void cancelRideRequests(RideRequest request){

    }
}
