/*
 * Wraps the Parse backend calls for fares, service coverage, phone login, account lookup,
 * registration and image upload behind static methods that report through listener or callback
 * objects. A fare request first looks for a flat rate covering both city codes. When none exists
 * it falls back to a metered estimate built from distance, time and booking charges, and that
 * estimate completes only after a toll lookup returns. Login checks that the phone is registered
 * in the Rider or Driver class, then has a cloud function text an OTP generated on the device,
 * which the caller receives so it can compare it with what the user types. All Parse work runs in
 * the background and answers in its callbacks, and connection failures are reported separately
 * from other errors.
 */
package com.dalterio.onthego;

import android.content.Context;
import android.graphics.Bitmap;

import com.parse.CountCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.dalterio.onthego.apiengines.tolls.TollUtils;
import com.dalterio.onthego.entities.CabType;
import com.dalterio.onthego.entities.Driver;
import com.dalterio.onthego.entities.FlatRate;
import com.dalterio.onthego.entities.LoginRequest;
import com.dalterio.onthego.entities.RegistrationRequest;
import com.dalterio.onthego.entities.RideCharge;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.entities.SimpleLatLng;
import com.dalterio.onthego.entities.SimpleLocation;
import com.dalterio.onthego.listeners.RideChargeListener;
import com.dalterio.onthego.listeners.TaskCallback;
import com.dalterio.onthego.utils.ImagePickerProcess;
import com.dalterio.onthego.utils.TaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class APIHelper {

    /**
     * Backend names: the cloud function that sends texts, the two user classes, and the column
     * holding the phone number that every account lookup matches on.
     */
    private static final String FUNCTION_SEND_SMS = "SendSMS";
    /**
     * Handed back in place of a texted code when isTestNumber accepts the number, so no SMS is
     * sent.
     */
    private static final String TEST_OTP = "00000";
    private static final String CLASS_DRIVER = "Driver";
    private static final String CLASS_RIDER = "Rider";
    private static final String COLUMN_CONTACT = "contact";

    /**
     * Prices a ride and delivers a RideCharge to listener.onTaskDone. Both city codes must appear
     * in one rate's zipcodes for the flat path. A missing rate (OBJECT_NOT_FOUND) defers to
     * calculateTripMilageFare, which also uses email, dropLatLngs and the start and end times.
     * pickupLocation and dropLocation must be non-null.
     */
    public static void getRideFareInBackground(final Context context, final String email, final SimpleLocation pickupLocation, final SimpleLocation dropLocation, final CabType cabType,
                                               final List<SimpleLatLng> dropLatLngs, final long startTime, final long endTime, final boolean isTwoWayTrip, final RideChargeListener listener) {
        ParseQuery<FlatRate> query = ParseQuery.getQuery(FlatRate.class);
        List<String> pincodes = new ArrayList<>();
        pincodes.add(pickupLocation.getCityCode());
        pincodes.add(dropLocation.getCityCode());
        query.whereContainsAll("zipcodes", pincodes); // get rate between 2 cities
        // Rates flagged as test are excluded, both here and in checkPickupAvailability.
        query.whereEqualTo("test", false);
        query.getFirstInBackground(new GetCallback<FlatRate>() {
            @Override
            public void done(FlatRate rate, ParseException e) {
                if (e == null) { // flat rates defined for this route
                    // The flat price is the rate times the cab's base fare, but never below the
                    // cab's minimum charge. For example, rate 20, base fare 1.5 and minimum 25
                    // give max(30, 25) = 30. Without a cab type the price is the rate floored at
                    // 1.
                    double price = 0;

                    // calculate base fare
                    if (cabType != null)
                        price = Math.max(rate.getPrice() * cabType.getBaseFare(), cabType.getMinimumCharge());
                    else
                        price = Math.max(rate.getPrice() * 1.0, 1.0);

                    // A two-way trip doubles the already floored price, so 30 becomes 60.
                    if (isTwoWayTrip) {
                        price = price * 2;
                    }

                    String message = "";

                    if (cabType != null)
                        message = context.getString(R.string.minimum_charges, Helper.appendCurrency(cabType.getMinimumCharge()));

                    RideCharge charge = new RideCharge();
                    // The flat path yields a single FLAT_RATE line. The -1 in the last slot marks
                    // a line that carries no distance or duration.
                    charge.addSimpleCharge(new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.FLAT_RATE, context.getString(R.string.txt_charge_flat_fees), "", price, -1));

                    listener.onTaskDone(charge);
                } else if (e != null && e.getCode() == ParseException.CONNECTION_FAILED) { // no network connection
                    listener.onConnectionError();
                } else if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) { // no flat rate defined for this route
                    calculateTripMilageFare(context, email, pickupLocation, dropLocation, cabType, dropLatLngs, startTime, endTime, isTwoWayTrip, listener);
                } else { // unknown error
                    handleCommonError(e, listener);
                }
            }
        });
    }

    /**
     * Builds a metered estimate in this order: base fare, mileage, time charge (only when
     * positive), booking fee, and then a toll line added asynchronously. Without a cab type each
     * rate defaults to 1 per unit and the descriptions stay empty. The listener is called only
     * from inside the toll callback, so no result arrives before the toll lookup ends.
     */
    private static void calculateTripMilageFare(final Context context, final String email, final SimpleLocation pickupLocation, final SimpleLocation dropLocation, final CabType cabType,
                                                final List<SimpleLatLng> dropLatLngs, final long startTime, final long endTime, final boolean isTwoWayTrip, final RideChargeListener listener) {
        final RideCharge charges = new RideCharge();
        double bookingFee = cabType != null ? cabType.getBookingFee() : 1;
        double baseFare = cabType != null ? cabType.getBaseFare() : 1;

        // Distance is the summed length of the drop route points. For a two-way trip it is doubled
        // before pricing, so 10 miles at 2.00 per mile becomes 20 miles and 40.00.
        double distance = Helper.round(Helper.getTotalMiles(dropLatLngs), 2);
        if (isTwoWayTrip) {
            distance *= 2;
        }
        double mileage = cabType != null ? distance * cabType.getChargePerMile() : distance * 1;

        // When either timestamp is 0, the duration is estimated at 0.3 miles per minute from the
        // already doubled distance and is then doubled again for two-way trips. For example, 10
        // miles one-way gives 33.33 minutes, while two-way gives 20 / 0.3 = 66.67 and then 133.33.
        double duration = Helper.round(startTime == 0 || endTime == 0 ? distance / 0.3 : Helper.calculateMinutes(endTime, startTime), 2);
        if (isTwoWayTrip) {
            duration *= 2;
        }
        // The time charge is duration times the per-minute rate. It is 0, and its line is skipped
        // below, when either the rate or the duration is 0.
        double timeCharge = Helper.round(cabType != null ? duration * cabType.getChargePerMinute() : duration * 1, 2);

        String baseFareDescription = cabType != null ? context.getString(R.string.minimum_charges, Helper.appendCurrency(cabType.getMinimumCharge())) : "";
        // This line carries the cab's base fare unchanged. Unlike the flat path, no minimum charge
        // is enforced here; the minimum only appears in the description text.
        charges.addSimpleCharge(new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.BASE_FARE, context.getString(R.string.txt_charge_base_fare), baseFareDescription, baseFare, -1));

        String mileageDescription = cabType != null ? context.getString(R.string.txt_charge_mile_description, Helper.round(distance, 2), Helper.appendCurrency(cabType.getChargePerMile())) : "";
        // Metered lines pass the distance or the minutes as the last argument, where fixed lines
        // pass -1.
        charges.addSimpleCharge(new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.MILEAGE, context.getString(R.string.txt_charge_distance), mileageDescription, Helper.round(mileage, 2), distance));

        if (timeCharge > 0) {
            String timeChargeDescription = cabType != null ? context.getString(R.string.txt_charge_time_description, duration, Helper.appendCurrency(cabType.getChargePerMinute())) : "";
            charges.addSimpleCharge(new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.TIME_CHARGE, context.getString(R.string.txt_charge_time), timeChargeDescription, timeCharge, duration));
        }

        charges.addSimpleCharge(new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.BOOKING_FARE, context.getString(R.string.txt_charge_booking_fee), "", bookingFee, -1));

        // The toll lookup uses the pickup and drop coordinates plus the route points, and the
        // estimate is doubled for two-way trips. A failed lookup still delivers the charges, just
        // without a toll line. A connection error calls onConnectionError and the charges are not
        // delivered.
        TollUtils.getTollEstimation(context, email, pickupLocation.getLatLng(), dropLocation.getLatLng(), dropLatLngs, new TollUtils.TollCallListener() {
            @Override
            public void onTollReceived(double estimation) {
                if (isTwoWayTrip) {
                    estimation = estimation * 2;
                }

                charges.addSimpleCharge(new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.TOLL_CHARGE, context.getString(R.string.txt_charge_toll_fee), "", estimation, -1));
                listener.onTaskDone(charges);
            }

            @Override
            public void onTaskFailed(String message) {
                listener.onTaskDone(charges);
            }

            @Override
            public void onConnectionError() {
                listener.onConnectionError();
            }
        });


    }

    /**
     * Answers whether any non-test flat rate lists the pickup pin code. A null pin code answers
     * false at once without a query. Connection failures go to onConnectionError; other errors go
     * to onTaskFailed with the exception message.
     */
    public static void checkPickupAvailability(String pickupPincode, final TaskListener listener) {
        if (pickupPincode == null) {
            listener.onTaskDone(false);
            return;
        }
        ParseQuery<FlatRate> query = ParseQuery.getQuery(FlatRate.class);
        query.whereContains("zipcodes", pickupPincode);
        query.whereEqualTo("test", false);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (e == null) {
                    // service available if any rate covers this pin code
                    if (count > 0) {
                        listener.onTaskDone(true);
                    } else {
                        listener.onTaskDone(false);
                    }
                } else {
                    if (e.getCode() == ParseException.CONNECTION_FAILED) {
                        listener.onConnectionError();
                    } else {
                        handleCommonError(e, listener);
                    }
                }
            }
        });
    }

    /**
     * Starts a phone login. It rejects invalid numbers and short-circuits debug test numbers with
     * the fixed OTP. Otherwise it counts accounts with this contact in the Rider or Driver class,
     * and if any exist it texts an OTP through sendMobileOtp. The success value is the OTP string
     * for the caller to compare. An unregistered number fails with an exception.
     */
    public static void mobileLogin(final String phoneNumber, boolean isRider, final TaskCallback<String> callback) {
        if (!Helper.isValid(phoneNumber)) {
            callback.onTaskFailed(new Exception("Invalid Phone number"));
            return;
        }
        if (isTestNumber(phoneNumber)) {
            callback.onTaskSuccess(TEST_OTP);
            return;
        }
        ParseQuery<? extends ParseObject> query;
        if (isRider) {
            query = ParseQuery.getQuery(CLASS_RIDER);
        } else {
            query = ParseQuery.getQuery(CLASS_DRIVER);
        }
        query.whereEqualTo(COLUMN_CONTACT, phoneNumber);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (e != null && e.getCode() == ParseException.CONNECTION_FAILED) { // no network connection
                    callback.onNoConnection();
                } else if (e != null) {
                    callback.onTaskFailed(e);
                } else if (count > 0) { // number registered
                    sendMobileOtp(phoneNumber, callback);
                } else if (callback != null) { // number not exist
                    callback.onTaskFailed(new Exception("Number not registered."));
                }
            }
        });
    }

    private static boolean isTestNumber(String phoneNumber) {
        // test numbers log in with a fixed OTP, in debug builds only
        if (phoneNumber == null) {
            return false;
        }
        // Which test digits apply depends on whether the application id contains "driver". Because
        // contains() is used, the number only has to include those digits, so a prefixed country
        // code still matches.
        return BuildConfig.DEBUG && (BuildConfig.APPLICATION_ID.contains("driver") ? phoneNumber.contains("1111111111") : phoneNumber.contains("2222222222"));
    }

    /**
     * Loads the profile after login by dispatching on isRider. Both branches match on the phone
     * from the LoginRequest.
     */
    public static void getUserInfo(LoginRequest loginRequest, final boolean isRider, final TaskCallback callback) {
        if (isRider) {
            getRiderInfo(loginRequest, callback);
        } else {
            getDriverInfo(loginRequest, callback);
        }
    }

    /**
     * Fetches the first Rider whose contact equals the request's phone and stores it with
     * Rider.setCurrentRider before signalling success with a null result, so callers read the
     * profile from there. A missing row and any other error both fail with a fixed message, and
     * the ParseException itself is not passed on.
     */
    public static void getRiderInfo(LoginRequest loginRequest, final TaskCallback callback) {
        ParseQuery<Rider> query = ParseQuery.getQuery(Rider.class);
        query.whereEqualTo(COLUMN_CONTACT, loginRequest.getPhone());
        query.getFirstInBackground((rider, e) -> {
            if (e == null) {
                Rider.setCurrentRider(rider);
                if (callback != null)
                    callback.onTaskSuccess(null);
            } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                if (callback != null)
                    callback.onTaskFailed(new Exception("Phone number not registered"));
            } else {
                if (callback != null)
                    callback.onTaskFailed(new Exception("Some problem occurred"));
            }
        });
    }

    /**
     * Driver counterpart of getRiderInfo: the match is stored with Driver.setCurrentDriver, and
     * failures carry fixed messages instead of the ParseException.
     */
    public static void getDriverInfo(LoginRequest loginRequest, final TaskCallback callback) {
        ParseQuery<Driver> query = ParseQuery.getQuery(Driver.class);
        query.whereEqualTo(COLUMN_CONTACT, loginRequest.getPhone());
        query.getFirstInBackground((driver, e) -> {
            if (e == null) {
                Driver.setCurrentDriver(driver);
                if (callback != null)
                    callback.onTaskSuccess(null);
            } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                if (callback != null)
                    callback.onTaskFailed(new Exception("Email Id not registered"));
            } else {
                if (callback != null)
                    callback.onTaskFailed(new Exception("Some problem occurred"));
            }
        });
    }

    /**
     * Reports true when at least one account of the chosen class already uses this phone and false
     * when none does. Query errors go to onTaskFailed with the ParseException. callback may be
     * null.
     */
    public static void checkAccountDuplication(String phone, boolean isRider, TaskCallback<Boolean> callback) {
        ParseQuery<? extends ParseObject> query;
        if (isRider) {
            query = ParseQuery.getQuery(Rider.class);
        } else {
            query = ParseQuery.getQuery(Driver.class);
        }
        query.whereEqualTo(COLUMN_CONTACT, phone);
        query.countInBackground((count, e) -> {
            if (e == null) {
                if (callback != null)
                    callback.onTaskSuccess(count > 0);
            } else {
                e.printStackTrace();
                if (callback != null)
                    callback.onTaskFailed(e);
            }
        });
    }

    /**
     * Converts the bitmap to bytes and refuses a null or empty result before any network call. It
     * then saves the bytes as a ParseFile and hands the saved file object to the callback.
     */
    public static void uploadImageFile(Bitmap bitmap, final TaskCallback<ParseFile> callback) {
        byte[] bytes = ImagePickerProcess.bitmapToByteArray(bitmap);
        if (bytes == null || bytes.length == 0) {
            callback.onTaskFailed(new NullPointerException("Unable to convert bitmap to bytearray"));
            return;
        }
        ParseFile parseFile = new ParseFile(bytes);
        parseFile.saveInBackground((SaveCallback) e -> {
            if (e == null) {
                callback.onTaskSuccess(parseFile);
            } else {
                callback.onTaskFailed(e);
            }
        });
    }

    /**
     * Creates a Rider or Driver row from the request and saves it. Drivers start with their
     * earning, trip, recent trip and due counters at 0. Every new account starts unverified under
     * both the is_verified and verified keys, and starts active. Success passes null; failure
     * passes the ParseException.
     */
    public static void registerUser(RegistrationRequest request, boolean isRider, final TaskCallback callback) {
        ParseObject object;
        if (isRider) {
            object = ParseObject.create(Rider.class);
        } else {
            object = ParseObject.create(Driver.class);
            object.put("total_earning", 0);
            object.put("total_trips", 0);
            object.put("due_amount", 0);
            object.put("recent_trips", 0);
        }
        object.put("email", request.getEmail());
        object.put("contact", request.getPhone());
        object.put("name", request.getName());
        object.put("dp_url", request.getDpUrl());
        object.put("is_verified", false);
        object.put("verified", false);
        object.put("is_active", true);

        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    if (callback != null)
                        callback.onTaskSuccess(null);
                } else {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onTaskFailed(e);
                }
            }
        });
    }


    /**
     * Generates the OTP on the device and sends it in a text through the SendSMS cloud function.
     * Only once the function succeeds is the same OTP returned to the callback for comparison.
     * Numbers starting with '+' are sent as given; other numbers go through
     * Helper.getMobileNumberForUse first. callback must be non-null.
     */
    public static void sendMobileOtp(String phoneNumber, final TaskCallback<String> callback) {
        final String otp = Helper.getRandomLoginOTP();
        String validNumber = phoneNumber.startsWith("+") ? phoneNumber : Helper.getMobileNumberForUse(phoneNumber);
        HashMap<String, Object> params = new HashMap<>();
        params.put("receiver", validNumber);
        params.put("message", "Your verification code for OTTO is " + otp + ". For security reasons, share this code only with your Driver when you get the Ride.");
        ParseCloud.callFunctionInBackground(FUNCTION_SEND_SMS, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e == null) {
                    callback.onTaskSuccess(otp);
                } else {
                    callback.onTaskFailed(e);
                }
            }
        });
    }

    /**
     * Forwards only the message of a non-null exception to a non-null listener. The TaskListener
     * overload below does the same.
     */
    private static void handleCommonError(ParseException e, RideChargeListener listener) {
        if (e != null && listener != null) {
            listener.onTaskFailed(e.getMessage());
        }
    }

    private static void handleCommonError(ParseException e, TaskListener listener) {
        if (e != null && listener != null) {
            listener.onTaskFailed(e.getMessage());
        }
    }

    /**
     * Joins the points as "lat,lng" pairs separated by ';' and trims the trailing separator. For
     * example, points (1.0, 2.0) and (3.0, 4.0) give "1.0,2.0;3.0,4.0".
     */
    private static String getRouteArray(List<SimpleLatLng> simpleLatLngs) {
        String array = "";
        for (SimpleLatLng latLng : simpleLatLngs) {
            array = array.concat(latLng.latitude + ",").concat(latLng.longitude + ";");
        }
        if (array.length() > 0) {
            array = array.substring(0, array.length() - 1); // remove last ';'
        }
        return array;
    }

}
