package com.dalterio.onthego.rider;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.ROTGActivity;
import com.dalterio.onthego.entities.CabType;
import com.dalterio.onthego.entities.Ride;

/**
 * Fare breakup of one past ride. The ride comes through setRide, which must be called before the
 * activity starts, and must have a ride_charge.
 */
public class FareDetailsRiderActivity extends ROTGActivity {

    private static Ride ride;

    public static void setRide(Ride ride) {
        FareDetailsRiderActivity.ride = ride;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare_details_rider);
        setTitle(R.string.title_fare_details);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.txt_from)).setText(ride.pickup_title);
        ((TextView) findViewById(R.id.txt_to)).setText(ride.drop_title);
        ((TextView) findViewById(R.id.time)).setText(Helper.formatDateAndTime(ride.ride_creation_date_time));

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new SimpleChargeListAdapter(ride.ride_charge, CabType.getForCode(ride.cab_type)));

        // The tip is no charge line of its own; totalAmount already holds it.
        TextView tip = findViewById(R.id.tip);
        if (ride.ride_charge.tipAmount > 0) {
            tip.setText(getString(R.string.str_tip_amount, Helper.appendCurrency(ride.ride_charge.tipAmount)));
            tip.setVisibility(View.VISIBLE);
        } else tip.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.total)).setText(Helper.appendCurrency(ride.ride_charge.totalAmount));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
