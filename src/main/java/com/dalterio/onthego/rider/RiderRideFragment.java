/*
 * Shows a rider's booked ride while it is under way and keeps it in step with the ride's node in
 * Firebase. The host activity supplies the database reference, map drawing and phone dialling
 * through the two interfaces checked in onAttach. onCreateView binds the views, draws the route
 * and builds a listener; onResume attaches that listener to the ride's child node and onPause
 * detaches it. Each snapshot replaces the local Ride, gives one notice per status change and
 * refreshes the driver's distance and marker. Rider actions (cancel, new drop, new pickup) edit
 * the local Ride and write it back whole to the same node, and a one-second timer shows the
 * driver's waiting time at pickup.
 */
package com.dalterio.onthego.rider;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.directions.route.Route;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.dalterio.onthego.APIHelper;
import com.dalterio.onthego.Config;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.CabType;
import com.dalterio.onthego.entities.FareStructure;
import com.dalterio.onthego.entities.Ride;
import com.dalterio.onthego.entities.RideCharge;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.entities.SimpleLatLng;
import com.dalterio.onthego.entities.SimpleLocation;
import com.dalterio.onthego.entities.TimeDistanceResult;
import com.dalterio.onthego.interfaces.MapHandler;
import com.dalterio.onthego.listeners.RideChargeListener;
import com.dalterio.onthego.utils.DistanceAlgorithm;
import com.dalterio.onthego.utils.PhoneMaskingHelper;
import com.dalterio.onthego.utils.RoutingHelper;
import com.dalterio.onthego.utils.TaskListener;
import com.dalterio.onthego.utils.location.LocationHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RiderRideFragment extends Fragment {
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * fragment; the timer task passes through it so that view work leaves the Timer thread.
     */
    final Handler downtimeTimerHandler = new Handler();

    /**
     * Parent node of the ride records; every read and write goes to its child keyed by
     * ride.ride_firebase_id. When it is null, onResume and onPause skip attaching and detaching
     * the listener.
     */
    private DatabaseReference mRideReference;

    private ProgressDialog progressDialog;
    private static final String ARG_RIDE = "ARG_RIDE";
    private LocationHandler locationHandler;
    private OnFragmentInteractionListener mListener;
    private MapHandler mapHandler;

    /**
     * Built in onCreateView and attached in onResume, so the same instance can later be removed in
     * onPause.
     */
    ValueEventListener rideChangeHandler = null;

    ImageView car_dp, driver_dp, icon_status;
    TextView txt_driver_name, txt_car_model, txt_trip_status, txt_direction, txt_otp, txt_title_otp;
    RatingBar rating;

    View btn_call, btn_cancel, btn_emer, empty_section, top_section, bottom_section,
            progress_masking_number;

    private Ride ride;
    Button btn_sos;
    boolean doubleBackToExitPressedOnce = false;

    // None until the node's first value, so the booked ride is notified too.
    private Ride.RideStatus rideStatus;

    public RiderRideFragment() {
        // Required empty public constructor
    }

    /**
     * The ride goes into the arguments as a Serializable so that a recreated fragment gets it back
     * in onCreate; the no-arg constructor alone leaves ride null, and every view method reads it.
     */
    public static RiderRideFragment newInstance(Ride ride) {
        RiderRideFragment fragment = new RiderRideFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RIDE, ride);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ride = (Ride) getArguments().getSerializable(ARG_RIDE);
        }
        // mListener is set in onAttach, which the fragment lifecycle runs before onCreate, so it
        // is non-null here.
        mRideReference = mListener.getRideReference();

        // Shared by the drop change chain; setDrop shows it and each exit of that chain hides it.
        progressDialog = new ProgressDialog(getActivity());

        // Both callbacks are empty; the handler is only registered with the host here and
        // unregistered in onDestroy.
        locationHandler = new LocationHandler() {
            @Override
            public void onLocationReceived(LatLng userLocation) {
            }

            @Override
            public void onLocationUpdated(LatLng userCurrentLocation) {
            }
        };

        mListener.onLocationHandlerAdded(locationHandler);
    }

    /**
     * Recomputes the map padding on every layout change of the middle area, so the route stays
     * inside the visible gap when the top or bottom panels change size, for example after texts
     * wrap or buttons are hidden.
     */
    private void updateEmptyViewSize() {
        empty_section.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left,
                                       int top,
                                       int right,
                                       int bottom,
                                       int oldLeft,
                                       int oldTop,
                                       int oldRight,
                                       int oldBottom) {
                updateMapPadding();
            }
        });
    }

    private void updateMapPadding() {
        // Top padding is the bottom edge of the top panel (its y plus its height) and bottom
        // padding is the bottom panel's height; a top panel at y=24 with height 200 gives a top
        // inset of 224 pixels.
        mapHandler.setMapPadding(new Rect(0, (int) (top_section.getY() + top_section.getHeight()), 0, bottom_section.getHeight()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rider_ride, container, false);

        // The view must hold focus to receive key events at all.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Every key event is consumed, since all branches return true, so Back never pops the
        // fragment; on key-up Back only runs handleBackKey.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        handleBackKey();
                        return true;
                    } else {
                        return true;
                    }
                }

                return true;
            }
        });

        setHasOptionsMenu(true);

        txt_trip_status = (TextView) view.findViewById(R.id.txt_trip_status);
        txt_direction = (TextView) view.findViewById(R.id.txt_direction);
        txt_car_model = (TextView) view.findViewById(R.id.txt_car_model);
        txt_driver_name = (TextView) view.findViewById(R.id.txt_driver_name);
        txt_title_otp = (TextView) view.findViewById(R.id.txt_title_otp);
        txt_otp = (TextView) view.findViewById(R.id.txt_otp);
        rating = (RatingBar) view.findViewById(R.id.rating);

        btn_cancel = view.findViewById(R.id.btn_cancel);
        top_section = view.findViewById(R.id.top_section);
        empty_section = view.findViewById(R.id.empty_section);
        bottom_section = view.findViewById(R.id.bottom_section);
        progress_masking_number = view.findViewById(R.id.progress_masking_number);
        // Hidden until a masked number lookup actually starts.
        progress_masking_number.setVisibility(View.GONE);

        btn_call = view.findViewById(R.id.btn_call);
        // Hidden until a number is known; setupCallButton is the only place that makes it visible,
        // so a failed masking lookup leaves it hidden.
        btn_call.setVisibility(View.INVISIBLE);

        icon_status = (ImageView) view.findViewById(R.id.icon_status);
        driver_dp = (ImageView) view.findViewById(R.id.driver_dp);
        car_dp = (ImageView) view.findViewById(R.id.car_dp);

        btn_emer = view.findViewById(R.id.btn_emer);
        if (Config.hideUniqueFunctionalities) {
            btn_emer.setVisibility(View.GONE);
        }

        // initUI needs ride and the views bound above; updateUI then sets the parts that depend on
        // the ride's current status.
        initUI();
        updateUI();

        initRouteMap();

        // Only builds the listener; it is attached later, in onResume.
        setupRideChangeHandler();

        manageMaskedNumber();

        updateEmptyViewSize();
        return view;
    }

    /**
     * With masking on, a ride that already carries a valid masked number reuses it; otherwise the
     * number is mapped in the background from the ride id and both contacts, and on success
     * handleMaskedNumber stores it in the ride. A failure or a connection error only hides the
     * spinner, so the call button stays hidden. With masking off, the driver's own contact is used
     * at once.
     */
    private void manageMaskedNumber() {
        if(Config.usePhoneMasking) {
            if (Helper.isValid(ride.masked_number)) {
                progress_masking_number.setVisibility(View.GONE);
                setupCallButton(ride.masked_number);
            } else {
                progress_masking_number.setVisibility(View.VISIBLE);
                PhoneMaskingHelper.mapNumberInBackground(ride.ride_firebase_id, ride.driver_contact, ride.rider_contact, new TaskListener() {
                    @Override
                    public void onTaskDone(Object object) {
                        progress_masking_number.setVisibility(View.GONE);
                        handleMaskedNumber(object.toString());
                    }

                    @Override
                    public void onTaskFailed(String reason) {
                        progress_masking_number.setVisibility(View.GONE);
                    }

                    @Override
                    public void onConnectionError() {
                        progress_masking_number.setVisibility(View.GONE);
                    }
                });
            }
        }else{
            progress_masking_number.setVisibility(View.GONE);
            setupCallButton(ride.driver_contact);
        }
    }

    private void initRouteMap() {
        // The route comes from the stored points in ride.route; this runs again after a pickup or
        // drop change so that the map shows the replaced route.
        mapHandler.drawRouteOnMap(ride.pickup, ride.drop, Helper.getRouteFromSimpleLatLongs(ride.route), true);
        updateMapPadding();
    }

    void initUI() {

        txt_driver_name.setText(ride.driver_name);

        // The OTP label and value are shown together, and only when the ride carries an OTP.
        if (ride.rideOTP != null) {
            txt_otp.setText(ride.rideOTP);
            txt_title_otp.setVisibility(View.VISIBLE);
            txt_otp.setVisibility(View.VISIBLE);
        } else {
            txt_title_otp.setVisibility(View.GONE);
            txt_otp.setVisibility(View.GONE);
        }

        rating.setRating((float) ride.driver_rating);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelRide();
            }
        });
        txt_car_model.setText(ride.driver_car_model);

        // Both images load asynchronously; tapping either one opens the same URL full screen.
        Picasso.get().load(ride.driver_dp_url).into(driver_dp);
        Picasso.get().load(ride.cab_dp).into(car_dp);
        driver_dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.showFullscreenImage(RiderRideFragment.this, ride.driver_dp_url);
            }
        });

        btn_emer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dials this fixed number through the host rather than the driver's contact.
                mListener.callNumber("911");
            }
        });

        car_dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.showFullscreenImage(RiderRideFragment.this, ride.cab_dp);
            }
        });
    }

    /**
     * The last rounded driver-to-pickup distance in miles, kept for comparison with the next one
     * during RIDE_BOOKED; it starts at 0.
     */
    private double previousMileDiff = 0;
    private double averageCarSpeed = 27.6;

    /**
     * Called on every ride snapshot. While the ride is booked it asks for the time and distance
     * from the driver to the pickup; once the ride has started it asks from the driver to the
     * drop. The answer goes into the status text when it arrives, and other statuses skip the
     * lookup. The driver marker is moved in every status. A failed lookup leaves the previous text
     * in place.
     */
    private void updateCurrentLocation() {

        if (ride.status == Ride.RideStatus.RIDE_BOOKED) {
            // Miles from the distance helper, rounded to two places, so 1.2345 becomes 1.23.
            double mileDiff = Helper.round(DistanceAlgorithm.getDistanceMile(ride.driver_lat, ride.driver_long, ride.pickup_lat, ride.pickup_long), 2);
            double speed = previousMileDiff - mileDiff;
            previousMileDiff = mileDiff;

            Helper.getTimeDistance(getContext(), new SimpleLatLng(ride.driver_lat, ride.driver_long), new SimpleLatLng(ride.pickup_lat, ride.pickup_long), new TaskListener() {
                @Override
                public void onTaskDone(Object object) {
                    TimeDistanceResult result = (TimeDistanceResult) object;
                    txt_trip_status.setText(result.getDistance().getText() + " Away\nArriving in " + result.getDuration().getText());
                }

                @Override
                public void onTaskFailed(String reason) {
                }

                @Override
                public void onConnectionError() {
                }
            });
        } else if (ride.status == Ride.RideStatus.RIDE_STARTED) {
            Helper.getTimeDistance(getContext(), new SimpleLatLng(ride.driver_lat, ride.driver_long), new SimpleLatLng(ride.drop_lat, ride.drop_long), new TaskListener() {
                @Override
                public void onTaskDone(Object object) {
                    TimeDistanceResult result = (TimeDistanceResult) object;
                    txt_trip_status.setText(result.getDistance().getText() + " Away\nArriving in " + result.getDuration().getText());
                }

                @Override
                public void onTaskFailed(String reason) {
                }

                @Override
                public void onConnectionError() {
                }
            });
        }

        mListener.onUpdateRideLocationMarkerRequested(new LatLng(ride.driver_lat, ride.driver_long));
    }

    /**
     * Only these statuses change the views; arrival at the destination and payment completion
     * leave them as they were.
     */
    void updateUI() {
        if (ride.status == Ride.RideStatus.RIDE_BOOKED) {
            icon_status.setImageResource(R.drawable.ic_vc_navigation);
            icon_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));

            // The placeholder is written only when the text is empty, so a distance and time
            // already written by updateCurrentLocation are not overwritten.
            if (txt_trip_status.getText() == null || txt_trip_status.getText().length() == 0)
                txt_trip_status.setText("Your ride is arriving");
            txt_direction.setVisibility(View.GONE);

            btn_cancel.setVisibility(View.VISIBLE);
        } else if (ride.status == Ride.RideStatus.DRIVER_ARRIVED_TO_PICKUP) {
            icon_status.setImageResource(R.drawable.ic_vc_waiting);
            icon_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));

            // Shown here and filled each second by updateDownTime with the waiting time.
            txt_direction.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
        } else if (ride.status == Ride.RideStatus.RIDE_STARTED) {
            icon_status.setImageResource(R.drawable.ic_vc_taxy);
            icon_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));

            txt_trip_status.setText("Enjoy the Ride");
            txt_direction.setVisibility(View.GONE);

            btn_cancel.setVisibility(View.VISIBLE);
        } else if (ride.status == Ride.RideStatus.ARRIVED_TO_DESTINATION) {
        } else if (ride.status == Ride.RideStatus.PAYMENT_COMPLETED) {
        } else if (ride.status == Ride.RideStatus.RIDE_CANCELED) {
            icon_status.setImageResource(R.drawable.ic_vc_emer_sos);
            icon_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));

            txt_trip_status.setText("Ride Cancelled");
            txt_direction.setVisibility(View.GONE);

            btn_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the host implements both interfaces, so later code can call mListener and
        // mapHandler without checks while the fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof MapHandler) {
            mapHandler = (MapHandler) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MapHandler");
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the handler before nulling it and stops the waiting timer, so no tick
        // updates the views after destroy.
        mListener.onLocationHandlerRemoved(locationHandler);
        locationHandler = null;
        stoptimertask();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach both are null; the status handler checks mListener only in its cancellation
        // branch.
        mListener = null;
        mapHandler = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPause() {
        // Detaches the same listener instance that onResume attached, so no snapshots are handled
        // while paused.
        if (mRideReference != null) {
            mRideReference.child(ride.ride_firebase_id).removeEventListener(rideChangeHandler);
        }
        super.onPause();
    }

    /**
     * Chooses the wording of the confirmation. The chargeable message appears only while the
     * driver waits at the pickup and the wait is longer than the free seconds; a wait that began
     * 300000 ms ago gives 300 s, which is above a free limit of 180 s. In every case the user must
     * confirm before cancelRideWithConfirmation runs.
     */
    private void cancelRide() {
        if (ride.status == Ride.RideStatus.DRIVER_ARRIVED_TO_PICKUP) {
            long downTimeInSeconds = (new Date().getTime() - ride.driver_waiting_pickup_since) / 1000;
            if (downTimeInSeconds > FareStructure.getCurrentFareStructure().getMaxFreeDriverWaitingSeconds()) {
                Helper.getConfirmation(getActivity(), getString(R.string.msg_confirmation_cancel_ride_chargeable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelRideWithConfirmation();
                    }
                });
                return;
            }
        }
        Helper.getConfirmation(getActivity(), getString(R.string.msg_confirmation_cancel_ride), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelRideWithConfirmation();
            }
        });
    }

    private void cancelRideWithConfirmation() {
        // A ride without charges gets an empty charge set so that a cancellation charge can be
        // added to it.
        if (ride.ride_charge == null) {
            ride.ride_charge = new RideCharge();
        }

        if (ride.status == Ride.RideStatus.DRIVER_ARRIVED_TO_PICKUP) {
            // The wait is measured again at confirm time because the dialog may stay open past the
            // free limit; it is stored on the ride in seconds.
            long downTimeInSeconds = (new Date().getTime() - ride.driver_waiting_pickup_since) / 1000;
            ride.driver_waiting_time = downTimeInSeconds;
            if (downTimeInSeconds > FareStructure.getCurrentFareStructure().getMaxFreeDriverWaitingSeconds()) {
                ride.ride_charge.addSimpleCharge(new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.CANCELLATION,
                        "Ride cancellation charge", "",
                        FareStructure.getCurrentFareStructure().getRideCancellationChargeAfterFreeTime(), -1));
                // The total is recomputed over all charges and rounded to two decimals.
                ride.ride_charge.totalAmount = Helper.round( ride.ride_charge.calculateTotal(),2);
            }
        }
        // Status and end time go out in the same save; while the listener is attached, the written
        // value comes back as a snapshot and triggers the cancellation notice.
        ride.status = Ride.RideStatus.RIDE_CANCELED;
        ride.ride_end_date_time = new Date().getTime();
        saveRide();
    }

    Timer timer;
    TimerTask timerTask;

    /**
     * The null check on timer keeps repeat calls from starting a second schedule; the first tick
     * comes after one second, then one every second.
     */
    public void startTimer() {
        //set a new Timer
        if (timer == null) {
            timer = new Timer();
            //initialize the TimerTask's job
            initializeTimerTask();


            timer.schedule(timerTask, 1000, 1000);
        }
    }

    /**
     * A cancelled Timer cannot be reused, so it is set to null and startTimer creates a new one.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Replaced on each startTimer. It runs on the Timer thread, passes work to the handler,
     * returns early once the fragment has no activity or context, and then runs the update on the
     * UI thread.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                downtimeTimerHandler.post(new Runnable() {
                    public void run() {
                        if (getActivity() == null || getContext() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                updateDownTime();
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Elapsed milliseconds since the driver began waiting at the pickup; whole seconds decide the
     * colour and the message. For example, 200000 ms is 200 s, which is past a 180 s limit, so the
     * late message shows. Any exception is printed and that tick is skipped.
     */
    void updateDownTime() {
        try {
            long millis = new Date().getTime();
            millis -= ride.driver_waiting_pickup_since;

            if ((millis / 1000) > FareStructure.getCurrentFareStructure().getMaxFreeDriverWaitingSeconds()) {
                txt_direction.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextWarning));
                txt_trip_status.setText(getString(R.string.notification_pickup_arrived_late, ride.driver_name));
            } else {
                txt_direction.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextCommon2));
                txt_trip_status.setText(getString(R.string.notification_pickup_arrived_normal, ride.driver_name));
            }

            txt_direction.setText(getString(R.string.str_prefix_downtime, Helper.toMinuteString(millis)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole local Ride over its node, so any field changed elsewhere since the last
     * snapshot is replaced.
     */
    private void saveRide() {
        mRideReference.child(ride.ride_firebase_id).setValue(ride);
    }

    private void setupRideChangeHandler() {
        // Read from the database
        rideChangeHandler = (new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Snapshots can arrive after the fragment is detached; views and resources need a
                // context, so the update is dropped.
                if (getActivity() == null || getContext() == null) {
                    // the fragment was destroyed before firebase handler received the call
                    Log.d("RiderRide", "-- Ride fragment was destroyed before firebase handler received the call --");

                    return;
                }
                Log.d("RiderRide", "-- rideChangeHandler::onDataChange --");
                Ride updatedRide = dataSnapshot.getValue(Ride.class);
                // A null value means the node holds no data; the current ride is kept.
                if (updatedRide == null) {
                    Log.e("OTG", "updated ride is null!");
                } else {
                    handleRideUpdate(updatedRide);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.e("OTG", "Failed to read ride request", error.toException());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mRideReference != null) {
            // Firebase delivers the node's current value right after attaching, so each resume
            // runs handleRideUpdate again; rideStatus stays in the instance, so statuses already
            // notified are not repeated.
            mRideReference.child(ride.ride_firebase_id).addValueEventListener(rideChangeHandler);
        }
    }

    /**
     * Stores the number in the ride and saves it, so later openings reuse it instead of mapping it
     * again.
     */
    public void handleMaskedNumber(String phoneNO) {
        Log.d("ROTG", "-- masked number received --");
        ride.masked_number = phoneNO;
        saveRide();
        setupCallButton(phoneNO);
    }

    /**
     * The click handler decides at click time. It dials the masked number if masking is on and the
     * number is valid; otherwise it dials the driver contact of the current ride, which a newer
     * snapshot may have replaced.
     */
    void setupCallButton(final String phoneNO) {
        btn_call.setVisibility(View.VISIBLE);
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.usePhoneMasking && Helper.isValid(phoneNO)) {
                    mListener.callNumber(phoneNO);
                } else {
                    mListener.callNumber(ride.driver_contact);
                }
            }
        });
    }

    /**
     * The snapshot replaces the local ride whole, so later methods read the server's values. A
     * notice fires only when the status differs from the last one notified, and the initial null
     * differs from every status.
     */
    private void handleRideUpdate(Ride updatedRide) {
        Log.d("RiderRide", "-- handleRideUpdate --");
        ride = updatedRide;

        if (rideStatus != ride.status) {
            notifyRideStatusChanged(ride.status);
        }

        updateCurrentLocation();
    }

    /**
     * Starts a chain: find a route from the pickup to the new drop, price the trip so far, price
     * the new route, ask the user, then apply. The same address is refused at once, before the
     * progress dialog appears. Each failing step hides the progress dialog and shows an error.
     */
    void setDrop(final SimpleLocation newDropAddress) {
        if (ride.drop.getAddress().equals(newDropAddress.getAddress())) {
            Helper.showWarningToast(getActivity(), getString(R.string.title_err_drop_change_failed), getString(R.string.msg_err_drop_change_same_address));
            return;
        }

        progressDialog.setTitle("");
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.msg_progress_fetching_address));
        progressDialog.show();

        RoutingHelper.findRoute(ride.pickup.getLatLng(), newDropAddress.getLatLng(),
                new RoutingHelper.RoutingListener() {
                    @Override
                    public void onSearchStarted() {
                        progressDialog.setMessage(getString(R.string.msg_progress_finding_routes));
                    }

                    @Override
                    public void onSearchCompleted(ArrayList<Route> routes) {
                        // Only the first route is used later.
                        if (routes.size() > 0) {
                            calculateCurrentRideChargeAfterDropChange(routes, newDropAddress);
                        } else {
                            Helper.showErrorToast(getActivity(),
                                    getString(R.string.title_err_drop_change_no_route),
                                    getString(R.string.msg_err_drop_change_no_route));
                            progressDialog.hide();
                        }
                    }

                    @Override
                    public void onSearchCancelled() {
                        Helper.showErrorToast(getActivity(),
                                getString(R.string.title_err_drop_change_cancelled),
                                getString(R.string.msg_err_drop_change_cancelled));
                        progressDialog.hide();
                    }

                    @Override
                    public void onSearchFailed(Exception e) {
                        e.printStackTrace();
                        Helper.showErrorToast(getActivity(),
                                getString(R.string.title_err_drop_change_failed),
                                getString(R.string.msg_err_drop_change_failed));
                        progressDialog.hide();
                    }
                });
    }

    private void calculateCurrentRideChargeAfterDropChange(List<Route> routes, final SimpleLocation newDropAddress) {
        final Route newRoute = routes.get(0);
        // Zero is passed as the end time unless the ride has started, in which case the current
        // time is used.
        long currentTime = 0;
        if (ride.status == Ride.RideStatus.RIDE_STARTED) {
            currentTime = new Date().getTime();
        }
        progressDialog.setMessage(getString(R.string.msg_progress_calculating_charges_change_route));

        final CabType cabType = CabType.getForCode(ride.cab_type);
        APIHelper.getRideFareInBackground(getContext(), Rider.getCurrentRider().getEmail(),
                ride.pickup, ride.drop, cabType,
                ride.route, ride.ride_start_date_time, currentTime, ride.isTwoWayRide,
                new RideChargeListener() {
                    @Override
                    public void onTaskDone(RideCharge rideCharge) {
                        // Adds a drop modification charge of amount 1 to the fare so far; if the
                        // user confirms, this charge set is later copied into the ride.
                        rideCharge.addSimpleCharge(
                                new RideCharge.SimpleCharge(
                                        RideCharge.SimpleCharge.ChargeType.DROP_MODIFICATION_CHARGE,
                                        getResources().getString(R.string.txt_drop_modification),
                                        getResources().getString(R.string.str_desc_drop_modification_charge),
                                        1, -1));
                        // The trip so far, including the modification charge, plus any charges the
                        // ride already holds; 10.00 + 1 + 2.50 gives 13.50.
                        double updatedCharge = rideCharge.calculateTotal();
                        if (ride.ride_charge != null) {
                            updatedCharge += ride.ride_charge.calculateTotal();
                        }

                        calculateNewRideChargeAfterDropChange(cabType, newDropAddress, newRoute, updatedCharge, rideCharge);
                    }

                    @Override
                    public void onTaskFailed(String reason) {
                        Helper.showToast(getActivity(), reason);
                        progressDialog.hide();
                    }

                    @Override
                    public void onConnectionError() {
                        Helper.showToast(getActivity(), "Connection Error!");
                        progressDialog.hide();
                    }
                });
    }

    /**
     * Prices the new route from the pickup to the new drop with zero start and end times, then
     * asks for confirmation. The total shown is at least the cab type's minimum charge: a current
     * 13.50 plus a new 8.00 gives 21.50, but a minimum of 25 shows 25. Declining does nothing.
     */
    private void calculateNewRideChargeAfterDropChange(final CabType cabType, final SimpleLocation newDropAddress, final Route newRoute, final double currentCharge, final RideCharge currentRideCharges) {
        APIHelper.getRideFareInBackground(getContext(), Rider.getCurrentRider().getEmail(),
                ride.pickup, newDropAddress, cabType,
                Helper.simpleLatLongFromRoute(newRoute), 0, 0, ride.isTwoWayRide,
                new RideChargeListener() {
                    @Override
                    public void onTaskDone(RideCharge rideCharge) {
                        progressDialog.hide();
                        final double newRouteCharge = rideCharge.calculateTotal();
                        final double totalEstimate = Math.max(currentCharge + newRouteCharge, cabType.getMinimumCharge());
                        String msg = getString(R.string.msg_change_dest_confirmation, Helper.appendCurrency(newRouteCharge));
                        msg += "\nCurrent trip charges: " + Helper.appendCurrency(currentCharge);
                        msg += "\nNew Charges (Approx): " + Helper.appendCurrency(newRouteCharge);
                        msg += "\nTotal Charges (Approx): " + Helper.appendCurrency(totalEstimate);
                        msg += "\n";
                        String title = getString(R.string.title_change_dest_confirmation);
                        Helper.getConfirmation(getActivity(),
                                title,
                                msg,
                                getString(R.string.yes),
                                getString(R.string.no),
                                true,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setDropPlaceWithConfirmation(newDropAddress, newRoute, currentRideCharges);
                                    }
                                }, null);
                    }

                    @Override
                    public void onTaskFailed(String reason) {
                        Helper.showToast(getActivity(), reason);
                        progressDialog.hide();
                    }

                    @Override
                    public void onConnectionError() {
                        Helper.showToast(getActivity(), "Connection Error!");
                        progressDialog.hide();
                    }
                });
    }

    /**
     * Reached only from the dialog's positive button.
     */
    private void setDropPlaceWithConfirmation(SimpleLocation newDropAddress, Route newRoute, RideCharge currentRideCharges) {
        setDropAddress(newDropAddress, newRoute, currentRideCharges);
    }

    /**
     * Routes from the new pickup to the current drop. Only when a route is found does it replace
     * the pickup fields and the route, save and redraw. No progress dialog is shown, and a failure
     * changes nothing.
     */
    void setPickup(final SimpleLocation againPickupLocation) {
        if (ride.pickup.getAddress().equals(againPickupLocation.getAddress())) {

            Helper.showWarningToast(getActivity(), "Ride Locations not updated", "Current Pickup is same as new Pickup");
            return;
        }

        RoutingHelper.findRoute(againPickupLocation.getLatLng().toLatLng(), new LatLng(ride.drop_lat, ride.drop_long),
                new RoutingHelper.RoutingListener() {
                    @Override
                    public void onSearchStarted() {
                    }

                    @Override
                    public void onSearchCompleted(ArrayList<Route> routes) {
                        if (routes != null && routes.size() > 0) {
                            Route route = routes.get(0);

                            ride.pickup_title = againPickupLocation.getAddress();
                            ride.pickup_code = againPickupLocation.getCityCode();

                            ride.pickup_lat = againPickupLocation.getLatLng().latitude;
                            ride.pickup_long = againPickupLocation.getLatLng().longitude;
                            ride.pickup = againPickupLocation;
                            ride.route = Helper.simpleLatLongFromRoute(route);

                            saveRide();

                            initRouteMap();

                            Helper.showSuccessToast(getActivity(), "Ride Locations updated", "Ride route has been updated successfully");
                        } else {
                            Helper.showErrorToast(getActivity(), "Ride Locations not updated", "Unable to find route for new Location");
                        }
                    }

                    @Override
                    public void onSearchCancelled() {
                        Helper.showErrorToast(getActivity(), "Ride Locations not updated", "Route search was cancelled");
                    }

                    @Override
                    public void onSearchFailed(Exception e) {
                        Helper.showErrorToast(getActivity(), "Ride Locations not updated", "Error while route for new Location");
                    }
                });
    }

    /**
     * Replaces the drop fields and the route, then merges each extra charge into the ride's
     * charges, creating them if missing. The Parse record is updated only when the ride has a
     * valid Parse id, and it is saved in the background without waiting. Firebase is written and
     * the map redrawn in either case.
     */
    void setDropAddress(final SimpleLocation dropLocation, final Route newRoute, final RideCharge additionalRideCharge) {

        ride.drop_title = dropLocation.getAddress();
        ride.drop_code = dropLocation.getCityCode();

        ride.drop_lat = dropLocation.getLatLng().latitude;
        ride.drop_long = dropLocation.getLatLng().longitude;
        ride.drop = dropLocation;
        ride.route = Helper.simpleLatLongFromRoute(newRoute);

        if (additionalRideCharge != null) {
            if (ride.ride_charge == null) {
                ride.ride_charge = new RideCharge();
            }
            for (RideCharge.SimpleCharge c : additionalRideCharge.charges) {
                ride.ride_charge.addSimpleCharge(c);
            }
        }

        if (Helper.isValid(ride.parse_object_id)) {
            ParseObject parseObject = ParseObject.createWithoutData("Ride", ride.parse_object_id);

            parseObject.put("drop_title", ride.drop_title);
            parseObject.put("drop_location", new ParseGeoPoint(ride.drop_lat, ride.drop_long));
            parseObject.put("drop", new Gson().toJson(dropLocation));

            parseObject.saveInBackground();
        }

        saveRide();

        initRouteMap();

        Helper.showSuccessToast(getActivity(), "Ride Locations updated", "Ride route has been updated successfully");
    }


    /**
     * The new status is recorded first, so later snapshots with the same status are ignored.
     * Arrival at the pickup starts the waiting timer; ride start and cancellation stop it. Arrival
     * at the destination and ride completion hand the ride to the host; payment completed has no
     * branch.
     */
    private void notifyRideStatusChanged(Ride.RideStatus ridestatus) {
        rideStatus = ridestatus;
        if (ride.status == Ride.RideStatus.RIDE_BOOKED) {
            Helper.showSuccessToast(getActivity(), getString(R.string.notification_title_ride_accepted), getString(R.string.notification_ride_booked, ride.driver_name));
            Helper.createNotification(getActivity(), getString(R.string.notification_title_ride_accepted), getString(R.string.notification_ride_booked, ride.driver_name));
            updateUI();
        } else if (ride.status == Ride.RideStatus.DRIVER_ARRIVED_TO_PICKUP) {
            Helper.showWarningToast(getActivity(), getString(R.string.notification_title_pickup_arrived), getString(R.string.notification_pickup_arrived_normal, ride.driver_name));
            Helper.createNotification(getActivity(), getString(R.string.notification_title_pickup_arrived), getString(R.string.notification_pickup_arrived_normal, ride.driver_name));
            updateUI();
            startTimer();
            mListener.onLockPickupMarkerRequested();
        } else if (ride.status == Ride.RideStatus.RIDE_STARTED) {
            Helper.showSuccessToast(getActivity(), getString(R.string.notification_title_ride_started), getString(R.string.notification_ride_started, ride.driver_name));
            Helper.createNotification(getActivity(), getString(R.string.notification_title_ride_started), getString(R.string.notification_ride_started, ride.driver_name));
            updateUI();
            stoptimertask();
            mListener.onLockPickupMarkerRequested();
        } else if (ride.status == Ride.RideStatus.ARRIVED_TO_DESTINATION) {
            Helper.showSuccessToast(getActivity(), getString(R.string.notification_title_ride_completed), getString(R.string.notification_ride_arrived));
            Helper.createNotification(getActivity(), getString(R.string.notification_title_ride_completed), getString(R.string.notification_ride_arrived));

            finishRide();
        } else if (ride.status == Ride.RideStatus.RIDE_CANCELED) {
            Helper.showErrorToast(getActivity(), getString(R.string.notification_title_ride_cancelled), getString(R.string.notification_ride_cancelled, ride.driver_name));
            Helper.createNotification(getActivity(), getString(R.string.notification_title_ride_cancelled), getString(R.string.notification_ride_cancelled, ride.driver_name));

            stoptimertask();

            if (mListener != null) {
                mListener.onRideCanceled(ride);
            }
        } else if (ride.status == Ride.RideStatus.RIDE_COMPLETED) {

            finishRide();
        }
    }

    /**
     * Only arrival at the destination gives feedback; in every other status Back does nothing,
     * since the key listener consumes it.
     */
    private void handleBackKey() {
        if (ride.status == Ride.RideStatus.ARRIVED_TO_DESTINATION) {
            Helper.showToast(getActivity(), "Please complete the payment.");
        }
    }

    private void finishRide() {
        mListener.onRideFinished(ride);
    }

    /**
     * Contract the host activity must implement; onAttach casts the context to it.
     */
    public interface OnFragmentInteractionListener {
        DatabaseReference getRideReference();

        void onRideFinished(Ride ride);

        void onRideCanceled(Ride ride);

        void onLocationHandlerAdded(LocationHandler locationHandler);

        void onLocationHandlerRemoved(LocationHandler locationHandler);

        void onUpdateRideLocationMarkerRequested(LatLng latLng);

        void onLockPickupMarkerRequested();

        void callNumber(String number);
    }
}
