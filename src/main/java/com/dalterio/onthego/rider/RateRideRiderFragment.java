/*
 * Dialog shown after a ride that lets the rider rate the driver, optionally write a review and pay
 * a tip. The Ride travels serialized in the fragment arguments and is read back in onCreate.
 * ButterKnife binds the views in onCreateView, and bindUi then fills them from the ride and wires
 * the buttons. Done writes the rating and review to the Ride and Driver Parse rows and closes the
 * dialog. Add tip parses and rounds the amount, charges the rider's first stored payment method
 * through BrainTreeHelper, and on success records the tip on the ride. The listener given to
 * newInstance is notified on each dismissal.
 */
package com.dalterio.onthego.rider;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.Ride;
import com.dalterio.onthego.entities.RideCharge;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.utils.BrainTreeHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RateRideRiderFragment extends DialogFragment {

    @BindView(R.id.btn_done)
    Button btn_done;

    @BindView(R.id.btn_add_tip)
    Button btn_add_tip;

    @BindView(R.id.txt_from)
    TextView txt_from;

    @BindView(R.id.txt_to)
    TextView txt_to;

    @BindView(R.id.name)
    TextView driver_name;

    @BindView(R.id.img)
    ImageView img_driver;

    @BindView(R.id.fare)
    TextView ride_fare;

    @BindView(R.id.ride_time)
    TextView ride_time;

    @BindView(R.id.section_review)
    FrameLayout section_review;

    @BindView(R.id.txt_review)
    EditText txt_review;

    @BindView(R.id.rating_overall)
    RatingBar rating_overall;

    @BindView(R.id.txt_tip_title)
    TextView txt_tip_title;

    @BindView(R.id.txt_currency)
    TextView txt_currency;

    @BindView(R.id.txt_tip_amount)
    EditText txt_tip_amount;

    @BindView(R.id.switch_review)
    Switch switch_review;
    
    /**
     * Stays null when no arguments were set; bindUi then skips filling the ride details.
     */
    Ride ride;
    private static final String ARG_RIDE = "ARG_RIDE";
    /**
     * Kept only in this field and not in the arguments, so a fragment recreated by the system has
     * no listener and onDismiss skips the callback.
     */
    Listener listener;

    /**
     * Last parsed and rounded tip; saveTipAmount writes this value, so it must be set before the
     * payment starts.
     */
    double tipAmount = 0;

    public interface Listener {
        void onDismiss();
    }

    public RateRideRiderFragment() {
    }

    /**
     * @param ride Ride object to rate
     * @return A new instance of fragment RateRideRiderFragment.
     */
    public static RateRideRiderFragment newInstance(Ride ride, Listener listener) {
        RateRideRiderFragment fragment = new RateRideRiderFragment();
        fragment.listener = listener;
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // disable title
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set, which is why
        // it happens here rather than later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // full-width dialog with a transparent background

        Window window = getDialog().getWindow();
        window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Full screen width, with height following the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The same layout is applied again on each start; getDialog can be null when the
            // fragment is not shown as a dialog, hence the check.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rate_ride_rider, container, false);
        // Fills the @BindView fields through RateRideRiderFragment_ViewBinding; bindUi in
        // onViewCreated relies on this having run first.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindUi();
    }


    private void initUi(View view) {
        rating_overall = (RatingBar) view.findViewById(R.id.rating_overall);
        driver_name = (TextView) view.findViewById(R.id.name);
        ride_fare = (TextView) view.findViewById(R.id.fare);
        ride_time = (TextView) view.findViewById(R.id.ride_time);
        txt_from = (TextView) view.findViewById(R.id.txt_from);
        txt_tip_title = (TextView) view.findViewById(R.id.txt_tip_title);
        txt_to = (TextView) view.findViewById(R.id.txt_to);
        img_driver = (ImageView) view.findViewById(R.id.img);
        switch_review = (Switch) view.findViewById(R.id.switch_review);
        txt_review = (EditText) view.findViewById(R.id.txt_review);
        section_review = (FrameLayout) view.findViewById(R.id.section_review);
        btn_done = (Button) view.findViewById(R.id.btn_done);
        txt_currency = (TextView) view.findViewById(R.id.txt_currency);
        txt_tip_amount = (EditText) view.findViewById(R.id.txt_tip_amount);
        btn_add_tip = (Button) view.findViewById(R.id.btn_add_tip);
    }

    /**
     * The fare line is hidden when the ride has no charge. The tip title is built by
     * concatenation, e.g. a driver named Ana gives "Add a tip for Ana".
     */
    private void bindUi() {
        if (ride != null) {
            driver_name.setText(this.ride.driver_name);
            txt_tip_title.setText("Add a tip for " + this.ride.driver_name);
            if (this.ride.ride_charge != null) {
                ride_fare.setText(Helper.appendCurrency(this.ride.ride_charge.totalAmount));
                ride_fare.setVisibility(View.VISIBLE);
            } else {
                ride_fare.setVisibility(View.GONE);
            }
            ride_time.setText(Helper.formatDateAndTime(this.ride.ride_creation_date_time));
            txt_from.setText(this.ride.pickup_title);
            txt_to.setText(this.ride.drop_title);
            Picasso.get().load(this.ride.driver_dp_url).into(img_driver);
        }

        switch_review.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    section_review.setVisibility(View.VISIBLE);
                } else {
                    section_review.setVisibility(View.GONE);
                }
            }
        });
        // The review section starts hidden and the switch unchecked; checking the switch later
        // shows the section.
        section_review.setVisibility(View.GONE);
        switch_review.setChecked(false);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The review text is sent whether or not the review section is visible. The dialog
                // is dismissed at once, without waiting for the save.
                submitRating(rating_overall.getRating(), txt_review.getText());

                dismiss();
            }
        });

        txt_currency.setText("$");
        // Prefills an earlier positive tip through string concatenation, e.g. 2.5 appears as
        // "2.5".
        if (ride != null && ride.ride_charge != null && ride.ride_charge.tipAmount > 0) {
            txt_tip_amount.setText("" + this.ride.ride_charge.tipAmount);
        }

        btn_add_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text and non-numeric text each give a toast, and a negative number gives a
                // field error. Zero passes and goes on to the payment after Helper.round with 2
                // places.
                if (txt_tip_amount.getText() != null && txt_tip_amount.getText().length() > 0) {

                    try {
                        tipAmount = Double.parseDouble(txt_tip_amount.getText().toString());
                        if (tipAmount >= 0) {
                            tipAmount = Helper.round(tipAmount, 2);
                            initializeTipPayment(tipAmount);
                        } else {
                            txt_tip_amount.setError("Invalid Tip amount");
                            txt_tip_amount.requestFocus();
                        }
                    } catch (NumberFormatException nfe) {
                        Helper.showToast(getActivity(), "Invalid Tip Amount");
                    }
                } else {
                    Helper.showToast(getActivity(), "Invalid Tip Amount");
                }

            }
        });
    }


    /**
     * Returns early when the rider has no stored payment method. Otherwise it shows a blocking
     * progress indicator, which both payment callbacks hide, and charges the method at index 0
     * using the ride's merchant id and the rider's sandbox flag.
     */
    private void initializeTipPayment(double amount) {

        // A tip needs a stored payment method to be charged to.
        if (Rider.getCurrentRider().getPaymentMethods().isEmpty()) {
            Helper.showToast(getActivity(), getString(R.string.no_payment_method));
            return;
        }
        Helper.showProgress(getContext(), "Proceeding payment", false);
        BrainTreeHelper.PaymentListener listener = new BrainTreeHelper.PaymentListener() {

            @Override
            public void paymentCompleted(String transaction, String transactionId) {
                Helper.hideProgress();
                tipPaymentSuccess();
            }

            @Override
            public void paymentFailure(String errorMessage) {
                Helper.hideProgress();
                tipPaymentFailure();
            }
        };
        BrainTreeHelper.proceedForTipPayment(Rider.getCurrentRider().getPaymentMethods().get(0), this.ride.braintreeMerchantId, amount, Rider.getCurrentRider().isEnableSandboxPaymentBraintree(), listener);
    }

    /**
     * Dismissing here also fires the listener through onDismiss.
     */
    private void tipPaymentSuccess() {

        saveTipAmount();
        Helper.showToast(getActivity(), "Thanks for tipping!");
        dismiss();
    }


    /**
     * Updates the local ride charge, creating one if absent, then writes tipAmount to the Ride row
     * by id without fetching it. saveEventually queues the write, so it goes through once the
     * device is back online.
     */
    private void saveTipAmount() {
        if (ride.ride_charge == null) {
            ride.ride_charge = new RideCharge();
        }
        ride.ride_charge.setTip(tipAmount);
        ParseObject rideObject = ParseObject.createWithoutData("Ride", this.ride.parse_object_id);
        rideObject.put("tipAmount", tipAmount);
        rideObject.saveEventually();
    }

    private void tipPaymentFailure() {
        Helper.showErrorToast(getActivity());
    }


    /**
     * Builds Ride and Driver references by id without fetching them, and sends the review only
     * when Helper.isValid accepts it. The driver's ratings_count grows by 1 and ratings_value by
     * the rating, so the average is value divided by count, e.g. ratings 4 and 5 give count 2,
     * value 9, average 4.5. Both rows go in one batch save, and any error is only printed.
     */
    public void submitRating(float rating, Editable review) {

        ParseObject rideObject = ParseObject.createWithoutData("Ride", ride.parse_object_id);
        if (Helper.isValid(review)) {
            rideObject.put("driver_review", review.toString());
        }
        rideObject.put("rating_overall_driver", rating);

        ParseObject driver = ParseObject.createWithoutData("Driver", ride.driver_obj_id);
        // Increment is applied on the server, so concurrent ratings of the same driver add up
        // instead of overwriting each other.
        driver.increment("ratings_count", 1);
        driver.increment("ratings_value", rating);

        List<ParseObject> parseObjects = new ArrayList<>();
        parseObjects.add(rideObject);
        parseObjects.add(driver);

        ParseObject.saveAllInBackground(parseObjects, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is called before the superclass handles the dismissal.
        if (listener != null) {
            listener.onDismiss();
        }
        super.onDismiss(dialog);
    }
}
