/*
 * Help hub for riders: three tappable items each open a screen over R.id.content, and the activity
 * also receives the trip the rider picks to report a problem. The trip list, fares and FAQs are
 * each added as fragments and pushed on the back stack, so Back or Up removes them again. When the
 * trip list reports a ride, the activity pops that list and starts an email to support with the
 * ride id in the subject.
 */
package com.dalterio.onthego.rider;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.ROTGActivity;
import com.dalterio.onthego.entities.Ride;

/**
 * Implementing RideSelectionListener is required, because RiderHelpTripSelectFragment throws in
 * onAttach when its host does not.
 */
public class RiderHelpActivity extends ROTGActivity implements RiderHelpTripSelectFragment.RideSelectionListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rider_help);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View item_ride_problem = findViewById(R.id.item_ride_problem);
        View item_ride_fares = findViewById(R.id.item_fares);
        View item_faq = findViewById(R.id.item_faq);

        item_ride_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRideProblemFragment();
            }
        });
        item_ride_fares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRideFares();
            }
        });

        item_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFaqs();
            }
        });
    }

    void showRideProblemFragment() {
        // add rather than replace, so the fragment is layered over the help items; the back stack
        // entry lets Back remove it again.
        getSupportFragmentManager().beginTransaction().add(R.id.content, RiderHelpTripSelectFragment.newInstance()).addToBackStack("Select a trip to report").commit();
    }

    @Override
    public void onReportRideRequested(Ride ride) {
        // Removes the trip list first, so the picker is already gone when the user comes back from
        // the email.
        getSupportFragmentManager().popBackStack();
        // The subject is the app name followed by the ride's parse_object_id in square brackets;
        // the body is placeholder text for the user to overwrite.
        Helper.emailTo(this, getString(R.string.support_email), getString(R.string.app_name) + " | Issue with trip id [" + ride.parse_object_id + "]", "\\\\write your details here\\\\");
    }

    void showRideFares() {
        getSupportFragmentManager().beginTransaction().add(R.id.content, RiderFareStructureHelpFragment.newInstance()).addToBackStack(getString(R.string.ridefares)).commit();
    }

    void showFaqs() {
        getSupportFragmentManager().beginTransaction().add(R.id.content, RiderFAQListHelpFragment.newInstance()).addToBackStack(getString(R.string.action_faq)).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is routed to onBackPressed, so it behaves the same as the Back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
