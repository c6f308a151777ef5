/*
 * Drives the rider sign-in page from a fresh app start: entering a number, receiving an SMS code
 * from the backend, typing it in, and the hidden environment picker. Tests read the code from the
 * newest SentSMS row with smsCode, so sign-in runs against the same backend the app uses. The
 * static helpers rider, signInPage, page, type and smsCode are shared with RegistrationTest.
 * tearDown clears Config.environmentPostfix because the environment test leaves it set.
 */
package com.dalterio.onthego.fragments;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalterio.onthego.AppRun;
import com.dalterio.onthego.Backend;
import com.dalterio.onthego.Config;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.rider.AuthRiderActivity;
import com.dalterio.onthego.rider.MainRiderActivity;
import com.dalterio.onthego.utils.PreferencesHelper;
import com.parse.ParseTestReset;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** A1 sign in by phone and SMS code, A4 environment picker: from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String RIDER = "+12025550331";
    private static final String NOBODY = "+12025550332";
    /**
     * Used to check that this number gets a sent SMS like any other and that typing 00000 does not
     * sign in.
     */
    private static final String TEST_NUMBER = "+12222222222";

    @After
    public void tearDown() {
        // Config.environmentPostfix is static, so it would carry into later tests in the same
        // process unless reset.
        Config.environmentPostfix = "";
        ParseTestReset.reset();
    }

    @Test
    public void signsInWithSmsCodeAndKeepsNumber() throws Exception {
        rider(RIDER);
        AuthRiderActivity auth = signInPage();
        type(auth, R.id.edit_contact, "(202) 555-0331");
        ((CheckBox) auth.findViewById(R.id.keep_signed_in)).setChecked(true);
        auth.findViewById(R.id.btn_next).performClick();
        page(auth, OTPVerificationAuthFragment.class);
        // Rotating on the code page must keep the code page and the sign-in in progress.
        auth = AppRun.recreate(auth);
        page(auth, OTPVerificationAuthFragment.class);

        type(auth, R.id.pin_layout, smsCode(RIDER));

        // A matching code leads straight to the main rider screen.
        assertEquals(MainRiderActivity.class, AppRun.follow(auth, 30000).getClass());
        assertEquals(RIDER, Rider.getCurrentRider().getContact());
        // With keep-signed-in ticked, the number ends up stored for the next start.
        assertEquals(RIDER, PreferencesHelper.getInstance().getLastLoggedUserPhoneNumber());
    }

    @Test
    public void invalidNumberShowsFieldError() {
        AuthRiderActivity auth = signInPage();
        // Seven digits, short of a full number.
        type(auth, R.id.edit_contact, "555-012");
        auth.findViewById(R.id.btn_next).performClick();

        assertEquals("Invalid phone number", ((EditText) auth.findViewById(R.id.edit_contact)).getError().toString());
        page(auth, MobileLoginAuthFragment.class);
    }

    @Test
    public void storedNumberIsShownAndUnregisteredOneRefused() throws Exception {
        Backend.deleteAll("Rider", new JSONObject().put("contact", NOBODY));
        // Saved before the app starts, so the sign-in page prefills it.
        PreferencesHelper.getInstance().saveLastLoggedUserPhoneNumber(NOBODY);
        AuthRiderActivity auth = signInPage();
        assertEquals("(202) 555-0332", ((EditText) auth.findViewById(R.id.edit_contact)).getText().toString());

        auth.findViewById(R.id.btn_next).performClick();

        // Checking whether the number is registered needs a backend round trip.
        AppRun.waitFor("the refusal", 30000, () -> "Number not registered.".equals(ShadowToast.getTextOfLatestToast()));
        page(auth, MobileLoginAuthFragment.class);
        // Refused before any SMS was sent.
        assertEquals(0, Backend.find("SentSMS", new JSONObject().put("to", NOBODY)).length());
    }

    @Test
    public void wrongCodeStaysOnCodePage() throws Exception {
        rider(RIDER);
        AuthRiderActivity auth = signInPage();
        type(auth, R.id.edit_contact, "(202) 555-0331");
        auth.findViewById(R.id.btn_next).performClick();
        page(auth, OTPVerificationAuthFragment.class);

        // The real code plus one, kept to five digits and zero-padded, so it can never match:
        // 04217 becomes 04218, and 99999 becomes 00000.
        type(auth, R.id.pin_layout, String.format("%05d", (Integer.parseInt(smsCode(RIDER)) + 1) % 100000));

        shadowOf(getMainLooper()).idle();
        page(auth, OTPVerificationAuthFragment.class);
        // No started activity shows the wrong code did not sign in.
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertEquals("Invalid code\nPlease enter the code sent to your mobile number", ShadowToast.getTextOfLatestToast());
        // The pin field is cleared for another try.
        assertEquals("", ((EditText) auth.findViewById(R.id.pin_layout)).getText().toString());
    }

    @Test
    public void testNumberGetsAnSmsCodeAndTheFixedCodeIsRefused() throws Exception {
        rider(TEST_NUMBER);
        AuthRiderActivity auth = signInPage();
        type(auth, R.id.edit_contact, "(222) 222-2222");
        auth.findViewById(R.id.btn_next).performClick();
        page(auth, OTPVerificationAuthFragment.class);
        // Exactly one SMS, because rider() cleared the earlier ones.
        assertEquals(1, Backend.find("SentSMS", new JSONObject().put("to", TEST_NUMBER)).length());

        type(auth, R.id.pin_layout, "00000");

        shadowOf(getMainLooper()).idle();
        page(auth, OTPVerificationAuthFragment.class);
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void environmentChosenAfterSixTapsIsReadBackAtNextStart() {
        AuthRiderActivity auth = signInPage();
        // Five taps must not open the picker; the sixth one does.
        for (int i = 0; i < 5; i++) auth.findViewById(R.id.btn_env).performClick();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog));
        auth.findViewById(R.id.btn_env).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Picks the third entry; the check below shows that it maps to the _qa postfix.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("_qa", PreferencesHelper.getInstance().getEnvironmentPostfix());

        // Cleared in memory, so the next check can pass only if the launch reads the stored choice
        // back.
        Config.environmentPostfix = "";
        // A second launch in the same test; following the splash runs start-up, which must load
        // the stored postfix.
        AppRun.follow(AppRun.launch(), 60000);
        assertEquals("_qa", Config.environmentPostfix);
    }

    /** A Rider with this contact, and no SMS sent to it yet. */
    static void rider(String contact) throws Exception {
        // Clears old SMS rows so that smsCode and the row counts see only this test's message.
        Backend.deleteAll("SentSMS", new JSONObject().put("to", contact));
        // Creates the rider only when none exists, so repeated runs reuse it.
        if (Backend.find("Rider", new JSONObject().put("contact", contact)).length() == 0)
            Backend.create("Rider", new JSONObject().put("contact", contact).put("name", "Ada").put("email", "ada@example.com"));
    }

    /** The app started with no stored rider: the sign-in page. */
    static AuthRiderActivity signInPage() {
        // Follows the splash to whatever it opens; the cast fails if a stored rider sends it
        // somewhere else.
        AuthRiderActivity auth = (AuthRiderActivity) AppRun.follow(AppRun.launch(), 60000);
        page(auth, MobileLoginAuthFragment.class);
        return auth;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(AuthRiderActivity auth, Class<T> type) {
        // Fragment changes may be posted, so this polls the content container instead of checking
        // it once.
        AppRun.waitFor(type.getSimpleName(), 30000,
                () -> type.isInstance(auth.getSupportFragmentManager().findFragmentById(R.id.content)));
        return (T) auth.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The code in the latest SMS the backend sent to the number. */
    static String smsCode(String to) throws Exception {
        // find sorts newest first, so index 0 is the latest SMS; this throws if none was sent.
        String body = Backend.find("SentSMS", new JSONObject().put("to", to)).getJSONObject(0).getString("body");
        // The code is the five digits after the fixed phrase in the message.
        Matcher code = Pattern.compile("code for OTTO is (\\d{5})").matcher(body);
        // The body is the failure message, so a mismatch shows what actually arrived.
        assertTrue(body, code.find());
        return code.group(1);
    }
}
