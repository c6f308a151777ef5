/*
 * Robolectric tests that drive the rider home screen from app launch through booking. Each test
 * seeds a rider in the backend, saves that rider's number so the splash finds it, and launches the
 * app until it reaches MainRiderActivity. It then feeds GPS fixes and typed place queries, and
 * reads the home fragment's views, dialogs, toasts and started intents. A Geocoder shadow answers
 * from a fixed list of four places, so pickup and drop text come only from that list. Booking
 * tests put a cab in Firebase and listen on its rideRequest child to capture what the driver would
 * receive. Every view helper reads through the field main, which each start or rotation replaces.
 */
package com.dalterio.onthego.rider;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterio.onthego.AboutActivity;
import com.dalterio.onthego.AppRun;
import com.dalterio.onthego.Backend;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.Cab;
import com.dalterio.onthego.entities.RideRequest;
import com.dalterio.onthego.entities.SimpleLatLng;
import com.dalterio.onthego.rider.fragments.dialogs.PaymentMethodSelectionDialogFragment;
import com.dalterio.onthego.rider.fragments.dialogs.RouteSelectionDialogFragment;
import com.dalterio.onthego.utils.PreferencesHelper;
import com.dalterio.onthego.utils.RoutingHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.parse.ParseTestReset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1–H8: the home screen and booking, from the app's start with a stored rider number. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.DeviceGeocoder.class)
public class HomeTest {

    private static final String CONTACT = "+12025550141";
    private static final String PENN = "Pennsylvania Station, New York, NY 10001";
    private static final String NEWARK = "Newark Liberty International Airport, Newark, NJ 07114";
    private static final String UNION_CITY = "Union City, NJ 07087";
    /**
     * Key of the test cab under the Firebase "cabs" node; bookWithCabOnline writes it and tearDown
     * deletes it.
     */
    private static final String CAB = "hometest-cab";

    /**
     * Replaced by startApp and rotate, so helpers always read the current activity rather than one
     * a rotation destroyed.
     */
    private MainRiderActivity main;

    @After
    public void tearDown() {
        // Setting the value to null removes the cab node, so a cab left online by one booking test
        // cannot receive requests in the next.
        cabs().child(CAB).setValue(null);
        ParseTestReset.reset();
    }

    @Test
    public void h1PickupFromDeviceLocation() throws Exception {
        // Null signatures means the seeded rider has no stored payment methods.
        openHome(null);
        pickupAtPenn();
        // Once the pickup resolves to a served area, the drop input appears and the not-available
        // box stays hidden; txt_app_env is hidden because no environment postfix is set here.
        assertTrue(shown(R.id.input_drop));
        assertFalse(shown(R.id.otg_not_available_section));
        assertFalse(shown(R.id.txt_app_env));
    }

    @Test
    public void h1PickupWithoutServiceShowsComingSoon() throws Exception {
        openHome(null);
        // This fix is nearest to the Boston Common entry in PLACES, so the geocoded pickup falls
        // in an area the app reports as unserved.
        gps(42.3551, -71.0657);
        AppRun.waitFor("coming soon", 20000, () -> text(R.id.title_message_box).equals("Coming soon"));
        assertEquals("We don't serve this pickup area yet. Tap here to choose another pickup location.", text(R.id.desc_message_box));
        assertFalse(shown(R.id.input_drop));
        assertFalse(shown(R.id.book_section));
    }

    @Test
    public void h2PickupAndDropByHandThenRecentDrop() throws Exception {
        openHome(null);
        // Tapping the not-available box opens the pickup search, whose fragment tag is "Enter
        // pickup location".
        click(R.id.otg_not_available_section);
        pick("Enter pickup location", "penn");
        AppRun.waitFor("the pickup", 20000, () -> text(R.id.input_pickup).equals(PENN));
        click(R.id.input_drop);
        pick("Enter drop location", "newark");
        assertEquals(NEWARK, text(R.id.input_drop));
        assertTrue(shown(R.id.book_section));

        // Restarting the app re-runs the splash with the same stored number, so the drop entered
        // above should now show as the one recent destination.
        startApp();
        pickupAtPenn();
        RecyclerView recent = view(R.id.list_frequent);
        AppRun.waitFor("the recent drop", 5000, () -> recent.getChildCount() == 1);
        assertEquals(NEWARK, ((TextView) recent.getChildAt(0).findViewById(R.id.text_destination)).getText().toString());
        // Choosing the recent row must fill the drop and show the booking section, just as a
        // search would.
        tap(recent.getChildAt(0));
        assertEquals(NEWARK, text(R.id.input_drop));
        assertTrue(shown(R.id.book_section));
    }

    @Test
    public void h3RoutesAndAnotherRouteReestimates() throws Exception {
        // Union City lies beyond the toll plaza noted at PLACES, so the direct route and its
        // alternative are likely to have different fares.
        trip(UNION_CITY, "union", null);
        // Saves the first cab type's fare for the direct route, so the wait below can tell when
        // the fare for the chosen route replaces it.
        String direct = fare(0);
        click(R.id.btn_root_selection);
        DialogFragment dialog = dialog(main.getSupportFragmentManager(), RouteSelectionDialogFragment.class.getName());
        RecyclerView routes = dialog.getView().findViewById(R.id.list);
        AppRun.waitFor("the routes", 5000, () -> routes.getChildCount() == 2);
        assertTrue(texts(routes.getChildAt(0)).contains("Fastest"));
        // Choosing the second route should close the dialog and start a new estimate; the wait
        // skips the "--" placeholder shown while that estimate runs.
        tap(routes.getChildAt(1));
        assertFalse(dialog.isAdded());
        AppRun.waitFor("the new fare", 20000, () -> !fare(0).equals(direct) && !fare(0).equals("--"));
    }

    @Test
    public void h4FlatRateFarePerCabTypeEcoAndDetails() throws Exception {
        trip(NEWARK, "newark", null);
        // Newark uses flat rates per cab type, so the three rows must show fixed amounts with no
        // distance or time terms.
        assertEquals(List.of("$50.00", "$70.00", "$90.00"), List.of(fare(0), fare(1), fare(2)));
        click(R.id.toggle_eco);
        // The eco toggle only discounts the first (Economy) row, 50.00 minus 5.00 giving 45.00;
        // the second row must stay at 70.00.
        AppRun.waitFor("the eco fares", 5000, () -> fare(0).equals("$45.00"));
        assertEquals("$70.00", fare(1));

        tap(cabRow(0).findViewById(R.id.btn_info));
        // The cab details dialog is a child of the home fragment, so it is looked up in the
        // fragment's child manager rather than the activity's.
        DialogFragment details = dialog(main.homeFragment.getChildFragmentManager(), "Cab Info");
        AppRun.waitFor("the cab details", 5000, () -> texts(details.getView()).contains("Eco discount"));
        List<String> shown = texts(details.getView());
        // The list's toString is the failure message, so a missing line shows what the dialog
        // actually displayed.
        assertTrue(shown.toString(), shown.containsAll(List.of("Economy", "Flat rate", "$50.00", "$5.00", "$45.00")));
    }

    @Test
    public void h4DistanceFareAddsTheToll() throws Exception {
        trip(UNION_CITY, "union", null);
        tap(cabRow(0).findViewById(R.id.btn_info));
        DialogFragment details = dialog(main.homeFragment.getChildFragmentManager(), "Cab Info");
        AppRun.waitFor("the cab details", 5000, () -> texts(details.getView()).contains("Tolls"));
        RecyclerView lines = details.getView().findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        double sum = 0;
        // Reads each visible breakdown row's title and amount; amount() strips the leading
        // currency sign before parsing.
        for (int i = 0; i < lines.getChildCount(); i++) {
            titles.add(((TextView) lines.getChildAt(i).findViewById(R.id.title)).getText().toString());
            sum += amount(((TextView) lines.getChildAt(i).findViewById(R.id.amount)).getText().toString());
        }
        assertEquals(List.of("Base fare", "Distance", "Time", "Booking fee", "Tolls"), titles);
        // The fifth line is the toll; the test expects the route to Union City to cross the toll
        // plaza.
        assertEquals("$17.63", ((TextView) lines.getChildAt(4).findViewById(R.id.amount)).getText().toString());
        // The line amounts are each rounded to cents, so their sum may differ from the total
        // slightly; a tolerance just over one cent allows that plus double error.
        assertEquals(sum, amount(fare(0)), 0.011);
    }

    @Test
    public void h5RideOptionsReachTheDriver() throws Exception {
        trip(NEWARK, "newark", card("4111", "tok-h5"));
        // chk_female adds a gender preference, which the request should carry as genders [1].
        click(R.id.chk_female);
        click(R.id.btn_change_rider_contact);
        DialogFragment contact = dialog(main.homeFragment.getChildFragmentManager(), "Update Contact Number");
        EditText number = contact.getView().findViewById(R.id.edit_contact);
        // A three-digit number must be rejected in place: the dialog stays added and the field
        // shows the error.
        number.setText("555");
        tap(contact.getView().findViewById(R.id.btn_submit));
        assertTrue(contact.isAdded());
        assertEquals("Invalid phone number", number.getError().toString());
        // A valid ten-digit national number is accepted, shown formatted on screen, and sent to
        // the driver in E.164 form with the +1 prefix.
        number.setText("2025550199");
        tap(contact.getView().findViewById(R.id.btn_submit));
        AppRun.waitFor("the dialog to close", 5000, () -> !contact.isAdded());
        assertEquals("(202) 555-0199", text(R.id.txt_rider_contact));

        RideRequest request = bookWithCabOnline();
        assertEquals(List.of(1), request.genders);
        assertEquals("+12025550199", request.rider_contact);
    }

    @Test
    public void h6PaymentChoice() throws Exception {
        // Builds a two-card array: the first card's encrypted string, followed by the second
        // card's string taken from its own one-element array.
        trip(NEWARK, "newark", card("4111", "tok-h6a").put(card("5555", "tok-h6b").getString(0)));
        // With several cards, the first stored one is selected by default, shown by its masked
        // number.
        assertEquals("411111******4111", text(R.id.txt_payment_method));
        click(R.id.txt_payment_method);
        DialogFragment dialog = dialog(main.getSupportFragmentManager(), PaymentMethodSelectionDialogFragment.class.getName());
        RecyclerView list = dialog.getView().findViewById(R.id.list);
        AppRun.waitFor("the cards", 5000, () -> list.getChildCount() == 2);
        // Picking the second row must close the dialog and switch the shown method to the card
        // ending 5555.
        tap(list.getChildAt(1));
        assertFalse(dialog.isAdded());
        assertEquals("411111******5555", text(R.id.txt_payment_method));
    }

    @Test
    public void h6WithoutPaymentMethodOpensTheAddScreen() throws Exception {
        trip(NEWARK, "newark", null);
        assertEquals("No payment method", text(R.id.txt_payment_method));
        click(R.id.txt_payment_method);
        // With no card stored, tapping the payment line launches the payment methods screen
        // instead of a selection dialog.
        assertEquals(RiderPaymentMethodsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void h7BookReachesTheDriver() throws Exception {
        trip(NEWARK, "newark", card("4111", "tok-h7"));
        RideRequest request = bookWithCabOnline();
        // After booking, the activity shows a "Find Ride" dialog that repeats the pickup and drop.
        DialogFragment find = dialog(main.getSupportFragmentManager(), "Find Ride");
        assertTrue(texts(find.getView()).containsAll(List.of(PENN, NEWARK)));
        assertEquals(PENN, request.pickup_title);
        assertEquals(NEWARK, request.drop_title);
        assertEquals(0, request.cab_type);
        // The request carries the payment token encrypted, so decrypting it must give back the
        // token stored with the chosen card.
        assertEquals("tok-h7", Helper.decrypt(request.paymentMethodToken));
        // Economy to Newark is the 50.00 flat rate with eco off, so this total must match it.
        assertEquals(50.0, request.rideCharge.totalAmount, 0.001);
    }

    @Test
    public void h4CabChosenInTheDetailsAfterARotation() throws Exception {
        trip(NEWARK, "newark", null);
        tap(cabRow(1).findViewById(R.id.btn_info));
        // The details dialog must exist before the rotation, so that it is one the fragment
        // manager restores rather than a new one.
        dialog(main.homeFragment.getChildFragmentManager(), "Cab Info");
        RiderHomeFragment home = rotate();
        DialogFragment details = dialog(home.getChildFragmentManager(), "Cab Info");
        // Dialog pages are found by the FragmentPagerAdapter tag form "android:switcher:<pager
        // id>:<position>"; position 1 is the second cab type, which the assertion expects to be
        // Comfort.
        tap(details.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.btn_select));
        assertFalse(details.isAdded());
        // The selection must reach the new home fragment that rotate returned, not the destroyed
        // one.
        assertEquals("Comfort", home.selected_cabtype.getTitle());
    }

    @Test
    public void h6PaymentChosenAfterARotation() throws Exception {
        trip(NEWARK, "newark", card("4111", "tok-r1").put(card("5555", "tok-r2").getString(0)));
        click(R.id.txt_payment_method);
        dialog(main.getSupportFragmentManager(), PaymentMethodSelectionDialogFragment.class.getName());
        RiderHomeFragment home = rotate();
        // The selection dialog belongs to the activity's manager, so it is found again there after
        // the activity is recreated.
        DialogFragment payment = dialog(main.getSupportFragmentManager(), PaymentMethodSelectionDialogFragment.class.getName());
        RecyclerView list = payment.getView().findViewById(R.id.list);
        AppRun.waitFor("the cards", 5000, () -> list.getChildCount() == 2);
        tap(list.getChildAt(1));
        assertFalse(payment.isAdded());
        // Reads through the fragment returned by rotate, which proves that the restored dialog
        // delivers its result to the live home screen.
        assertEquals("411111******5555", ((TextView) home.getView().findViewById(R.id.txt_payment_method)).getText().toString());
    }

    @Test
    public void aFailedRouteSearchLeavesNoRouteToEstimateOrChoose() throws Exception {
        trip(NEWARK, "newark", null);
        // After RoutingHelper is re-initialised this way, the next route search is expected to
        // fail, and the button text below confirms that.
        RoutingHelper.init("");
        // Back clears the current drop, so a new drop search can be started on the same screen.
        main.onBackPressed();
        click(R.id.input_drop);
        pick("Enter drop location", "union");
        AppRun.waitFor("the failed route search", 5000, () -> text(R.id.btn_book).equals("Something went wrong"));
        // Tapping another cab type must not start an estimate without a route; the button keeps
        // the error text.
        tap(cabRow(1));
        assertEquals("Something went wrong", text(R.id.btn_book));
        click(R.id.btn_root_selection);
        // The route chooser must open empty rather than offer a route left from the earlier Newark
        // search.
        assertEquals(0, ((RecyclerView) dialog(main.getSupportFragmentManager(), RouteSelectionDialogFragment.class.getName())
                .getView().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void bookWhileTheFareIsCalculatedAsksToWait() throws Exception {
        openHome(null);
        pickupAtPenn();
        click(R.id.input_drop);
        pick("Enter drop location", "union");
        // The book button becomes enabled once a route exists, while the fare still shows "--",
        // which gives a window to book before the estimate arrives.
        AppRun.waitFor("the route", 5000, () -> view(R.id.btn_book).isEnabled());
        assertEquals("--", fare(0));
        click(R.id.btn_book);
        // Booking in that window only shows a toast; it does not start a ride.
        assertEquals("Please wait, the fare is still being calculated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookWithoutPaymentMethodAsksToAddOne() throws Exception {
        trip(NEWARK, "newark", null);
        click(R.id.btn_book);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have no payment method. Add one to book this ride?", shadowOf(dialog).getTitle().toString());
        // Accepting the alert opens the payment methods screen, and no "Find Ride" dialog is
        // created, because nothing was booked.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(RiderPaymentMethodsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Find Ride"));
    }

    @Test
    public void h8BackClearsTheDrop() throws Exception {
        trip(NEWARK, "newark", null);
        // With a drop set, back clears only the drop and keeps the pickup; the activity does not
        // finish.
        main.onBackPressed();
        assertEquals("", text(R.id.input_drop));
        assertEquals(PENN, text(R.id.input_pickup));
        assertTrue(shown(R.id.input_drop));
        assertFalse(shown(R.id.book_section));
        assertFalse(main.isFinishing());
    }

    @Test
    public void h8WithNothingSetBackTwiceWithinTwoSecondsLeaves() throws Exception {
        // Set before launch so that the home screen shows the environment label derived from the
        // postfix, here "QA".
        PreferencesHelper.getInstance().setEnvironmentPostfix("_qa");
        openHome(null);
        assertEquals("QA", text(R.id.txt_app_env));
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // Letting 2.1 seconds pass makes the next back count as a first press again, so it only
        // warns; the back after it, inside the window, finishes.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerOpensTheScreensAndSettingsSignsOut() throws Exception {
        openHome(null);
        // The drawer shows the stored number in national format.
        assertEquals("(202) 555-0141", ((TextView) main.findViewById(R.id.txt_drawer_phone)).getText().toString());
        // items and screens are parallel arrays: each drawer item at index i must start the
        // activity at the same index.
        int[] items = {R.id.main_item_payment, R.id.main_item_trips, R.id.main_item_help, R.id.main_item_about};
        Class<?>[] screens = {RiderPaymentMethodsActivity.class, RiderTripsActivity.class, RiderHelpActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.main_item_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The settings screen is actually started so that sign-out runs in it; its result code is
        // then handed back to main by hand, as Robolectric does not deliver results between
        // activities.
        Activity settings = AppRun.start(intent);
        settings.findViewById(R.id.item_signout).performClick();
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        assertEquals(AuthRiderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Signing out must clear the stored number, so a later launch would not find a rider.
        assertNull(PreferencesHelper.getInstance().getLastLoggedUserPhoneNumber());
    }

    // --- the app's start, as the device and the backend admin play it

    /** A stored rider (with these encrypted payment methods) whose number the splash finds. */
    private void openHome(JSONArray signatures) throws Exception {
        // Removes any rider left with this contact first, so the splash finds exactly the one
        // created here.
        Backend.deleteAll("Rider", new JSONObject().put("contact", CONTACT));
        JSONObject rider = new JSONObject().put("contact", CONTACT).put("name", "Hal").put("email", "hal@example.com");
        // Only riders given signatures have a stored payment method; tests with null start with
        // none.
        if (signatures != null) rider.put("signatures", signatures);
        Backend.create("Rider", rider);
        // Saving the number before launch is what lets the splash take this rider to the home
        // screen.
        PreferencesHelper.getInstance().saveLastLoggedUserPhoneNumber(CONTACT);
        // Fine location is granted before launch, so the home screen can take the pickup from
        // simulated GPS fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startApp();
    }

    /** The device is rotated: the main screen and its home screen made again; the new home screen. */
    private RiderHomeFragment rotate() {
        // AppRun.recreate replaces the activity as a configuration change would, so main must be
        // reassigned and the old fragment references become stale.
        main = AppRun.recreate(main);
        // Waits for the fragment in main_content to have a view again; before that, lookups inside
        // it would return null.
        AppRun.waitFor("the home screen again", 5000, () -> main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView() != null);
        return (RiderHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private void startApp() {
        // Launches the app and follows it, with up to a minute allowed, to the activity it settles
        // on; the cast requires that to be MainRiderActivity.
        main = (MainRiderActivity) AppRun.follow(AppRun.launch(), 60000);
        // homeFragment and its view are both needed, because every view helper reads through
        // main.homeFragment.getView().
        AppRun.waitFor("the home screen", 20000, () -> main.homeFragment != null && main.homeFragment.getView() != null);
    }

    /** The device finds itself at Penn Station, the pickup the home screen takes. */
    private void pickupAtPenn() {
        // This fix lies within a few ten-thousandths of a degree of the Penn entry, so the shadow
        // geocoder's nearest match is Penn.
        gps(40.7507, -73.9934);
        AppRun.waitFor("the pickup", 20000, () -> text(R.id.input_pickup).equals(PENN));
    }

    /** Pickup at Penn Station from the device's location, the drop found by the text, and the fare. */
    private void trip(String drop, String query, JSONArray signatures) throws Exception {
        openHome(signatures);
        pickupAtPenn();
        click(R.id.input_drop);
        pick("Enter drop location", query);
        // The wait has two parts: an enabled button only means a route exists, and the fare stops
        // showing "--" once the estimate arrives.
        AppRun.waitFor("the fare", 30000, () -> view(R.id.btn_book).isEnabled() && !fare(0).equals("--"));
        // The query must select the expected place, so a query that matched a different entry
        // first would fail here.
        assertEquals(drop, text(R.id.input_drop));
    }

    /** A card as the payment screen stores it on the rider. */
    private static JSONArray card(String last4, String token) throws Exception {
        // Only the masked number's last four digits vary by card; the unique identifier is derived
        // from the token so that each card stays distinct.
        JSONObject method = new JSONObject().put("token", token).put("uniqueNumberIdentifier", "u-" + token)
                .put("maskedNumber", "411111******" + last4);
        // Each card is encrypted as a JSON string and wrapped in a one-element array that openHome
        // can store as the rider's signatures.
        return new JSONArray().put(Helper.encrypt(method.toString()));
    }

    /** The driver app has an Economy cab online near the pickup; the rider books; the request the cab gets. */
    private RideRequest bookWithCabOnline() {
        Cab cab = new Cab();
        // The cab is marked available and placed just beside the Penn pickup, so the booking flow
        // can pick it.
        cab.isAvailable = true;
        cab.driverName = "Dee";
        cab.currentPosition = new SimpleLatLng(40.751, -73.994);
        // The cab is written before the book tap, so it is already online when the app searches
        // for cabs.
        cabs().child(CAB).setValue(cab);
        click(R.id.btn_book);
        // One-element array, so the anonymous listener can store the request it reads.
        RideRequest[] request = new RideRequest[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The first snapshot may be empty, giving null, so the wait below holds until a
                // request is actually written.
                request[0] = snapshot.getValue(RideRequest.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        cabs().child(CAB).child("rideRequest").addValueEventListener(listener);
        AppRun.waitFor("the ride request at the cab", 20000, () -> request[0] != null);
        // Detached once read, so later writes to this cab cannot call back into a finished test.
        cabs().child(CAB).child("rideRequest").removeEventListener(listener);
        return request[0];
    }

    private static DatabaseReference cabs() {
        return FirebaseDatabase.getInstance().getReference("cabs");
    }

    private static void gps(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setAccuracy(5);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** Types into the place search the app opened and taps the first place found. */
    private void pick(String tag, String query) {
        // Place searches are added to the home fragment's own fragment manager, not its child
        // manager, under the given tag.
        DialogFragment picker = dialog(main.homeFragment.getFragmentManager(), tag);
        ((EditText) picker.getView().findViewById(R.id.input_location_search)).setText(query);
        ListView list = picker.getView().findViewById(R.id.list_locations);
        // Typing triggers the search; the wait holds until the list has at least one result before
        // the first one is chosen.
        AppRun.waitFor("places for " + query, 5000, () -> list.getCount() > 0);
        // performItemClick on position 0 fires the list's item listener, just as a user tap on the
        // first row would.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    private static DialogFragment dialog(FragmentManager manager, String tag) {
        Fragment[] found = new Fragment[1];
        // Assigning inside the condition keeps the last lookup; both the fragment and its view
        // must exist, because callers read the view at once.
        AppRun.waitFor("the dialog " + tag, 5000, () -> (found[0] = manager.findFragmentByTag(tag)) != null && found[0].getView() != null);
        return (DialogFragment) found[0];
    }

    private View cabRow(int position) {
        RecyclerView list = view(R.id.listCabTypes);
        // Needs more children than the position, so row n exists only once n + 1 rows are laid
        // out.
        AppRun.waitFor("the cab types", 5000, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private String fare(int position) {
        // Shows "--" while an estimate is pending, otherwise a currency amount such as "$50.00".
        return ((TextView) cabRow(position).findViewById(R.id.txt_fare)).getText().toString();
    }

    private static double amount(String text) {
        // Expects a single leading currency symbol: "$17.63" parses to 17.63.
        return Double.parseDouble(text.substring(1));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong type at the call site fails only where the result is
        // used.
        return (T) main.homeFragment.getView().findViewById(id);
    }

    private void click(int id) {
        tap(view(id));
    }

    private static void tap(View view) {
        // Idling the main looper after the click runs the work the click posted, so callers can
        // assert on its effects at once.
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Shown on screen: it and all its parents visible. */
    private boolean shown(int id) {
        // isShown is false if this view or any ancestor is not visible, which catches sections
        // hidden by a parent.
        return view(id).isShown();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE cuts off its whole subtree, so text inside hidden sections is
        // never collected.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // EditText and Button are TextViews too, so their non-empty text is collected along with
        // labels.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The places the device's Geocoder knows. Union City lies beyond the Lincoln Tunnel's toll plaza. */
    private static final List<Address> PLACES = List.of(
            AppRun.place(PENN, "New York", "10001", 40.7506, -73.9935),
            AppRun.place(NEWARK, "Newark", "07114", 40.6895, -74.1745),
            AppRun.place(UNION_CITY, "Union City", "07087", 40.7739, -74.0339),
            AppRun.place("Boston Common, Boston, MA 02108", "Boston", "02108", 42.3550, -71.0656));

    /** The device's Geocoder: the nearest known place to a position, the known places a text names. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Starts from the first place and replaces it only on a strictly smaller straight-line
            // distance in degrees, so on a tie the earlier entry wins.
            Address nearest = PLACES.get(0);
            for (Address a : PLACES)
                if (Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng) < Math.hypot(nearest.getLatitude() - lat, nearest.getLongitude() - lng))
                    nearest = a;
            // Always returns exactly one address, so any position resolves to one of the known
            // places.
            return List.of(nearest);
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
            // The listener form runs synchronously with the same result, so callers using either
            // API see the same place.
            listener.onGeocode(getFromLocation(lat, lng, max));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : PLACES)
                if (a.getAddressLine(0).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) found.add(a);
            return found;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            // Synchronous, like the listener form of getFromLocation.
            listener.onGeocode(getFromLocationName(name, max));
        }
    }
}
