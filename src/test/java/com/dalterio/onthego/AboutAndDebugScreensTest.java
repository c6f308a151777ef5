/*
 * Drives the about screen and the debug screens under Robolectric, checking what each shows and
 * which intents it fires. The SMS tests first delete earlier SentSMS rows for their number through
 * Backend. They then send from the screen and poll with AppRun.waitFor until the backend answers,
 * so they depend on that round trip finishing within the timeout. Screens are started either from
 * a signed-in rider's drawer or directly by intent, and each direct start is first checked against
 * the manifest. tearDown runs ParseTestReset.reset after every test.
 */
package com.dalterio.onthego;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalterio.onthego.rider.AccountTest;
import com.parse.ParseTestReset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C6 about, from the main screen's drawer; C7 the debug screens, started directly. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndDebugScreensTest {

    @After
    public void tearDown() {
        ParseTestReset.reset();
    }

    @Test
    public void aboutShowsTheVersionAndCallsOpensTheWebsiteAndEmails() throws Exception {
        // Signs in a rider through AccountTest and opens the about item from the main screen's
        // drawer, getting the screen it leads to.
        Activity about = AccountTest.open(AccountTest.signedIn("+12025550661", new JSONObject().put("name", "Ada")), R.id.main_item_about);
        assertEquals("1.1.4", ((TextView) about.findViewById(R.id.version_name)).getText().toString());

        about.findViewById(R.id.layout_contact).performClick();
        // getNextStartedActivity takes recorded intents off in order, so each click is checked
        // against the one intent it started.
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // getSchemeSpecificPart drops the URI scheme, leaving just the number as it would be
        // dialled.
        assertEquals("+1 555 010 0100", call.getData().getSchemeSpecificPart());
        about.findViewById(R.id.layout_website).performClick();
        Intent website = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://www.example.com", website.getDataString());
        about.findViewById(R.id.layout_email).performClick();
        Intent email = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // As with the dial intent, only the address after the scheme is compared.
        assertEquals("support@example.com", email.getData().getSchemeSpecificPart());
    }

    @Test
    public void testSmsIsSentThroughTheBackendAndRemembered() throws Exception {
        String to = "+12025550671";
        // Earlier rows for this number are removed, so the row read back can only come from this
        // test's send.
        Backend.deleteAll("SentSMS", new JSONObject().put("to", to));
        Activity screen = start(TestMessageSMSActivity.class);
        // Typed in local format, but the row is looked up by the +1 form, so the test passes only
        // if the screen normalises the number before sending.
        type(screen, R.id.edt_to, "(202) 555-0671");
        type(screen, R.id.edt_content, "Hello from the test screen");
        screen.findViewById(R.id.btn_send).performClick();

        // Waits on the success toast, which appears only after the backend call returns; 20
        // seconds allows for a slow answer.
        AppRun.waitFor("the SMS", 20000, () -> "SMS Sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Hello from the test screen", sent(to).getJSONObject(0).getString("body"));
        // The send button must be visible again once sending is over.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.btn_send).getVisibility());
        // A fresh start of the screen must show the last number and text exactly as they were
        // typed, not normalised.
        Activity again = start(TestMessageSMSActivity.class);
        assertEquals("(202) 555-0671", text(again, R.id.edt_to));
        assertEquals("Hello from the test screen", text(again, R.id.edt_content));
    }

    @Test
    public void emptyTestSmsSendsTheDefaultText() throws Exception {
        String to = "+12025550672";
        Backend.deleteAll("SentSMS", new JSONObject().put("to", to));
        Activity screen = start(TestMessageSMSActivity.class);
        type(screen, R.id.edt_to, to);
        screen.findViewById(R.id.btn_send).performClick();

        // Here the wait is on the row count: the delete above left none, so one row means this
        // send arrived.
        AppRun.waitFor("the SMS", 20000, () -> sent(to).length() == 1);
        assertEquals("Test Message from RideOTG", sent(to).getJSONObject(0).getString("body"));
    }

    @Test
    public void testSmsToAnIncompleteNumberSendsNothing() throws Exception {
        Activity screen = start(TestMessageSMSActivity.class);
        // Too few digits to make a full number.
        type(screen, R.id.edt_to, "555-06");
        screen.findViewById(R.id.btn_send).performClick();
        // Lets any work the click posted to the main looper run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("Invalid phone number", ((EditText) screen.findViewById(R.id.edt_to)).getError().toString());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.btn_send).getVisibility());
        // No toast at all shows that no send was reported.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testQueryAndEmptyScreensStart() {
        Activity query = start(TestqueryActivity.class);
        assertTrue(query.findViewById(R.id.fab).isShown());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmptyActivity.class)
                .putExtra("str_title", "Scheduled rides").putExtra("str_message", "Coming soon");
        // Resolving against the package manager fails for a screen missing from the manifest,
        // which a direct Robolectric build would not catch.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        // The two extras must become the action bar title and the message text.
        AppCompatActivity empty = (AppCompatActivity) AppRun.start(intent);
        assertEquals("Scheduled rides", empty.getSupportActionBar().getTitle());
        assertEquals("Coming soon", text(empty, R.id.message));
    }

    /** Starts a registered screen, as the system would. */
    private static Activity start(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // resolveActivity gives null for an activity the manifest does not declare, so this
        // catches an unregistered screen.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return AppRun.start(intent);
    }

    private static JSONArray sent(String to) {
        try {
            return Backend.find("SentSMS", new JSONObject().put("to", to));
        } catch (Exception e) {
            // Rethrown unchecked so that sent can be called inside waitFor's lambda, which cannot
            // throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
