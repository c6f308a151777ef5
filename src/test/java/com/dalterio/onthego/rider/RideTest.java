/*
 * Drives the rider app's booking flow end to end under Robolectric, with the test acting as the
 * driver app. setUp creates rows through Backend: a rider with an encrypted card, its payment
 * method, a driver and a ride row. The tests then write cab and ride nodes to the Firebase
 * database and read them back. book() takes the app from launch to the book button; accept() must
 * follow it, because it waits for the request written to a cab and answers it; arrive() then ends
 * that ride. tearDown resets Firebase and Parse so the next test can launch the app again in the
 * same process.
 */
package com.dalterio.onthego.rider;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalterio.onthego.AppRun;
import com.dalterio.onthego.Backend;
import com.dalterio.onthego.Config;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.Cab;
import com.dalterio.onthego.entities.Ride;
import com.dalterio.onthego.entities.RideCharge;
import com.dalterio.onthego.entities.RideRequest;
import com.dalterio.onthego.entities.SimpleLatLng;
import com.dalterio.onthego.utils.PreferencesHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.parse.ParseTestReset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * R1–R7: a ride booked from the home screen, with the test playing the driver app through the
 * Firebase stand-in tree (cabs and rides nodes) and the backend admin.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTest {

    private static final String CONTACT = "+12025550105";
    /**
     * Card token that is stored encrypted in the rider's signatures and as the payment method's
     * token; charges() finds gateway charges by it.
     */
    private static final String TOKEN = "issue5card";
    /**
     * Fixed key of the ride node that accept() creates, so tests can write straight to rides/RIDE.
     */
    private static final String RIDE = "issue5-ride";
    private static final Address PICKUP = AppRun.place("350 5th Ave, New York, NY 10001", "New York", "10001", 40.7484, -73.9857);
    private static final Address DROP = AppRun.place("Newark Liberty Airport, Newark, NJ 07114", "Newark", "07114", 40.6895, -74.1745);

    /**
     * Ids of rows made in setUp; tearDown deletes the driver and ride rows only when they are
     * non-null, that is, when setUp got far enough to create them.
     */
    private String riderId, driverId, parseRideId;
    private MainRiderActivity main;

    @Before
    public void setUp() throws Exception {
        // Leftover rows from earlier runs are deleted first, so the lookups by contact and by
        // token each find only this test's row.
        Backend.deleteAll("Rider", new JSONObject().put("contact", CONTACT));
        Backend.deleteAll("GatewayPaymentMethod", new JSONObject().put("token", TOKEN));
        JSONObject card = new JSONObject().put("token", TOKEN).put("uniqueNumberIdentifier", "issue5")
                .put("maskedNumber", "411111******1111");
        // The card JSON is encrypted with Helper.encrypt and stored in the rider's signatures
        // array.
        riderId = Backend.create("Rider", new JSONObject().put("contact", CONTACT).put("name", "Ada")
                .put("email", "ada5@example.com").put("signatures", new JSONArray().put(Helper.encrypt(card.toString()))));
        Backend.create("GatewayPaymentMethod", new JSONObject().put("token", TOKEN).put("customerId", riderId)
                .put("cardType", "Visa").put("last4", "1111"));
        // Clears earlier charges on this token, so charges(amount) sees only what this test
        // caused.
        Backend.deleteAll("GatewayCharge", new JSONObject().put("paymentMethodToken", TOKEN));
        driverId = Backend.create("Driver", new JSONObject().put("contact", "+12025550199").put("name", "Bob"));
        // Ride row with status 0; accept() links it to the ride node through parse_object_id, and
        // parseRide() reads it back.
        parseRideId = Backend.create("Ride", new JSONObject().put("status", 0));
    }

    @After
    public void tearDown() throws Exception {
        FirebaseDatabase.getInstance().resetForTests();
        ParseTestReset.reset();
        if (parseRideId != null) Backend.call("DELETE", "/classes/Ride/" + parseRideId, null);
        if (driverId != null) Backend.call("DELETE", "/classes/Driver/" + driverId, null);
    }

    @Test
    public void findsTheNearestDriverOfTheTypeAndShowsTheRide() throws Exception {
        // "far" and "near" are type 0, while "comfort" is type 1 and almost on the pickup; the
        // offer must reach "near", so the cab type filters first and distance chooses among the
        // rest.
        cab("far", 0, 40.80, -73.95);
        cab("near", 0, 40.75, -73.98);
        cab("comfort", 1, 40.7485, -73.9856);
        book();
        RiderRideFragment screen = accept("near");
        assertNull(read("cabs/far/rideRequest", RideRequest.class));
        assertNull(read("cabs/comfort/rideRequest", RideRequest.class));
        RideRequest request = read("cabs/near/rideRequest", RideRequest.class);
        assertEquals(PICKUP.getAddressLine(0), request.pickup_title);
        assertEquals(DROP.getAddressLine(0), request.drop_title);
        // The request carries the payment token only in encrypted form; decrypting it must give
        // back TOKEN.
        assertEquals(TOKEN, Helper.decrypt(request.paymentMethodToken));

        // The driver name, car model, OTP and rating come from the ride node that accept() wrote,
        // so they check that the screen follows that node.
        assertEquals("Bob", screen.txt_driver_name.getText().toString());
        assertEquals("Toyota Prius", screen.txt_car_model.getText().toString());
        assertEquals("4321", screen.txt_otp.getText().toString());
        assertEquals(4.5f, screen.rating.getRating(), 0.01f);
    }

    @Test
    public void aRejectionMovesTheRequestOnAndNoAnswerEndsTheSearch() throws Exception {
        cab("near", 0, 40.75, -73.98);
        cab("far", 0, 40.80, -73.95);
        book();
        // Only the nearer cab gets the offer at first; the farther one is asked only after a
        // rejection.
        AppRun.waitFor("the offer to the nearest cab", 10000, () -> read("cabs/near/rideRequest", RideRequest.class) != null);
        assertNull(read("cabs/far/rideRequest", RideRequest.class));
        // Writing the rider's id into cancelledRideRequestId is how a driver declines here; the
        // search then moves on to the next cab.
        db("cabs/near/cancelledRideRequestId").setValue(riderId);
        AppRun.waitFor("the offer to the next cab", 10000, () -> read("cabs/far/rideRequest", RideRequest.class) != null);
        db("cabs/far/cancelledRideRequestId").setValue(riderId);
        // Once every matching cab has declined, the search shows the no-ride toast and returns to
        // the home screen.
        AppRun.waitFor("the no-ride message", 10000,
                () -> main.getString(R.string.main_msg_no_ride_found).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof RiderHomeFragment);
    }

    @Test
    public void withoutAFreeCabOfTheTypeNoRideIsFound() throws Exception {
        // The only cab is of type 1, which the first test shows the booking does not reach, so the
        // search ends with no request written to it.
        cab("comfort", 1, 40.75, -73.98);
        book();
        AppRun.waitFor("the no-ride message", 10000,
                () -> main.getString(R.string.main_msg_no_ride_found).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(read("cabs/comfort/rideRequest", RideRequest.class));
    }

    @Test
    public void ofTwoRidersOfferingTheSameCabAtOnceOnlyOneHasIt() throws Exception {
        cab("near", 0, 40.75, -73.98);
        List<String> heard = new ArrayList<>();
        // Both searches run on the same cabs node before the main looper is idled, so their offers
        // race for the one cab.
        for (String rider : List.of("rider-a", "rider-b")) {
            RideRequest request = new RideRequest();
            request.rider_obj_id = rider;
            // The two no-result callbacks record the same text, so the assertion cannot tell a
            // search with no ride from one with no available cab.
            new FindRideTask(request, db("cabs/"), new FindRideTask.RideSearchListener() {
                @Override
                public void onRideRequestedAccepted(RideRequest accepted) {
                    heard.add(rider + " has the cab for " + accepted.rider_obj_id);
                }

                @Override
                public void onNoRideFound() {
                    heard.add(rider + " found none");
                }

                @Override
                public void onNoCabAvailable() {
                    heard.add(rider + " found none");
                }
            }).run();
        }
        // Delivers the queued database callbacks of both searches; afterwards the cab holds a
        // single request.
        shadowOf(getMainLooper()).idle();
        RideRequest offered = read("cabs/near/rideRequest", RideRequest.class);
        // Setting driver_obj_id on the request that is stored is the driver's acceptance that the
        // winning search waits for.
        offered.driver_obj_id = driverId;
        db("cabs/near/rideRequest").setValue(offered);
        shadowOf(getMainLooper()).idle();
        // The order is part of the check: rider-b learns first that it found none, and rider-a
        // then hears that it has the cab for its own request.
        assertEquals(List.of("rider-b found none", "rider-a has the cab for rider-a"), heard);
    }

    @Test
    public void followsTheRideStatusPositionAndNotifications() throws Exception {
        cab("near", 0, 40.75, -73.98);
        book();
        RiderRideFragment screen = accept("near");
        // The driver position set in accept() lies near the pickup, so the status shows a short
        // distance and an arrival time of one minute.
        AppRun.waitFor("the time to the pickup", 5000, () -> text(screen.txt_trip_status).equals("0.3 mi Away\nArriving in 1 min"));

        // Moving the driver north changes only driver_lat; the screen must recompute the distance
        // from the new node value.
        db("rides/" + RIDE + "/driver_lat").setValue(40.90);
        AppRun.waitFor("the new time to the pickup", 5000, () -> text(screen.txt_trip_status).startsWith("10.5 mi Away"));

        // The waiting start is written before the status, so the screen already has it when it
        // switches to the arrived state and starts the waiting-time text.
        db("rides/" + RIDE + "/driver_waiting_pickup_since").setValue(System.currentTimeMillis());
        db("rides/" + RIDE + "/status").setValue("DRIVER_ARRIVED_TO_PICKUP");
        AppRun.waitFor("the waiting time", 5000, () -> text(screen.txt_direction).startsWith("Waiting time: "));
        assertEquals("Bob has arrived at your pickup location", text(screen.txt_trip_status));

        db("rides/" + RIDE + "/status").setValue("RIDE_STARTED");
        AppRun.waitFor("the time to the drop", 5000, () -> text(screen.txt_trip_status).contains("Away\nArriving in"));

        // arrive() writes a 32.4 charge; the bill is shown with two decimals as $32.40.
        arrive(32.4);
        AppRun.waitFor("the payment screen", 5000, () -> shown() instanceof RiderRidePaymentFragment);
        assertEquals("Ride Completed. You bill is $32.40", text(main.findViewById(R.id.txt_trip_status)));

        List<String> titles = new ArrayList<>();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications())
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        // One notification is posted for each status change the test made, in the same order:
        // accepted, arrived, started, completed.
        assertEquals(List.of("Ride accepted", "Driver arrived", "Ride started", "Ride completed"), titles);
    }

    @Test
    public void callsTheDriverAndTheEmergencyNumber() throws Exception {
        cab("near", 0, 40.75, -73.98);
        book();
        RiderRideFragment screen = accept("near");
        // Takes any activity that was started earlier, so the next one read is the dial intent
        // from the call button.
        shadowOf(main).getNextStartedActivity();
        screen.btn_call.performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dialled number is the driver_contact that accept() wrote into the ride node.
        assertEquals("tel:+12025550199", call.getDataString());
        screen.btn_emer.performClick();
        assertEquals("tel:911", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelsAfterConfirmationAndGoesHome() throws Exception {
        cab("near", 0, 40.75, -73.98);
        book();
        RiderRideFragment screen = accept("near");
        screen.btn_cancel.performClick();
        // Cancelling asks for confirmation first; nothing changes until the positive button is
        // pressed.
        assertEquals("Do you want to cancel this ride?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppRun.waitFor("the home screen", 5000, () -> shown() instanceof RiderHomeFragment);
        Ride ride = read("rides/" + RIDE, Ride.class);
        assertEquals(Ride.RideStatus.RIDE_CANCELED, ride.status);
        // A cancel before any waiting adds no CANCELLATION charge, but it still sets the ride's
        // end time.
        assertTrue(ride.ride_end_date_time > 0);
        for (RideCharge.SimpleCharge charge : ride.ride_charge.charges)
            assertTrue(charge.type != RideCharge.SimpleCharge.ChargeType.CANCELLATION);
    }

    @Test
    public void cancellingAfterTheFreeWaitingTimeAddsTheFee() throws Exception {
        cab("near", 0, 40.75, -73.98);
        book();
        RiderRideFragment screen = accept("near");
        // The driver has been waiting for 400000 ms, that is 400 s, which the screen treats as
        // past the free waiting time; the status then mentions waiting charges.
        db("rides/" + RIDE + "/driver_waiting_pickup_since").setValue(System.currentTimeMillis() - 400000);
        db("rides/" + RIDE + "/status").setValue("DRIVER_ARRIVED_TO_PICKUP");
        AppRun.waitFor("the driver at the pickup", 5000, () -> text(screen.txt_trip_status).contains("waiting charges"));
        screen.btn_cancel.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The driver has waited longer than the free waiting time"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppRun.waitFor("the home screen", 5000, () -> shown() instanceof RiderHomeFragment);
        Ride ride = read("rides/" + RIDE, Ride.class);
        assertEquals(Ride.RideStatus.RIDE_CANCELED, ride.status);
        // The stored waiting time is in seconds: 400000 ms gives at least 400.
        assertTrue(ride.driver_waiting_time >= 400);
        // The cancellation fee is the last charge appended, and totalAmount must equal
        // calculateTotal() rounded to two decimals.
        RideCharge.SimpleCharge fee = ride.ride_charge.charges.get(ride.ride_charge.charges.size() - 1);
        assertEquals(RideCharge.SimpleCharge.ChargeType.CANCELLATION, fee.type);
        assertEquals(Helper.round(ride.ride_charge.calculateTotal(), 2), ride.ride_charge.totalAmount, 0.001);
    }

    @Test
    public void changesTheDestinationAndThePickupDuringTheRide() throws Exception {
        cab("near", 0, 40.75, -73.98);
        book();
        RiderRideFragment screen = accept("near");
        Toolbar toolbar = main.findViewById(R.id.toolbar);

        // The drop change opens the same picker as booking, under the tag "Change drop location".
        toolbar.getMenu().performIdentifierAction(R.id.action_change_drop, 0);
        pick("Change drop location", AppRun.place("JFK Airport, Queens, NY 11430", "Queens", "11430", 40.6413, -73.7781));
        // The new fare has to be estimated before the confirmation dialog appears, hence the long
        // 30 s wait.
        AppRun.waitFor("the new fare", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Change destination?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Total Charges (Approx): $"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed change rewrites drop_title on the ride node and appends a
        // DROP_MODIFICATION_CHARGE as the last charge.
        AppRun.waitFor("the ride updated", 5000, () -> read("rides/" + RIDE, Ride.class).drop_title.startsWith("JFK"));
        Ride ride = read("rides/" + RIDE, Ride.class);
        assertEquals(RideCharge.SimpleCharge.ChargeType.DROP_MODIFICATION_CHARGE,
                ride.ride_charge.charges.get(ride.ride_charge.charges.size() - 1).type);
        // The change also reaches the Backend ride row, which is updated separately and later.
        AppRun.waitFor("the Parse ride updated", 10000, () -> parseRide().optString("drop_title").startsWith("JFK"));

        toolbar.getMenu().performIdentifierAction(R.id.action_change_pickup, 0);
        pick("Change pickup location", AppRun.place("Penn Station, New York, NY 10001", "New York", "10001", 40.7506, -73.9935));
        // No confirmation dialog is answered for the pickup change in this test; the new title and
        // the toast are the only checks.
        AppRun.waitFor("the pickup updated", 5000, () -> read("rides/" + RIDE, Ride.class).pickup_title.startsWith("Penn"));
        assertEquals("Ride Locations updated\nRide route has been updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paysAtTheEndAndRatesTheDriver() throws Exception {
        cab("near", 0, 40.75, -73.98);
        book();
        accept("near");
        // While gatewayPays is true the backend gateway approves charges; otherwise they are
        // declined, as the declined-payment tests rely on. The finally block restores that
        // default.
        Backend.gatewayPays(true);
        try {
            arrive(18);
            AppRun.waitFor("the home screen", 10000, () -> shown() instanceof RiderHomeFragment);
        } finally {
            Backend.gatewayPays(false);
        }
        assertEquals(Ride.RideStatus.RIDE_COMPLETED, read("rides/" + RIDE, Ride.class).status);
        // The charge of 18 is settled and the ride node is RIDE_COMPLETED before the rating screen
        // is used.
        assertEquals("submitted_for_settlement", charges(18).getJSONObject(0).getString("status"));

        RateRideRiderFragment rate = rating();
        rate.rating_overall.setRating(4);
        rate.switch_review.setChecked(true);
        rate.txt_review.setText("Smooth ride");
        rate.btn_done.performClick();
        // Both the ride row's rating and the driver's ratings_count must be updated; the wait ends
        // only when both have arrived.
        AppRun.waitFor("the rating saved", 10000, () -> parseRide().optDouble("rating_overall_driver") == 4.0
                && Backend.row("Driver", "objectId", driverId).optInt("ratings_count") == 1);
        assertEquals("Smooth ride", parseRide().getString("driver_review"));
        JSONObject driver = Backend.call("GET", "/classes/Driver/" + driverId, null);
        // With one rating of 4, the driver's ratings_value is exactly 4.0.
        assertEquals(4.0, driver.getDouble("ratings_value"), 0.001);
    }

    @Test
    public void aRotationWhileTheRideIsChargedChargesItOnce() throws Exception {
        cab("near", 0, 40.75, -73.98);
        book();
        accept("near");
        arrive(21);
        // The first attempt to charge 21 is declined because the gateway still declines, which
        // brings up the pay button.
        AppRun.waitFor("the declined payment", 10000, () -> main.findViewById(R.id.btn_pay) != null && main.findViewById(R.id.btn_pay).isShown());
        Backend.gatewayPays(true);
        try {
            main.findViewById(R.id.btn_pay).performClick();
            // Rotated at once, while the charge is on its way.
            ActivityController<MainRiderActivity> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
            // main must be replaced with the recreated activity; shown() and the later lookups
            // read through it.
            main = controller.recreate().get();
            AppRun.waitFor("the ride paid", 10000, () -> read("rides/" + RIDE, Ride.class).status == Ride.RideStatus.RIDE_COMPLETED);
            AppRun.waitFor("the screen after", 10000, () -> shown() instanceof RiderHomeFragment || main.findViewById(R.id.btn_pay).isShown());
        } finally {
            Backend.gatewayPays(false);
        }
        // Exactly two charges of 21 must exist: the first declined one and one paid charge, so the
        // recreation must not trigger another charge.
        assertEquals("the declined charge and the paid one", 2, charges(21).length());
    }

    @Test
    public void aDeclinedPaymentOffersARetryAndATipIsCharged() throws Exception {
        cab("near", 0, 40.75, -73.98);
        book();
        accept("near");
        arrive(25.5);
        AppRun.waitFor("the declined payment", 10000,
                () -> "Payment Error occurred, Please retry the payment!".equals(ShadowToast.getTextOfLatestToast()));
        Button pay = main.findViewById(R.id.btn_pay);
        assertTrue(pay.isShown());
        // The declined charge is recorded by the gateway with status processor_declined.
        assertEquals("processor_declined", charges(25.5).getJSONObject(0).getString("status"));

        Backend.gatewayPays(true);
        try {
            pay.performClick();
            AppRun.waitFor("the home screen", 10000, () -> shown() instanceof RiderHomeFragment);
            // The retry charges the same amount again; the first charge found for 25.5 is now
            // settled.
            assertEquals("submitted_for_settlement", charges(25.5).getJSONObject(0).getString("status"));

            RateRideRiderFragment rate = rating();
            rate.txt_tip_amount.setText("3");
            rate.btn_add_tip.performClick();
            AppRun.waitFor("the tip", 10000, () -> "Thanks for tipping!".equals(ShadowToast.getTextOfLatestToast()));
            // The tip is charged as its own gateway charge of 3, on the same card token.
            assertEquals("submitted_for_settlement", charges(3).getJSONObject(0).getString("status"));
        } finally {
            Backend.gatewayPays(false);
        }
        // The tip is also saved as tipAmount on the Backend ride row, which may lag behind the
        // toast.
        AppRun.waitFor("the tip on the ride", 10000, () -> parseRide().optDouble("tipAmount") == 3.0);
    }

    @Test
    public void aCabTypeWithoutDriverMarginTakesTheDefaultServiceFee() throws Exception {
        // Takes the CabType whose code is 0, the type the booked cab has.
        String economy = Backend.find("CabType", new JSONObject().put("code", 0)).getJSONObject(0).getString("objectId");
        String merchant = Backend.create("GatewayMerchantAccount", new JSONObject().put("status", "active"));
        // The Parse "Delete" op removes driver_margin from that cab type; the finally block puts
        // back 85.
        Backend.update("CabType", economy, new JSONObject().put("driver_margin", new JSONObject().put("__op", "Delete")));
        try {
            cab("near", 0, 40.75, -73.98);
            book();
            accept("near");
            // Points the ride at the merchant account created above, so the charge carries a
            // service fee.
            db("rides/" + RIDE + "/braintreeMerchantId").setValue(merchant);
            arrive(20);
            AppRun.waitFor("the declined payment", 10000,
                    () -> "Payment Error occurred, Please retry the payment!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Backend.update("CabType", economy, new JSONObject().put("driver_margin", 85));
            Backend.call("DELETE", "/classes/GatewayMerchantAccount/" + merchant, null);
        }
        // With no driver_margin set, a 20 charge carries a service fee of 3.0.
        assertEquals(3.0, charges(20).getJSONObject(0).getDouble("serviceFeeAmount"), 0.001);
    }

    // ---- the rider's side: from the app's start to the book button ----

    private void book() throws Exception {
        // Location permission is granted, and the saved number makes the launch go to the main
        // screen, as StartTest shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferencesHelper.getInstance().saveLastLoggedUserPhoneNumber(CONTACT);
        // Follows the chain of activities from the launcher for up to 60 s and keeps the main
        // activity it ends on.
        main = (MainRiderActivity) AppRun.follow(AppRun.launch(), 60000);
        AppRun.waitFor("the home screen", 30000, () -> shown() instanceof RiderHomeFragment && shown().getView() != null);
        main.findViewById(R.id.input_pickup).performClick();
        pick("Enter pickup location", PICKUP);
        AppRun.waitFor("the pickup", 10000, () -> text(main.findViewById(R.id.input_pickup)).equals(PICKUP.getAddressLine(0)));
        main.findViewById(R.id.input_drop).performClick();
        pick("Enter drop location", DROP);
        Button book = main.findViewById(R.id.btn_book);
        // The book button is pressed only once the estimated charges exist and the button is
        // enabled.
        AppRun.waitFor("the fare", 30000, () -> main.homeFragment.estimatedBaseCharges != null && book.isEnabled());
        book.performClick();
    }

    /** Types the place into the picker the app opened (the device's geocoder finds it) and taps it. */
    private void pick(String tag, Address place) {
        // The picker is found by the tag the app gave it, which is also the label used for the
        // wait.
        AppRun.waitFor(tag, 5000, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        LocationPickerFragment picker = (LocationPickerFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        AppRun.waitFor(tag + " view", 5000, () -> picker.getView() != null);
        // The shadow geocoder returns just this place, so the search lists exactly one result.
        shadowOf(picker.geocoder).setFromLocation(Collections.singletonList(place));
        ((EditText) picker.getView().findViewById(R.id.input_location_search)).setText(place.getAddressLine(0));
        ListView list = picker.getView().findViewById(R.id.list_locations);
        AppRun.waitFor("the places found", 5000, () -> list.getCount() > 0);
        // Taps the first and only result; idling the looper then delivers the selection to the
        // screen that opened the picker.
        list.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
    }

    // ---- the driver app's side: cab and ride nodes ----

    private void cab(String id, int type, double lat, double lng) {
        // Each cab is free and has a type and a position; the search filters by type and ranks by
        // distance to the pickup.
        Cab cab = new Cab();
        cab.isAvailable = true;
        cab.cabType = type;
        cab.driverName = "Driver " + id;
        cab.currentPosition = new SimpleLatLng(lat, lng);
        db("cabs/" + id).setValue(cab);
    }

    /** Takes the request offered to the cab: the ride node made from it, then the answer in the request. */
    private RiderRideFragment accept(String cabId) {
        AppRun.waitFor("the offer to " + cabId, 10000, () -> read("cabs/" + cabId + "/rideRequest", RideRequest.class) != null);
        RideRequest request = read("cabs/" + cabId + "/rideRequest", RideRequest.class);
        // The same request node is read a second time as a Ride, so the fields both classes share
        // carry over into the new ride.
        Ride ride = read("cabs/" + cabId + "/rideRequest", Ride.class);
        ride.ride_firebase_id = RIDE;
        ride.status = Ride.RideStatus.RIDE_BOOKED;
        ride.ride_charge = request.rideCharge;
        ride.driver_name = "Bob";
        ride.driver_obj_id = driverId;
        ride.driver_contact = "+12025550199";
        ride.driver_car_model = "Toyota Prius";
        ride.driver_rating = 4.5;
        ride.rideOTP = "4321";
        ride.driver_lat = 40.75;
        ride.driver_long = -73.98;
        ride.parse_object_id = parseRideId;
        ride.ride_creation_date_time = System.currentTimeMillis();
        // The ride node is written before the answer, so the ride id in the answered request never
        // points at a missing node.
        db("rides/" + RIDE).setValue(ride);
        request.driver_obj_id = driverId;
        request.ride_firebase_id = RIDE;
        // Writing the request back with driver_obj_id and ride_firebase_id is the acceptance the
        // app listens for.
        db("cabs/" + cabId + "/rideRequest").setValue(request);
        AppRun.waitFor("the ride screen", 5000, () -> shown() instanceof RiderRideFragment && shown().getView() != null);
        return (RiderRideFragment) shown();
    }

    /** Ends the ride at the drop with its charge, as the driver does. */
    private void arrive(double total) {
        RideCharge charge = new RideCharge();
        // A single flat charge equal to the total; the charge is written before the status, so the
        // app already sees the final bill when the ride ends.
        charge.addSimpleCharge(new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.FLAT_RATE, "Flat fee", "", total, -1));
        charge.totalAmount = total;
        db("rides/" + RIDE + "/ride_charge").setValue(charge);
        db("rides/" + RIDE + "/status").setValue("ARRIVED_TO_DESTINATION");
    }

    // ---- small helpers ----

    private RateRideRiderFragment rating() {
        // The wait requires both the fragment under the tag "Rate this Ride" and its view, since
        // callers touch its widgets right away.
        AppRun.waitFor("the rating", 5000, () -> main.getSupportFragmentManager().findFragmentByTag("Rate this Ride") instanceof RateRideRiderFragment
                && main.getSupportFragmentManager().findFragmentByTag("Rate this Ride").getView() != null);
        return (RateRideRiderFragment) main.getSupportFragmentManager().findFragmentByTag("Rate this Ride");
    }

    private androidx.fragment.app.Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** A node under the host's "rides" or "cabs" reference, whose names carry the environment postfix. */
    private static DatabaseReference db(String path) {
        // The path must contain a slash: the environment postfix goes after the first segment, so
        // "cabs/near" becomes "cabs" + postfix + "/near".
        int slash = path.indexOf('/');
        return FirebaseDatabase.getInstance().getReference(path.substring(0, slash) + Config.environmentPostfix + path.substring(slash));
    }

    /** The node as the class, read through the stand-in (its answer comes on the main looper). */
    private static <T> T read(String path, Class<T> type) {
        // A list holds the value because the listener runs later; idling the main looper delivers
        // it before get(0).
        List<T> value = new ArrayList<>();
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A node that does not exist gives null, which the assertNull checks rely on.
                value.add(snapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(getMainLooper()).idle();
        return value.get(0);
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }

    private JSONObject parseRide() {
        return Backend.row("Ride", "objectId", parseRideId);
    }

    /**
     * Finds the gateway charges on this rider's card token for that exact amount.
     */
    private static JSONArray charges(double amount) throws Exception {
        return Backend.find("GatewayCharge", new JSONObject().put("paymentMethodToken", TOKEN).put("amount", amount));
    }

}
