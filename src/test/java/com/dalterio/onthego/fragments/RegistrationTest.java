/*
 * Walks rider registration from the app's launcher: the sign-in page, the registration page, a
 * profile picture, the form and the SMS code. It checks both the pages the app reaches and the
 * Rider and SentSMS rows left on the backend. Form tests call registrationPage, then pickPicture,
 * then fill. pickPicture moves through the permission request, the source dialog, the image result
 * and the crop dialog in that order. page, type, smsCode and signInPage come from SignInTest. Rows
 * for the numbers used are deleted or created first, so each run starts from a known backend
 * state.
 */
package com.dalterio.onthego.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalterio.onthego.AppRun;
import com.dalterio.onthego.Backend;
import com.dalterio.onthego.R;
import com.dalterio.onthego.WebViewActivity;
import com.dalterio.onthego.rider.AuthRiderActivity;
import com.parse.ParseTestReset;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.URL;

import static android.os.Looper.getMainLooper;
import static com.dalterio.onthego.fragments.SignInTest.page;
import static com.dalterio.onthego.fragments.SignInTest.signInPage;
import static com.dalterio.onthego.fragments.SignInTest.smsCode;
import static com.dalterio.onthego.fragments.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A2 register a rider, A3 terms and privacy links: from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Deleted before the success test, so registration always sees this number as new.
     */
    private static final String NEW_RIDER = "+12025550333";
    /**
     * Made a registered rider before use, so registering it again must be refused.
     */
    private static final String TAKEN = "+12025550334";

    @After
    public void tearDown() {
        ParseTestReset.reset();
    }

    @Test
    public void registersRiderWithPictureAndSmsCode() throws Exception {
        JSONObject contact = new JSONObject().put("contact", NEW_RIDER);
        // Removing old Rider and SMS rows lets the later lookups and smsCode see only this run's
        // data.
        Backend.deleteAll("Rider", contact);
        Backend.deleteAll("SentSMS", new JSONObject().put("to", NEW_RIDER));
        AuthRiderActivity auth = registrationPage();
        // true takes the camera path, where the bitmap comes back in the result's extras rather
        // than through a content URI.
        pickPicture(auth, true);
        fill(auth, "Grace Hopper", "grace@example.com", "(202) 555-0333", true, true);
        auth.findViewById(R.id.btn_register).performClick();
        // The register click has to reach the code page before the SMS can be read.
        page(auth, OTPVerificationAuthFragment.class);

        // Typing the code into the pin field is enough to submit it; no button is pressed.
        type(auth, R.id.pin_layout, smsCode(NEW_RIDER));

        page(auth, MobileLoginAuthFragment.class);
        assertEquals("Registration Completed. Please signin to app", ShadowToast.getTextOfLatestToast());
        // Back on sign-in, the field is prefilled with the new number in local format.
        assertEquals("(202) 555-0333", ((EditText) auth.findViewById(R.id.edit_contact)).getText().toString());
        JSONObject rider = Backend.find("Rider", contact).getJSONObject(0);
        assertEquals("Grace Hopper", rider.getString("name"));
        assertEquals("grace@example.com", rider.getString("email"));
        assertTrue(rider.getBoolean("is_active"));
        // A new rider is active but not yet verified under either flag.
        assertFalse(rider.getBoolean("is_verified") || rider.getBoolean("verified"));
        // The 800x600 photo, cropped square and scaled down to 500x500: the PNG header's size.
        try (DataInputStream png = new DataInputStream(new URL(rider.getString("dp_url")).openStream())) {
            // A PNG starts with an 8-byte signature, then the IHDR chunk's length and type (8 more
            // bytes), so width and height follow as big-endian ints that readInt reads.
            png.skipBytes(16);
            assertEquals(500, png.readInt());
            assertEquals(500, png.readInt());
        }
    }

    @Test
    public void missingPictureIsAskedFor() throws Exception {
        AuthRiderActivity auth = registrationPage();
        fill(auth, "Grace Hopper", "grace@example.com", "(202) 555-0333", true, true);
        auth.findViewById(R.id.btn_register).performClick();
        // Validation stops at the picture before the other fields are checked.
        assertEquals("Please select a picture for your profile", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingNameTakesFocus() throws Exception {
        AuthRiderActivity auth = registrationPage();
        pickPicture(auth, false);
        fill(auth, "", "grace@example.com", "(202) 555-0333", true, true);
        // Focus is moved elsewhere first, so the check proves it was the register click that moved
        // focus to the empty name field.
        auth.findViewById(R.id.edit_contact).requestFocus();
        auth.findViewById(R.id.btn_register).performClick();
        assertTrue(auth.findViewById(R.id.edit_name).isFocused());
    }

    @Test
    public void emailWithoutDotIsInvalid() throws Exception {
        AuthRiderActivity auth = registrationPage();
        pickPicture(auth, false);
        // Has an @ but no dot after it.
        fill(auth, "Grace Hopper", "grace@example", "(202) 555-0333", true, true);
        auth.findViewById(R.id.btn_register).performClick();
        assertEquals("Invalid Email", ((EditText) auth.findViewById(R.id.edit_email)).getError().toString());
    }

    @Test
    public void bothTermsMustBeTicked() throws Exception {
        AuthRiderActivity auth = registrationPage();
        pickPicture(auth, false);
        fill(auth, "Grace Hopper", "grace@example.com", "(202) 555-0333", false, false);
        auth.findViewById(R.id.btn_register).performClick();
        // With both boxes clear, only the terms error shows; the privacy check comes after it.
        assertEquals(auth.getString(R.string.error_tnc_unchecked), ShadowToast.getTextOfLatestToast());

        ((CheckBox) auth.findViewById(R.id.chk_tnc)).setChecked(true);
        // Ticking terms alone moves the failure on to the privacy box.
        auth.findViewById(R.id.btn_register).performClick();
        assertEquals(auth.getString(R.string.error_pp_unchecked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneAlreadyRegisteredIsRefused() throws Exception {
        // Makes sure a Rider row exists for this number.
        SignInTest.rider(TAKEN);
        AuthRiderActivity auth = registrationPage();
        pickPicture(auth, false);
        fill(auth, "Grace Hopper", "grace@example.com", "(202) 555-0334", true, true);
        auth.findViewById(R.id.btn_register).performClick();

        // The duplicate check is a backend round trip, hence the wait.
        AppRun.waitFor("the refusal", 30000,
                () -> auth.getString(R.string.msg_duplicate_phone).equals(ShadowToast.getTextOfLatestToast()));
        page(auth, NewRegistrationFragment.class);
        // No SMS may go out for a number that is already taken.
        assertEquals(0, Backend.find("SentSMS", new JSONObject().put("to", TAKEN)).length());
    }

    @Test
    public void rotatingDuringTheDuplicateCheckDoesNotCrash() throws Exception {
        SignInTest.rider(TAKEN);
        AuthRiderActivity auth = registrationPage();
        pickPicture(auth, false);
        fill(auth, "Grace Hopper", "grace@example.com", "(202) 555-0334", true, true);
        auth.findViewById(R.id.btn_register).performClick();
        // Recreated while the check is still pending, so its answer arrives after the first
        // activity is gone.
        AppRun.recreate(auth);

        // waitFor only idles the looper for about three seconds here, giving the pending check
        // time to answer; the test fails only if something throws meanwhile.
        long answered = System.currentTimeMillis() + 3000;
        AppRun.waitFor("the duplicate check's answer", 5000, () -> System.currentTimeMillis() > answered);
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        AuthRiderActivity auth = registrationPage();
        auth.findViewById(R.id.txt_accept_tnc).performClick();
        // follow waits for the intent the click started and launches it, so each link is checked
        // as a screen of its own.
        Activity terms = AppRun.follow(auth, 5000);
        auth.findViewById(R.id.txt_accept_pp).performClick();
        Activity privacy = AppRun.follow(auth, 5000);

        assertEquals(WebViewActivity.class, terms.getClass());
        assertEquals("http://app.example/legal/terms-and-conditions.html", shadowOf(terms.<android.webkit.WebView>findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("http://app.example/legal/privacy-policy.html", shadowOf(privacy.<android.webkit.WebView>findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static AuthRiderActivity registrationPage() {
        AuthRiderActivity auth = signInPage();
        auth.findViewById(R.id.txt_register).performClick();
        page(auth, NewRegistrationFragment.class);
        return auth;
    }

    /** Taps the picture: grants the permissions asked for, picks an 800x600 photo, crops it. */
    private static void pickPicture(AuthRiderActivity auth, boolean camera) {
        // Tapping the picture first asks for permissions, and the test grants every one asked for.
        auth.findViewById(R.id.dp).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(auth).getLastRequestedPermission();
        shadowOf(auth.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int[] is all zeros, which is PERMISSION_GRANTED, so every permission comes back
        // granted.
        auth.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // The chooser dialog offers camera and gallery.
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.section_camera : R.id.section_gallery).performClick();

        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Intent result = new Intent();
        if (camera) {
            result.putExtra("data", photo);
        } else {
            // Gallery path: the photo is served as PNG bytes from a content URI registered with
            // the shadow content resolver.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, png);
            Uri uri = Uri.parse("content://media/external/images/media/3");
            shadowOf(auth.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            result.setData(uri);
        }
        // Answers the picker intent the screen started, as the camera or gallery app would.
        shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        // Confirms the crop dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_done).performClick();
        // Lets work posted after the crop finish before the form is filled.
        shadowOf(getMainLooper()).idle();
    }

    private static void fill(Activity activity, String name, String email, String phone, boolean terms, boolean privacy) {
        type(activity, R.id.edit_name, name);
        type(activity, R.id.edit_email, email);
        // Both checkboxes are set either way, so each test decides the state of each one.
        type(activity, R.id.edit_contact, phone);
        ((CheckBox) activity.findViewById(R.id.chk_tnc)).setChecked(terms);
        ((CheckBox) activity.findViewById(R.id.chk_pp)).setChecked(privacy);
    }
}
