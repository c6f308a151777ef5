/*
 * Shows a searching dialog for a new ride and runs one of two searches, chosen by
 * Config.removeFirebase. In the Firebase branch a RideRequest goes to FindRideTask on a new
 * thread. When a cab accepts, the ride is read from rideDBReferance under the accepted
 * ride_firebase_id and passed to onRideFound. In the Parse branch a RideRequest row is saved and
 * available Cab rows are queried. The request JSON is then written to one cab at a time, moving on
 * after a rejection, a failed save or a 7.5 s timeout, while a live query waits for the Ride. Each
 * ending calls dismiss, and onDismiss reports rideNotFound unless rideFound was set first.
 */
package com.dalterio.onthego.rider;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.directions.route.Route;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.dalterio.onthego.Config;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.Ride;
import com.dalterio.onthego.entities.RideCharge;
import com.dalterio.onthego.entities.RideRequest;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.entities.SimpleLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import tgio.parselivequery.BaseQuery;
import tgio.parselivequery.Subscription;
import tgio.parselivequery.interfaces.OnListener;

// This takes care of creating a new rideRequest and looking for a cab for it; the request is deleted on dismiss
public class FindRideFragment extends DialogFragment {

    /**
     * Set in newInstance by Helper.getRideType from the two addresses, not passed in by the
     * caller. It picks the header icon and is sent with the request.
     */
    int rideType;
    int cabType;
    /**
     * Returned unchanged, together with rideCharge, through rideNotFound when the search ends
     * without a ride.
     */
    String transactionId;

    /**
     * Node of rides by key. Both branches read the found ride from its child named by
     * ride_firebase_id.
     */
    DatabaseReference rideDBReferance ;
    /**
     * Cabs node. Only the Firebase branch uses it, by handing it to FindRideTask.
     */
    DatabaseReference mCabsReference;

    boolean isTwoWayRide;

    /**
     * Stored with the request in both branches. Nothing in this class filters cabs by it.
     */
    List<Integer> genders;

    SimpleLocation pickupAddress, dropAddress;
    Route route;
    String paymentMethodToken, riderMobile;

    RideCharge rideCharge;

    /**
     * Receives onRideFound after the dialog is dismissed, or rideNotFound from onDismiss when
     * rideFound is still false.
     */
    RideSearchListener listener;
    /**
     * Copied into the Firebase RideRequest, where FindRideTask skips cabs that are not
     * eco-friendly. The Parse request does not carry it.
     */
    boolean needEco;

    View btn_close;
    Button btn_cancel;
    TextView txt_message;

    /**
     * Callback through which the host learns how the search ended.
     */
    public interface RideSearchListener{
        public void onRideFound(Ride ride);
        public void rideNotFound(RideCharge rideCharge, String transactionId);
    }

    /**
     * Values are assigned to fields directly rather than through a Bundle, so they live only on
     * this instance.
     */
    public static FindRideFragment newInstance(DatabaseReference ridesReference, DatabaseReference mCabsReference, SimpleLocation pickupAddress, SimpleLocation dropAddress,
                                               int cabType, Route route, List<Integer> genders, RideCharge rideCharge, String transactionId,
                                               String paymentMethodToken, String riderMobile, boolean ecoFriendly,
                                               boolean isTwoWayRide, RideSearchListener listener){
        FindRideFragment rideFragment = new FindRideFragment();
        rideFragment.rideDBReferance = ridesReference;
        rideFragment.mCabsReference = mCabsReference;
        rideFragment.pickupAddress = pickupAddress;
        rideFragment.dropAddress = dropAddress;
        rideFragment.rideType = Helper.getRideType(pickupAddress, dropAddress);
        rideFragment.cabType = cabType;
        rideFragment.route = route;
        rideFragment.genders = genders;
        rideFragment.isTwoWayRide = isTwoWayRide;
        rideFragment.rideCharge = rideCharge;
        rideFragment.transactionId = transactionId;
        rideFragment.paymentMethodToken = paymentMethodToken;
        rideFragment.riderMobile = riderMobile;
        rideFragment.needEco = ecoFriendly;
        rideFragment.listener = listener;
        return rideFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent window background lets the layout draw its own shape. The width fills the
        // screen and the height follows the content.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }

        // With cancelable off, back presses and outside taps do not close the dialog. It ends only
        // through the dismiss calls in this class, including the close button.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_ride, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // While searching, the progress layout is shown and the message and cancel views stay
        // hidden.
        view.findViewById(R.id.layout_progress).setVisibility(View.VISIBLE);
        TextView txt_from = view.findViewById(R.id.txt_from);
        TextView txt_to = view.findViewById(R.id.txt_to);
        ImageView rideTypeIv = ((ImageView) view.findViewById(R.id.ride_type));

        txt_message = view.findViewById(R.id.txt_message);
        txt_message.setVisibility(View.GONE);

        btn_close = view.findViewById(R.id.btn_close);
        // Closing goes through onDismiss, which cleans up the Parse request and reports
        // rideNotFound if no ride was flagged.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);

        LottieAnimationView animationView = view.findViewById(R.id.animation_view);
        // Tints two named layers of the Lottie animation with the app's primary and accent colors.
        // The layer names must match those in the animation file.
        PorterDuffColorFilter color1Filter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter color2Filter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        animationView.addColorFilterToLayer("Pin 1", color1Filter);
        animationView.addColorFilterToLayer("C3", color2Filter);
        animationView.playAnimation();

        // Any rideType other than out-of-town or airport, including in-city, shows the in-city
        // icon.
        switch (rideType){
            case Helper.RIDE_TYPE_OUT:
                rideTypeIv.setImageResource(R.drawable.ic_vc_ride_out);
                break;
            case Helper.RIDE_TYPE_AIRPORT:
                rideTypeIv.setImageResource(R.drawable.ic_vc_ride_airport);
                break;
            default:
                rideTypeIv.setImageResource(R.drawable.ic_vc_ride_in) ;

        }
        txt_from.setText(pickupAddress.getAddress());
        txt_to.setText(dropAddress.getAddress());

        // The same flag is checked again in onDismiss, so cleanup always matches the backend used
        // here.
        if(Config.removeFirebase){
            createNewRideRequestInParse(pickupAddress, dropAddress, rideType, cabType, route, genders, isTwoWayRide);
        }
        else{
            createNewRideRequestInFirebase(pickupAddress, dropAddress, rideType, cabType, route, genders, isTwoWayRide);
        }
    }

    private void createNewRideRequestInFirebase(SimpleLocation pickupAddress, SimpleLocation dropAddress, int rideType, int cabType, Route route, List<Integer> genders, boolean isTwoWayRide){
        RideRequest rideRequest = new RideRequest(
                      Rider.getCurrentRider(),
                      pickupAddress,
                      dropAddress,
                      rideType,
                      cabType,
                      Helper.simpleLatLongFromRoute(route),
                      genders,
                      rideCharge,
                      transactionId,
                      paymentMethodToken,
                      needEco,
                      isTwoWayRide);

        // The sandbox flag comes from the current rider's payment setting.
        rideRequest.isSandBoxRequest = Rider.getCurrentRider().isEnableSandboxPaymentBraintree();
        // The number chosen for this ride, as the Parse branch sends it.
        rideRequest.rider_contact = riderMobile;

        // FindRideTask only starts its Firebase query on this thread. Its callbacks arrive from
        // the listeners it registers.
        Thread findRideThread = new Thread(new FindRideTask(rideRequest, mCabsReference, new FindRideTask.RideSearchListener() {
            @Override
            public void onRideRequestedAccepted(RideRequest acceptedRequest) {
                // rideFound is set before dismiss, so onDismiss skips rideNotFound. A null id
                // leaves the dialog waiting.
                if(acceptedRequest.ride_firebase_id!=null){
                    rideFound = true;
                    final DatabaseReference rideObjectReferance = rideDBReferance.child(acceptedRequest.ride_firebase_id);
                    rideObjectReferance.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Ride ride  = dataSnapshot.getValue(Ride.class);
                            if(ride!=null){
                                ride.ride_firebase_id = dataSnapshot.getKey();
                                rideObjectReferance.removeEventListener(this);
                                // dismiss runs before onRideFound, so onDismiss has already seen
                                // rideFound as true.
                                dismiss();
                                listener.onRideFound(ride);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e("OTG", "Failed to read ride request", databaseError.toException());
                            dismiss();
                        }
                    });

                }
            }

            // Both failures only dismiss. Since rideFound is false, onDismiss then reports
            // rideNotFound.
            @Override
            public void onNoRideFound() {
                dismiss();
            }

            @Override
            public void onNoCabAvailable() {
                dismiss();
            }
        }));
        findRideThread.start();
    }

    /**
     * The query filters on isAvailable and the cab type. Each successful result resets the cab
     * list, the rejections and the index, so offers start again from the first returned cab.
     */
    void findAvailableCabsInParse(final int cabType){
        ParseQuery carQuery = ParseQuery.getQuery("Cab");
        carQuery.whereEqualTo("isAvailable", true);
        carQuery.whereEqualTo("cabType", cabType);
        carQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> availableCabs, ParseException e) {
                if (e == null) {
                    // Elapsed time uses integer division, so a 2.9 s query logs 2.
                    Log.d("RideRequest", "- Found driver list in ["+(System.currentTimeMillis()-queryStartTime)/1000+"]s -");
                    FindRideFragment.this.availableCabs.clear();
                    FindRideFragment.this.rejectedCabs.clear();
                    currentCabRequestIndex =0;
                    // A null or empty result dismisses, which leads to rideNotFound.
                    if(availableCabs!=null && !availableCabs.isEmpty()){
                        FindRideFragment.this.availableCabs.addAll(availableCabs);
                        startRequestingRideParse();
                    }
                    else{
                        Log.e("OTG", "updated ride request is null!");
                        dismiss();
                    }
                } else {
                    e.printStackTrace();
                    dismiss();
                }
            }
        });
    }

    /**
     * This state is used on the main thread only: Parse callbacks run there, and the live-query
     * and Timer threads post their work to handler.
     */
    JSONObject rideRequestJSONObject;
    /**
     * Created synchronously in createNewRideRequestInParse before any Parse callback can dismiss.
     * onDismiss deletes it.
     */
    ParseObject rideRequestObject;
    long queryStartTime = 0;
    private List<String> rejectedCabs = new ArrayList<>();
    private List<ParseObject> availableCabs = new ArrayList<>();
    /**
     * Position in availableCabs of the cab being offered. It advances on a matching rejection, a
     * failed save or a timeout. Reaching the list size ends the search.
     */
    private int currentCabRequestIndex = 0;
    /**
     * Object id of the cab whose save succeeded and whose answer is awaited. Rejections and
     * timeouts act only when they carry this id.
     */
    private String currentCabRequestId = "";
    /**
     * Opened in startRequestingRideParse and unsubscribed from a background thread in onDismiss.
     */
    Subscription newRideHandler;
    Subscription rideRejectionHandler;

    private void createNewRideRequestInParse(final SimpleLocation pickupAddress, final SimpleLocation dropAddress, int rideType, int cabType, Route route, List<Integer> genders, boolean isTwoWayRide){

        // Start time for the elapsed seconds logged after the save and after the cab query.
        queryStartTime =  System.currentTimeMillis();
        try {
            // This JSON copy is what gets written into each cab's rideRequest field. It has no
            // genders or isTwoWayRide, which only the saved row holds.
            rideRequestJSONObject = new JSONObject();
            rideRequestJSONObject.put("pickup_title", pickupAddress.getAddress());
            rideRequestJSONObject.put("pickup_code", pickupAddress.getCityCode());
            rideRequestJSONObject.put("drop_title", dropAddress.getAddress());
            rideRequestJSONObject.put("drop_code", dropAddress.getCityCode());
            rideRequestJSONObject.put("pickup_lat", pickupAddress.getLatLng().latitude);
            rideRequestJSONObject.put("pickup_long", pickupAddress.getLatLng().longitude);
            rideRequestJSONObject.put("drop_lat", dropAddress.getLatLng().latitude);
            rideRequestJSONObject.put("drop_long", dropAddress.getLatLng().longitude);
            rideRequestJSONObject.put("pickup", new Gson().toJson(pickupAddress));
            rideRequestJSONObject.put("drop", new Gson().toJson(dropAddress));

            rideRequestJSONObject.put("cab_type", cabType);
            rideRequestJSONObject.put("ride_type", rideType);
            rideRequestJSONObject.put("rider_contact", riderMobile);
            rideRequestJSONObject.put("rider_dp_url", Rider.getCurrentRider().getDPUrl());
            rideRequestJSONObject.put("rider_obj_id", Rider.getCurrentRider().getObjectId());
            rideRequestJSONObject.put("rider_name", Rider.getCurrentRider().getName());
        } catch (Exception e){
        }
        // The row repeats the JSON fields and adds genders and isTwoWayRide. Its rider_obj_id is
        // what the rejection subscription filters on.
        rideRequestObject = ParseObject.create("RideRequest");
        rideRequestObject.put("pickup_title", pickupAddress.getAddress());
        rideRequestObject.put("pickup_code", pickupAddress.getCityCode());
        rideRequestObject.put("drop_title", dropAddress.getAddress());
        rideRequestObject.put("drop_code", dropAddress.getCityCode());
        rideRequestObject.put("pickup_lat", pickupAddress.getLatLng().latitude);
        rideRequestObject.put("pickup_long", pickupAddress.getLatLng().longitude);
        rideRequestObject.put("drop_lat", dropAddress.getLatLng().latitude);
        rideRequestObject.put("drop_long", dropAddress.getLatLng().longitude);
        rideRequestObject.put("cab_type", cabType);
        rideRequestObject.put("genders", genders);
        rideRequestObject.put("ride_type", rideType);
        rideRequestObject.put("rider_contact", riderMobile);
        rideRequestObject.put("rider_dp_url", Rider.getCurrentRider().getDPUrl());
        rideRequestObject.put("rider_obj_id", Rider.getCurrentRider().getObjectId());
        rideRequestObject.put("rider_name", Rider.getCurrentRider().getName());
        rideRequestObject.put("pickup", new Gson().toJson(pickupAddress));
        rideRequestObject.put("drop", new Gson().toJson(dropAddress));

        rideRequestObject.put("isTwoWayRide", isTwoWayRide);

        // The cab search starts only after a successful save. A failed save dismisses, which
        // reports rideNotFound.
        rideRequestObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("RideRequest", "- Request created in ["+(System.currentTimeMillis()-queryStartTime)/1000+"]s -");
                    // start finding driver
                    findAvailableCabsInParse(cabType);
                } else {
                    e.printStackTrace();
                    dismiss();
                }
            }
        });
    }

    /**
     * Both subscriptions are filtered by the current rider's object id. A Ride "create" event
     * carrying ride_firebase_id ends the search as found. A RideRequest "update" whose
     * rejected_cab_id equals the pending cab offers the request to the next cab.
     */
    void startRequestingRideParse(){
        // Subscribing runs on a separate thread. The first offer is posted to handler only after
        // both subscribe calls have returned.
        Thread requestRideThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BaseQuery addNewRideQuery = new BaseQuery.Builder("Ride")
                        .where("rider_obj_id", Rider.getCurrentRider().getObjectId())
                        .addField("driver_name")
                        .addField("driver_obj_id")
                        .addField("driver_dp_url")
                        .addField("ride_firebase_id")
                        .build();
                newRideHandler = addNewRideQuery.subscribe();
                newRideHandler.on("create", new OnListener() {
                    // Called whenever a ride is created for this rider
                    @Override
                    public void on(JSONObject response) {
                        try {
                            // The event's object carries only the Ride fields requested through
                            // addField. Only ride_firebase_id decides the outcome.
                            String driver_name = (String) ((JSONObject) response.get("object")).get("driver_name");
                            String driver_obj_id = (String) ((JSONObject) response.get("object")).get("driver_obj_id");
                            String driver_dp_url = (String) ((JSONObject) response.get("object")).get("driver_dp_url");
                            String ride_firebase_id = (String) ((JSONObject) response.get("object")).get("ride_firebase_id");
                            // Only ride_firebase_id is used further: the ride is read from its
                            // node, as in the Firebase branch, and handed to the listener.
                            if(ride_firebase_id!=null){
                                // Setting rideFound here stops a pending timeout from advancing,
                                // and makes onDismiss skip rideNotFound.
                                rideFound = true;
                                rideDBReferance.child(ride_firebase_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Ride ride = dataSnapshot.getValue(Ride.class);
                                        if(ride!=null){
                                            ride.ride_firebase_id = dataSnapshot.getKey();
                                            // dismiss comes first, as in the Firebase branch, so
                                            // cleanup runs before the listener gets the ride.
                                            dismiss();
                                            listener.onRideFound(ride);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        Log.e("OTG", "Failed to read ride", databaseError.toException());
                                        dismiss();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


                BaseQuery rideRequestQuery = new BaseQuery.Builder("RideRequest")
                        .where("rider_obj_id", Rider.getCurrentRider().getObjectId())
                        .addField("rejected_cab_id")
                        .build();
                rideRejectionHandler = rideRequestQuery.subscribe();
                rideRejectionHandler.on("update", new OnListener() {
                    // Called whenever the ride request is updated, e.g. rejected by a cab
                    @Override
                    public void on(JSONObject response) {
                        try {
                            // The field is read on the live-query thread. The comparison with the
                            // pending cab is posted to handler so it runs with the other state
                            // changes.
                            final String rejectedCabId = (String) ((JSONObject) response.get("object")).get("rejected_cab_id");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: cab X at index 2 is pending. A late rejection from
                                    // the index-1 cab Y does not match and is ignored. One from X
                                    // moves on to index 3.
                                    if(rejectedCabId!=null && currentCabRequestId.equals(rejectedCabId)){
                                        currentCabRequestIndex++;
                                        sendParseRideRequest();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The first offer goes to index 0, which findAvailableCabsInParse has just reset.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendParseRideRequest();
                    }
                });
            }
        });
        requestRideThread.start();
    }

    /**
     * Runs on the main thread: the live-query and Timer threads post their calls to handler. Once
     * the index passes the last cab, the dialog is dismissed and rideNotFound follows.
     */
    void sendParseRideRequest(){
        // Example: with three cabs, indexes 0 to 2 are offered. Once the index reaches 3, the
        // dialog is dismissed.
        if(currentCabRequestIndex < availableCabs.size()){
            // Cancelling the previous cab's timer first keeps its timeout from firing during the
            // new save.
            stopTimer();
            // A late answer or timeout of the previous cab no longer matches the pending cab.
            currentCabRequestId = "";
            final ParseObject cabObject = availableCabs.get(currentCabRequestIndex);
            // The cab's rideRequest field receives the JSON copy, not a link to the saved row.
            cabObject.put("rideRequest", rideRequestJSONObject.toString());
            cabObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // A search that has ended (the dialog dismissed) offers nothing more.
                    if(!isAdded()){
                        return;
                    }
                    if(e==null){
                        // set current pending request
                        currentCabRequestId = cabObject.getObjectId();
                        // The timeout starts only after a successful save. After a failed save the
                        // next cab is tried.
                        startTimer();
                    }
                    else{
                        // A failed save skips the timeout and retries at once with the next cab.
                        // Each retry runs from a new callback, not by deepening the stack.
                        currentCabRequestIndex++;
                        sendParseRideRequest();
                    }
                }
            });
        }
        else{
            dismiss();
        }
    }

    /**
     * A new Timer is made for each pending cab, and stopTimer discards it.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Bound to the looper of the thread that constructs the fragment. Off-thread work is posted
     * through it.
     */
    final Handler handler = new Handler();
    /**
     * Set when a ride id arrives in either branch. Read by the timeout and by onDismiss.
     */
    boolean rideFound = false;

    public void startTimer() {
        //set a new Timer
        timer = new Timer();
        //run the TimerTask once after 7500ms
        timer.schedule(getTimerTask(), 7500);
    }

    /**
     * cancel stops a task that has not fired yet. A run already posted to handler still executes,
     * which is why that run rechecks the cab id.
     */
    public void stopTimer(){
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Captures the pending cab id when scheduled, so the run can tell whether that cab is still
     * the one awaited.
     */
    TimerTask getTimerTask(){
        //a TimerTask can be scheduled only once, so each timer gets a new one
        final String timedCabId = currentCabRequestId;
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Once a ride is found, or the cab has answered, a late timeout doesn't
                        // advance to another cab.
                        if(rideFound == false && timedCabId.equals(currentCabRequestId)){
                            currentCabRequestIndex++;
                            sendParseRideRequest();
                        }
                    }
                });
            }
        };
        return timerTask;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Parse cleanup: stops the timeout, queues deletion of the request row, and drops both
        // subscriptions.
        if(Config.removeFirebase){
            stopTimer();
            // deleteEventually queues the delete, so it is kept even when the device is offline at
            // dismissal.
            rideRequestObject.deleteEventually();
            // Unsubscribing happens off the main thread, as subscribing did.
            Thread unsubscribeTread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if(newRideHandler!=null)
                        newRideHandler.unsubscribe();
                    if(rideRejectionHandler!=null)
                        rideRejectionHandler.unsubscribe();
                }
            });
            unsubscribeTread.start();
        }
        else {
            if(rideFound == false){

            }
        }
        super.onDismiss(dialog);
        // Reached on every dismissal, including from onPause, so the host hears rideNotFound
        // unless a ride was flagged first.
        if(rideFound == false){
            if(listener!=null) {
                listener.rideNotFound(rideCharge, transactionId);
            }
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen ends the search. dismiss runs the onDismiss cleanup and reports
        // rideNotFound if nothing was found.
        super.onPause();
        dismiss();
    }
}
