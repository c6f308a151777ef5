/*
 * Wraps the payment backend and the Braintree Drop-in UI behind static methods that report results
 * through callback interfaces. Each network method builds form parameters, sends them with
 * AsyncHttpClient to a production or sandbox endpoint chosen by its boolean flag, parses the JSON
 * reply in the response handler, and calls exactly one listener method. The Drop-in flow is split
 * across two calls that share the static _nonceListener: createDropInRequest stores the listener
 * and starts the Drop-in activity, and the host Activity must forward its onActivityResult to this
 * class so the nonce, cancellation or error reaches that listener. A Drop-in request needs a
 * client token, which createClientToken fetches.
 */
package com.dalterio.onthego.utils;

import android.app.Activity;
import android.content.Intent;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.entities.PaymentMethod;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BrainTreeHelperDigi {

    /**
     * Every endpoint below is derived from this base, with one production path and one sandbox
     * path per operation.
     */
    public static final String BASE_URL = "https://api.service.example";
    private static final String charge_with_method_url_live = BASE_URL + "/payment/production/create_charge_with_method.php";
    private static final String charge_with_method_url_sandbox = BASE_URL + "/payment/sandbox/create_charge_with_method.php";

    private static final String client_token_url_live = BASE_URL + "/payment/production/create_token.php";
    private static final String client_token_url_sandbox = BASE_URL + "/payment/sandbox/create_token.php";

    private static final String save_payment_method_url_live = BASE_URL + "/payment/production/create_payment_method.php";
    private static final String save_payment_method_url_sandbox = BASE_URL + "/payment/sandbox/create_payment_method.php";

    private static final String delete_payment_method_url_live = BASE_URL + "/payment/production/delete_payment_method.php";
    private static final String delete_payment_method_url_sandbox = BASE_URL + "/payment/sandbox/delete_payment_method.php";

    private static final String register_rider_url_live = BASE_URL + "/payment/production/register_rider.php";
    private static final String register_rider_url_sandbox = BASE_URL + "/payment/sandbox/register_rider.php";

    private static final String register_driver_url_live = BASE_URL + "/payment/production/register_driver.php";
    private static final String register_driver_url_sandbox = BASE_URL + "/payment/sandbox/register_driver.php";

    /**
     * Passed to startActivityForResult and matched again in onActivityResult, so the host Activity
     * must not use this code for any other request.
     */
    public static final int REQUEST_CODE_DROPIN = 585;

    /**
     * paymentCompleted receives the JSON text of the reply's "data" object; paymentFailure
     * receives an error message, a status text or the raw body.
     */
    public interface PaymentListener{
        void paymentCompleted(String response);
        void paymentFailure(String failureMessage);
    }
    /**
     * Also reused by the registration calls, which pass "" as customerToken and put the customer
     * or submerchant id in the second argument.
     */
    public interface TokenListener {
        void onTokenReceived(String customerToken, String customerId);
        void onQueryFailed(String message);
    }
    /**
     * For each Drop-in result that onActivityResult handles, exactly one of these three methods is
     * called.
     */
    public interface NonceListener {
        void onNonceReceived(String nonce);
        void onQueryFailed(String message);
        void onQueryCancelled();
    }
    /**
     * onFailure receives either the transport error's message or the raw response body, depending
     * on where the failure happened.
     */
    public interface PaymentMethodListener {
        void onSuccess(PaymentMethod paymentMethod);
        void onFailure(String message);
    }

    /**
     * Holds the listener of the one Drop-in request in flight; a second createDropInRequest
     * overwrites it, and onActivityResult clears it after delivering a result.
     */
    private static NonceListener _nonceListener = null;

    /**
     * Sends a GET with the library's default timeouts; the reply must carry both "token" and
     * "customer_id", otherwise the JSONException message goes to onQueryFailed.
     */
    public static void createClientToken(String customerId, boolean sandbox, final TokenListener listener){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // A null or empty id is left out of the request entirely instead of being sent as an empty
        // parameter.
        if (customerId != null && customerId.length() > 0) {
            params.put("customerId", customerId);
        }
        client.get(getClientTokenUrl(sandbox), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // A failure without a Throwable still reaches the listener, as "Unknown Error", so
                // the caller always gets a callback.
                if (error != null) {
                    listener.onQueryFailed(error.getMessage());
                } else {
                    listener.onQueryFailed("Unknown Error");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String token = jsonObject.getString("token");
                    // The id passed on is the one the server returned, not the customerId
                    // argument, which may have been absent.
                    String customerId = jsonObject.getString("customer_id");
                    listener.onTokenReceived(token, customerId);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onQueryFailed(e.getMessage());
                }
            }
        });
    }
    /**
     * Same as the overload below, but also hands the amount string to the Drop-in screen; the
     * result arrives later through onActivityResult, not through a return value.
     */
    public static void createDropInRequest(Activity activity, String clientToken, String amount, NonceListener listener){
        DropInRequest dropInRequest = new DropInRequest().clientToken(clientToken).collectDeviceData(true).amount(amount);
        // Stored before the activity starts, because onActivityResult ignores results while no
        // listener is pending.
        BrainTreeHelperDigi._nonceListener = listener;
        activity.startActivityForResult(dropInRequest.getIntent(activity), BrainTreeHelperDigi.getRequestCodeDropin());
    }
    /**
     * Variant without an amount; it replaces any listener still pending from an earlier request.
     */
    public static void createDropInRequest(Activity activity, String clientToken, NonceListener listener){
        DropInRequest dropInRequest = new DropInRequest().clientToken(clientToken).collectDeviceData(true);
        BrainTreeHelperDigi._nonceListener = listener;
        activity.startActivityForResult(dropInRequest.getIntent(activity), BrainTreeHelperDigi.getRequestCodeDropin());
    }
    /**
     * Posts the customer id and Drop-in nonce with 30-second connect, response and overall
     * timeouts, and turns a successful reply into a PaymentMethod.
     */
    public static void savePaymentMethod(Activity activity, String customerId, String paymentMethodNonce, boolean sandbox, final PaymentMethodListener listener){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30000);
        httpClient.setConnectTimeout(30000);
        httpClient.setResponseTimeout(30000);
        RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        params.put("paymentMethodNonce", paymentMethodNonce);
        httpClient.post(getPaymentMethodSaveUrl(sandbox), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On "success": true the nested paymentMethod._attributes object is mapped by
                    // Gson onto PaymentMethod by field name; "success": false passes the raw body
                    // to onFailure.
                    if(jsonObject.getBoolean("success")){
                        JSONObject paymentMethod = jsonObject.getJSONObject("paymentMethod");
                        JSONObject details = paymentMethod.getJSONObject("_attributes");
                        PaymentMethod pm = new Gson().fromJson(details.toString(), PaymentMethod.class);
                        listener.onSuccess(pm);
                    }else{
                        listener.onFailure(response);
                    }
                } catch (Exception e) {
                    listener.onFailure(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                if (error != null) {
                    listener.onFailure(error.getMessage());
                } else {
                    listener.onFailure("Unknown Error");
                }
            }
        });
    }
    /**
     * Posts the payment method token; a reply with "success": true calls onTaskDone(null), and
     * anything else, parse errors included, passes the raw body to onTaskFailed.
     */
    public static void deletePaymentMethod(Activity activity, String token, boolean sandbox, final TaskListener listener){
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.setConnectTimeout(30000);
        client.setResponseTimeout(30000);
        RequestParams params = new RequestParams();
        params.put("token", token);
        client.post(getPaymentMethodDeleteUrl(sandbox), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if (error != null) {
                    listener.onTaskFailed(error.getMessage());
                } else {
                    listener.onTaskFailed("Unknown Error");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            listener.onTaskDone(null);
                        } else {
                            listener.onTaskFailed(response);
                        }
                    } catch (Exception e) {
                        listener.onTaskFailed(response);
                    }
            }
        });
    }
    /**
     * Charges the saved method's token for the given amount; when a driver payment id is supplied
     * it also sends a service fee of 15 percent, e.g. amount 20.0 gives serviceFeeAmount 3.0, and
     * without one only token and amount are posted.
     */
    public static void proceedForRideChargePayment(PaymentMethod paymentMethod, String producerPaymentMethodId, double amount, boolean sandbox, final PaymentListener listener){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30000);
        httpClient.setConnectTimeout(30000);
        httpClient.setResponseTimeout(30000);
        RequestParams params = new RequestParams();
        params.put("token", paymentMethod.getToken());
        params.put("amount", amount);
        if (producerPaymentMethodId != null) {
            params.put("driverPaymentId", producerPaymentMethodId);
            params.put("serviceFeeAmount", amount * 0.15);
        }

        httpClient.post(getChargeUrl(sandbox), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if(error!=null){
                    listener.paymentFailure(error.getMessage());
                }else{
                    listener.paymentFailure("Unknown Error");
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // A null body on a success status is forwarded as a null failure message.
                if(responseBody!=null){
                    try {
                        JSONObject jsonBody = new JSONObject(responseBody);
                        JSONObject jsonData = jsonBody.getJSONObject("data");
                        JSONObject jsonAttributes = jsonData.getJSONObject("_attributes");
                        // The value is discarded, but getString throws when "id" is missing, so
                        // such a reply ends in "Invalid Response from server".
                        jsonAttributes.getString("id");
                        String status = jsonAttributes.getString("status");
                        String processorResponseText = jsonAttributes.getString("processorResponseText");
                        // Any one of the three checks counts as paid; otherwise the failure
                        // message is "Payment " followed by the returned status.
                        if("authorized".equals(status) || "submitted_for_settlement".equals(status) || "Approved".equals(processorResponseText)){
                            listener.paymentCompleted(jsonData.toString());
                        }else {
                            listener.paymentFailure("Payment " + status);
                        }
                    } catch (JSONException e) {
                        listener.paymentFailure("Invalid Response from server");
                    }
                }else{
                    listener.paymentFailure(responseBody);
                }
            }
        });
    }
    /**
     * Same request and reply handling as proceedForRideChargePayment, except that with a driver
     * payment id the service fee sent is 0.0 instead of 15 percent of the amount.
     */
    public static void proceedForTipPayment(PaymentMethod paymentMethod, String producerPaymentMethodId, double amount, boolean sandbox, final PaymentListener listener){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30000);
        httpClient.setConnectTimeout(30000);
        httpClient.setResponseTimeout(30000);
        RequestParams params = new RequestParams();
        params.put("token", paymentMethod.getToken());
        params.put("amount", amount);
        if (producerPaymentMethodId != null) {
            params.put("driverPaymentId", producerPaymentMethodId);
            params.put("serviceFeeAmount", 0.0);
        }
        httpClient.post(getChargeUrl(sandbox), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if(error!=null){
                    listener.paymentFailure(error.getMessage());
                }else{
                    listener.paymentFailure("Unknown Error");
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if(responseBody!=null){
                    try {
                        JSONObject jsonBody = new JSONObject(responseBody);
                        JSONObject jsonData = jsonBody.getJSONObject("data");
                        JSONObject jsonAttributes = jsonData.getJSONObject("_attributes");
                        jsonAttributes.getString("id");
                        String status = jsonAttributes.getString("status");
                        String processorResponseText = jsonAttributes.getString("processorResponseText");
                        if("authorized".equals(status) || "submitted_for_settlement".equals(status) || "Approved".equals(processorResponseText)){
                            listener.paymentCompleted(jsonData.toString());
                        }else {
                            listener.paymentFailure("Payment " + status);
                        }
                    } catch (JSONException e) {
                        listener.paymentFailure("Invalid Response from server");
                    }
                }else{
                    listener.paymentFailure(responseBody);
                }
            }
        });
    }
    /**
     * Posts the rider's name, email and phone; the returned "customer_id" goes to onTokenReceived
     * with an empty token, and a parse failure reports the exception message.
     */
    public static void registerRider(String firstName, String lastName, String email, String phone, boolean sandbox, final TokenListener listener){
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.setConnectTimeout(30000);
        client.setResponseTimeout(30000);
        RequestParams params = new RequestParams();
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("user_email", email);
        params.put("user_phone", phone);
        client.post(getRegisterRiderURL(sandbox), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                        String customerId = jsonObject.getString("customer_id");
                        listener.onTokenReceived("", customerId);
                } catch (Exception e) {
                    listener.onQueryFailed(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                if (error != null) {
                    listener.onQueryFailed(error.getMessage());
                } else {
                    listener.onQueryFailed("Unknown Error");
                }
            }
        });
    }
    /**
     * Posts the driver's personal, address and bank funding details under submerchant_ keys, with
     * the birth date formatted by Helper.formatDateBrainTree.
     */
    public static void registerDriver(String firstName, String lastName, String email, String phone, Date dateOfBirth, String streetAddress, String locality, String region, String postalCode, String fundingEmail, String fundingPhone, String accountNumber, String routingNumber, boolean sandbox, final TokenListener listener){
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.setConnectTimeout(30000);
        client.setResponseTimeout(30000);
        RequestParams params = new RequestParams();
        params.put("submerchant_firstName", firstName);
        params.put("submerchant_lastName", lastName);
        params.put("submerchant_email", email);
        params.put("submerchant_phone", phone);
        params.put("submerchant_dateOfBirth", Helper.formatDateBrainTree(dateOfBirth));
        params.put("submerchant_streetAddress", streetAddress);
        params.put("submerchant_locality", locality);
        params.put("submerchant_region", region);
        params.put("submerchant_postalCode", postalCode);
        params.put("submerchant_funding_email", fundingEmail);
        params.put("submerchant_funding_mobilePhone", fundingPhone);
        params.put("submerchant_funding_accountNumber", accountNumber);
        params.put("submerchant_funding_routingNumber", routingNumber);
        client.post(getRegisterDriverURL(sandbox), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without "submerchant_id" reports the raw body, unlike registerRider,
                    // which reports the exception message.
                    String submerchantId = jsonObject.getString("submerchant_id");
                    listener.onTokenReceived("", submerchantId);
                } catch (Exception e) {
                    listener.onQueryFailed(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                if (error != null) {
                    listener.onQueryFailed(error.getMessage());
                } else {
                    listener.onQueryFailed("Unknown Error");
                }
            }
        });
    }
    /**
     * Always posts an empty parameter set to a fixed sandbox endpoint, with no live option, and
     * expects a "submerchant_id" in the reply.
     */
    public static void test(final TokenListener listener){
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.setConnectTimeout(30000);
        client.setResponseTimeout(30000);
        RequestParams params = new RequestParams();
        client.post(BASE_URL + "/payment/sandbox/test_var.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String customerId = jsonObject.getString("submerchant_id");
                    listener.onTokenReceived("", customerId);
                } catch (Exception e) {
                    listener.onQueryFailed(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                if (error != null) {
                    listener.onQueryFailed(error.getMessage());
                } else {
                    listener.onQueryFailed("Unknown Error");
                }
            }
        });
    }
    public static int getRequestCodeDropin(){
        return REQUEST_CODE_DROPIN;
    }
    /**
     * Acts only when a listener is pending and the request code matches; it returns false on every
     * path, so the return value never signals that the result was consumed.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
        if(_nonceListener!=null && requestCode == BrainTreeHelperDigi.getRequestCodeDropin()){
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK carries a DropInResult parcelable, from which only the nonce string is
                // passed on.
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                PaymentMethodNonce paymentMethodNonce = result.getPaymentMethodNonce();
                String nonce = paymentMethodNonce.getNonce();
                _nonceListener.onNonceReceived(nonce);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                _nonceListener.onQueryCancelled();
            } else {
                // Any code other than OK or CANCELED is treated as an error, read from the
                // Serializable stored under DropInActivity.EXTRA_ERROR.
                Exception error = (Exception) data.getSerializableExtra(DropInActivity.EXTRA_ERROR);
                _nonceListener.onQueryFailed(error.getMessage());
            }
            // Cleared after each handled result so a later result with the same code cannot reach
            // a listener that has already been answered.
            _nonceListener = null;
        }
        return false;
    }
    /**
     * This and the getters below all follow one rule: true selects the sandbox path and false the
     * production path.
     */
    public static String getChargeUrl(boolean sandbox){
        if (sandbox) {
            return BrainTreeHelperDigi.charge_with_method_url_sandbox;
        } else {
            return BrainTreeHelperDigi.charge_with_method_url_live;
        }
    }
    public static String getClientTokenUrl(boolean sandbox){
        if (sandbox) {
            return BrainTreeHelperDigi.client_token_url_sandbox;
        } else {
            return BrainTreeHelperDigi.client_token_url_live;
        }
    }
    public static String getPaymentMethodSaveUrl(boolean sandbox){
        if (sandbox) {
            return BrainTreeHelperDigi.save_payment_method_url_sandbox;
        } else {
            return BrainTreeHelperDigi.save_payment_method_url_live;
        }
    }
    public static String getPaymentMethodDeleteUrl(boolean sandbox){
        if (sandbox) {
            return BrainTreeHelperDigi.delete_payment_method_url_sandbox;
        } else {
            return BrainTreeHelperDigi.delete_payment_method_url_live;
        }
    }
    public static String getRegisterRiderURL(boolean sandbox){
        if (sandbox) {
            return BrainTreeHelperDigi.register_rider_url_sandbox;
        } else {
            return BrainTreeHelperDigi.register_rider_url_live;
        }
    }
    /**
     * Chooses the endpoint used by registerDriver.
     */
    public static String getRegisterDriverURL(boolean sandbox){
        if (sandbox) {
            return BrainTreeHelperDigi.register_driver_url_sandbox;
        } else {
            return BrainTreeHelperDigi.register_driver_url_live;
        }
    }
}
