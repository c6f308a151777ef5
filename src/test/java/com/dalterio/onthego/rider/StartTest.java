/*
 * Launches the splash screen as the launcher does and checks where it leads. With no stored number
 * it goes to sign-in, and with a stored number that has a Rider row it goes to the main screen.
 * With no network it shows a toast and finishes, and when the backend's minimum rider version is
 * raised it shows an update dialog. Parse is reset after each test so the next launch can
 * initialize it again.
 */
package com.dalterio.onthego.rider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.FragmentActivity;

import com.dalterio.onthego.AppRun;
import com.dalterio.onthego.Backend;
import com.dalterio.onthego.R;
import com.dalterio.onthego.UpdateAppFragment;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.utils.PreferencesHelper;
import com.parse.ParseTestReset;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1 start and S2 forced update: the splash as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        ParseTestReset.reset();
    }

    @Test
    public void withoutStoredNumberOpensSignIn() {
        // A fresh Robolectric application has no saved phone number, so the splash goes to
        // sign-in.
        Activity next = AppRun.follow(AppRun.launch(), 60000);
        assertEquals(AuthRiderActivity.class, next.getClass());
    }

    @Test
    public void withStoredRiderNumberOpensMainScreen() throws Exception {
        String contact = "+12025550101";
        // Deleting before creating leaves exactly one Rider row with this contact for the lookup
        // at start.
        Backend.deleteAll("Rider", new JSONObject().put("contact", contact));
        Backend.create("Rider", new JSONObject().put("contact", contact).put("name", "Ada").put("email", "ada@example.com"));
        PreferencesHelper.getInstance().saveLastLoggedUserPhoneNumber(contact);

        Activity next = AppRun.follow(AppRun.launch(), 60000);

        assertEquals(MainRiderActivity.class, next.getClass());
        // The started main screen has loaded the current rider from that row.
        assertEquals(contact, Rider.getCurrentRider().getContact());
    }

    @Test
    public void withoutNetworkSaysSoAndCloses() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash show its connection error.
        shadowOf(manager).setActiveNetworkInfo(null);

        Activity splash = AppRun.launch();

        // The activity is not followed: the splash finishes on its own without starting another
        // activity.
        assertTrue(splash.isFinishing());
        assertEquals("Connection Error!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderThanMinimumVersionShowsUpdateAndStays() throws Exception {
        String id = Backend.find("FareStructure", new JSONObject()).getJSONObject(0).getString("objectId");
        // Sets the minimum rider version to 1.2.0 on the first FareStructure row; finally puts
        // back 1.1.4 for the other tests.
        Backend.update("FareStructure", id, new JSONObject().put("min_app_rider_android", "1.2.0"));
        try {
            FragmentActivity splash = (FragmentActivity) AppRun.launch();
            AppRun.waitFor("the update dialog", 60000,
                    () -> splash.getSupportFragmentManager().findFragmentByTag("Update App") instanceof UpdateAppFragment);
            AppRun.waitFor("the fade-in", 5000, () -> true);
            // While the update dialog is shown, the splash starts no other activity.
            assertNull(shadowOf(splash).getNextStartedActivity());

            ((UpdateAppFragment) splash.getSupportFragmentManager().findFragmentByTag("Update App")).getView()
                    .findViewById(R.id.btn_update).performClick();
            Intent store = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The update button opens the app_link_rider_android link from the same FareStructure
            // row as a VIEW intent.
            assertEquals(Backend.find("FareStructure", new JSONObject()).getJSONObject(0).getString("app_link_rider_android"),
                    store.getDataString());
        } finally {
            Backend.update("FareStructure", id, new JSONObject().put("min_app_rider_android", "1.1.4"));
        }
    }
}
