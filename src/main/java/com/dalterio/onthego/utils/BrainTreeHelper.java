/*
 * Wraps the server-side payment calls and the Braintree Drop-in UI for the app. Each server method
 * builds a HashMap of parameters, calls a named Parse Cloud function in the background, and in its
 * done callback parses the result's toString() as JSON before reporting to one of the listener
 * interfaces declared here. Every request carries an isSandboxEnabled flag chosen by the caller.
 * The Drop-in flow has two halves: createDropInRequest starts the Drop-in activity and parks a
 * NonceListener in a static field, and the host Activity must forward its onActivityResult here so
 * the nonce, cancel or error reaches that listener. The nonce can then be passed to
 * createPaymentMethod or VerifyPaymentAmount.
 */
package com.dalterio.onthego.utils;

import android.app.Activity;
import android.content.Intent;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.entities.PaymentMethod;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the one pending Drop-in listener is shared by every caller in the
 * process.
 */
public class BrainTreeHelper {

    /**
     * The two strings carry different things per caller: registerRider passes an empty token and
     * the customer id as the message, registerDriver passes the merchant account id in both, and
     * createClientToken passes the client token with an empty message.
     */
    public interface TokenListener {
        void onTokenReceived(String token, String message);

        void onQueryFailed(String message);
    }

    public interface PaymentListener {
        /**
         * The charge and escrow methods pass the transaction object's JSON and its "id".
         * refundPayment instead passes the whole response JSON and the transactionId it was given.
         */
        void paymentCompleted(String transaction, String orderId);

        void paymentFailure(String message);
    }

    public interface PaymentMethodListener {
        void onSuccess(PaymentMethod paymentMethod);

        void onFailure(String message);
    }

    /**
     * For each Drop-in result that onActivityResult accepts, exactly one of these three methods is
     * called once.
     */
    public interface NonceListener {
        void onNonceReceived(String nonce);

        void onQueryCancelled();

        void onQueryFailed(String message);
    }


    /**
     * Sends the rider's details to the RegisterRider cloud function and reports the created
     * customer's id through TokenListener.onTokenReceived as its second argument, with an empty
     * token.
     */
    public static void registerRider(String firstName, String lastName,
                                     String emailAddress, String cellNumber, final boolean isSandboxEnabled,
                                     final BrainTreeHelper.TokenListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("email",emailAddress);
        params.put("phone", cellNumber);
        params.put("isSandboxEnabled", isSandboxEnabled);

        // The callback gets either a result or a ParseException; a non-null exception is reported
        // with its message.
        ParseCloud.callFunctionInBackground("RegisterRider", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, ParseException e) {
                        if (e == null) {
                            try {
                                // Parsing and lookups sit inside try because a response without a
                                // "customer" object or an "id" throws JSONException. A null result
                                // also throws here, and both end in onQueryFailed("Invalid
                                // response").
                                JSONObject response = new JSONObject(o.toString());
                                JSONObject customer = response.getJSONObject("customer");
                                // The first argument is deliberately empty; callers must read the
                                // customer id from the message argument.
                                listener.onTokenReceived("", customer.getString("id"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                listener.onQueryFailed("Invalid response");
                            }
                        } else {
                            e.printStackTrace();
                            listener.onQueryFailed(e.getMessage());
                        }
                    }
                });
    }

    /*
    Registers driver with Brain tree and return acknowledgment using TokenListener
     */
    public static void registerDriver(String firstName,
                                      String lastName, String emailAddress,
                                      String cellNumber, Date dob,
                                      String streetAddress,
                                      String cityName, String stateName,
                                      String zipCode,
                                      String fundingEmail, String fundingPhone,
                                      String accountNumber, String routingNumber,
                                      final boolean isSandboxEnabled,
                                      final BrainTreeHelper.TokenListener tokenListener) {


        // Unlike registerRider, the name keys here are camelCase and the funding fields use a
        // "funding_" prefix; the server function reads these exact key names.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("email", emailAddress);
        params.put("phone", cellNumber);
        // The Date is turned into a string by Helper.formatDateBrainTree before it is sent, so the
        // server never gets a Date object.
        params.put("dateOfBirth", Helper.formatDateBrainTree(dob));
        params.put("streetAddress", streetAddress);
        params.put("locality", cityName);
        params.put("region", stateName);
        params.put("postalCode", zipCode);
        params.put("funding_email", fundingEmail);
        params.put("funding_mobilePhone", fundingPhone);
        params.put("funding_accountNumber", accountNumber);
        params.put("funding_routingNumber", routingNumber);
        params.put("isSandboxEnabled", isSandboxEnabled);

        ParseCloud.callFunctionInBackground("RegisterDriver", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, ParseException e) {
                        if (e == null) {
                            try {
                                JSONObject response = new JSONObject(o.toString());
                                // getBoolean throws if "success" is missing or not a boolean,
                                // which goes to the catch and reports "Invalid Response".
                                boolean success = response.getBoolean("success");
                                if (success) {
                                    JSONObject merchantObject = response.getJSONObject("merchantAccount");
                                    // optString returns "" when "id" is absent, so a success
                                    // response with no id still calls onTokenReceived, with two
                                    // empty strings.
                                    String merchantId = merchantObject.optString("id", "");
                                    tokenListener.onTokenReceived(merchantId, merchantId);
                                } else {
                                    // A failure response with no "message" key yields an empty
                                    // failure message rather than an exception.
                                    String message = response.optString("message", "");
                                    tokenListener.onQueryFailed(message);
                                }
                            } catch (Exception e1) {
                                tokenListener.onQueryFailed("Invalid Response");
                            }
                        } else {
                            e.printStackTrace();
                            tokenListener.onQueryFailed(e.getMessage());
                        }
                    }
                });
    }

    /*
   Sends request to proceed for a payment using a saved payment method
    */
    public static void proceedForRideChargePayment(final PaymentMethod paymentMethod,
                                                   String driverPaymentId,
                                                   final double amount,
                                                   double serviceFeeAmount,
                                                   final boolean isSandboxEnabled,
                                                   final BrainTreeHelper.PaymentListener paymentListener) {
        // Uses only the saved method's token and delegates to the token-based overload, so both
        // overloads send the same request.
        proceedForRideChargePayment(paymentMethod.getToken(), driverPaymentId, amount, serviceFeeAmount, isSandboxEnabled, paymentListener);
    }

    /*
  Sends request to proceed for a payment using a payment method token
   */
    public static void proceedForRideChargePayment(final String paymentMethodToken,
                                                   String driverPaymentId,
                                                   final double amount,
                                                   double serviceFeeAmount,
                                                   final boolean isSandboxEnabled,
                                                   final BrainTreeHelper.PaymentListener paymentListener) {

        // Requests a charge from the CreateChargeWithMethod cloud function. driverPaymentId and
        // serviceFeeAmount are sent only when driverPaymentId is non-null; with a null id the
        // service fee is dropped from the request.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", paymentMethodToken);
        // The amount is passed through Helper.round with 2 before it goes into the map; the fee is
        // treated the same way.
        params.put("amount", Helper.round(amount, 2));
        if (driverPaymentId != null) {
            params.put("driverPaymentId", driverPaymentId);
            params.put("serviceFeeAmount", Helper.round(serviceFeeAmount, 2));
        }
        params.put("isSandboxEnabled", isSandboxEnabled);
        ParseCloud.callFunctionInBackground("CreateChargeWithMethod", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, ParseException e) {
                        if (e == null) {
                            String json = o.toString();
                            if (json != null) {
                                try {
                                    JSONObject response = new JSONObject(json);
                                    boolean success = response.getBoolean("success");

                                    // The "transaction" object is read before success is checked,
                                    // so a response lacking it throws JSONException and reports
                                    // "Invalid Response from server" even when success is false.
                                    JSONObject result = response.getJSONObject("transaction");
                                    if (success) {
                                        String status = result.optString("status", "Invalid Response from server");
                                        String processorResponseText = result.optString("processorResponseText", "FAILED");
                                        String serverMessage = result.optString("message", "FAILED");
                                        // Any one of three signals counts as paid. For example,
                                        // status "processor_declined" with processorResponseText
                                        // "Declined" matches none and reports "Payment
                                        // processor_declined", while status "settling" with text
                                        // "Approved" is reported as completed.
                                        if (status.equals("authorized")
                                                || status.equals("submitted_for_settlement")
                                                || processorResponseText.equals("Approved")) {

                                            // getString("id") throws if the transaction has no id,
                                            // and the catch then reports failure instead of
                                            // completion.
                                            paymentListener.paymentCompleted(result.toString(), result.getString("id"));
                                        } else {
                                            paymentListener.paymentFailure("Payment " + status);
                                        }
                                    } else {
                                        // On an unsuccessful response, the transaction's status is
                                        // used as the failure message.
                                        String message = result.optString("status", "Invalid Response from server");
                                        paymentListener.paymentFailure(message);
                                    }


                                } catch (JSONException e1) {
                                    paymentListener.paymentFailure("Invalid Response from server");
                                }
                            } else {
                                paymentListener.paymentFailure(json);
                            }
                        } else {
                            e.printStackTrace();
                            paymentListener.paymentFailure(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Asks the ReleaseFromEscrowMethod cloud function to act on an existing transaction for the
     * given amount. Unlike the charge methods, it accepts a null listener and skips every callback
     * in that case.
     */
    public static void refundPayment(
            final String transactionId,
            double amount,
            final boolean isSandboxEnabled,
            final BrainTreeHelper.PaymentListener listener) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("transactionId", transactionId);
        params.put("amount", Helper.round(amount, 2));
        params.put("isSandboxEnabled", isSandboxEnabled);
        ParseCloud.callFunctionInBackground("ReleaseFromEscrowMethod", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, ParseException e) {
                        if (e == null) {
                            String json = o.toString();
                            if (json != null) {
                                try {
                                    JSONObject response = new JSONObject(json);
                                    // optBoolean treats a missing or non-boolean "success" as
                                    // false, so such responses go to the failure branch instead of
                                    // the catch.
                                    if (response.optBoolean("success", false)) {
                                        if (listener != null) {
                                            // The completion callback gets the raw response JSON
                                            // and echoes back the caller's transactionId, not an
                                            // id read from the server.
                                            listener.paymentCompleted(json, transactionId);
                                        }
                                    } else {
                                        // The failure message comes from the response's top-level
                                        // "message", defaulting to "Invalid Response from server".
                                        String message = response.optString("message", "Invalid Response from server");
                                        if (listener != null) {
                                            listener.paymentFailure(message);
                                        }
                                    }
                                } catch (JSONException e1) {
                                    if (listener != null) {
                                        listener.paymentFailure("Invalid Response from server");
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.paymentFailure("Invalid Response from server");
                                }
                            }
                        } else {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.paymentFailure(e.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Takes the same parameters and parses the result the same way as the ride charge, but calls
     * the HoldInEscrow cloud function. The id given to paymentCompleted is the one to pass to
     * refundPayment later.
     */
    public static void proceedForPreRideChargePayment(final String paymentMethodToken,
                                                      String driverPaymentId,
                                                      final double amount,
                                                      double serviceFeeAmount,
                                                      final boolean isSandboxEnabled,
                                                      final BrainTreeHelper.PaymentListener listener) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", paymentMethodToken);
        params.put("amount", Helper.round(amount, 2));
        // As with the ride charge, the service fee is sent only along with a non-null
        // driverPaymentId.
        if (driverPaymentId != null) {
            params.put("driverPaymentId", driverPaymentId);
            params.put("serviceFeeAmount", Helper.round(serviceFeeAmount, 2));
        }
        params.put("isSandboxEnabled", isSandboxEnabled);
        ParseCloud.callFunctionInBackground("HoldInEscrow", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, ParseException e) {
                        if (e == null) {
                            String json = o.toString();
                            if (json != null) {
                                try {
                                    JSONObject response = new JSONObject(json);
                                    boolean success = response.getBoolean("success");
                                    // As in proceedForRideChargePayment, the "transaction" object
                                    // must be present even on failure; otherwise the catch reports
                                    // "Invalid Response from server".
                                    JSONObject transactionObject = response.getJSONObject("transaction");
                                    if (success) {
                                        String status = transactionObject.optString("status", "Invalid Response from server");
                                        String processorResponseText = transactionObject.optString("processorResponseText", "FAILED");
                                        String serverMessage = transactionObject.optString("message", "FAILED");
                                        // Same acceptance rule as the ride charge: status
                                        // "authorized" or "submitted_for_settlement", or processor
                                        // text "Approved".
                                        if (status.equals("authorized")
                                                || status.equals("submitted_for_settlement")
                                                || processorResponseText.equals("Approved")) {

                                            listener.paymentCompleted(transactionObject.toString(), transactionObject.getString("id"));
                                        } else {
                                            listener.paymentFailure("Payment " + status);
                                        }
                                    } else {
                                        String message = transactionObject.optString("status", "Invalid Response from server");
                                        listener.paymentFailure(message);
                                    }
                                } catch (JSONException e1) {
                                    listener.paymentFailure("Invalid Response from server");
                                }
                            } else {
                                listener.paymentFailure(json);
                            }
                        } else {
                            e.printStackTrace();
                            listener.paymentFailure(e.getMessage());
                        }
                    }
                });
    }

    /**
     * A tip is sent as an ordinary ride charge with a service fee of 0.0. When driverPaymentId is
     * non-null, the request therefore carries serviceFeeAmount 0 for that driver.
     */
    public static void proceedForTipPayment(final PaymentMethod paymentMethod, String driverPaymentId,
                                            final double amount, final boolean isSandboxEnabled,
                                            final BrainTreeHelper.PaymentListener listener) {
        proceedForRideChargePayment(paymentMethod, driverPaymentId, amount, 0.0, isSandboxEnabled, listener);
    }

    /*
    Call to get client token from server, for the given customer if one is provided
     */
    public static void createClientToken(String customerId, final boolean isSandboxEnabled, final BrainTreeHelper.TokenListener tokenListener) {
        // customerId is added only when it is non-null and non-empty; otherwise the CreateToken
        // request goes without a customer.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (customerId != null && customerId.length() > 0)
            params.put("customerId", customerId);
        params.put("isSandboxEnabled", isSandboxEnabled);
        ParseCloud.callFunctionInBackground("CreateToken", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, ParseException e) {
                        if (e == null) {
                            try {
                                JSONObject response = new JSONObject(o.toString());
                                boolean success = response.getBoolean("success");
                                if (success) {
                                    // On success, a missing "clientToken" yields an empty token
                                    // passed to onTokenReceived rather than a failure.
                                    String clientToken = response.optString("clientToken", "");
                                    // The message argument is empty here; the token is in the
                                    // first argument, the reverse of registerRider.
                                    tokenListener.onTokenReceived(clientToken, "");
                                } else {
                                    String message = response.optString("message", "");
                                    tokenListener.onQueryFailed(message);
                                }
                            } catch (Exception e1) {
                                tokenListener.onQueryFailed("Invalid Response");
                            }
                        } else {
                            e.printStackTrace();
                            tokenListener.onQueryFailed(e.getMessage());
                        }
                    }
                });
    }

    /*
    Creates drop in request for brain tree and receive valid nonce using nonce listener
    and start activity for result
     */
    public static void createDropInRequest(final Activity activity,
                                           String clientToken, String amount,
                                           final BrainTreeHelper.NonceListener nonceListener) {
        // Vault management is turned off and device data collection on; the amount string is
        // handed to Drop-in as given.
        DropInRequest dropInRequest = new DropInRequest()
                .clientToken(clientToken)
                .vaultManager(false)
                .collectDeviceData(true)
                .amount(amount);
        // The listener must be stored before the activity starts, because onActivityResult reads
        // this static field. A second request before the first result replaces the earlier
        // listener, which then never hears back.
        _nonceListener = nonceListener;
        // The host Activity receives the result with REQUEST_CODE_DROPIN and must pass it to
        // BrainTreeHelper.onActivityResult.
        activity.startActivityForResult(dropInRequest.getIntent(activity), getRequestCodeDropin());
    }

    public static void createDropInRequest(final Activity activity,
                                           String clientToken,
                                           final BrainTreeHelper.NonceListener nonceListener) {
        // Same as the overload above but sets no amount on the request.
        DropInRequest dropInRequest = new DropInRequest()
                .clientToken(clientToken)
                .vaultManager(false)
                .collectDeviceData(true);
        _nonceListener = nonceListener;
        activity.startActivityForResult(dropInRequest.getIntent(activity), getRequestCodeDropin());
    }

    /*
    Create payment method for brain tree via nonce received
     */
    public static void createPaymentMethod(final Activity activity,
                                           String customerId,
                                           String nonce,
                                           boolean isSandboxEnabled,
                                           final BrainTreeHelper.PaymentMethodListener listener) {

        // Sends the customer id and a Drop-in nonce to the CreatePaymentMethod cloud function,
        // which returns the stored payment method.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("customerId", customerId);
        params.put("paymentMethodNonce", nonce);
        params.put("isSandboxEnabled", isSandboxEnabled);
        ParseCloud.callFunctionInBackground("CreatePaymentMethod", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, ParseException e) {
                        if (e == null) {
                            String response = o.toString();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.getBoolean("success");
                                if (success) {
                                    JSONObject paymentMethodObject = jsonObject.getJSONObject("paymentMethod");
                                    // Gson maps the "paymentMethod" JSON onto the PaymentMethod
                                    // entity's fields, and the result is handed to onSuccess.
                                    PaymentMethod paymentMethod = new Gson().fromJson(
                                            paymentMethodObject.toString(),
                                            PaymentMethod.class);
                                    listener.onSuccess(paymentMethod);
                                } else {
                                    String message = jsonObject.optString("message", "");
                                    listener.onFailure(message);
                                }
                            } catch (Exception e1) {
                                // Any parse or mapping failure reports the raw response string
                                // itself as the failure message.
                                listener.onFailure(response);
                            }
                        } else {
                            e.printStackTrace();
                            listener.onFailure(e.getMessage());
                        }
                    }
                });
    }

    public static void VerifyPaymentAmount(final Activity activity,
                                           String customerId,
                                           String nonce,
                                           float amountToBeCharged,
                                           boolean isSandboxEnabled,
                                           final BrainTreeHelper.PaymentMethodListener listener) {

        // Same request and response handling as createPaymentMethod, but it calls
        // VerifyPaymentAmount and also sends the amount.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("customerId", customerId);
        params.put("paymentMethodNonce", nonce);
        params.put("isSandboxEnabled", isSandboxEnabled);
        // The float amount is sent as is, without the Helper.round step the charge methods apply.
        params.put("amount", amountToBeCharged);
        ParseCloud.callFunctionInBackground("VerifyPaymentAmount", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, ParseException e) {
                        if (e == null) {
                            String response = o.toString();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.getBoolean("success");
                                if (success) {
                                    JSONObject paymentMethodObject = jsonObject.getJSONObject("paymentMethod");
                                    PaymentMethod paymentMethod = new Gson().fromJson(
                                            paymentMethodObject.toString(),
                                            PaymentMethod.class);
                                    listener.onSuccess(paymentMethod);
                                } else {
                                    String message = jsonObject.optString("message", "");
                                    listener.onFailure(message);
                                }
                            } catch (Exception e1) {
                                // As in createPaymentMethod, an unparseable response is passed
                                // through as the failure message.
                                listener.onFailure(response);
                            }
                        } else {
                            e.printStackTrace();
                            listener.onFailure(e.getMessage());
                        }
                    }
                });
    }

    public static void deletePaymentMethod(final Activity activity, String paymentMethodToken,
                                           boolean isSandboxEnabled, final TaskListener listener) {
        // Asks the DeletePaymentMethod cloud function to remove the method with this token and
        // reports through a TaskListener instead of a payment listener.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", paymentMethodToken);
        params.put("isSandboxEnabled", isSandboxEnabled);
        ParseCloud.callFunctionInBackground("DeletePaymentMethod", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, ParseException e) {
                        if (e == null) {
                            String response = o.toString();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.getBoolean("success");
                                if (success) {
                                    // Success carries no data, so onTaskDone always receives null.
                                    listener.onTaskDone(null);
                                } else {
                                    String message = jsonObject.optString("message", "");
                                    listener.onTaskFailed(message);
                                }
                            } catch (Exception e1) {
                                // A response that is not JSON or lacks "success" is reported as
                                // the raw response text.
                                listener.onTaskFailed(response);
                            }
                        } else {
                            e.printStackTrace();
                            listener.onTaskFailed(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Request code passed to startActivityForResult for the Drop-in activity; onActivityResult
     * accepts only results carrying this code.
     */
    public static final int REQUEST_CODE_DROPIN = 585;

    /**
     * Holds the listener for the single outstanding Drop-in request; it is set by
     * createDropInRequest and cleared by onActivityResult.
     */
    private static NonceListener _nonceListener;

    public static int getRequestCodeDropin() {
        return REQUEST_CODE_DROPIN;
    }

    /*
    Called back from Activity on result. To analyze is drop in activity results
    with valid/invalid nonce or canceled
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both conditions must hold, so results for other request codes, or a Drop-in result
        // arriving after the listener was cleared, are ignored.
        if (_nonceListener != null && requestCode == getRequestCodeDropin()) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the Drop-in result extra is read and its nonce is passed on; this
                // path expects data to carry that extra.
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                PaymentMethodNonce paymentMethodNonce = result.getPaymentMethodNonce();
                _nonceListener.onNonceReceived(paymentMethodNonce.getNonce());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                _nonceListener.onQueryCancelled();
            } else {
                // Any result code other than OK or CANCELED is treated as an error, and the
                // Exception is read from the Drop-in error extra.
                Exception ex = (Exception) data.getSerializableExtra(DropInActivity.EXTRA_ERROR);
                _nonceListener.onQueryFailed(ex.getMessage());
            }
            // Clearing the listener after any handled result means each request gets one callback
            // and a repeated result is ignored.
            _nonceListener = null;
        }
        // Returns false in every case, so callers cannot use the return value to tell whether the
        // result was handled.
        return false;
    }

}
