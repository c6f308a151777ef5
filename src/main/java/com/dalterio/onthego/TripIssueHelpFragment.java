/*
 * Shows one past ride with a note box, and files a trip-issue ticket for that ride on the Parse
 * backend. newInstance puts the ride and the app mode into the arguments, and onCreate reads them
 * back. onViewCreated finds the views and calls bind, which fills them in and wires the submit
 * button. On a tap, validate checks the note, then sendFeedback saves a TripIssueTicket object in
 * the background. When the save returns, it clears the button's progress state and either closes
 * the host activity or shows an error toast.
 */
package com.dalterio.onthego;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.dalterio.onthego.customviews.ProgressButton;
import com.dalterio.onthego.entities.Driver;
import com.dalterio.onthego.entities.Ride;
import com.dalterio.onthego.entities.Rider;
import com.squareup.picasso.Picasso;

public class TripIssueHelpFragment extends Fragment {

    /**
     * Null until onCreate reads the arguments, and bind dereferences it, so the fragment has to be
     * built through newInstance.
     */
    private Ride ride;
    /**
     * The true default applies only when there is no arguments bundle; otherwise onCreate
     * overwrites it from "isRiderApp".
     */
    private boolean isRiderApp=true;
    ImageView img;
    TextView name,total,time,txt_from,txt_to;
    EditText note;
    ProgressButton btn_submit;

    /**
     * ride and isRiderApp are kept in the arguments Bundle, so they survive recreation, and bind()
     * reads both when the view is created. true shows the driver and sends the current rider's
     * email; false shows the rider and sends the current driver's email.
     */
    public static TripIssueHelpFragment newInstance(Ride ride,boolean isRiderApp) {
        TripIssueHelpFragment fragment = new TripIssueHelpFragment();
        Bundle args = new Bundle();
        args.putSerializable("ride", ride);
        args.putBoolean("isRiderApp", isRiderApp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ride = (Ride) getArguments().getSerializable("ride");
            isRiderApp = getArguments().getBoolean("isRiderApp");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trip_issue_help,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        img=view.findViewById(R.id.img);
        name=view.findViewById(R.id.name);
        total=view.findViewById(R.id.total);
        time=view.findViewById(R.id.time);
        txt_from=view.findViewById(R.id.txt_from);
        txt_to=view.findViewById(R.id.txt_to);
        note=view.findViewById(R.id.note);

        btn_submit=view.findViewById(R.id.btn_submit);

        bind(ride);

    }

    /**
     * Only an empty note is rejected: the length is checked without trimming, so a note of just
     * spaces passes.
     */
    private boolean validate() {
        if(note.getText() == null || note.getText().length() == 0) {
            note.setError("Kindly let us know about your experience with this ride");
            note.requestFocus();
            return false;
        }

        return true;
    }

    public void bind(Ride ride){
        // In rider mode the other party is the driver, and the driver's photo opens fullscreen on
        // a tap. In driver mode the rider's photo is shown with no tap handler.
        if(isRiderApp) {
            name.setText(ride.driver_name);
            if(ride.driver_dp_url != null) {
                Picasso.get().load(ride.driver_dp_url).into(img);
                img.setVisibility(View.VISIBLE);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Helper.showFullscreenImage(getFragmentManager(),ride.driver_dp_url);
                    }
                });
            } else {
                img.setVisibility(View.GONE);
            }
        } else {
            name.setText(ride.rider_name);
            if(ride.rider_dp_url != null) {
                Picasso.get().load(ride.rider_dp_url).into(img);
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }
        }
        time.setText(Helper.formatDateAndTime(ride.ride_creation_date_time));
        txt_from.setText(ride.pickup_title);
        txt_to.setText(ride.drop_title);
        // With no charge record there is no amount, so the total slot shows the ride's status text
        // instead.
        if(ride.ride_charge!=null) {
            total.setText(Helper.appendCurrency(ride.ride_charge.totalAmount));
        } else {
            total.setText(ride.getRideStatusString(getContext()));
        }

        // The listener captures the ride parameter, so calling bind again with another ride
        // replaces it and later tickets point at that ride.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validate()) {
                    // Needs a logged-in user on the matching side; only isRiderApp decides which
                    // current-user getter runs.
                    String email = isRiderApp?Rider.getCurrentRider().getEmail():Driver.getCurrentDriver().getEmail();
                    sendFeedback(email,note.getText().toString(),ride.parse_object_id);
                }
            }
        });
    }

    void showProgress() {
        btn_submit.showProgress();
    }

    void hideProgress() {
        btn_submit.hideProgress();
    }

    void sendFeedback(final String from,final String content,final String rideid) {

        showProgress();
        // The ticket holds the sender's email, the note text and a pointer to the Ride by object
        // id; createWithoutData builds only a reference and fetches nothing.
        final ParseObject ticket = ParseObject.create("TripIssueTicket");
        ticket.put("from",from);
        ParseObject ridePointer = ParseObject.createWithoutData("Ride",rideid);
        ticket.put("ride",ridePointer);
        ticket.put("content",content);
        ticket.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Nothing to update once the user has left the screen.
                if (!isAdded()) return;
                hideProgress();
                // On success the whole host activity is finished, not just this fragment. On
                // failure the note text stays, so the user can submit again.
                if(e==null){
                    Helper.showToastOld(getActivity(),"Feedback submitted");
                    getActivity().finish();
                } else {
                    Helper.showErrorToast(getActivity());
                }
            }
        });
    }

}
