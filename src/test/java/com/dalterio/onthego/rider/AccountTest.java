/*
 * Drives the rider app's account screens under Robolectric: settings, saved locations, profile,
 * payment methods, trips and help. Each test first seeds backend rows through Backend. It then
 * signs in with signedIn, which stores a phone number and follows the launch through to
 * MainRiderActivity. From there it clicks through the screens, using AppRun.follow to start each
 * activity that the previous one asked for. Backend work finishes asynchronously, so outcomes are
 * polled with AppRun.waitFor under a timeout instead of being asserted at once. A finished child
 * screen's result reaches its parent only when returnTo hands it over, so the order of returnTo
 * calls must match the order in which the screens were opened.
 */
package com.dalterio.onthego.rider;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.CardNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.dalterio.onthego.AppRun;
import com.dalterio.onthego.Backend;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.ZoomImageFragment;
import com.dalterio.onthego.entities.PaymentMethod;
import com.dalterio.onthego.entities.RecentLocation;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.entities.SimpleLatLng;
import com.dalterio.onthego.entities.SimpleLocation;
import com.dalterio.onthego.utils.PreferencesHelper;
import com.google.gson.Gson;
import com.parse.ParseTestReset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1–C5: the account screens the main screen's drawer opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs after every test so that each test's sign-in starts from whatever Parse state
     * ParseTestReset.reset leaves behind, not from the previous test's.
     */
    @After
    public void tearDown() {
        ParseTestReset.reset();
    }

    //region C1 settings
    @Test
    public void settingsShowRiderStoreSwitchesAndClearRecentAfterConfirmation() throws Exception {
        // Seeds one recent place into preferences before sign-in, as a one-element JSON array of
        // SimpleLocation, so the settings screen has exactly one entry to clear.
        PreferencesHelper.getInstance().setRecentLocations(new Gson().toJson(Collections.singletonList(place("1 Main St"))));
        MainRiderActivity main = signedIn("+12025550611", new JSONObject().put("name", "Grace"));
        Activity settings = open(main, R.id.main_item_settings);

        // The contact is stored with its country code but shown in national format, with the area
        // code in parentheses.
        assertEquals("Grace", text(settings, R.id.txt_name));
        assertEquals("(202) 555-0611", text(settings, R.id.txt_phone));
        // Each switch click flips a flag that Helper reports and toasts the new state, so one
        // click from the default turns it off.
        settings.findViewById(R.id.notifications).performClick();
        assertFalse(Helper.isNotificationEnabled());
        assertEquals("Notification Disabled", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.location).performClick();
        assertFalse(Helper.isLocationEnabled());
        assertEquals("Location Disabled", ShadowToast.getTextOfLatestToast());

        // The count is still 1 right after the click, which proves nothing is cleared until the
        // confirmation is answered.
        settings.findViewById(R.id.item_recent_locations).performClick();
        assertEquals(1, RecentLocation.getAll().size());
        yes();
        assertTrue(RecentLocation.getAll().isEmpty());
        // Checks the persisted string as well as the entity list; once cleared it holds an empty
        // JSON array rather than null.
        assertEquals("[]", PreferencesHelper.getInstance().getRecentLocations());
    }

    @Test
    public void savedLocationIsAddedAndDeleted() throws Exception {
        MainRiderActivity main = signedIn("+12025550612", new JSONObject().put("name", "Hedy"));
        // Cast to FragmentActivity because the place picker is a fragment that is looked up by its
        // tag.
        FragmentActivity saved = (FragmentActivity) AppRun.follow(click(open(main, R.id.main_item_settings), R.id.item_locations), 5000);
        assertEquals(View.VISIBLE, saved.findViewById(R.id.empty_view).getVisibility());
        // Every geocoder lookup will return this one Address, so the search resolves to a single
        // known place without a network call.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "50 Massachusetts Ave NE, Washington, DC 20002");
        address.setLatitude(38.8973);
        address.setLongitude(-77.0063);
        address.setLocality("Washington");

        saved.findViewById(R.id.btn_add_location).performClick();
        AppRun.waitFor("the place picker", 5000, () -> saved.getSupportFragmentManager().findFragmentByTag("Add saved location") != null);
        LocationPickerFragment fragment = (LocationPickerFragment) saved.getSupportFragmentManager().findFragmentByTag("Add saved location");
        // Reaches the fragment's geocoder field directly so that its shadow can be primed before
        // any text is typed.
        shadowOf(fragment.geocoder).setFromLocation(Collections.singletonList(address));
        Dialog picker = fragment.getDialog();
        ((EditText) picker.findViewById(R.id.input_location_search)).setText("Union Station");
        ListView places = picker.findViewById(R.id.list_locations);
        AppRun.waitFor("the places found", 5000, () -> places.getCount() == 1);
        // Picking the place saves it to the rider row; the 20-second wait covers the backend round
        // trip and the list refresh.
        places.performItemClick(null, 0, 0);

        AppRun.waitFor("the saved location", 20000, () -> AppRun.texts(saved).contains("50 Massachusetts Ave NE, Washington, DC 20002"));
        assertTrue(rider("+12025550612").getJSONArray("saved_locations").getString(0).contains("50 Massachusetts Ave NE"));
        assertEquals(View.GONE, saved.findViewById(R.id.empty_view).getVisibility());

        // Tapping a saved row opens an item list; index 1 deletes the place, while index 0 (next
        // test) uses it for a ride.
        row(saved, R.id.list, 0).performClick();
        clickItem(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
        // optJSONArray is used so that a missing array does not throw while polling; the wait ends
        // once the array is empty.
        AppRun.waitFor("the deletion", 20000, () -> rider("+12025550612").optJSONArray("saved_locations").length() == 0);
        AppRun.waitFor("the empty list", 5000, () -> saved.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void savedLocationUsedForRideBecomesTheDrop() throws Exception {
        // The saved location is stored as a Gson JSON string inside saved_locations, the same
        // shape the add flow writes.
        String location = new Gson().toJson(place("1600 Pennsylvania Ave NW"));
        MainRiderActivity main = signedIn("+12025550613", new JSONObject().put("name", "Ida")
                .put("saved_locations", new JSONArray().put(location)));
        // The drop field lives in the home fragment, so its view must exist before the chosen
        // place is handed back.
        AppRun.waitFor("the home screen", 30000, () -> main.homeFragment != null && main.homeFragment.getView() != null);
        Activity settings = open(main, R.id.main_item_settings);
        Activity saved = AppRun.follow(click(settings, R.id.item_locations), 5000);

        row(saved, R.id.list, 0).performClick();
        clickItem(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        // The choice travels back one screen at a time, saved locations to settings and settings
        // to main; skipping a hop would leave the drop field unset.
        returnTo(saved, settings);
        returnTo(settings, main);

        assertEquals("1600 Pennsylvania Ave NW", text(main, R.id.input_drop));
    }

    @Test
    public void signOutClearsStoredNumberAndShowsSignIn() throws Exception {
        MainRiderActivity main = signedIn("+12025550614", new JSONObject().put("name", "Joan"));
        // Sign-out finishes the settings screen with a result that main acts on once returnTo
        // delivers it.
        Activity settings = click(open(main, R.id.main_item_settings), R.id.item_signout);
        returnTo(settings, main);

        assertNull(PreferencesHelper.getInstance().getLastLoggedUserPhoneNumber());
        assertNull(Rider.getCurrentRider());
        // Main responds by starting the auth screen and finishing itself, so the stored number and
        // the current rider are both cleared first.
        assertEquals(AuthRiderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
    //endregion

    //region C2 profile
    @Test
    public void profileEditsAndSavesNameAndEmail() throws Exception {
        String contact = "+12025550621";
        // Creates the rider with the given fields, then walks main to settings to profile.
        ProfileRiderActivity profile = openProfile(contact, new JSONObject().put("name", "Kate").put("email", "kate@example.com"));
        assertEquals("Kate", text(profile, R.id.input_first_name));
        assertEquals("kate@example.com", text(profile, R.id.input_email));

        // The fields can be changed only after edit is pressed, which also shows the submit
        // button.
        profile.findViewById(R.id.btn_edit).performClick();
        type(profile, R.id.input_first_name, "Katherine");
        type(profile, R.id.input_last_name, "Johnson");
        type(profile, R.id.input_email, "katherine@example.com");
        profile.findViewById(R.id.btn_submit).performClick();

        // The submit button hides again only after the save completes, so its visibility serves as
        // the signal that the rider row was written.
        AppRun.waitFor("the saved profile", 20000, () -> profile.findViewById(R.id.btn_submit).getVisibility() == View.GONE);
        assertEquals("katherine@example.com", rider(contact).getString("email"));
        assertEquals("Katherine", rider(contact).getString("name"));
        assertEquals("Johnson", rider(contact).getString("lastName"));
        // The title goes back to its read-only text once edit mode ends.
        assertEquals("My Profile", profile.getSupportActionBar().getTitle());
        // RESULT_OK tells the screen that opened the profile that the data changed.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void profileWithInvalidEmailSavesNothing() throws Exception {
        String contact = "+12025550622";
        ProfileRiderActivity profile = openProfile(contact, new JSONObject().put("name", "Lise").put("email", "lise@example.com"));
        profile.findViewById(R.id.btn_edit).performClick();
        type(profile, R.id.input_email, "lise-at-example");
        profile.findViewById(R.id.btn_submit).performClick();

        // Validation happens before any request, so the error can be asserted at once, submit
        // stays visible and the stored email is untouched.
        assertEquals("Invalid email address", ((TextView) profile.findViewById(R.id.input_email)).getError().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_submit).getVisibility());
        assertEquals("lise@example.com", rider(contact).getString("email"));
    }

    @Test
    public void passwordChangeChecksTheCurrentOneAndSavesTheNewOneHashed() throws Exception {
        String contact = "+12025550623";
        ProfileRiderActivity profile = openProfile(contact, new JSONObject().put("name", "Mary")
                .put("password", Helper.encrypt("old-secret")));
        profile.findViewById(R.id.btn_change_password).performClick();
        // The dialog fragment is added asynchronously and is found by its tag.
        AppRun.waitFor("the password dialog", 5000, () -> profile.getSupportFragmentManager().findFragmentByTag("Change Password") != null);
        Dialog dialog = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("Change Password")).getDialog();
        ((EditText) dialog.findViewById(R.id.input_current_password)).setText("wrong");
        ((EditText) dialog.findViewById(R.id.input_new_password)).setText("new-secret");
        dialog.findViewById(R.id.btn_submit).performClick();
        // A wrong current password is flagged on its field and nothing is sent.
        assertEquals("Incorrect Password", ((EditText) dialog.findViewById(R.id.input_current_password)).getError().toString());

        ((EditText) dialog.findViewById(R.id.input_current_password)).setText("old-secret");
        dialog.findViewById(R.id.btn_submit).performClick();
        // Polls until the stored value no longer equals the encrypted old password, meaning the
        // row was rewritten.
        AppRun.waitFor("the new password", 20000, () -> !Helper.encrypt("old-secret").equals(rider(contact).optString("password")));
        String stored = rider(contact).getString("password");
        // The new password is not stored in a form that decrypts back to the plain text, yet
        // checkPassword accepts it.
        assertNotEquals("new-secret", Helper.decrypt(stored));
        assertTrue(Helper.checkPassword("new-secret", stored));
        AppRun.waitFor("the dialog to close", 5000, () -> profile.getSupportFragmentManager().findFragmentByTag("Change Password") == null);
    }

    @Test
    public void passwordDialogStillSavesAfterRotation() throws Exception {
        String contact = "+12025550625";
        ProfileRiderActivity profile = openProfile(contact, new JSONObject().put("name", "Mia")
                .put("password", Helper.encrypt("old-secret")));
        profile.findViewById(R.id.btn_change_password).performClick();
        // The recreated activity gets the dialog back from its fragment manager under the same
        // tag; submitting that restored dialog must still reach the rider row.
        ProfileRiderActivity rotated = AppRun.recreate(profile);
        Dialog dialog = ((DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("Change Password")).getDialog();
        ((EditText) dialog.findViewById(R.id.input_current_password)).setText("old-secret");
        ((EditText) dialog.findViewById(R.id.input_new_password)).setText("new-secret");
        dialog.findViewById(R.id.btn_submit).performClick();
        // Success is judged by checkPassword against the stored value, not by comparing strings.
        AppRun.waitFor("the new password", 20000, () -> Helper.checkPassword("new-secret", rider(contact).optString("password")));
        AppRun.waitFor("the dialog to close", 5000, () -> rotated.getSupportFragmentManager().findFragmentByTag("Change Password") == null);
    }

    @Test
    public void pictureFromCameraIsCroppedUploadedAndSaved() throws Exception {
        String contact = "+12025550624";
        ProfileRiderActivity profile = openProfile(contact, new JSONObject().put("name", "Nina"));
        // With these permissions already granted, choosing the camera starts the capture intent
        // directly instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.btn_replace_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.section_camera).performClick();
        // The capture intent is recorded by the shadow rather than launched, and it is answered by
        // hand below.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An 80 by 60 bitmap in the "data" extra mirrors the thumbnail that ACTION_IMAGE_CAPTURE
        // returns when no output URI is given.
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Confirming the crop dialog starts the upload; dp_url appears on the rider row only after
        // the upload and save finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_done).performClick();

        AppRun.waitFor("the picture's url", 30000, () -> rider(contact).has("dp_url"));
        assertTrue(Rider.getCurrentRider().getDPUrl().startsWith("http"));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }
    //endregion

    //region C3 payment methods
    @Test
    public void cardIsAddedThroughTheDropInAndRemoved() throws Exception {
        String contact = "+12025550631";
        // This rider has no bt_customerid_live, so adding a payment method first goes through a
        // screen that registers a gateway customer.
        MainRiderActivity main = signedIn(contact, new JSONObject().put("name", "Olga").put("lastName", "Ladyzhenskaya"));
        Activity payments = open(main, R.id.main_item_payment);
        assertEquals(View.VISIBLE, payments.findViewById(R.id.empty_view).getVisibility());

        // A rider without a Braintree customer is registered first.
        Activity customer = AppRun.follow(click(payments, R.id.btn_add_payment), 5000);
        // The customer screen finishes by itself once registration succeeds; its id is then on the
        // rider row and the gateway row carries the rider's name.
        AppRun.waitFor("the customer", 20000, customer::isFinishing);
        String customerId = rider(contact).getString("bt_customerid_live");
        assertEquals("Olga", Backend.row("GatewayCustomer", "objectId", customerId).getString("firstName"));
        returnTo(customer, payments);

        // With a customer in place, the payments screen opens the drop-in; answering it with a
        // valid nonce vaults a card.
        dropIn(payments, Activity.RESULT_OK, "fake-valid-visa-nonce");
        AppRun.waitFor("the saved card", 20000, () -> rider(contact).optJSONArray("signatures") != null);
        JSONObject vaulted = Backend.row("GatewayPaymentMethod", "customerId", customerId);
        // Each entry in signatures is an encrypted Gson JSON PaymentMethod; decrypting and parsing
        // it must yield the token the gateway stored.
        PaymentMethod saved = new Gson().fromJson(Helper.decrypt(rider(contact).getJSONArray("signatures").getString(0)), PaymentMethod.class);
        assertEquals(vaulted.getString("token"), saved.getToken());
        AppRun.waitFor("the card row", 5000, () -> AppRun.texts(payments).contains("411111******1111"));
        assertEquals(View.GONE, payments.findViewById(R.id.empty_view).getVisibility());
        // The screen reports RESULT_OK so that the screen which opened it knows the methods
        // changed.
        assertEquals(Activity.RESULT_OK, shadowOf(payments).getResultCode());

        row(payments, R.id.list, 0).performClick();
        // Still one signature after the row tap, which proves removal waits for the confirmation.
        assertEquals(1, rider(contact).getJSONArray("signatures").length());
        yes();
        // The toast is the completion signal; after it, both the rider's list and the gateway's
        // vault are empty.
        AppRun.waitFor("the removal", 20000, () -> "Payment method removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rider(contact).getJSONArray("signatures").length());
        assertEquals(0, Backend.find("GatewayPaymentMethod", new JSONObject().put("customerId", customerId)).length());
        assertFalse(AppRun.texts(payments).contains("411111******1111"));
    }

    @Test
    public void cancelledDropInAddsNothing() throws Exception {
        // openPayments makes the rider a gateway customer already, so the add button goes straight
        // to the drop-in.
        Activity payments = click(openPayments("+12025550632"), R.id.btn_add_payment);
        // A cancel carries no data intent, so nonce is null.
        dropIn(payments, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(rider("+12025550632").has("signatures"));
    }

    @Test
    public void nonceTheGatewayRejectsAddsNothing() throws Exception {
        Activity payments = click(openPayments("+12025550633"), R.id.btn_add_payment);
        dropIn(payments, Activity.RESULT_OK, "fake-expired-nonce");
        // String.valueOf turns a missing toast into "null", so polling does not throw before the
        // answer arrives; the gateway's message is shown after "Error: ".
        AppRun.waitFor("the gateway's answer", 20000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
        assertEquals("Error: Unknown or expired payment_method_nonce.", ShadowToast.getTextOfLatestToast());
        assertFalse(rider("+12025550633").has("signatures"));
        assertEquals(View.VISIBLE, payments.findViewById(R.id.empty_view).getVisibility());
    }
    //endregion

    //region C4 trips
    @Test
    public void tripsListNewestFirstWithDetailsAndRating() throws Exception {
        String contact = "+12025550641";
        // riderWithCard creates the rider row itself, so signedIn below is given null fields and
        // keeps that row.
        String riderId = riderWithCard(contact, "Pat");
        String driverId = driver("Quinn");
        String older = trip(riderId, driverId, 6, "Union Station", "Capitol Hill", "2026-05-01T10:00:00.000Z", 18.75);
        // This ride has no payment_detail and a later creation time than the first.
        trip(riderId, driverId, 10, "Navy Yard", "Dupont Circle", "2026-06-01T10:00:00.000Z", null);
        MainRiderActivity main = signedIn(contact, null);
        FragmentActivity trips = (FragmentActivity) open(main, R.id.main_item_trips);
        RecyclerView list = trips.findViewById(R.id.list);
        // The adapter holds two rows once loading finishes; they are ordered newest first, so the
        // later ride is row 0 and the charged one is row 1.
        AppRun.waitFor("the trips", 20000, () -> list.getAdapter().getItemCount() == 2);

        assertEquals("Navy Yard", text(row(trips, R.id.list, 0), R.id.txt_from));
        // A row without a total shows this text in place of an amount and hides the details
        // button.
        assertEquals("Ride canceled", text(row(trips, R.id.list, 0), R.id.total));
        assertEquals(View.GONE, row(trips, R.id.list, 0).findViewById(R.id.btn_details).getVisibility());
        View completed = row(trips, R.id.list, 1);
        assertEquals("Quinn", text(completed, R.id.name));
        assertEquals("$18.75", text(completed, R.id.total));
        // The time shown is Helper.formatDateAndTime applied to the epoch milliseconds of the
        // ride's created date.
        assertEquals(Helper.formatDateAndTime(java.time.Instant.parse("2026-05-01T10:00:00.000Z").toEpochMilli()), text(completed, R.id.time));

        // The row-level click overload returns the trips activity so that follow can start the
        // details screen it asked for.
        Activity details = AppRun.follow(click(completed, R.id.btn_details, trips), 5000);
        assertEquals(FareDetailsRiderActivity.class, details.getClass());
        assertEquals("Union Station", text(details, R.id.txt_from));
        assertEquals("Capitol Hill", text(details, R.id.txt_to));
        assertEquals("$18.75", text(details, R.id.total));

        completed.findViewById(R.id.rate_customer).performClick();
        Dialog rate = rateDialog(trips);
        ((android.widget.RatingBar) rate.findViewById(R.id.rating_overall)).setRating(4);
        // The review switch reveals the review text field, which is filled in before done is
        // pressed.
        rate.findViewById(R.id.switch_review).performClick();
        ((EditText) rate.findViewById(R.id.txt_review)).setText("Smooth ride");
        rate.findViewById(R.id.btn_done).performClick();
        // Waits on both writes because the ride's rating and the driver's aggregate are saved
        // separately.
        AppRun.waitFor("the rating", 20000, () -> Backend.row("Ride", "objectId", older).optDouble("rating_overall_driver", 0) == 4
                && Backend.row("Driver", "objectId", driverId).optInt("ratings_count") == 1);
        assertEquals("Smooth ride", Backend.row("Ride", "objectId", older).getString("driver_review"));
        JSONObject driver = Backend.row("Driver", "objectId", driverId);
        assertEquals(1, driver.getInt("ratings_count"));
        // One rating of 4 on a driver with no prior ratings gives a count of 1 and a value of 4.
        assertEquals(4, driver.getDouble("ratings_value"), 0);
        // After saving, row 1 shows its rating view.
        AppRun.waitFor("the rated row", 5000, () -> row(trips, R.id.list, 1).findViewById(R.id.rating).getVisibility() == View.VISIBLE);
    }

    @Test
    public void zoomedDriverPhotoIsShownAgainAfterRotation() throws Exception {
        String contact = "+12025550644";
        MainRiderActivity main = signedIn(contact, new JSONObject().put("name", "Yves"));
        // Reuses the first CabType's stored car picture as the driver's photo so there is a real
        // image to load.
        JSONObject photo = Backend.find("CabType", new JSONObject()).getJSONObject(0).getJSONObject("carPic");
        String driverId = Backend.create("Driver", new JSONObject().put("name", "Zoe").put("contact", "+12025550698").put("dp", photo));
        trip(rider(contact).getString("objectId"), driverId, 6, "Union Station", "Capitol Hill", "2026-05-04T10:00:00.000Z", 9.5);
        FragmentActivity trips = (FragmentActivity) open(main, R.id.main_item_trips);
        // Tapping the driver image opens a ZoomImageFragment dialog tagged with its class name.
        row(trips, R.id.list, 0).findViewById(R.id.img).performClick();

        FragmentActivity rotated = AppRun.recreate(trips);
        // After recreation, the restored fragment must load the image again; a null drawable keeps
        // the wait going.
        AppRun.waitFor("the photo", 10000, () -> ((ImageView) ((DialogFragment) rotated.getSupportFragmentManager()
                .findFragmentByTag(ZoomImageFragment.class.getName())).getView()).getDrawable() != null);
    }

    @Test
    public void tipIsChargedAndSavedWhenTheGatewayPays() throws Exception {
        String ride = tipTrip("+12025550642");
        // The gateway is told to pay, so the charge succeeds and the tip amount is saved on the
        // ride.
        Dialog rate = tip("+12025550642", "3", true);
        AppRun.waitFor("the tip", 20000, () -> Backend.row("Ride", "objectId", ride).has("tipAmount"));
        assertEquals(3, Backend.row("Ride", "objectId", ride).getDouble("tipAmount"), 0);
        assertEquals("Thanks for tipping!", ShadowToast.getTextOfLatestToast());
        // The rating dialog closes only on a successful tip.
        assertFalse(rate.isShowing());
    }

    @Test
    public void tipWithoutPaymentMethodSaysSo() throws Exception {
        // This rider has no gateway customer and no signatures, so the tip stops before any charge
        // and the dialog stays open.
        Backend.deleteAll("Rider", new JSONObject().put("contact", "+12025550644"));
        String rider = Backend.create("Rider", new JSONObject().put("contact", "+12025550644").put("name", "Yael"));
        trip(rider, driver("Zoe"), 6, "Union Station", "Capitol Hill", "2026-05-04T10:00:00.000Z", 15.0);
        Dialog rate = tip("+12025550644", "3", false);
        assertEquals("No payment method", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());
    }

    @Test
    public void declinedTipIsNotSaved() throws Exception {
        String ride = tipTrip("+12025550643");
        // The gateway declines, so the ride keeps no tipAmount and the dialog stays open for
        // another try.
        Dialog rate = tip("+12025550643", "3", false);
        assertEquals("Some problem occurred, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());
        assertFalse(Backend.row("Ride", "objectId", ride).has("tipAmount"));
    }
    //endregion

    //region C5 help
    @Test
    public void reportingATripEmailsSupportWithTheTripId() throws Exception {
        String contact = "+12025550651";
        // The rider needs a row that owns the trip, so that the help screen can list it.
        String riderId = riderWithCard(contact, "Rosa");
        String ride = trip(riderId, driver("Sam"), 6, "Union Station", "Capitol Hill", "2026-05-02T10:00:00.000Z", 12.5);
        FragmentActivity help = (FragmentActivity) open(signedIn(contact, null), R.id.main_item_help);
        help.findViewById(R.id.item_ride_problem).performClick();
        // The list view exists only after the problem screen attaches, so it is null-checked
        // before its laid-out rows are counted.
        AppRun.waitFor("the trip", 20000, () -> help.findViewById(R.id.list) != null
                && ((RecyclerView) help.findViewById(R.id.list)).getChildCount() == 1);
        assertEquals("Sam", text(row(help, R.id.list, 0), R.id.name));

        row(help, R.id.list, 0).performClick();
        // Tapping the trip starts a SENDTO intent; for a mailto Uri the scheme-specific part is
        // the recipient address.
        Intent email = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("support@example.com", email.getData().getSchemeSpecificPart());
        // The subject carries the ride's objectId in square brackets.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("[" + ride + "]"));
    }

    @Test
    public void faresShowFlatRateAreasAndTheFareStructure() throws Exception {
        FragmentActivity help = (FragmentActivity) open(signedIn("+12025550652", new JSONObject().put("name", "Tess")), R.id.main_item_help);
        help.findViewById(R.id.item_fares).performClick();
        // The fares screen replaces the content container, so the wait polls the fragment type
        // found there.
        AppRun.waitFor("the fares", 5000, () -> help.getSupportFragmentManager().findFragmentById(R.id.content) instanceof RiderFareStructureHelpFragment);
        RiderFareStructureHelpFragment fares = (RiderFareStructureHelpFragment) help.getSupportFragmentManager().findFragmentById(R.id.content);
        // The adapters are read through the fragment's fields; flat-rate areas arrive from the
        // backend, hence the wait.
        AppRun.waitFor("the flat rates", 20000, () -> fares.adapter_flat_charge_areas.getCount() > 0);
        assertEquals("NEWARK AIRPORT", text(fares.list_flat.getAdapter().getView(0, null, fares.list_flat), R.id.text1));
        JSONObject structure = Backend.find("FareStructure", new JSONObject()).getJSONObject(0);
        View booking = fares.list_regular_fare.getAdapter().getView(0, null, fares.list_regular_fare);
        assertEquals("Booking fee", text(booking, R.id.text1));
        // The amount is the FareStructure row's booking_fee passed through Helper.appendCurrency,
        // so it tracks that row rather than a fixed figure.
        assertEquals(Helper.appendCurrency(structure.getDouble("booking_fee")), text(booking, R.id.text2));
        // The regular fare list has four rows, with the booking fee first.
        assertEquals(4, fares.list_regular_fare.getAdapter().getCount());
    }

    @Test
    public void faqListsTheQuestionsAndPullToRefreshReloadsThem() throws Exception {
        FragmentActivity help = (FragmentActivity) open(signedIn("+12025550653", new JSONObject().put("name", "Uma")), R.id.main_item_help);
        help.findViewById(R.id.item_faq).performClick();
        AppRun.waitFor("the questions", 20000, () -> help.findViewById(R.id.list) != null
                && questions(help.findViewById(R.id.list)).contains("How do I cancel a ride?"));
        // The new question is created only after the first load, so only a refresh can show it.
        String id = Backend.create("FAQ", new JSONObject().put("platform", "android").put("appType", "rider")
                .put("question", "Can I book for a friend?").put("answer", "Yes."));
        // The finally block deletes the added FAQ row even when an assertion fails, so other runs
        // do not see it.
        try {
            pull(help.findViewById(R.id.progress));
            AppRun.waitFor("the new question", 20000, () -> questions(help.findViewById(R.id.list)).contains("Can I book for a friend?"));
            // The old question appears exactly once after the refresh, so reloading replaces the
            // list instead of appending to it.
            assertEquals(1, Collections.frequency(questions(help.findViewById(R.id.list)), "How do I cancel a ride?"));
        } finally {
            Backend.call("DELETE", "/classes/FAQ/" + id, null);
        }
    }
    //endregion

    /** Signs in as the launcher does with a stored number, on a fresh Rider row; returns the main screen. */
    public static MainRiderActivity signedIn(String contact, JSONObject fields) throws Exception {
        // With null fields any existing row is kept, such as one built by riderWithCard; otherwise
        // every row with this contact is deleted before one new row is created, and fields is
        // mutated to include the contact.
        if (fields != null) {
            Backend.deleteAll("Rider", new JSONObject().put("contact", contact));
            Backend.create("Rider", fields.put("contact", contact));
        }
        // The stored number is what the launcher signs in with, so startup goes straight to the
        // main screen.
        PreferencesHelper.getInstance().saveLastLoggedUserPhoneNumber(contact);
        // Fine location is granted up front so the main screen does not stop on a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Launch and sign-in can take a while, hence the 60-second limit.
        return (MainRiderActivity) AppRun.follow(AppRun.launch(), 60000);
    }

    /** Clicks the drawer item and starts the screen it opens. */
    public static Activity open(MainRiderActivity main, int item) {
        main.findViewById(item).performClick();
        return AppRun.follow(main, 5000);
    }

    /**
     * Returns the same activity so that a click can be chained into AppRun.follow.
     */
    private static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    private static Activity click(View row, int id, Activity activity) {
        row.findViewById(id).performClick();
        return activity;
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void returnTo(Activity from, Activity to) {
        // Fails here if the child screen did not finish; otherwise the parent gets the child's
        // original intent, result code and result data, as if it had returned.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static JSONObject rider(String contact) {
        // Queries the backend on each call, so lambdas passed to waitFor always see the current
        // row.
        return Backend.row("Rider", "contact", contact);
    }

    private static SimpleLocation place(String address) {
        // Every place shares these coordinates, city and postcode; only the address text differs.
        return new SimpleLocation("Drop", new SimpleLatLng(38.9, -77.0), address, "Washington", "20500");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View row(Activity activity, int list, int index) {
        RecyclerView recycler = activity.findViewById(list);
        // findViewByPosition returns null until that position is laid out, so the method waits
        // before returning the row.
        AppRun.waitFor("row " + index, 5000, () -> recycler.getLayoutManager().findViewByPosition(index) != null);
        return recycler.getLayoutManager().findViewByPosition(index);
    }

    /** The questions of the FAQ list's rows, as the list shows them. */
    @SuppressWarnings("unchecked")
    private static List<String> questions(RecyclerView list) {
        // Binds every adapter position into a fresh holder of view type 0 instead of reading
        // laid-out children, so rows off screen are counted too.
        List<String> questions = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            questions.add(text(row.itemView, R.id.txt_question));
        }
        return questions;
    }

    /** Answers the confirmation with yes. */
    private static void yes() {
        // Idling the main looper after the click runs the work the dialog posted, so assertions
        // see its effect.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void clickItem(ListView list, int position) {
        // Builds the row view for that position and reports the position as both item position and
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static ProfileRiderActivity openProfile(String contact, JSONObject fields) throws Exception {
        Activity settings = click(open(signedIn(contact, fields), R.id.main_item_settings), R.id.item_profile);
        return (ProfileRiderActivity) AppRun.follow(settings, 5000);
    }

    /** The payment methods screen of a rider who is a Braintree customer already. */
    private static Activity openPayments(String contact) throws Exception {
        // Creating the gateway customer first and storing its id on the rider means the add button
        // skips customer registration.
        String customer = Backend.create("GatewayCustomer", new JSONObject().put("firstName", "Vera"));
        return open(signedIn(contact, new JSONObject().put("name", "Vera").put("bt_customerid_live", customer)), R.id.main_item_payment);
    }

    /** Plays Braintree's drop-in screen the add opens: its result with the nonce, or a cancel. */
    private static void dropIn(Activity payments, int resultCode, String nonce) throws Exception {
        // A one-element array lets the lambda store its result; the loop drains the shadow's queue
        // of started-for-result requests, skipping entries until one with request code 585
        // appears.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        AppRun.waitFor("the drop-in screen", 20000, () -> {
            while ((request[0] = shadowOf(payments).getNextStartedActivityForResult()) != null)
                if (request[0].requestCode == 585) return true;
            return false;
        });
        Intent data = null;
        if (nonce != null) {
            DropInResult result = new DropInResult();
            // The nonce setter on DropInResult is not public, so it is invoked by reflection.
            Method setNonce = DropInResult.class.getDeclaredMethod("paymentMethodNonce", PaymentMethodNonce.class);
            setNonce.setAccessible(true);
            // CardNonce.fromJson reads the creditCards array in the gateway's response shape, with
            // the chosen nonce string spliced in.
            setNonce.invoke(result, CardNonce.fromJson("{\"creditCards\":[{\"nonce\":\"" + nonce
                    + "\",\"description\":\"ending in 11\",\"details\":{\"cardType\":\"Visa\",\"lastTwo\":\"11\",\"lastFour\":\"1111\"}}]}"));
            // The result travels under DropInResult.EXTRA_DROP_IN_RESULT; for a cancel no data
            // intent is sent.
            data = new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, result);
        }
        // Answers the exact intent that was requested, with the chosen result code.
        shadowOf(payments).receiveResult(request[0].intent, resultCode, data);
    }

    /** A rider with a vaulted card (through the gateway's own function, as the app saves it); returns its id. */
    private static String riderWithCard(String contact, String name) throws Exception {
        Backend.deleteAll("Rider", new JSONObject().put("contact", contact));
        String customer = Backend.create("GatewayCustomer", new JSONObject().put("firstName", name));
        // Calls the backend's CreatePaymentMethod function directly; its result field is itself a
        // JSON string, so it is parsed a second time.
        JSONObject answer = new JSONObject(Backend.call("POST", "/functions/CreatePaymentMethod", new JSONObject()
                .put("customerId", customer).put("paymentMethodNonce", "fake-valid-visa-nonce")).getString("result"));
        // Round-trips the payment method through Gson into PaymentMethod and encrypts it, the same
        // form the app stores in signatures.
        String signature = Helper.encrypt(new Gson().toJson(new Gson().fromJson(answer.getJSONObject("paymentMethod").toString(), PaymentMethod.class)));
        return Backend.create("Rider", new JSONObject().put("contact", contact).put("name", name)
                .put("bt_customerid_live", customer).put("signatures", new JSONArray().put(signature)));
    }

    private static String driver(String name) throws Exception {
        // Every driver gets the same contact; nothing here depends on drivers being distinct by
        // contact.
        return Backend.create("Driver", new JSONObject().put("name", name).put("contact", "+12025550699"));
    }

    /** A past Ride row as the driver app leaves it; total null for a ride without a charge. */
    private static String trip(String riderId, String driverId, int status, String from, String to, String created, Double total) throws Exception {
        // Parse's Date encoding; created, started and ended all share this one instant.
        JSONObject date = new JSONObject().put("__type", "Date").put("iso", created);
        // Rider and driver are Parse Pointer objects referring to the rows by objectId.
        JSONObject ride = new JSONObject()
                .put("rider", new JSONObject().put("__type", "Pointer").put("className", "Rider").put("objectId", riderId))
                .put("driver", new JSONObject().put("__type", "Pointer").put("className", "Driver").put("objectId", driverId))
                .put("status", status).put("cab_type", 0).put("pickup_title", from).put("drop_title", to)
                .put("created", date).put("started", date).put("ended", date);
        if (total != null) {
            // payment_detail is stored as a JSON string, not a nested object, with an empty
            // charges array.
            ride.put("payment_detail", new JSONObject().put("totalAmount", total).put("charges", new JSONArray()).toString());
        }
        return Backend.create("Ride", ride);
    }

    private static String tipTrip(String contact) throws Exception {
        // A fresh rider with a vaulted card and one charged ride, ready for tipping.
        return trip(riderWithCard(contact, "Wanda"), driver("Xena"), 6, "Union Station", "Capitol Hill", "2026-05-03T10:00:00.000Z", 15.0);
    }

    /** Opens the trip's rating dialog and adds the tip, with the gateway paying or not. */
    private static Dialog tip(String contact, String amount, boolean gatewayPays) throws Exception {
        // Null fields keep the rider row the caller built.
        FragmentActivity trips = (FragmentActivity) open(signedIn(contact, null), R.id.main_item_trips);
        RecyclerView list = trips.findViewById(R.id.list);
        AppRun.waitFor("the trip", 20000, () -> list.getAdapter().getItemCount() == 1);
        row(trips, R.id.list, 0).findViewById(R.id.rate_customer).performClick();
        Dialog rate = rateDialog(trips);
        ((EditText) rate.findViewById(R.id.txt_tip_amount)).setText(amount);
        // The finally block turns gateway payment back off even if the wait fails, so later tests
        // start from the default.
        Backend.gatewayPays(gatewayPays);
        try {
            // Clearing toasts first means the wait only ends on a toast raised by this tip.
            ShadowToast.reset();
            rate.findViewById(R.id.btn_add_tip).performClick();
            AppRun.waitFor("the charge", 20000, () -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            Backend.gatewayPays(false);
        }
        return rate;
    }

    private static Dialog rateDialog(FragmentActivity trips) {
        // The rating dialog fragment is added asynchronously and is found by its tag.
        AppRun.waitFor("the rating dialog", 5000, () -> trips.getSupportFragmentManager().findFragmentByTag("Rate this Ride") != null);
        return ((DialogFragment) trips.getSupportFragmentManager().findFragmentByTag("Rate this Ride")).getDialog();
    }

    /** Pulls the list down, as a finger would. */
    private static void pull(View view) {
        // Synthesizes a drag from y=50 down to y=650: moves at y=60, 90 and so on up to 630 (20
        // events), then a release at 650.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 650; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 650, 0));
        // Refreshing must already be true, which shows the drag crossed the pull threshold.
        assertTrue(((SwipeRefreshLayout) view).isRefreshing());
        // The spinner's animation, whose end calls the listener, runs only as a display draws frames.
        try {
            // The layout's private listener field is read reflectively and called directly,
            // standing in for the animation end that would normally trigger it.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
