/*
 * Settings screen for the signed-in rider. It shows the rider's picture, name and phone, toggles
 * the notification and location preferences through Helper, and clears recent locations after a
 * confirmation. It also opens the profile and saved-locations screens. The header is refilled on
 * every resume, so profile edits show on return. Signing out and returning from saved locations
 * both close this screen with a result for its caller: RESULT_LOGOUT for sign-out, and for saved
 * locations the child's own result code and data passed straight through.
 */
package com.dalterio.onthego.rider;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.ROTGActivity;
import com.dalterio.onthego.entities.RecentLocation;
import com.dalterio.onthego.entities.Rider;
import com.squareup.picasso.Picasso;

public class RiderSettingsActivity extends ROTGActivity {
    /**
     * Result code set on sign-out for the activity that opened this screen.
     */
    public static int RESULT_LOGOUT = 1;
    public static int RESULT_SELECT_RIDE_LOCATION = 2;
    ImageView login_dp;
    TextView txt_name;
    TextView txt_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rider_settings);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        login_dp = (ImageView) findViewById(R.id.img);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_phone = (TextView) findViewById(R.id.txt_phone);


        Switch notifications = (Switch) findViewById(R.id.notifications);
        Switch location = (Switch) findViewById(R.id.location);

        View profile = findViewById(R.id.item_profile);
        View locations = findViewById(R.id.item_locations);
        View recent = findViewById(R.id.item_recent_locations);
        View signout = findViewById(R.id.item_signout);

        // Each switch is set from the stored preference before its listener is attached, so the
        // initial setChecked neither writes the preference nor shows a toast.
        notifications.setChecked(Helper.isNotificationEnabled());
        notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Helper.setNotificationEnabled(true);
                    Helper.showToast(RiderSettingsActivity.this, "Notification Enabled");
                } else {
                    Helper.setNotificationEnabled(false);
                    Helper.showToast(RiderSettingsActivity.this, "Notification Disabled");

                }
            }
        });
        location.setChecked(Helper.isLocationEnabled());
        location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Helper.setLocationEnabled(true);
                    Helper.showToast(RiderSettingsActivity.this, "Location Enabled");
                } else {
                    Helper.setLocationEnabled(false);
                    Helper.showToast(RiderSettingsActivity.this, "Location Disabled");

                }
            }
        });

        recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clearRecentItems runs only from the listener handed to Helper.getConfirmation.
                Helper.getConfirmation(RiderSettingsActivity.this, "Are you sure?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        clearRecentItems();
                    }
                });

            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfile();
            }
        });
        locations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSavedLocations();
            }
        });

        signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogoutRequested();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception while filling the header is swallowed so the screen still opens; the views
        // then keep their previous content.
        try {
            resetRiderDetails();
        }
        catch (Exception ignored){

        }
    }

    /**
     * Reads every value from Rider.getCurrentRider() on each call; the phone number is formatted
     * by Helper.getPrintableMobileNumber.
     */
    void resetRiderDetails() {
        // A rider without a picture has the path "", on which Picasso throws.
        if (Helper.isValid(Rider.getCurrentRider().getDPUrl()))
        Picasso.get().load(Rider.getCurrentRider().getDPUrl()).into(login_dp);
        txt_name.setText(Rider.getCurrentRider().getFullName());
        txt_phone.setText(Helper.getPrintableMobileNumber(Rider.getCurrentRider().getContact()));
    }

    /**
     * Request codes tell the two child screens apart in onActivityResult, where only
     * REQUEST_LOCATIONS is handled.
     */
    private static final int REQUEST_PROFILE = 21237;
    private static final int REQUEST_LOCATIONS = 21240;
    private void showProfile() {
        Intent in = new Intent(this, ProfileRiderActivity.class);
        startActivityForResult(in, REQUEST_PROFILE);
    }
    private void showSavedLocations() {
        Intent in = new Intent(this, SavedLocationListFragment.class);
        startActivityForResult(in, REQUEST_LOCATIONS);
    }

    private void clearRecentItems() {
        RecentLocation.clearAll(this);
    }

    /**
     * Sign-out itself is left to the caller; this screen only reports RESULT_LOGOUT and closes.
     */
    public void onLogoutRequested() {
        setResult(RESULT_LOGOUT);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the saved-locations screen, whatever its code, is forwarded to this
        // screen's caller and closes this screen. Profile results are not handled here, since
        // onResume refreshes the header anyway.
        if (requestCode==REQUEST_LOCATIONS){
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
