/*
 * Dialog where a ride's rider is rated. It shows the rider's name and photo, the fare, the time
 * and the route from the Ride passed in the arguments, and a switch opens an optional written
 * review. Submit writes the rating onto the Ride and adds it to the Rider's running totals in one
 * background batch. The host must implement Listener, since onAttach throws otherwise, and
 * onDismiss passes the ride back. On success the local ride gets the new rating before dismissal,
 * so the listener sees it.
 */
package com.dalterio.onthego;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.dalterio.onthego.entities.Ride;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RateRideDriverFragment extends DialogFragment {

    /**
     * Argument key under which newInstance stores the serialized Ride.
     */
    private static final String ARG_RIDE = "ARG_RIDE";

    /**
     * Stays null when no arguments were given. In that case no ride fields are filled and the
     * submit button gets no click listener.
     */
    Ride ride;
    Listener listener;

    @BindView(R.id.rating_overall)
    RatingBar rating_overall;
    @BindView(R.id.name)
    TextView rider_name;
    @BindView(R.id.fare)
    TextView ride_fare;
    @BindView(R.id.ride_time)
    TextView ride_time;
    @BindView(R.id.txt_from)
    TextView txt_from;
    @BindView(R.id.txt_to)
    TextView txt_to;
    @BindView(R.id.img)
    ImageView img_rider;
    @BindView(R.id.switch_review)
    Switch switch_review;
    @BindView(R.id.txt_review)
    EditText txt_review;
    @BindView(R.id.section_review)
    FrameLayout section_review;
    @BindView(R.id.btn_submit)
    Button btn_submit;

    public RateRideDriverFragment() {
        // Required empty public constructor
    }


    /**
     * The Ride is put in the arguments bundle, so it survives when the fragment is recreated; Ride
     * must therefore be Serializable.
     */
    public static RateRideDriverFragment newInstance(Ride ride) {
        RateRideDriverFragment fragment = new RateRideDriverFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RIDE, ride);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ride = (Ride) getArguments().getSerializable(ARG_RIDE);
        }
    }

    // we need to ignore the Dialog Title!
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar and must run before the dialog's content is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent window background lets the layout's own shape show, and the window spans
        // the full width.
        Window window = getDialog().getWindow();
        window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The size is set again on every start, because the dialog may be shown again after its
        // window was resized.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rate_ride_driver, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        switch_review.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    section_review.setVisibility(View.VISIBLE);
                } else {
                    section_review.setVisibility(View.GONE);
                }
            }
        });

        // The review section is hidden explicitly. setChecked(false) on a switch that is already
        // off does not fire the listener.
        section_review.setVisibility(View.GONE);
        switch_review.setChecked(false);

        if (null != ride) {

            rider_name.setText(ride.rider_name);
            if (null != ride.ride_charge) {
                ride_fare.setText(Helper.appendCurrency(ride.ride_charge.totalAmount));
                ride_fare.setVisibility(View.VISIBLE);
            } else {
                ride_fare.setVisibility(View.GONE);
            }
            ride_time.setText(Helper.formatDateAndTime(ride.ride_creation_date_time));
            txt_from.setText(ride.pickup_title);
            txt_to.setText(ride.drop_title);

            Picasso.get().load(ride.rider_dp_url).into(img_rider);

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled while the rating is saved, so a second tap cannot count it twice.
                    btn_submit.setEnabled(false);
                    submitRating(rating_overall.getRating(), txt_review.getText());
                }
            });

        }
    }

    public void submitRating(final float rating, Editable review) {
        // createWithoutData refers to the existing Ride and Rider by id without fetching them.
        // Only the fields put here are sent.
        ParseObject rideObjParse = ParseObject.createWithoutData("Ride", ride.parse_object_id);
        // An empty or invalid review is left out, so any review already stored is not overwritten.
        if (Helper.isValid(review))
            rideObjParse.put("rider_review", review.toString());
        rideObjParse.put("rating_overall_rider", rating);

        ParseObject riderObjParse = ParseObject.createWithoutData("Rider", ride.rider_obj_id);
        // The server keeps running counters. For example, after ratings of 4 and 5 they read count
        // 2 and value 9.0. Every call adds again, hence the submit button is disabled meanwhile.
        riderObjParse.increment("ratings_count", 1);
        riderObjParse.increment("ratings_value", rating);

        // Both objects go in one saveAllInBackground call, and the callback runs once for the
        // whole batch.
        List<ParseObject> objsToSave = new ArrayList<>();
        objsToSave.add(rideObjParse);
        objsToSave.add(riderObjParse);

        ParseObject.saveAllInBackground(objsToSave, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // If the fragment has detached, the callback does nothing, and the button
                    // stays disabled on a screen that is already gone.
                    if (getContext() != null) {
                        ride.rating_overall_rider = rating;
                        Helper.showToast(getActivity(), "Rating Submitted");
                        dismiss();
                    }
                } else {
                    // On failure the button is re-enabled so the user can submit again; the
                    // counters are only incremented when the save succeeds.
                    if (getContext() != null) {
                        e.printStackTrace();
                        btn_submit.setEnabled(true);
                        Helper.showErrorToast(getActivity());
                    }
                }
            }
        });
    }

    // notifies the activity that the rating dialog was dismissed
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The listener is reported to and then cleared, so the dialog keeps no reference to the
        // activity after it closes.
        listener.onRatingDismissed(ride);
        super.onDismiss(dialog);
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement Listener, because onDismiss calls it without
        // a null check.
        if (context instanceof RateRideDriverFragment.Listener) {
            listener = (RateRideDriverFragment.Listener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // The listener is not cleared here; onDismiss clears it.
        super.onDetach();
    }


    public interface Listener {
        void onRatingDismissed(Ride ride);
    }


}
