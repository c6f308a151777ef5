/*
 * Shows rider fares in two lists: flat-rate areas fetched from the server, and the regular charges
 * read from the current fare structure. onViewCreated binds both list views and an empty
 * ArrayAdapter for flat rates. It then starts the flat-rate fetch and builds the regular fare
 * list. The regular list makes no network call here; it takes four values from
 * FareStructure.getCurrentFareStructure() and turns them into rows through
 * RideCharge.convertToListItems and a SimpleAdapter. The progress view tracks only the flat-rate
 * fetch.
 */
package com.dalterio.onthego.rider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.FareStructure;
import com.dalterio.onthego.entities.FlatRate;
import com.dalterio.onthego.entities.RideCharge;
import com.dalterio.onthego.utils.MyListView;
import com.dalterio.onthego.utils.TaskListener;

import java.util.ArrayList;
import java.util.List;

public class RiderFareStructureHelpFragment extends Fragment {

    public static RiderFareStructureHelpFragment newInstance() {
        RiderFareStructureHelpFragment fragment = new RiderFareStructureHelpFragment();
        return fragment;
    }

    /**
     * Plain view switched between VISIBLE and INVISIBLE around the flat-rate fetch; INVISIBLE
     * keeps its layout space, so the lists do not shift.
     */
    View progress;
    MyListView list_flat, list_regular_fare;
    ArrayAdapter<FlatRate> adapter_flat_charge_areas;
    ListAdapter adapter_regular_fare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rider_flat_rates, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = view.findViewById(R.id.progress);
        list_flat = view.findViewById(R.id.list_flat);
        list_regular_fare = view.findViewById(R.id.list_regular_fare);
        // Each FlatRate becomes one row of item_flat_charge_city, and ArrayAdapter writes the
        // object's toString() into R.id.text1.
        adapter_flat_charge_areas = new ArrayAdapter<FlatRate>(getContext(), R.layout.item_flat_charge_city, R.id.text1, new ArrayList<FlatRate>());
        list_flat.setAdapter(adapter_flat_charge_areas);
        loadFlatRates();
        loadFareStructur();
    }


    /**
     * All three callbacks hide the progress view, but only the success path touches the adapter,
     * so a failure leaves the flat list empty.
     */
    void loadFlatRates() {
        progress.setVisibility(View.VISIBLE);
        FlatRate.fetchFlatRatesFromServer(new TaskListener() {
            @Override
            public void onTaskDone(Object result) {
                progress.setVisibility(View.INVISIBLE);
                List<FlatRate> flatRates = (List<FlatRate>) result;
                // addAll appends to the adapter's current contents, so calling this twice would
                // show every flat rate twice.
                adapter_flat_charge_areas.addAll(flatRates);
                adapter_flat_charge_areas.notifyDataSetChanged();
            }

            @Override
            public void onTaskFailed(String message) {
                progress.setVisibility(View.INVISIBLE);
                Helper.showToast(getActivity(), message);
            }

            @Override
            public void onConnectionError() {
                progress.setVisibility(View.INVISIBLE);
                Helper.showErrorToast(getActivity());
            }
        });
    }

    /**
     * Builds the regular fare rows in a fixed order: booking fee, base fare, per mile, per minute.
     * Each SimpleCharge gets its ChargeType, a localized label, an empty string, the amount from
     * the current fare structure and -1.0 as its last argument. No listener is involved, so the
     * list is complete as soon as this returns.
     */
    void loadFareStructur() {
        List<RideCharge.SimpleCharge> charges = new ArrayList<>();
        RideCharge.SimpleCharge chargeBookingFee;
        RideCharge.SimpleCharge chargeBaseFare;
        RideCharge.SimpleCharge chargePerMile;
        RideCharge.SimpleCharge chargePerMinute;
        chargeBookingFee=new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.BOOKING_FARE, getString(R.string.str_booking_fee), "", FareStructure.getCurrentFareStructure().getBookingFee(), -1.0);
        chargeBaseFare=new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.BASE_FARE, getString(R.string.str_base_fare), "", FareStructure.getCurrentFareStructure().getBaseFare(), -1.0);
        chargePerMile=new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.MILEAGE, getString(R.string.str_distance_mile), "", FareStructure.getCurrentFareStructure().getChargePerMile(), -1.0);
        chargePerMinute=new RideCharge.SimpleCharge(RideCharge.SimpleCharge.ChargeType.TIME_CHARGE, getString(R.string.str_charge_per_minute), "", FareStructure.getCurrentFareStructure().getChargePerMinute(), -1.0);
        // Insertion order here is the order the rows appear on screen.
        charges.add(chargeBookingFee);
        charges.add(chargeBaseFare);
        charges.add(chargePerMile);
        charges.add(chargePerMinute);
        // SimpleAdapter reads the keys "text1" and "text2" from each map that convertToListItems
        // returns and puts them into the TextViews with the same ids in item_charge_detail; a map
        // without those keys gives blank text.
        adapter_regular_fare = new SimpleAdapter(getContext(), RideCharge.convertToListItems(charges), R.layout.item_charge_detail, new String[]{"text1", "text2"}, new int[]{R.id.text1, R.id.text2});
        list_regular_fare.setAdapter(adapter_regular_fare);
    }

}
