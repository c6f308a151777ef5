/*
 * Shows the fare breakdown of a finished ride, charges the rider for it through BrainTreeHelper,
 * and reports the result to the hosting activity. The ride comes in the arguments. onCreate reads
 * the ride and its stored payment token. onViewCreated builds the fare rows and starts the first
 * charge, and onResume fills the payment-method spinner from the current rider. Each charge goes
 * through chargeUser, whose outcome arrives on mPaymentListener: success marks the ride completed,
 * saves it through the host's database reference and tells the host, while failure brings back the
 * Pay button for a retry. The host must implement OnFragmentInteractionListener and is also cast
 * to DrawerLocker, whose drawer stays off while this fragment is attached.
 */
package com.dalterio.onthego.rider;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DatabaseReference;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.CabType;
import com.dalterio.onthego.entities.PaymentMethod;
import com.dalterio.onthego.entities.Ride;
import com.dalterio.onthego.entities.RideCharge;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.utils.BrainTreeHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RiderRidePaymentFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the serialized ride.
     */
    private static final String ARG_RIDE = "ARG_RIDE";
    /**
     * Set in the arguments once the first charge has started, so a view made again doesn't start
     * another.
     */
    private static final String ARG_CHARGE_STARTED = "ARG_CHARGE_STARTED";

    /**
     * Ride being paid for; its status and payment_method_txt are changed here before it is written
     * back.
     */
    private Ride ride;

    /**
     * Token the next charge uses; it starts as the ride's stored token after Helper.decrypt, then
     * follows the spinner selection.
     */
    private String selectedPaymentMethodToken;

    /**
     * Host activity, set in onAttach and set to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private LinearLayout section_fare_breakup;
    private Button btn_pay;
    private View btn_emer;

    private TextView txt_trip_status;
    private ImageView icon_status;
    private TextView title_select_payment;
    /**
     * Receives the outcome of chargeUser; initializePayment builds a new one on each call.
     */
    BrainTreeHelper.PaymentListener mPaymentListener;
    /**
     * Database location under which the ride is saved by its ride_firebase_id; taken from the host
     * in onCreate.
     */
    private DatabaseReference mRideReference;

    private View btn_add_new_payment;

    private Spinner select_payment;
    private PaymentMethodListAdapter adapterPaymentMethods;

    public RiderRidePaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the ride in the arguments bundle, which the fragment manager keeps when it recreates
     * the fragment.
     */
    public static RiderRidePaymentFragment newInstance(Ride ride) {
        RiderRidePaymentFragment fragment = new RiderRidePaymentFragment();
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
            // The token stored on the ride goes through Helper.decrypt; this value is also the
            // fallback when the spinner has nothing selected.
            selectedPaymentMethodToken= Helper.decrypt(ride.paymentMethodToken);
        }
        // onAttach runs before onCreate, so mListener already holds the host here.
        mRideReference = mListener.getRideReference();
    }

    /**
     * Only inflates and looks up views; listeners, fare rows and the first charge are set up in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rider_ride_payment, container, false);

        section_fare_breakup = (LinearLayout) view.findViewById(R.id.section_fare_breakup);
        btn_pay = (Button) view.findViewById(R.id.btn_pay);
        btn_emer = view.findViewById(R.id.btn_emer);

        txt_trip_status = (TextView) view.findViewById(R.id.txt_trip_status);
        icon_status = (ImageView) view.findViewById(R.id.icon_status);
        title_select_payment = (TextView) view.findViewById(R.id.title_select_payment);
        btn_add_new_payment = view.findViewById(R.id.btn_add_new_payment);

        select_payment = view.findViewById(R.id.select_payment);

        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adapter starts empty; updatePaymentMethodListSection fills it from onResume, which runs
        // after this.
        adapterPaymentMethods = new PaymentMethodListAdapter(getContext(), new ArrayList<>(), null);
        select_payment.setAdapter(adapterPaymentMethods);

        select_payment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                PaymentMethod paymentMethod = (PaymentMethod) adapterView.getSelectedItem();
                // Picking a method in the spinner makes its token the one the next charge uses.
                selectedPaymentMethodToken=paymentMethod.getToken();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, the charge falls back to the ride's own stored token.
                selectedPaymentMethodToken=Helper.decrypt(ride.paymentMethodToken);

            }
        });
        txt_trip_status.setText("Ride Completed. You bill is " + Helper.appendCurrency(ride.ride_charge.totalAmount));
        icon_status.setImageResource(R.drawable.ic_vc_card);
        icon_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

        // One row per charge in the fare; the description line is shown only when detail is
        // non-null and non-empty, otherwise it is GONE and takes no space.
        for (RideCharge.SimpleCharge charge : ride.ride_charge.charges) {
            LinearLayout item = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_simple_charge, null, false);
            TextView title = (TextView) item.findViewById(R.id.title);
            TextView desc = (TextView) item.findViewById(R.id.desc);
            TextView amount = (TextView) item.findViewById(R.id.amount);
            title.setText(charge.title);
            if (charge.detail != null && charge.detail.length() > 0) {
                desc.setText(charge.detail);
                desc.setVisibility(View.VISIBLE);
            } else desc.setVisibility(View.GONE);

            amount.setText(Helper.appendCurrency(charge.amount));

            section_fare_breakup.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Closing row shows the stored totalAmount in bold rather than a sum of the rows above.
        LinearLayout item = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_simple_charge, null, false);
        TextView title = (TextView) item.findViewById(R.id.title);
        TextView desc = (TextView) item.findViewById(R.id.desc);
        TextView amount = (TextView) item.findViewById(R.id.amount);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setText("Total");
        desc.setVisibility(View.GONE);
        amount.setText(Helper.appendCurrency(ride.ride_charge.totalAmount));
        section_fare_breakup.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializePayment();
            }
        });
        // The Pay button stays hidden while the first charge runs; basicPaymentFailed shows it
        // again for a retry. A view made again (after a rotation, say) shows it at once instead of
        // charging again.
        btn_pay.setVisibility(View.GONE);
        if (!getArguments().getBoolean(ARG_CHARGE_STARTED)) {
            getArguments().putBoolean(ARG_CHARGE_STARTED, true);
            initializePayment();
        } else {
            btn_pay.setVisibility(View.VISIBLE);
        }
        btn_emer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emergency number is dialed through the host.
                mListener.callNumber("911");
            }
        });
        btn_add_new_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAddNewPaymentRequest();
            }
        });
        ((DrawerLocker) getActivity()).setDrawerEnabled(false);

    }


    /**
     * Asks the host to collect a new payment method and charges it as soon as it is added, without
     * a spinner selection. The charge outcome still goes to mPaymentListener, which
     * initializePayment sets.
     */
    private void handleAddNewPaymentRequest() {
        mListener.onAddNewPaymentMethodRequested(new BrainTreeHelper.PaymentMethodListener() {

            @Override
            public void onSuccess(PaymentMethod paymentMethod) {
                chargeUser(paymentMethod.getToken());
            }

            @Override
            public void onFailure(String error) {
                Helper.hideProgress();
                // The host's error text is shown as a toast, and no charge is made.
                Helper.showErrorToast(getActivity(), "Payment Error", error);
            }

        });
    }

    /**
     * Rebuilds the spinner from the current rider's saved methods and reselects the chosen token.
     * Example: with tokens a, b, c and chosen b, index 1 is selected. A token not in the list
     * leaves index 0, the first method. If several methods match, the last one wins because the
     * loop does not stop early. With no methods, the spinner is hidden and the title says so.
     */
    private void updatePaymentMethodListSection() {
        if (Rider.getCurrentRider().getPaymentMethods().isEmpty()) {
            title_select_payment.setText(getString(R.string.no_payment_method));
            select_payment.setVisibility(View.GONE);
        } else {
            title_select_payment.setText(getString(R.string.payment_method));
            select_payment.setVisibility(View.VISIBLE);
            // Token is read once before the adapter is refilled and serves as the match target
            // below.
            String selectedPaymentMethod = selectedPaymentMethodToken;
            adapterPaymentMethods.clear();
            List<PaymentMethod> paymentMethods = Rider.getCurrentRider().getPaymentMethods();
            adapterPaymentMethods.addAll(paymentMethods);
            adapterPaymentMethods.notifyDataSetChanged();

            // Without a valid chosen token, setSelection is not called and the spinner keeps the
            // position the adapter gives it.
            if (Helper.isValid(selectedPaymentMethod)) {
                int selectedIndex = 0;
                for (int i = 0; i < paymentMethods.size(); i++) {
                    if (paymentMethods.get(i).getToken().equals(selectedPaymentMethod)) {
                        selectedIndex = i;
                    }
                }
                select_payment.setSelection(selectedIndex);
            }
        }
    }

    /**
     * Runs on first display and on each Pay tap. It sets up the result listener first, then
     * charges the chosen token; if there is none, it asks the host for a new method and charges
     * that.
     */
    private void initializePayment() {

        mPaymentListener = new BrainTreeHelper.PaymentListener() {
            @Override
            public void paymentCompleted(String transaction, String paymentId) {
                // Builds the receipt line from the transaction JSON's creditCard object: cardType
                // X and last4 1234 give "Total charged to X card ending with 1234 :". A missing
                // key or invalid JSON falls back to "Total charged :", and the payment still
                // counts as a success.
                try {
                    JSONObject jsonObject = new JSONObject(transaction).getJSONObject("creditCard");
                    String card_message = "Total charged to ";
                    card_message += jsonObject.getString("cardType");
                    card_message += " card ending with " + jsonObject.getString("last4") + " :";
                    ride.payment_method_txt = card_message;

                } catch (Exception e) {
                    ride.payment_method_txt = "Total charged :";
                    e.printStackTrace();
                }
                Helper.hideProgress();
                basicPaymentSuccess();
            }

            @Override
            public void paymentFailure(String message) {
                Helper.hideProgress();
                // The failure message from the payment call is not shown; the rider gets a fixed
                // retry toast instead.
                basicPaymentFailed();
            }
        };

        // Helper.isValid decides whether a usable token exists; without one, the rider must add a
        // method before anything is charged.
        if (Helper.isValid(selectedPaymentMethodToken)) {
            chargeUser(selectedPaymentMethodToken);
        } else {
            mListener.onAddNewPaymentMethodRequested(new BrainTreeHelper.PaymentMethodListener() {

                @Override
                public void onSuccess(PaymentMethod paymentMethod) {
                    chargeUser(paymentMethod.getToken());
                }

                @Override
                public void onFailure(String error) {
                    Helper.hideProgress();
                    Helper.showErrorToast(getActivity(), "Payment Error", error);
                }

            });
        }


    }

    /**
     * Shows a progress dialog before sending the charge; the listener callbacks hide it.
     */
    private void chargeUser(String tokenToChargeId) {
        Helper.showProgress(getContext(), getString(R.string.msg_progress_processing_charge), false);
        String merchantIdForPayment = ride.braintreeMerchantId;
        double totalAmount = ride.ride_charge.totalAmount;
        // Service charge is the cab type's percentage of the total; 10 percent of 25.0 gives 0.1 *
        // 25.0 = 2.5. The full total is still charged, and the service part is passed alongside
        // it.
        double serviceChargeAmount = (CabType.getForCode(ride.cab_type).getServiceChargePercentage() / 100.0) * ride.ride_charge.totalAmount;
        
        // The sandbox flag is read from the current rider's settings on every charge.
        BrainTreeHelper.proceedForRideChargePayment(tokenToChargeId, merchantIdForPayment, totalAmount, serviceChargeAmount, Rider.getCurrentRider().isEnableSandboxPaymentBraintree(), mPaymentListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so a method added meanwhile shows up in the spinner.
        updatePaymentMethodListSection();
    }

    /**
     * Status is set before saving so the stored record reads completed; the host, if the fragment
     * is still attached, is told right after the write is started.
     */
    private void basicPaymentSuccess() {
        ride.status = Ride.RideStatus.RIDE_COMPLETED;
        saveRide();
        // The save is done even after detaching; only the host notification needs mListener, which
        // is null once detached.
        if (!isAdded()) {
            return;
        }
        mListener.onRidePaymentCompleted(ride);

    }

    private void saveRide() {
        // setValue replaces the whole record at ride_firebase_id with the ride's current fields.
        mRideReference.child(ride.ride_firebase_id).setValue(ride);
    }


    private void basicPaymentFailed() {
        Helper.showToast(getActivity(), "Payment Error occurred, Please retry the payment!");
        // A visible Pay button is how a retry is offered; tapping it runs initializePayment again.
        btn_pay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((DrawerLocker) getActivity()).setDrawerEnabled(false);

        // A context that does not implement the interface fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((DrawerLocker) getActivity()).setDrawerEnabled(true);

        // After this, mListener is null; basicPaymentSuccess checks isAdded before using it for
        // this reason.
        mListener = null;
    }

    /**
     * Calls the fragment makes on its host: collect a new payment method, dial a number, report
     * the paid ride, and supply the database location for rides.
     */
    public interface OnFragmentInteractionListener {
        void onAddNewPaymentMethodRequested(BrainTreeHelper.PaymentMethodListener listener);

        void callNumber(String number);

        void onRidePaymentCompleted(Ride ride);

        DatabaseReference getRideReference();
    }
}
