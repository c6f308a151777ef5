/*
 * Manages the current rider's saved payment methods: lists them, removes one after confirmation
 * and adds new ones through Braintree. Adding runs in stages. First the rider must have a
 * Braintree customer, created through BraintreeCustomerCreateActivity and onActivityResult. Then
 * the flow gets a client token, runs the drop-in request for a nonce, creates the payment method
 * in Braintree and adds it to both the rider and the list. Removal first removes the method from
 * the rider, then deletes it in Braintree. After each change, updateUI switches between the empty
 * view and the list.
 */
package com.dalterio.onthego.rider;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.ROTGActivity;
import com.dalterio.onthego.entities.PaymentMethod;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.interfaces.CommonSelectionListener;
import com.dalterio.onthego.utils.BrainTreeHelper;
import com.dalterio.onthego.utils.QueryCallback;
import com.dalterio.onthego.utils.TaskListener;

import java.util.ArrayList;

public class RiderPaymentMethodsActivity extends ROTGActivity {
    RecyclerView list;
    PaymentMethodAdapter adapter;
    Button btn_add_payment;
    Button btn_add_new_payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rider_payment_methods);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list = findViewById(R.id.list);
        btn_add_payment = findViewById(R.id.btn_add_payment);
        btn_add_new_payment = findViewById(R.id.btn_add_new_payment);

        // Both add buttons start the same add flow in createClientToken.
        btn_add_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createClientToken();
            }
        });
        btn_add_new_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createClientToken();
            }
        });


        // Selecting an item in this adapter starts removing it, after a confirmation dialog; the
        // second constructor argument is passed as null.
        adapter=new PaymentMethodAdapter(new ArrayList<PaymentMethod>(), null, new CommonSelectionListener<PaymentMethod>() {
            @Override
            public void onSelected(final PaymentMethod paymentMethod) {
                removePaymentMethod(paymentMethod);
            }
        });
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        // Fills the list from the rider's payment methods already held in memory; no fetch happens
        // here.
        adapter.addItems(Rider.getCurrentRider().getPaymentMethods());


        updateUI();
    }

    /**
     * Removal waits for the confirmation dialog; its click listener runs the actual removal.
     */
    private void removePaymentMethod(final PaymentMethod paymentMethod) {
        Helper.getConfirmation(this, getString(R.string.msg_confirmation_remove_card), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removePaymentMethodWithConfirmation(paymentMethod);
            }
        });
    }

    /**
     * The first removal step updates the rider's record. Braintree is contacted only if this step
     * succeeds; on failure the progress dialog is hidden and an error toast is shown.
     */
    private void removePaymentMethodWithConfirmation(final PaymentMethod paymentMethod) {
        Helper.showProgress(RiderPaymentMethodsActivity.this, getString(R.string.msg_progress_removing_card), false);
        Rider.getCurrentRider().removePaymentMethod(paymentMethod, new QueryCallback() {
            @Override
            public void onSucceed(ParseObject object) {
                removePaymentMethodFromBraintree(paymentMethod);
            }

            @Override
            public void onFailed(String message) {
                Helper.hideProgress();
                Helper.showErrorToast(RiderPaymentMethodsActivity.this);
            }
        });
    }

    /**
     * The second removal step deletes the method in Braintree by its token, using the rider's
     * sandbox flag.
     */
    private void removePaymentMethodFromBraintree(final PaymentMethod paymentMethod) {
        Helper.showProgress(RiderPaymentMethodsActivity.this, getString(R.string.msg_progress_removing_card), false);
        BrainTreeHelper.deletePaymentMethod(RiderPaymentMethodsActivity.this, paymentMethod.getToken(), Rider.getCurrentRider().isEnableSandboxPaymentBraintree(), new TaskListener() {
            @Override
            public void onTaskDone(Object result) {
                Helper.hideProgress();
                adapter.removeItem(paymentMethod);
                updateUI();
                Helper.showToast(RiderPaymentMethodsActivity.this, getString(R.string.msg_card_removed));
            }

            // A Braintree failure takes the same path as success: the item leaves the list and the
            // "removed" message is shown. Only a connection error keeps the item on screen.
            @Override
            public void onTaskFailed(String message) {
                Helper.hideProgress();
                adapter.removeItem(paymentMethod);
                updateUI();
                Helper.showToast(RiderPaymentMethodsActivity.this, getString(R.string.msg_card_removed));
            }

            @Override
            public void onConnectionError() {
                Helper.hideProgress();
                Helper.showErrorToast(RiderPaymentMethodsActivity.this);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Decides from the rider's payment methods, not from the adapter's items. Both callbacks that
     * change the list update the adapter before calling this.
     */
    void updateUI() {
        if (Rider.getCurrentRider().getPaymentMethods().isEmpty()) {
            showEmptyPaymentMethodsFragment();
        } else
            showPaymentNonceList();
    }

    void showPaymentNonceList() {
        findViewById(R.id.empty_view).setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    void showEmptyPaymentMethodsFragment() {
        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.GONE);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to BrainTreeHelper first. After that, a successful customer
        // creation restarts the add flow, which now finds a customer id and moves on to the token
        // step.
        BrainTreeHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_CUSTOMER && resultCode == RESULT_OK) {
            createClientToken();
        }
    }

    /**
     * Request code for BraintreeCustomerCreateActivity, matched in onActivityResult.
     */
    private static final int REQUEST_CREATE_CUSTOMER = 21303;

    private void createClientToken() {
        // A rider without a Braintree customer gets one first; its RESULT_OK comes back here.
        if (!Helper.isValid(Rider.getCurrentRider().getBraintreeCustomerId())) {
            startActivityForResult(new Intent(this, BraintreeCustomerCreateActivity.class), REQUEST_CREATE_CUSTOMER);
            return;
        }
        // A customer id is present here, so the token request is tied to that customer and to the
        // rider's sandbox flag.
        Helper.showProgress(this, getString(R.string.msg_progress_saving_payment_user_info), false);
        BrainTreeHelper.createClientToken(Rider.getCurrentRider().getBraintreeCustomerId(), Rider.getCurrentRider().isEnableSandboxPaymentBraintree(), new BrainTreeHelper.TokenListener() {
            @Override
            public void onTokenReceived(String clientToken, String customerId) {
                //1. GET CLIENT TOKEN
                Helper.hideProgress();
                // The progress dialog is hidden before the drop-in step, and the token is passed
                // straight to it.
                createDropInRequest(clientToken);
            }

            @Override
            public void onQueryFailed(String errorMessage) {
                //1. GET CLIENT TOKEN
                Helper.hideProgress();
                Helper.showErrorToast(RiderPaymentMethodsActivity.this, "Error Occurred", errorMessage);
            }
        });
    }

    private void createDropInRequest(String clientToken) {
        //2. CREATE DROP IN REQUEST
        BrainTreeHelper.createDropInRequest(this, clientToken, new BrainTreeHelper.NonceListener() {
            @Override
            public void onNonceReceived(String nonce) {
                // The nonce is paired with the customer id, read again from the current rider.
                savePaymentMethodInBrainTree(Rider.getCurrentRider().getBraintreeCustomerId(), nonce);
            }

            @Override
            public void onQueryCancelled() {
                // Cancelling the drop-in only shows a toast; nothing is saved and no progress
                // dialog is open at this stage.
                Helper.showToast(RiderPaymentMethodsActivity.this, getString(R.string.canceled));
            }

            @Override
            public void onQueryFailed(String errorMessage) {
                Helper.showToast(RiderPaymentMethodsActivity.this, "Error: " + errorMessage);

            }
        });
    }

    private void savePaymentMethodInBrainTree(final String customerId, String nonce) {
        //3. CREATE PAYMENT METHOD AND SAVE IN BRAINTREE
        Helper.showProgress(this, getString(R.string.msg_progress_saving_payment_user_info), false);
        BrainTreeHelper.createPaymentMethod(this, customerId, nonce, Rider.getCurrentRider().isEnableSandboxPaymentBraintree(), new BrainTreeHelper.PaymentMethodListener() {
            @Override
            public void onSuccess(final PaymentMethod method) {
                Helper.hideProgress();
                // Marks this activity's result as OK. onBackPressed only calls finish, so this is
                // the result the caller receives.
                setResult(Activity.RESULT_OK);
                // The new method is added to both the rider and the adapter before updateUI, which
                // reads the rider's list. For example, adding the first card switches the screen
                // from the empty view to the list.
                Rider.getCurrentRider().addPaymentMethod(method);
                Helper.showToast(RiderPaymentMethodsActivity.this, "Done");
                adapter.addItem(method);
                updateUI();
            }

            @Override
            public void onFailure(String errorMessage) {
                Helper.hideProgress();
                Helper.showToast(RiderPaymentMethodsActivity.this, "Error: " + errorMessage);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this activity directly instead of going through the default
        // handling.
        finish();
    }


}
