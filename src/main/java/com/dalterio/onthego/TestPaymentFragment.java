/*
 * A screen that charges a fixed amount against the current rider's first saved payment method. The
 * amount comes from the arguments and is shown with currency. Pay builds a payment listener,
 * checks that the rider has a payment method, shows a progress dialog and calls
 * BrainTreeHelper.proceedForRideChargePayment. The listener hides the progress and shows a success
 * or failure toast.
 */
package com.dalterio.onthego;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalterio.onthego.entities.CabType;
import com.dalterio.onthego.entities.PaymentMethod;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.utils.BrainTreeHelper;

public class TestPaymentFragment extends Fragment {

    /**
     * Stays 0 when the fragment was created without arguments.
     */
    double amount;

    /**
     * Replaced with a new listener on each Pay tap.
     */
    BrainTreeHelper.PaymentListener mPaymentListener;

    /**
     * amount is kept in the arguments Bundle, so it survives fragment recreation.
     */
    public static TestPaymentFragment newInstance(double amount) {
        TestPaymentFragment fragment = new TestPaymentFragment();
        Bundle args = new Bundle();
        args.putDouble("amount", amount);
        fragment.setArguments(args);
        return fragment;
    }

    public TestPaymentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            amount = getArguments().getDouble("amount");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test_payment, container, false);

        Button btn_pay = (Button) view.findViewById(R.id.btn_pay);
        TextView text_price = (TextView) view.findViewById(R.id.txt_amount);
        // The amount is displayed as read from the arguments; the charge below uses the same
        // value.
        text_price.setText(Helper.appendCurrency(amount));
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializePayment();
            }
        });
        return view;
    }

    private void initializePayment() {
        mPaymentListener = new BrainTreeHelper.PaymentListener() {

            // type and nonce are not used; both callbacks hide the progress that initializePayment
            // shows before the call.
            @Override
            public void paymentCompleted(String type, String nonce) {
                Helper.hideProgress();
                basicPaymentSuccess();
            }

            @Override
            public void paymentFailure(String error) {
                Helper.hideProgress();
                basicPaymentFailed(error);
            }
        };
        // A rider without a payment method is told so, since get(0) throws on an empty list.
        if (Rider.getCurrentRider().getPaymentMethods().isEmpty()) {
            basicPaymentFailed("No payment method saved");
            return;
        }
        // Shown only after the empty check, so the early return never leaves a progress dialog
        // open.
        Helper.showProgress(getContext(), "Processing payment", false);
        // The first saved payment method is the one always charged; any others are ignored.
        PaymentMethod paymentMethod = Rider.getCurrentRider().getPaymentMethods().get(0);
        // The fourth argument is amount times CabType code 0's driver margin value. For example,
        // 20.0 with 0.2 passes 4.0. The sandbox flag comes from the rider.
        BrainTreeHelper.proceedForRideChargePayment(paymentMethod, "YOUR_MERCHANT_ACCOUNT_ID", amount,
                amount * CabType.getForCode(0).getDriverMarginPercent(), Rider.getCurrentRider().isEnableSandboxPaymentBraintree(), mPaymentListener);
    }

    private void basicPaymentSuccess() {
        // The fragment's activity is passed for the toast, so it must still be attached when the
        // callback arrives.
        Helper.showSuccessToast(getActivity(), "Payment Succeed");
    }

    private void basicPaymentFailed(String error) {
        Helper.showErrorToast(getActivity(), "Payment Failed", error);
    }
}
