/*
 * Lists the current rider's saved locations, with an add button that opens a location picker and a
 * per-row dialog to use or delete a location. Each add or delete shows a progress message while
 * the Rider call runs. The adapter changes only in the success callback; a failure shows its
 * message as a toast. updateEmptyView runs after the first fill and after each successful change,
 * so the placeholder follows the adapter's count.
 */
package com.dalterio.onthego.rider;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.ROTGActivity;
import com.dalterio.onthego.RecentRidesAdapter;
import com.dalterio.onthego.entities.Rider;
import com.dalterio.onthego.entities.SimpleLocation;
import com.dalterio.onthego.utils.QueryCallback;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Despite its name an Activity: lists the rider's saved locations. Adding and deleting are saved
 * on the rider at once; a location picked for a ride is returned with
 * RiderSettingsActivity.RESULT_SELECT_RIDE_LOCATION and the SimpleLocation under EXTRA_LOCATION.
 */
public class SavedLocationListFragment extends ROTGActivity {
    /**
     * Key under which the chosen SimpleLocation is put in the result Intent; the caller reads it
     * back with the same key.
     */
    public static final String EXTRA_LOCATION = "extra_location";

    RecentRidesAdapter adapter;
    View empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_location_list);
        setTitle(R.string.title_saved_locations);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        empty_view = findViewById(R.id.empty_view);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets a new empty ArrayList, filled by addItems below, rather than being
        // handed the rider's own list.
        adapter = new RecentRidesAdapter(new ArrayList<SimpleLocation>(), new RecentRidesAdapter.SelectionListener() {
            @Override
            public void onSelected(SimpleLocation location) {
                showLocationActions(location);
            }
        });
        list.setAdapter(adapter);
        // Loaded once at creation; later changes come from adding or removing single rows after
        // each server call, not from reloading.
        adapter.addItems(Rider.getCurrentRider().getSavedLocation());

        findViewById(R.id.btn_add_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picked location is not shown in the list until addLocation's save succeeds.
                LocationPickerFragment.newInstance(new LocationPickerFragment.LocationHandler() {
                    @Override
                    public void onLocationSelected(SimpleLocation location) {
                        addLocation(location);
                    }
                }).show(getSupportFragmentManager(), "Add saved location");
            }
        });
        // Runs after the initial fill, so the placeholder appears only when the rider has no saved
        // locations.
        updateEmptyView();
    }

    private void showLocationActions(final SimpleLocation location) {
        new AlertDialog.Builder(this)
                .setTitle(location.getAddress())
                .setItems(new String[]{getString(R.string.action_use_for_ride), getString(R.string.action_delete_location)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into the two-item array above: 0 is the ride
                                // action, and any other value takes the delete branch.
                                if (which == 0) {
                                    selectLocation(location);
                                } else {
                                    deleteLocation(location);
                                }
                            }
                        })
                .show();
    }

    private void selectLocation(SimpleLocation location) {
        Intent data = new Intent();
        data.putExtra(EXTRA_LOCATION, location);
        // A custom result code instead of RESULT_OK, so the caller can tell a picked ride location
        // from other outcomes.
        setResult(RiderSettingsActivity.RESULT_SELECT_RIDE_LOCATION, data);
        finish();
    }

    private void addLocation(final SimpleLocation location) {
        Helper.showProgress(this, getString(R.string.msg_progress_saving_location), false);
        Rider.getCurrentRider().saveLocation(location, new QueryCallback() {
            @Override
            public void onSucceed(ParseObject object) {
                Helper.hideProgress();
                // The row is appended only after the server confirms, so a failed save leaves the
                // list as it was.
                adapter.addItems(Collections.singletonList(location));
                updateEmptyView();
            }

            @Override
            public void onFailed(String message) {
                Helper.hideProgress();
                // The outer activity is named explicitly because this, inside the callback, is the
                // QueryCallback.
                Helper.showToast(SavedLocationListFragment.this, message);
            }
        });
    }

    private void deleteLocation(final SimpleLocation location) {
        Helper.showProgress(this, getString(R.string.msg_progress_deleting_location), false);
        Rider.getCurrentRider().deleteLocation(location, new QueryCallback() {
            @Override
            public void onSucceed(ParseObject object) {
                Helper.hideProgress();
                // The row goes only after a successful delete; on failure it stays and a toast
                // explains why.
                adapter.removeItem(location);
                updateEmptyView();
            }

            @Override
            public void onFailed(String message) {
                Helper.hideProgress();
                Helper.showToast(SavedLocationListFragment.this, message);
            }
        });
    }

    private void updateEmptyView() {
        // Reads the adapter's current count, so it gives the right state only when called after
        // each add or remove.
        empty_view.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like Back; no result has been set, so the caller receives the default
            // canceled result.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
