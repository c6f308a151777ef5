/*
 * Creates a Braintree customer for the current rider as soon as the screen opens, under a blocking
 * progress dialog, then stores the returned customer id on the rider. Success sets RESULT_OK and
 * finishes. A failure in either the Braintree call or the save hides progress, shows an error
 * toast and reveals a retry section whose button runs the same registration again. Back is
 * swallowed, so in this code only success finishes the screen.
 */
package com.dalterio.onthego.rider;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.parse.ParseObject;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.ROTGActivity;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.utils.BrainTreeHelper;
import com.dalterio.onthego.utils.QueryCallback;

public class BraintreeCustomerCreateActivity extends ROTGActivity {

    private View section_retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_braintree_customer_create);
        section_retry = findViewById(R.id.section_retry);
        ((Button) findViewById(R.id.btn_retry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerForBraintree();
            }
        });
        registerForBraintree();
    }

    private void registerForBraintree() {
        // Hides the retry section first, so its button is not shown while an attempt is in
        // progress.
        hideRetryMessage();
        Helper.showProgress(this, "Setting up your profile, please wait for a minute..", false);
        // Rider details are read from Rider.getCurrentRider() on each attempt, so a retry uses the
        // current values.
        BrainTreeHelper.registerRider(Rider.getCurrentRider().getName(),
                Rider.getCurrentRider().getLastName(),
                Rider.getCurrentRider().getEmail(), Rider.getCurrentRider().getContact(),
                Rider.getCurrentRider().isEnableSandboxPaymentBraintree(), new BrainTreeHelper.TokenListener() {
                    @Override
                    public void onTokenReceived(String clientToken, String customerId) {
                        // The customer id is saved on the rider before completing, and the
                        // progress dialog stays up until this save reports back.
                        Rider.getCurrentRider().setBraintreeCustomerId(customerId, new QueryCallback() {
                            @Override
                            public void onSucceed(ParseObject object) {
                                Helper.hideProgress();
                                onRegistrationCompleted();
                            }

                            @Override
                            public void onFailed(String reason) {
                                Helper.hideProgress();
                                Helper.showErrorToast(BraintreeCustomerCreateActivity.this,
                                        "Unable to setup your profile", reason);
                                showRetryMessage();
                            }
                        });
                    }

                    @Override
                    public void onQueryFailed(String reason) {
                        Helper.hideProgress();
                        Helper.showErrorToast(BraintreeCustomerCreateActivity.this,
                                "Unable to setup your profile", reason);
                        showRetryMessage();
                    }
                });
    }

    private void hideRetryMessage() {
        section_retry.setVisibility(View.GONE);
    }

    private void showRetryMessage() {
        section_retry.setVisibility(View.VISIBLE);
    }

    private void onRegistrationCompleted() {
        // RESULT_OK tells the launching activity that the customer id was stored.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
    }
}
