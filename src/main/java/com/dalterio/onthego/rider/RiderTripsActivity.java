/*
 * Lists the current rider's past rides, newest first, from the Parse Ride class, with each ride's
 * driver fetched in the same query. Pull-to-refresh reruns that query and replaces the list.
 * Tapping a ride opens FareDetailsRiderActivity, with the ride handed over through a static
 * setter. A rating request opens a rating dialog that redraws its row when dismissed.
 */
package com.dalterio.onthego.rider;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.dalterio.onthego.PreviousRidesAdapter;
import com.dalterio.onthego.R;
import com.dalterio.onthego.ROTGActivity;
import com.dalterio.onthego.entities.Ride;
import com.dalterio.onthego.entities.Rider;

import java.util.ArrayList;
import java.util.List;

public class RiderTripsActivity extends ROTGActivity {
    PreviousRidesAdapter adapter;
    SwipeRefreshLayout progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_rider_trips);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        RecyclerView list = findViewById(R.id.list);

        // Adapter starts empty; loadRidersTrips fills it.
        adapter = new PreviousRidesAdapter(getSupportFragmentManager(), new ArrayList<>(), new PreviousRidesAdapter.SelectionListener() {
            @Override
            public void onSelected(Ride ride) {
                showRideFareBreakup(ride);
            }

            @Override
            public void onRatingRequested(final int index, Ride ride) {
                // The row index is captured so that only that row is redrawn when the dialog is
                // dismissed.
                RateRideRiderFragment.newInstance(ride, new RateRideRiderFragment.Listener() {
                    @Override
                    public void onDismiss() {
                        adapter.notifyItemChanged(index);
                    }
                }).show(getSupportFragmentManager(), "Rate this Ride");
            }
        });

        progress = (SwipeRefreshLayout) findViewById(R.id.progress);
        progress.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRidersTrips();
            }
        });
        adapter.setRiderApp();
        list.setAdapter(adapter);
        loadRidersTrips();
    }

    /**
     * The refresh spinner is switched on before the background query and off in its callback
     * whether or not it succeeded; on an error or a null result the current list is left as it
     * was.
     */
    void loadRidersTrips() {
        progress.setRefreshing(true);
        ParseQuery query = ParseQuery.getQuery("Ride");
        // include makes Parse return the driver object filled in rather than as a bare pointer.
        query.include("driver");
        query.whereEqualTo("rider", Rider.getCurrentRider());
        query.orderByDescending("created");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null && objects != null) {
                    adapter.replaceItems(objects);
                }
                progress.setRefreshing(false);
            }
        });
    }

    /**
     * The ride is passed through a static field rather than the Intent, so it has to be set before
     * the activity starts.
     */
    private void showRideFareBreakup(Ride ride) {
        FareDetailsRiderActivity.setRide(ride);
        startActivity(new Intent(this, FareDetailsRiderActivity.class));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Back simply closes the screen; the up arrow also comes through here.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
